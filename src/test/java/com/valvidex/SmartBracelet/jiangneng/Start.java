/*
 * Test entry that starts the app on Robolectric with a stub HTTP server and prints every launcher
 * screen as text. startHost() is shared with AppTest. It points the app at the stub server and
 * brings up the services queued when the Application started, so screens built afterwards find
 * those services running and bindable.
 */
package com.valvidex.SmartBracelet.jiangneng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/**
 * The start, with Robolectric as the host (see README): mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Must run before the screens are built, so that their bindService calls already find
        // binders.
        startHost();
        Application app = RuntimeEnvironment.getApplication();
        // Only activities of this package that have a launcher entry are printed.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // setup() takes the activity through create, start and resume, so it is laid out as
            // when opened.
            Activity screen = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(info.activityInfo.name)).setup().get();
            System.out.println("== " + screen.getTitle());
            print(screen.getWindow().getDecorView());
        }
    }

    /**
     * Starts the stub server, points server.url at it and, as Android would, creates the services
     * that the Application started and hands their binders to bindService.
     */
    @SuppressWarnings("unchecked")
    public static StubServer startHost() throws Exception {
        // The server is given port 0; the port it actually uses comes from getPort below.
        StubServer server = new StubServer(0);
        // HttpReqImpl reads this property on every request, so all later calls go to the stub.
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Robolectric records started services without running them, so each queued intent is
        // created and started here. The loop ends when the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Service service = Robolectric.buildService((Class<? extends Service>)
                    Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1).get();
            // Registers the binder, so a later bindService for this intent connects to this
            // instance.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), service.onBind(intent));
        }
        return server;
    }

    private static void print(View view) {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked before TextView because a CompoundButton is also a TextView; it is printed with
        // its on or off state.
        if (view instanceof CompoundButton) {
            System.out.println("  " + ((TextView) view).getText() + (((CompoundButton) view).isChecked() ? ": on" : ": off"));
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
