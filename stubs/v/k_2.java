// Stand-in for the support library's side-channel deliverer, which the handler calls under this
// shrunk name that no registry serves. No side-channel listener exists here, so it only logs each
// task that reaches it.
package v;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class k_2 {
    public final Handler g;

    public k_2(Context context) {
        g = new Handler(Looper.getMainLooper(), message -> {
            h_2 task = (h_2) message.obj;
            Log.d("k_2", "side channel notify for " + task.packageName + ": " + task.notification);
            return true;
        });
    }
}
