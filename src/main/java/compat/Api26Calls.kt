package compat

import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import channels.DownloadChannelApi

/** Calls that exist on API 26+ only; callers check the version first. */
object Api26Calls {
    fun startForegroundService(context: Context, intent: Intent) {
        context.startForegroundService(intent)
    }

    fun getDownloadChannel(manager: NotificationManagerCompat) = manager.getNotificationChannel(DownloadChannelApi.CHANNEL_ID)
}
