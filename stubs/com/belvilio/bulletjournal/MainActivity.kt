// Stand-in for the host Flutter app's main activity, which the widgets open by class name with a
// uri. Like the Flutter app it attaches BujoPlatformsPlugin to the (stand-in) engine; its messenger
// plays the Dart side of the plugin's channel.
package com.belvilio.bulletjournal

import android.app.Activity
import android.os.Bundle
import com.belvilio.bujo_platforms.BujoPlatformsPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

class MainActivity : Activity() {
    val binaryMessenger = BinaryMessenger()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val plugin = BujoPlatformsPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(applicationContext, binaryMessenger))
        // Nothing here detaches the plugin later, which a Flutter engine does on teardown.
        plugin.onAttachedToActivity(ActivityPluginBinding(this))
    }
}
