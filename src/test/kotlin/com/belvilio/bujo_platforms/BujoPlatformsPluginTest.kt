/*
 * Drives the bujo_platforms method channel of a Robolectric MainActivity and checks each reply the
 * Dart side would get. call sends a MethodCall over a BinaryMessenger, records every reply, runs
 * an optional user step such as a cancel, idles the main looper and expects exactly one reply. The
 * cases cover platform and installer information and the argument checks for initISAdQualtity and
 * the single-button dialog. They also cover a dialog that replies only when closed, the plugin
 * following the activity across a configuration change, a refused encrypt key and the fallback for
 * unknown methods.
 */
package com.belvilio.bujo_platforms

import android.app.AlertDialog
import android.content.ContextWrapper
import android.content.DialogInterface
import android.graphics.Bitmap
import android.provider.Settings
import android.util.Base64
import android.widget.ImageView
import com.belvilio.bulletjournal.MainActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BujoPlatformsPluginTest {
    /**
     * setup takes the activity through create, start and resume before each test.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** What the Dart side gets back: ("success", value), ("error", code, message) or ("notImplemented"). */
    private fun call(
        method: String, arguments: Map<String, Any?>? = null, messenger: BinaryMessenger = activity.binaryMessenger, user: () -> Unit = {},
    ): List<Any?> {
        // Replies are collected rather than returned, so a second reply, or none at all, shows up.
        val replies = mutableListOf<List<Any?>>()
        messenger.send("bujo_platforms", MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { replies += listOf("success", result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += listOf("error", errorCode, errorMessage) }
            override fun notImplemented() { replies += listOf("notImplemented") }
        })
        // user runs after the call is sent, so it can act on a dialog the call left open.
        user()
        ShadowLooper.idleMainLooper()
        // Anything but one reply comes back as ("no reply", count): zero for a call never
        // answered, two or more for one answered twice.
        return replies.singleOrNull() ?: listOf("no reply", replies.size)
    }

    @Test fun platformVersion() = assertEquals(listOf("success", "Android 15"), call("getPlatformVersion"))

    @Test fun installerPackageName() {
        // With no install source set, the installer name is null.
        assertEquals(listOf("success", null), call("getInstallerPackageName"))
        shadowOf(activity.packageManager).setInstallSourceInfo(activity.packageName, "com.android.vending", "com.android.vending")
        assertEquals(listOf("success", "com.android.vending"), call("getInstallerPackageName"))
    }

    @Test fun initISAdQualtity() {
        val args = mapOf("appKey" to "k", "userId" to "u", "logLevel" to "v", "isDebug" to false)
        assertEquals(listOf("success", "ok"), call("initISAdQualtity", args))
        // Each of the four arguments is required; leaving one out gives an ILLEGAL_ARGUMENT error
        // naming it.
        assertEquals(listOf("error", "ILLEGAL_ARGUMENT", "appKey cannot be null"), call("initISAdQualtity", args - "appKey"))
        // A blank userId is rejected with the same message as a missing one.
        assertEquals(listOf("error", "ILLEGAL_ARGUMENT", "userId cannot be null"), call("initISAdQualtity", args + ("userId" to " ")))
        assertEquals(listOf("error", "ILLEGAL_ARGUMENT", "logLevel cannot be null"), call("initISAdQualtity", args - "logLevel"))
        assertEquals(listOf("error", "ILLEGAL_ARGUMENT", "isDebug cannot be null"), call("initISAdQualtity", args - "isDebug"))
    }

    @Test fun dialogAnswersWhenItsButtonIsTapped() {
        val replies = mutableListOf<Any?>()
        // A 4×4 PNG gives base64Icon real image data to decode into the dialog's icon.
        val png = java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val args = mapOf("title" to "Hello", "body" to "Body", "buttonText" to "OK", "base64Icon" to Base64.encodeToString(png, Base64.DEFAULT))
        // This is sent directly rather than through call, so the dialog can be inspected while no
        // reply has arrived.
        activity.binaryMessenger.send("bujo_platforms", MethodCall("showNativeDialogSingleButton", args), object : MethodChannel.Result {
            override fun success(result: Any?) { replies += "success" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += errorCode }
            override fun notImplemented() { replies += "notImplemented" }
        })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Hello", shadowOf(dialog).title)
        assertNotNull(dialog.findViewById<ImageView>(android.R.id.icon)!!.drawable)
        // The call stays unanswered while the dialog is open.
        assertEquals(emptyList<Any?>(), replies)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("success"), replies)
    }

    /**
     * Cancelling also answers, with success and a null value.
     */
    @Test fun dialogAnswersWhenItIsCancelled() = assertEquals(listOf("success", null),
        call("showNativeDialogSingleButton", mapOf("title" to "Hello", "body" to "Body", "buttonText" to "OK")) {
            ShadowDialog.getLatestDialog().cancel() // back, or a tap outside the dialog
        })

    @Test fun dialogOpensOnTheActivityRecreatedByAConfigurationChange() {
        val plugin = BujoPlatformsPlugin()
        val messenger = BinaryMessenger()
        // A separate plugin on its own messenger goes through attach, detach for configuration
        // changes, and reattach to a new activity.
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger))
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        plugin.onDetachedFromActivityForConfigChanges()
        val recreated = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(recreated))
        call("showNativeDialogSingleButton", mapOf("title" to "Hello", "body" to "Body", "buttonText" to "OK"), messenger)
        // The dialog's context may be wrapped, so the chain of base contexts is walked to find the
        // recreated activity itself.
        val contexts = generateSequence(ShadowDialog.getLatestDialog().context) { (it as? ContextWrapper)?.baseContext }
        assertTrue(contexts.any { it === recreated })
    }

    @Test fun dialogArgumentsAreCheckedBeforeAnyDialog() {
        // An empty body counts as missing, and the error comes before any dialog is built.
        assertEquals(listOf("error", "ILLEGAL_ARGUMENT", "body cannot be null"),
            call("showNativeDialogSingleButton", mapOf("title" to "Hello", "body" to "", "buttonText" to "OK")))
        assertNull(ShadowDialog.getLatestDialog())
    }

    /**
     * The channel answers with an error whose code is "error" and whose message is fixed.
     */
    @Test fun encryptKeyIsRefused() =
        assertEquals(listOf("error", "error", "no encrypt key in this build"), call("getEncryptKey"))

    @Test fun testLabSetting() {
        assertEquals(listOf("success", false), call("isTestLabSetting"))
        // Once the system setting holds the string "true", the method reports true.
        Settings.System.putString(activity.contentResolver, "firebase.test.lab", "true")
        assertEquals(listOf("success", true), call("isTestLabSetting"))
    }

    /**
     * A method the plugin does not handle is answered with notImplemented.
     */
    @Test fun otherMethodsAreNotImplemented() = assertEquals(listOf("notImplemented"), call("getBatteryLevel"))
}
