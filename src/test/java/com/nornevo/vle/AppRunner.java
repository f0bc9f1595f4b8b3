package com.nornevo.vle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.nornevo.vle.AppTestSupport.*;

/**
 * Starts the app as Android starts it (the manifest's MAIN/LAUNCHER activity) in Robolectric,
 * follows the screens it opens by itself, prints the visible text of the screen it reaches and
 * writes its picture to target/app-start.png. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Activity activity = start(launcherIntent());
        for (Intent next; ; activity = start(next)) {
            idleFor(3000);
            next = nextStarted(activity);
            if (next == null) {
                break;
            }
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " — " + activity.getTitle());
        for (String text : visibleTexts(activity)) {
            System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File picture = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture.getPath());
    }
}
