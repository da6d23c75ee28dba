/*
 * Stand-in for the Android host (its launcher and activity manager), with Robolectric as the
 * device. It starts the feed server on stubs/feeds, installs the manifest's PicassoProvider,
 * launches the manifest's launcher activity, follows each activity that the app starts, and saves
 * each screen it shows as target/screens/<n>-<activity>.png.
 * Run: mvn -B test -Dtest=Launcher
 */
package com.normelix.conservativerss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        FeedServer server = new FeedServer(Paths.get("stubs/feeds"));
        try {
            Robolectric.setupContentProvider(PicassoProvider.class,
                    "com.normelix.conservativerss.com.squareup.picasso");
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            File screens = new File("target/screens");
            screens.mkdirs();
            for (int screen = 1; intent != null; screen++) {
                Class<? extends Activity> activityClass = Class.forName(
                        intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
                // Lets downloads and image loads on background threads post their results, and lets
                // the clock run on for the animations.
                for (int i = 0; i < 30; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                save(activity.getWindow().getDecorView(),
                        new File(screens, screen + "-" + activityClass.getSimpleName() + ".png"));
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
