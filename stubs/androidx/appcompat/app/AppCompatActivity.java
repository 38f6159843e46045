// Stand-in for androidx.appcompat's AppCompatActivity (an AAR, not on Maven's class path): the
// platform Activity, as a lifecycle owner.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

public class AppCompatActivity extends Activity implements LifecycleOwner {}
