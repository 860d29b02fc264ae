/*
 * Gets a picture into the app's files/pictures folder and reports it together with a thumbnail.
 * openCamera or openPicture starts another activity, and the host activity must pass the result to
 * onActivityResult. That method saves the camera's bitmap or copies the picked content, writes a
 * thumbnail of at most 160 pixels a side, and gives both paths to the delegate. currentPicturePath
 * carries the target file from the start to the result; failures are logged and the delegate is
 * not called.
 */
package com.welritor.android.io.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.welritor.android.log.FileLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery, keeps it as a file in the app's
 * storage and makes a small thumbnail of it. The activity hands its results to onActivityResult.
 */
public class CameraTools {

    public interface Delegate {
        void onProcessCompleted(String path, String thumb);
    }

    /**
     * The host passes any request code here; codes other than these two are ignored.
     */
    private static final int REQUEST_CAMERA = 13;
    private static final int REQUEST_PICTURE = 14;
    private static final int THUMB_SIZE = 160;

    /** The file that the photo being taken or picked goes to. */
    public String currentPicturePath;

    private final Activity activity;
    private final Delegate delegate;

    public CameraTools(Activity activity, Delegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public void openCamera() {
        // The intent names no output file, so the camera answers with a bitmap in the result; this
        // path only says where that bitmap will be saved.
        currentPicturePath = newFile("photo_").getAbsolutePath();
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void openPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result ends here without a call to the delegate.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_CAMERA) {
                // Without an output file the camera returns its picture in the "data" extra.
                Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                if (photo == null) {
                    return;
                }
                // Null when this instance did not start the camera, so a new file is made.
                if (currentPicturePath == null) {
                    currentPicturePath = newFile("photo_").getAbsolutePath();
                }
                save(photo, currentPicturePath);
            } else if (requestCode == REQUEST_PICTURE && data.getData() != null) {
                currentPicturePath = newFile("picture_").getAbsolutePath();
                copy(data.getData(), currentPicturePath);
            } else {
                return;
            }
            String thumb = newFile("thumb_").getAbsolutePath();
            save(thumbnail(currentPicturePath), thumb);
            delegate.onProcessCompleted(currentPicturePath, thumb);
        } catch (IOException | RuntimeException e) {
            FileLog.e("picture not processed", e);
        }
    }

    private File newFile(String prefix) {
        File dir = new File(activity.getFilesDir(), "pictures");
        dir.mkdirs();
        // Each name is the prefix, the current time in milliseconds and .jpg.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private void copy(Uri uri, String path) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            // The output file is already opened at this point, so a null stream leaves it empty.
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static Bitmap thumbnail(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The first pass read only the size. The sample factor is the shorter side divided by 160:
        // 4000 by 3000 gives 18, which the decoder rounds down to the power of two 16, decoding
        // 250 by 187.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMB_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        // Scales so the longer side is at most 160 and never enlarges: 250 by 187 gives 0.64, so
        // 160 by 120.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private static void save(Bitmap bitmap, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 90; the try closes the stream even when compress fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
