package com.veldanor.veldanorApp;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host here: Robolectric launches WallActivity through its real lifecycle,
 * as Android does, and the screen is written to target/wall-screen.png. Not a test: run it with
 * mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WallActivity activity = Robolectric.buildActivity(WallActivity.class).setup().get();
        ImageView wall = activity.findViewById(R.id.wall);
        // Glide shows the default wall from its own threads.
        for (int i = 0; i < 300 && wall.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = WallScreen.draw(screen);
        File file = new File("target/wall-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wall screen written to " + file.getAbsolutePath());
    }
}
