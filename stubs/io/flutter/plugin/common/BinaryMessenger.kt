// Stand-in for the Flutter engine's BinaryMessenger, which no reachable registry serves: it carries
// the Dart side's calls to the handler set on a channel of that name.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** Sends a call from the Dart side; a channel without a handler answers not implemented. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
