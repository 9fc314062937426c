/*
 * Runs the whole app once as a manual entry point rather than a check: it asserts nothing and only
 * prints, so it passes whatever the console and toast hold.
 */
package com.renvora.scorchcad;

import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, the way the README says: the launcher activity on a
 * device that reports OpenGL ES 2.0, with the file named by -Dscad.file (if any) as a VIEW
 * intent's file:// data. It presses Compile, opens the console with its button and prints what
 * the console shows and the last toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ScorchCADLauncher {

    @Test
    public void run() {
        String file = System.getProperty("scad.file", "");
        Intent intent = file.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + new java.io.File(file).getAbsolutePath()));
        ScorchCADActivity activity = AppDriver.start(intent);
        AppDriver.compile(activity);
        activity.findViewById(R.id.button_console).performClick();
        // Robolectric records the intent the console button fired instead of starting it, so the
        // console activity is built from that intent by hand.
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        ScorchCADConsoleActivity console = Robolectric.buildActivity(ScorchCADConsoleActivity.class, next).setup().get();
        System.out.println("==== Console ====");
        System.out.println(((android.widget.TextView) console.findViewById(R.id.text_console)).getText());
        System.out.println("==== Last toast ====");
        System.out.println(ShadowToast.getTextOfLatestToast());
    }
}
