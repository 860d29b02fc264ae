package com.welritor.rhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;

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

import clinic.server.ClinicServer;

/**
 * Starts the app for a person: the clinic server's replacement with its data file, the app pointed
 * at it, then the manifest's LAUNCHER activity (or, with -Dactivity=..., that activity, after the
 * data file's first account has signed in), and saves a PNG of its window. Not matched by
 * surefire's default includes; the README gives the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launchAndScreenshot() throws Exception {
        File data = new File(System.getProperty("clinic.data", "stubs/clinic/server/clinic-data.json"));
        ClinicServer server = ClinicServer.start(data, 0);
        System.setProperty("rhealth.server", server.baseUrl());
        System.out.println("Clinic server replacement at " + server.baseUrl() + " with " + data);
        try {
            Context context = RuntimeEnvironment.getApplication();
            String name = System.getProperty("activity");
            Intent launch;
            if (name == null || name.isEmpty()) {
                launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                assertNotNull("no LAUNCHER activity in the manifest", launch);
            } else {
                ClinicFixture.signIn("王明", "13900000001", "123456", "demo-u1");
                ClinicFixture.saveOwnMember("王明");
                launch = new Intent().setClassName(context, name);
            }
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            // Lets the screen's own loading (database, network) come back before the picture.
            final long until = System.currentTimeMillis() + 1500;
            Screens.waitFor(() -> System.currentTimeMillis() > until);

            View root = activity.getWindow().getDecorView();
            int w = root.getWidth() > 0 ? root.getWidth() : 720;
            int h = root.getHeight() > 0 ? root.getHeight() : 1280;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            // As a phone shows it: each view drawn by the hardware renderer on a canvas of its own size.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final int[] copied = {-1};
            PixelCopy.request(activity.getWindow(), bitmap, result -> copied[0] = result, new Handler(Looper.getMainLooper()));
            Screens.waitFor(() -> copied[0] != -1);
            assertEquals("PixelCopy result", PixelCopy.SUCCESS, copied[0]);

            File out = new File(System.getProperty("screenshot", "target/screenshots/" + cls.getSimpleName() + ".png"));
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
            }
            System.out.println("Launched " + cls.getName() + ", screenshot " + w + "x" + h + " -> " + out.getAbsolutePath());
        } finally {
            System.clearProperty("rhealth.server");
            server.stop();
        }
    }
}
