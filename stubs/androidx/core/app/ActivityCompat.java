// Stand-in for androidx.core's ActivityCompat (an AAR, not on Maven's class path): the called
// member, handed on to the platform's Activity.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
