/*
 * Launches the app as the platform would, resolving the launcher activity from the package
 * manager's launch intent rather than naming a class. It then renders the activity's window, plus
 * any dialog still showing, into one bitmap, prints all visible text, and writes target/start.png.
 * Native graphics mode makes the drawing produce real pixels. It asserts nothing and relies on
 * GameTestBase for the environment and the local server.
 */
package com.renvefen.h5.stoneage.sqysr.ay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, under Robolectric: the manifest's Application, then its
 * launcher activity, with the SDK server stand-in on 127.0.0.1. Saves the screen as
 * target/start.png and prints the texts on it. Run: see README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends GameTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // 100 ms lets the first frame and any dialog posted at start appear before the screen is
        // captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View screen = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        System.out.println("Screen texts:");
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // The dialog's decor view is not laid out together with the activity's, so it is
            // measured within the screen size and laid out by hand before drawing.
            window.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            // Dims the screen with half-transparent black, then centres the dialog; for example, a
            // 600×400 dialog on a 1080×1920 screen is drawn from (240, 760).
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            printTexts(window);
        }
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Walks the view tree depth first, printing each shown TextView with non-empty text. A
     * TextView is treated as a leaf, and buttons print too because they extend TextView.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
