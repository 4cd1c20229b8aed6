// Stand-in for the support library's notification manager wrapper, which the handler calls under
// this shrunk name that no registry serves.
package v;

import android.app.NotificationManager;
import android.content.Context;

public class l_2 {
    /** Guards the shared side-channel deliverer. */
    public static final Object e = new Object();
    /** The shared side-channel deliverer, made on first use. */
    public static k_2 f;
    public final NotificationManager a;

    public l_2(Context context) {
        a = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
