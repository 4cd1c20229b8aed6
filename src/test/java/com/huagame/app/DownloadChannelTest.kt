package com.huagame.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import channels.DownloadChannelApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadChannelTest {
    private val app = startApp()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Runs the service with the intent the last call started, as the system would. */
    private fun runStartedService() =
        Robolectric.buildService(DownloadForegroundService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

    private fun foregroundNotification() = shadowOf(runStartedService().get()).lastForegroundNotification

    private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

    @Test
    fun startShowsTheForegroundNotificationWithProgressOnlyWhenGiven() {
        assertEquals(true, app.call("download", "start", "title" to "Game", "content" to "1 MB", "progress" to 40).value)
        val intent = shadowOf(app).peekNextStartedService()
        assertEquals("start", intent.action)
        assertEquals("Game", intent.getStringExtra("title"))
        val shown = foregroundNotification()
        assertEquals("Game", shown.text(Notification.EXTRA_TITLE))
        assertEquals("1 MB", shown.text(Notification.EXTRA_TEXT))
        assertEquals(40, shown.extras.getInt(Notification.EXTRA_PROGRESS))
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX))
        assertNotNull(DownloadChannelApi.findChannel(manager))

        app.call("download", "start")
        val plain = foregroundNotification()
        assertEquals("正在下载", plain.text(Notification.EXTRA_TITLE))
        assertEquals(0, plain.extras.getInt(Notification.EXTRA_PROGRESS_MAX))
    }

    @Test
    fun updateShowsTheNewValues() {
        app.call("download", "start", "title" to "Game", "progress" to 10)
        val service = runStartedService()
        app.call("download", "update", "title" to "Game", "content" to "2 MB", "progress" to 70)
        val intent = shadowOf(app).nextStartedService
        assertEquals("update", intent.action)
        service.withIntent(intent).startCommand(0, 2)
        val shown = shadowOf(manager).getNotification(1001)
        assertEquals("2 MB", shown.text(Notification.EXTRA_TEXT))
        assertEquals(70, shown.extras.getInt(Notification.EXTRA_PROGRESS))
    }

    @Test
    fun stopStopsTheServiceAndItsNotification() {
        app.call("download", "start")
        val service = runStartedService()
        assertEquals(true, app.call("download", "stop").value)
        assertEquals(DownloadForegroundService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        service.destroy()
        assertNull(shadowOf(manager).getNotification(1001))
    }

    @Test
    fun showPausedPostsATapToOpenDownloads() {
        assertEquals(true, app.call("download", "showPaused", "title" to "Paused", "content" to "Tap").value)
        val shown = shadowOf(manager).getNotification(1001)
        assertEquals("Paused", shown.text(Notification.EXTRA_TITLE))
        assertEquals("Tap", shown.text(Notification.EXTRA_TEXT))
        assertEquals(0, shown.flags and Notification.FLAG_ONGOING_EVENT)
        assertTrue(shown.flags and Notification.FLAG_ONLY_ALERT_ONCE != 0)
        assertEquals("service", shown.category)
        assertEquals(Notification.VISIBILITY_PUBLIC, shown.visibility)
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals("open_downloads", tap.action)
        assertNotNull(DownloadChannelApi.findChannel(manager))

        app.call("download", "showPaused")
        assertEquals("下载已暂停", shadowOf(manager).getNotification(1001).text(Notification.EXTRA_TITLE))
    }

    @Test
    fun cancelNotificationRemovesIt() {
        app.call("download", "showPaused")
        assertEquals(true, app.call("download", "cancelNotification").value)
        assertNull(shadowOf(manager).getNotification(1001))
    }

    @Test
    fun canNotifyFollowsTheAppSwitchAndTheChannel() {
        assertEquals(true, app.call("download", "canNotify").value)
        manager.createNotificationChannel(NotificationChannel(DownloadChannelApi.CHANNEL_ID, "off", NotificationManager.IMPORTANCE_NONE))
        assertEquals(false, app.call("download", "canNotify").value)
        shadowOf(manager).setNotificationsEnabled(false)
        manager.deleteNotificationChannel(DownloadChannelApi.CHANNEL_ID)
        assertEquals(false, app.call("download", "canNotify").value)
    }
}
