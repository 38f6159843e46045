// Part of the uni-app host stand-in: the application, which runs each plug-in hook's onCreate once
// at start, as the host program does.
package io.dcloud.host;

import android.app.Application;

public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UniHost.startHooks(this);
    }
}
