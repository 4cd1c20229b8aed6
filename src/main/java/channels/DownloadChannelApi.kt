package channels

import android.app.NotificationChannel
import android.app.NotificationManager
import android.util.Log

/** The download notification channel (API 26+): its id and the steps that create it. */
object DownloadChannelApi {
    const val CHANNEL_ID = "download"

    fun findChannel(manager: NotificationManager): NotificationChannel? = manager.getNotificationChannel(CHANNEL_ID)

    fun prepareChannel() {
        Log.d("MainActivity", "创建下载通知渠道: $CHANNEL_ID")
    }

    fun newChannel() = NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW)

    fun configureChannel(channel: NotificationChannel) {
        channel.description = "下载进度"
        // 下载通知保持安静：不响铃、不振动
        channel.setSound(null, null)
        channel.enableVibration(false)
    }
}
