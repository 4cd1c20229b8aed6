package com.huagame.app

import app.bridge.FlutterNativeCallHandler
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/** Opens the app, download and device channels to Flutter, each served by a handler of its kind. */
class MainActivity : FlutterActivity() {
    /** The package of the APK last handed to the system installer; null when it was not given. */
    var pendingInstallPackageName: String? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, "com.huagame.app/app").setMethodCallHandler(FlutterNativeCallHandler(this, 0))
        MethodChannel(messenger, "com.huagame.app/download").setMethodCallHandler(FlutterNativeCallHandler(this, 1))
        MethodChannel(messenger, "com.huagame.app/device").setMethodCallHandler(FlutterNativeCallHandler(this, 2))
    }
}
