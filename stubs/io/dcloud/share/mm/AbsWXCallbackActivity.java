// Stand-in for the uni-app WeChat share callback screen (host program, not rebuilt).
package io.dcloud.share.mm;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {}
