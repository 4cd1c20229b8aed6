package com.huagame.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The start as users run it (the README's start command; the plain test run skips this class):
 * MainActivity under Robolectric, with this class playing Flutter's Dart side. It sends the calls
 * in the property "calls", "channel/method key=value ...; ...", and prints each answer. It also
 * does the system's part that Robolectric leaves undone: it runs the service that a call started
 * and stops it when a call asks, then prints the activity started and the notifications showing.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val app = startApp()
        // As Flutter's path_provider hands the app's own folders over.
        val folders = mapOf("{files}" to app.filesDir, "{cache}" to app.cacheDir, "{external}" to app.getExternalFilesDir(null))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var service: ServiceController<DownloadForegroundService>? = null
        var startId = 0
        for (line in System.getProperty("calls", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            val name = line.substringBefore(" ")
            val arguments = Regex("""(\w+)=(.*?)(?=\s+\w+=|$)""").findAll(line.substringAfter(" ", "")).map {
                val value = it.groupValues[2]
                it.groupValues[1] to (value.toIntOrNull() ?: folders.entries.fold(value) { text, (key, folder) -> text.replace(key, "$folder") })
            }
            val answer = app.call(name.substringBefore("/"), name.substringAfter("/"), *arguments.toList().toTypedArray())
            println("$line -> $answer")
            if (shadowOf(app).nextStoppedService != null) {
                service?.destroy()
                service = null
            }
            shadowOf(app).nextStartedService?.let {
                service = (service ?: Robolectric.buildService(DownloadForegroundService::class.java, it).create()).withIntent(it).startCommand(0, ++startId)
            }
            shadowOf(app).nextStartedActivity?.let { println("  started activity: $it ${it.data ?: ""}") }
            for (shown in manager.activeNotifications) {
                val extras = shown.notification.extras
                val progress = if (extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0) ", progress ${extras.getInt(Notification.EXTRA_PROGRESS)}" else ""
                println("  notification ${shown.id}: ${extras.getCharSequence(Notification.EXTRA_TITLE)}, ${extras.getCharSequence(Notification.EXTRA_TEXT)}$progress")
            }
        }
    }
}
