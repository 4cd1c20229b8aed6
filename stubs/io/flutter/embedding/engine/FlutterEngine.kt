// Stand-in for the Flutter engine, which no reachable registry serves and which is not rebuilt
// here: it only holds the messenger that the Dart side talks through.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }

    val dartExecutor = DartExecutor()
}
