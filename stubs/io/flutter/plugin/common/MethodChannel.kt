// Stand-in for the Flutter embedding's method channel (io.flutter.plugin.common), the host program
// around this plugin: a named channel on the stand-in messenger.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMessageHandler(name, handler)
}

/**
 * Arguments must be a map here, while Flutter's MethodCall takes any arguments object.
 */
class MethodCall(val method: String, val arguments: Map<String, Any?>? = null) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments?.get(key) as T?
}
