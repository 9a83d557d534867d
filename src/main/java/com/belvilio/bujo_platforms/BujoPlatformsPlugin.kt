/*
 * Answers Flutter calls on the "bujo_platforms" method channel with Android data and native UI.
 * onAttachedToEngine stores the application context and registers this object as the channel's
 * handler. onMethodCall then routes each method name to a direct reply or a helper, and unknown
 * names get notImplemented. The activity callbacks keep the current Activity, which only the
 * dialog path uses. The native library is loaded when the plugin is constructed, before any
 * channel call can reach getEncryptKey.
 */
package com.belvilio.bujo_platforms

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.provider.Settings
import android.util.Base64
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * A Flutter platform plugin that provides access to various platform-specific native APIs.
 */
class BujoPlatformsPlugin() : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    /**
     * Created in onAttachedToEngine, so onDetachedFromEngine must not run before it.
     */
    private lateinit var channel: MethodChannel
    /**
     * This is the application context, used for settings and package queries, not for UI.
     */
    private lateinit var context: Context
    /**
     * Set in onAttachedToActivity, and again when a configuration change recreates the activity.
     * showNativeDialog throws if it is called before an activity is attached.
     */
    private lateinit var activity: Activity

    init {
        // Throws UnsatisfiedLinkError when the library is absent, so constructing the plugin
        // fails.
        System.loadLibrary("keys")
    }

    /**
     * Implemented in the native library loaded above. Its string goes to Dart unchanged.
     */
    external fun getEncryptKey(): String

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "bujo_platforms")
        channel.setMethodCallHandler(this)
        setUpPlugin()
    }

    private fun setUpPlugin() {

    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
            "getInstallerPackageName" -> replyInstallerPackage(result)
            "initISAdQualtity" -> handleInitISAdQuality(call, result)
            "showNativeDialogSingleButton" -> showNativeDialog(call, result)
            "getEncryptKey" -> result.success(getEncryptKey())
            "isTestLabSetting" -> {
                // Settings.System.getString returns null when the key is unset. Kotlin's nullable
                // toBoolean gives true only for "true" in any case, so null, "1" and "yes" all
                // reply false.
                result.success(
                    Settings.System.getString(
                        context.contentResolver,
                        "firebase.test.lab"
                    ).toBoolean()
                )
            }

            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops further calls from reaching this instance.
        channel.setMethodCallHandler(null)
        tearDownPlugin()
    }

    private fun tearDownPlugin() {

    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {

    }

    /**
     * Only checks arguments. appKey, userId and logLevel must be present and non-blank, while
     * isDebug only has to be present. The first failure replies ILLEGAL_ARGUMENT and returns, so
     * later arguments are not checked. For example, a blank userId errors before logLevel is read.
     */
    private fun handleInitISAdQuality(call: MethodCall, result: MethodChannel.Result) {
        call.argument<String>("appKey")?.let { appKey ->
            if (appKey.isBlank()) {
                result.error("ILLEGAL_ARGUMENT", "appKey cannot be null", null)
                return
            }
        } ?: kotlin.run<String?> {
            result.error("ILLEGAL_ARGUMENT", "appKey cannot be null", null)
            return
        }
        call.argument<String>("userId")?.let { userId ->
            if (userId.isBlank()) {
                result.error("ILLEGAL_ARGUMENT", "userId cannot be null", null)
                return
            }
        } ?: kotlin.run<String?> {
            result.error("ILLEGAL_ARGUMENT", "userId cannot be null", null)
            return
        }
        call.argument<String>("logLevel")?.let { logLevel ->
            if (logLevel.isBlank()) {
                result.error("ILLEGAL_ARGUMENT", "logLevel cannot be null", null)
                return
            }
        } ?: kotlin.run<String?> {
            result.error("ILLEGAL_ARGUMENT", "logLevel cannot be null", null)
            return
        }
        call.argument<Boolean>("isDebug")?.let { isDebug ->
        } ?: kotlin.run<Boolean?> {
            result.error("ILLEGAL_ARGUMENT", "isDebug cannot be null", null)
            return
        }

        // Reached only when all four checks pass, so the Result is completed exactly once.
        result.success("ok")
    }

    private fun showNativeDialog(call: MethodCall, result: MethodChannel.Result) {
        // A null or blank title, body or buttonText replies ILLEGAL_ARGUMENT and returns before
        // any dialog is built.
        val title = call.argument<String>("title")?.takeIf { it.isNotBlank() } ?: kotlin.run {
            result.error("ILLEGAL_ARGUMENT", "title cannot be null", null)
            return
        }
        val body = call.argument<String>("body")?.takeIf { it.isNotBlank() } ?: kotlin.run {
            result.error("ILLEGAL_ARGUMENT", "body cannot be null", null)
            return
        }

        val buttonText = call.argument<String>("buttonText")?.takeIf { it.isNotBlank() } ?: kotlin.run {
            result.error("ILLEGAL_ARGUMENT", "buttonText cannot be null", null)
            return
        }
        val base64Icon = call.argument<String>("base64Icon")
        // Uses the attached activity as the window owner and applies the NativeDialogTheme style.
        val alertDialog = AlertDialog.Builder(activity, R.style.NativeDialogTheme)
        alertDialog.setTitle(title)
        alertDialog.setMessage(body)

        // The Dart-side call completes when this button is tapped, or when the dialog is cancelled
        // with back or a tap outside it.
        alertDialog.setPositiveButton(
            buttonText
        ) { _: DialogInterface?, _: Int ->
            onDialogButtonClick(result)
        }
        alertDialog.setOnCancelListener { onDialogButtonClick(result) }
        // The icon is optional. Base64.decode throws IllegalArgumentException on invalid base64,
        // and BitmapFactory returns null for bytes it cannot decode.
        if (base64Icon?.isNotEmpty() == true) {
            val decodedBytes = Base64.decode(base64Icon, Base64.DEFAULT)
            val bitmapIcon = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            alertDialog.setIcon(BitmapDrawable(activity.resources, bitmapIcon))
        }
        // Flutter delivers method calls on the Android main thread, so the dialog can be shown
        // directly.
        alertDialog.create().show()
    }

    private fun onDialogButtonClick(result: MethodChannel.Result) {
        // Dart receives null, and the reply is the same for a button tap and a cancel.
        result.success(null)
    }


    private fun replyInstallerPackage(result: MethodChannel.Result) {
        result.success(queryInstallerPackage(context))
    }

    /**
     * Returns the package that installed this app, or null when none is recorded or the query
     * throws.
     */
    private fun queryInstallerPackage(context: Context): String? {
        return try {
            val pkgName = context.packageName
            val pm = context.packageManager
            // API 30 and later use getInstallSourceInfo, and older versions fall back to the
            // deprecated getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val sourceInfo = pm.getInstallSourceInfo(pkgName)
                sourceInfo.installingPackageName
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(pkgName)
            }
        } catch (e: Exception) {
            // Any failure, such as NameNotFoundException, is reported to Dart as null rather than
            // as an error.
            null
        }
    }
}
