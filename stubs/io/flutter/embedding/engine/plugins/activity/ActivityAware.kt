// Stand-in for the Flutter embedding's activity binding (io.flutter.embedding.engine.plugins.activity),
// the host program around this plugin.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)
    fun onDetachedFromActivityForConfigChanges()
    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)
    fun onDetachedFromActivity()
}

/**
 * This binding is a class holding only the activity, while Flutter's is an interface that also
 * registers result listeners.
 */
class ActivityPluginBinding(val activity: Activity)
