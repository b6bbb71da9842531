/*
 * Starts the app as a home screen would and prints the visible text of its first screen, as a
 * runnable entry rather than a check. It resolves the MAIN and LAUNCHER activity of the app's own
 * package, builds it with Robolectric while the base class's server runs, then walks the window's
 * view tree depth first.
 */
package com.calnotix.handwrite;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's start (README): the launcher activity, found as a home screen finds it, with the platform
 * stand-in running; prints what the screen shows. Run with `mvn test -Dtest=LaunchApp`. */
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching activity; if none is declared, get(0) throws and the run fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<?> activityClass = Class.forName(info.activityInfo.name);
        // Naming the resolved class gives the activity an explicit launcher intent, as a home
        // screen sends.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        View screen = Robolectric.buildActivity(activityClass.asSubclass(android.app.Activity.class), launcher)
                .setup().get().getWindow().getDecorView();
        System.out.println("HandWrite started: " + info.activityInfo.name + " (platform stand-in at " + platform.url() + ")");
        print(screen);
    }

    private static void print(View view) {
        // A hidden view is skipped with its whole subtree, so no text under a hidden group is
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the view's class and text, plus its hint in brackets when it has one, e.g. an
            // empty EditText with a hint shows only the hint.
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.getText()
                    + (text.getHint() != null ? " (" + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
