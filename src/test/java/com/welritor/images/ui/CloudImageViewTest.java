/*
 * Checks CloudImageView through Robolectric: a placeholder set first stays shown until a
 * background load delivers a decoded file. When two paths are set, only the later one's image
 * replaces it, whatever order the loads finish in. A refused HTTP connection leaves the
 * placeholder in place. Because the view's result reaches the main thread later, the tests wait
 * with Screens.waitFor, sleeps and main-looper idling before they assert.
 */
package com.welritor.images.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.welritor.rhealth.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Images load off the main thread; the placeholder shows until then and when loading fails. */
@RunWith(RobolectricTestRunner.class)
public class CloudImageViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a blank ARGB PNG of the given size into the per-test temporary folder and returns its
     * absolute path, so each test image can be told apart by its dimensions alone.
     */
    private String writePng(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void theLatestPathsImageReplacesThePlaceholder() throws Exception {
        CloudImageView view = new CloudImageView(RuntimeEnvironment.getApplication());
        Drawable placeholder = new ColorDrawable(0xff00ff00);
        view.setPlaceholderImage(placeholder);
        String first = writePng("first.png", 30, 20);
        String latest = writePng("latest.png", 40, 10);

        view.setImagePath(first);
        // Two paths are set back to back, so only the second, 40 by 10, may end up shown, and
        // until a load finishes the drawable is still the placeholder object itself.
        view.setImagePath(latest);
        assertSame(placeholder, view.getDrawable());

        Screens.waitFor(() -> view.getDrawable() != placeholder);
        Drawable shown = view.getDrawable();
        assertTrue(shown instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // The size is what tells the latest file from the first one, which is 30 by 20.
        assertTrue(bitmap.getWidth() == 40 && bitmap.getHeight() == 10);
        // The first path's image, arriving in any order, does not replace it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, view.getDrawable());
    }

    @Test
    public void aFailedDownloadLeavesThePlaceholder() throws Exception {
        CloudImageView view = new CloudImageView(RuntimeEnvironment.getApplication());
        Drawable placeholder = new ColorDrawable(0xff00ff00);
        view.setPlaceholderImage(placeholder);
        // Nothing listens on port 1, so the connection is refused.
        view.setImagePath("http://localhost:1/avatar.png");
        // The sleep gives the background attempt time to fail before idling runs anything it
        // posted to the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(placeholder, view.getDrawable());
    }
}
