// Stand-in for the Flutter engine's messenger (io.flutter.plugin.common), the host program around
// this plugin. It plays the Dart side: a method call sent on a channel goes to the handler set for
// that channel, and the handler's reply (or an error for an exception it throws) comes back.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun send(channel: String, call: MethodCall, reply: MethodChannel.Result) {
        val handler = handlers[channel] ?: return reply.notImplemented()
        try {
            // The handler runs and replies at once, with nothing encoded, while Flutter encodes
            // messages and replies asynchronously.
            handler.onMethodCall(call, reply)
        } catch (e: Throwable) {
            reply.error("error", e.message ?: e.toString(), null)
        }
    }
}
