// Stand-in for the Flutter engine's MethodCall, which no reachable registry serves: a method name
// and its arguments as the Dart side sends them.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Map<String, Any?>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments[key] as T?
}
