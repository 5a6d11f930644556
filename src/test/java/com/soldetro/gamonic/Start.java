/*
 * Drives the app outside the test suite. It loads the seed without clearing the store first, signs
 * in as the user system property (alex when unset), starts MainActivity, and lets four seconds of
 * main-looper time pass for asynchronous loads. It then renders and prints the screen. Native
 * graphics mode makes draw() produce real pixels for the PNG.
 */
package com.soldetro.gamonic;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.FileReader;

/** The start (not a test): runs MainActivity on the seed as its user, saves target/start.png and prints the screen's texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        FirebaseFirestore.getInstance().load(new FileReader("stubs/seed.json"));
        // Pass -Duser=... to view the app as another seeded user.
        FirebaseAuth.getInstance().signIn(System.getProperty("user", "alex"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted on the main looper up to four seconds ahead, so Firestore callbacks
        // have filled the screen before it is drawn.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(screen);
        // A dialog lives in its own window, so a showing one is printed separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView());
        }
        System.out.println("Screen saved to target/start.png");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks inside a text are flattened, so each view prints on one line.
            System.out.println(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
