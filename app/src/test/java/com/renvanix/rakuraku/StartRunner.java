package com.renvanix.rakuraku;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the launcher activity as a phone does, then each activity the app starts,
 * granting the permissions it asks for, and prints and screenshots every screen. It clicks
 * nothing. Run it with: mvn -B -q test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        Host.start();
        Activity activity = Host.launch(ActivitySplash.class, null);
        for (int screen = 1; activity != null; screen++) {
            Host.idle(3000);
            if (Host.grantRequestedPermissions(activity)) {
                System.out.println("granted the permissions " + activity.getClass().getSimpleName() + " asked for");
                Host.idle(3000);
            }
            String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
            System.out.println("== " + name + " " + Host.texts(activity));
            System.out.println("   screenshot " + Host.screenshot(activity, name).getAbsolutePath());
            Activity next = Host.launchNext();
            if (next == null && Host.shownDialog() != null) {
                System.out.println("   the app waits for the user in a dialog: the runner stops here");
            }
            activity = next;
        }
    }
}
