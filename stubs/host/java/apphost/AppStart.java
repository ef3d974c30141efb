/*
 * The start: runs the app on its Robolectric host from its real start (the manifest's AppContext
 * and the launcher MainActivity) against the store server replacement on loopback, and leaves a PNG
 * of the first screen. Run it with the README's start command.
 */
package apphost;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("store server replacement at " + AppHost.server().baseUrl());
        Activity activity = AppHost.launchApp();
        AppHost.runFor(Duration.ofSeconds(2));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/first-screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("first screen (" + activity.getClass().getSimpleName() + "): " + png);
    }
}
