// Part of the uni-app host stand-in, on Robolectric's classes: what Android and the user do around
// the page. It creates the content providers that the manifest declares, answers permission
// requests as the user would (granted, or refused when the run is given -Dpermissions=deny), opens
// each screen that the app starts and declares and hands its result back to the page when it
// finishes ("  <- closed <screen> <result code>"), taps a view of the open screen for the user, and
// reports each toast when it is shown (with the Toasts shadow) and each intent for a screen that the app doesn't hold.
package io.dcloud.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class HostSystem {
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private static Consumer<String> toastReport = text -> {};
    private final Activity page;
    private final Consumer<String> report;
    private final List<Screen> screens = new ArrayList<>();

    /** A screen the system opened for the page, with the start that asked for it. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final IntentForResult started;

        Screen(ActivityController<? extends Activity> controller, IntentForResult started) {
            this.controller = controller;
            this.started = started;
        }
    }

    public HostSystem(Activity page, Consumer<String> report) {
        this.page = page;
        this.report = report;
        toastReport = report;
    }

    /** Toasts as the user sees them: each one reported when it is shown. Give it to @Config(shadows). */
    @Implements(Toast.class)
    public static class Toasts extends ShadowToast {
        @Implementation
        @Override
        protected void show() {
            super.show();
            toastReport.accept("toast " + getTextOfLatestToast());
        }
    }

    /** Creates each content provider of the manifest, as Android does when the app starts. */
    @SuppressWarnings("unchecked")
    public static void createProviders() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) return;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /** True while a screen that the system opened is still open. */
    public boolean screenOpen() {
        return !screens.isEmpty();
    }

    /** One turn of the system: serves new starts and closes finished screens. */
    public void step() throws ReflectiveOperationException {
        for (IntentForResult started; (started = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
            if (REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                answer(started.requestCode, started.intent.getStringArrayExtra(PERMISSION_NAMES));
                continue;
            }
            ActivityInfo info = started.intent.resolveActivityInfo(page.getPackageManager(), 0);
            if (info == null || !page.getPackageName().equals(info.packageName)) {
                report.accept("start " + started.intent);
                continue;
            }
            Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
            screens.add(new Screen(Robolectric.buildActivity(screen, started.intent).setup(), started));
        }
        for (Screen s : new ArrayList<>(screens)) {
            Activity screen = s.controller.get();
            if (!screen.isFinishing()) continue;
            screens.remove(s);
            s.controller.pause().stop().destroy();
            int resultCode = shadowOf(screen).getResultCode();
            report.accept("closed " + screen.getClass().getSimpleName() + " " + resultCode);
            if (s.started.requestCode >= 0) {
                shadowOf(page).receiveResult(s.started.intent, resultCode, shadowOf(screen).getResultIntent());
            }
        }
    }

    /**
     * The user taps the view with the id {@code name} in the screen opened last that is still open.
     * Returns why it can't, or null when the view was clicked.
     */
    public String tap(String name) {
        Activity screen = null;
        for (Screen s : screens) {
            if (!s.controller.get().isFinishing()) screen = s.controller.get();
        }
        if (screen == null) return "no screen is open";
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        View view = id == 0 ? null : screen.findViewById(id);
        if (view == null) return screen.getClass().getSimpleName() + " has no view " + name;
        view.performClick();
        return null;
    }

    /** The user's answer to a permission request, given to the page. */
    private void answer(int requestCode, String[] permissions) {
        boolean deny = "deny".equals(System.getProperty("permissions"));
        int[] results = new int[permissions.length];
        Arrays.fill(results, deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
        if (deny) {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        report.accept("permission " + String.join(",", permissions) + (deny ? " refused" : " granted"));
        page.onRequestPermissionsResult(requestCode, permissions, results);
    }
}
