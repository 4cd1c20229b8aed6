// Stand-in for the support library's side-channel notify task, which the handler calls under this
// shrunk name that no registry serves.
package v;

import android.app.Notification;

public class h_2 {
    final String packageName;
    final Notification notification;

    public h_2(String packageName, Notification notification) {
        this.packageName = packageName;
        this.notification = notification;
    }
}
