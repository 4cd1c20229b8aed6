package com.huagame.app

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric

/** What the Dart side receives for one call, and how many answers came. */
class Answer : MethodChannel.Result {
    var answers = 0
    var value: Any? = null
    var error: String? = null
    var notImplemented = false

    override fun success(result: Any?) { answers++; value = result }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers++; error = "$errorCode: $errorMessage" }

    override fun notImplemented() { answers++; notImplemented = true }

    override fun toString() = if (notImplemented) "not implemented" else if (error != null) "error $error" else "$value"
}

/** Starts MainActivity as Robolectric does, which opens its channels. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Plays the Dart side: sends a call on com.huagame.app/<channel>, which must answer exactly once. */
fun MainActivity.call(channel: String, method: String, vararg arguments: Pair<String, Any?>): Answer {
    val answer = Answer()
    flutterEngine!!.dartExecutor.binaryMessenger.send("com.huagame.app/$channel", MethodCall(method, mapOf(*arguments)), answer)
    check(answer.answers == 1) { "$method answered ${answer.answers} times" }
    return answer
}
