// Stand-in for the support library's notification builder, which the handler calls under this
// shrunk name that no registry serves. It hands on to Android's own Notification.Builder.
package v;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import channels.DownloadChannelApi;

public class e_2 {
    private final Context context;
    /** The notification whose icon and flags the caller sets. */
    public Notification r = new Notification();
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    public String l;
    public int n;

    public e_2(Context context) {
        this.context = context;
    }

    /** The text to show. */
    public static CharSequence b(CharSequence text) {
        return text;
    }

    /** Sets or clears a notification flag. */
    public void c(int flag, boolean on) {
        if (on) {
            r.flags |= flag;
        } else {
            r.flags &= ~flag;
        }
    }

    /** Builds the notification, on the download channel on API 26+. */
    public Notification a() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, DownloadChannelApi.CHANNEL_ID)
                : new Notification.Builder(context);
        return builder.setSmallIcon(r.icon)
                .setContentTitle(e)
                .setContentText(f)
                .setContentIntent(g)
                .setCategory(l)
                .setVisibility(n)
                .setOngoing((r.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((r.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .build();
    }
}
