/*
 * Test helper that starts ScorchCADActivity under Robolectric, presses its buttons and waits for
 * the background builds they start. It also builds SCAD text directly through ScadParser and
 * ScadEvaluator, keeping the evaluator's log in lastLog. waitFor is the common loop: it polls a
 * condition and runs the main looper, so work posted from AsyncTask threads reaches the activity.
 */
package com.renvora.scorchcad;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.AsyncTask;
import android.os.Looper;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app under Robolectric as a user would: a device that reports OpenGL ES 2.0, the
 * launcher activity, button presses, and waits for the background work they start.
 */
class AppDriver {

    static ScorchCADActivity start(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        // Sets what ActivityManager reports as the device configuration before the activity is
        // built.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        // setup takes the activity through create, start and resume, so its views exist.
        return Robolectric.buildActivity(ScorchCADActivity.class, intent).setup().get();
    }

    static ScorchCADActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Presses Compile and waits until the build is over and, when it succeeded, drawn. */
    static void compile(ScorchCADActivity activity) {
        // Kept so a newly drawn model can be told apart from the old one.
        ModelData before = activity.renderer.mModelData;
        activity.findViewById(R.id.button_eval).performClick();
        awaitBuild();
        // A failed build leaves the old model in place, so the new one is awaited only when the
        // status reports a build time.
        if (ScorchCADActivity.statusMessage.contains("Model build time")) {
            waitFor(() -> activity.renderer.mModelData != before);
        }
    }

    /** Waits for a build started by the app (Compile, Open of an .stl, Export STL). */
    static void awaitBuild() {
        waitFor(() -> {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // Done once the latest dialog has been shown and dismissed and no AsyncTask thread is
            // still running. A build that never shows a dialog waits until the timeout.
            return dialog != null && !dialog.isShowing() && pool.getActiveCount() == 0;
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        // Fails after 60 seconds, polling every 10 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever was posted to the main thread just as the condition came true.
        idle();
    }

    /** Builds SCAD text the way BuildTask does, without the screen. */
    static CadModel build(String source) {
        ScadEvaluator evaluator = new ScadEvaluator("");
        CadModel model = evaluator.evaluate(new ScadParser(source, "").rootModule);
        // Static, so a test reads the log of the last build made by any test code.
        lastLog = evaluator.log;
        return model;
    }

    static String lastLog = "";
}
