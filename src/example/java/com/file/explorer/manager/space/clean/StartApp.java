/*
 * Starts SplashScreen twice as the launcher would, in one test, so whatever the first launch
 * stores is still there for the second. Each pass steps the main looper until the splash starts
 * another activity, then builds that activity and shows it. Every screen shown prints its
 * on-screen texts and progress and, where DRAWS holds, is drawn into a numbered PNG. The Host
 * runner's static block sets the graphics mode and the screens folder before the sandbox exists,
 * and the test reads the folder back from that system property.
 */
package com.file.explorer.manager.space.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieTask;
import com.file.explorer.manager.space.clean.splash.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its launcher would, with Robolectric as the host: the first launch (privacy
 * page, accept, home) and a later one (splash progress, home). Prints what each screen shows and
 * saves a PNG of it to target/screens where Robolectric's native graphics can draw (x86_64).
 */
@RunWith(StartApp.Host.class)
public class StartApp {

    /**
     * True only when os.arch reports amd64 or x86_64; elsewhere native graphics mode is never set
     * and show prints texts without drawing.
     */
    static final boolean DRAWS = System.getProperty("os.arch").matches("amd64|x86_64");

    /** Robolectric with native graphics where this machine has them. */
    public static class Host extends RobolectricTestRunner {
        static {
            // Set in the runner's static block because it has to be in place before the runner
            // builds the sandbox for the test class.
            if (DRAWS) System.setProperty("robolectric.graphicsMode", "NATIVE");
            // Known out here, not in the sandbox: the test classes' folder.
            File classes = new File(StartApp.class.getProtectionDomain().getCodeSource().getLocation().getPath());
            // The screens folder is a sibling of the folder the test classes were loaded from.
            System.setProperty("startapp.screens", new File(classes.getParentFile(), "screens").getPath());
        }

        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    /**
     * Read inside the sandbox from the property Host set; if that property were absent, new
     * File(null) would throw a NullPointerException.
     */
    final File screens = new File(System.getProperty("startapp.screens"));
    /**
     * Counts screenshots across both launches, so file names run 01, 02, 03 in the order the
     * screens were shown.
     */
    int shot;

    @Test
    public void start() throws Exception {
        // Lottie tasks then run on the calling thread instead of a pool, so their results are
        // ready within the looper steps below.
        LottieTask.EXECUTOR = Runnable::run;
        // With the choreographer paused, frames run only when the looper clock is moved, so
        // idleFor decides when layout and drawing happen.
        ShadowChoreographer.setPaused(true);
        System.out.println(DRAWS ? "Screens go to " + screens : "No native graphics on " + System.getProperty("os.arch") + ": no PNGs");
        for (String launch : new String[]{"First launch", "Later launch"}) {
            System.out.println("== " + launch);
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
            // setup() takes the activity through create, start, resume and visible, so its window
            // is attached before the first show.
            Activity screen = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
            Intent next;
            // getNextStartedActivity removes the intent it returns, so the loop ends on the first
            // start the splash makes and keeps that intent in next.
            while ((next = shadowOf(screen).getNextStartedActivity()) == null) {
                show(screen);
                View accept = screen.findViewById(R.id.privacy_accept);
                if (accept != null && accept.isShown()) {
                    System.out.println("(taps " + ((TextView) accept).getText() + ")");
                    accept.performClick();
                } else {
                    // Moves the clock 4 s in 100 ms steps, so delayed tasks and frames come due
                    // one after another rather than in a single jump.
                    for (int i = 0; i < 40; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
            }
            // The started intent names its target only by class name; asSubclass checks it is an
            // Activity before buildActivity creates it.
            Class<? extends Activity> home = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(home, next).setup().get());
        }
    }

    void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame: layout and draw
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("-- " + activity.getClass().getSimpleName() + ":");
        texts(root, out);
        System.out.println(out);
        if (!DRAWS) return;
        screens.mkdirs();
        // Takes the decor view's size from the frame laid out above; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third shot taken of a SplashScreen becomes 03-SplashScreen.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   saved " + file);
    }

    /**
     * Walks the tree depth first, appending non-empty texts and progress values in layout order.
     */
    static void texts(View view, StringBuilder out) {
        // Returning here skips the whole subtree, so the children of a hidden or off-screen group
        // are never listed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return; // on screen only
        if (view instanceof TextView && ((TextView) view).length() > 0) out.append(" [").append(((TextView) view).getText()).append(']');
        // Any view with this id is cast to ProgressBar.
        if (view.getId() == R.id.progressBar) out.append(" [progress ").append(((ProgressBar) view).getProgress()).append("%]");
        // The instanceof test is part of the loop condition, so a leaf view stops the loop before
        // it asks for children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
}
