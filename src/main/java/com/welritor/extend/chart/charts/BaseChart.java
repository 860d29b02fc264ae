/*
 * A View base class that renders itself into an off-screen bitmap and writes it as a PNG. The save
 * target is either DCIM, with a MediaStore entry, or a folder under external storage. Both save
 * methods go through getChartBitmap, so the view must already be laid out, because
 * Bitmap.createBitmap rejects a zero width or height.
 */
package com.welritor.extend.chart.charts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图表基类，只显示功能，如有需要才需继承它
 */
public abstract class BaseChart extends View {

    public BaseChart(Context context) {
        super(context);
    }

    public BaseChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Bitmap getChartBitmap() {
        // RGB_565 has no alpha channel, so the background, or white when there is none, is painted
        // first and the view is drawn on top.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = this.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    public Pair<String, Boolean> saveToGallery(String filename, int quality) {
        // An out-of-range quality becomes 50; Bitmap.compress ignores quality for PNG, which is
        // lossless.
        if (quality < 0 || quality > 100)
            quality = 50;
        // Taken before writing and later stored as DATE_ADDED in seconds.
        long currentTime = System.currentTimeMillis();
        File directory = Environment.getExternalStorageDirectory();

        File file = new File(directory.getAbsolutePath() + "/DCIM");
        // DCIM is created when absent; if creation fails, the method returns (null, false) and
        // nothing is written.
        if (!file.exists() && !file.mkdirs()) {
            return new Pair<String, Boolean>(null, false);
        }

        String tital = filename;
        // The saved file is filename plus ".png" in DCIM; a file already at that name is
        // overwritten.
        String jpegName = file.getAbsolutePath() + "/" + tital + ".png";

        try {
            Bitmap bitmap = this.getChartBitmap();
            FileOutputStream fout = new FileOutputStream(jpegName);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, fout);
                fout.flush();
            } finally {
                fout.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new Pair<String, Boolean>(null, false);
        } catch (IOException e) {
            e.printStackTrace();
            return new Pair<String, Boolean>(null, false);
        }
        // The size is read back from the written file so MediaStore records the real byte count.
        long size = new File(jpegName).length();
        ContentValues values = new ContentValues(8);
        values.put(MediaStore.Images.ImageColumns.TITLE, tital);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, tital);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, currentTime / 1000);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "WelritorChart Save");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.DATA, jpegName);
        values.put(MediaStore.Images.ImageColumns.SIZE, size);

        ContentResolver cr = getContext().getContentResolver();

        Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The Boolean reports only whether MediaStore returned a URI; when it is false, the PNG
        // may still exist at the returned path.
        boolean ret = url != null;
        return new Pair<String, Boolean>(jpegName, ret);
    }

    public boolean saveToPath(String fileName, String path) {
        Bitmap b = getChartBitmap();
        // path is appended directly to the storage root, so "/charts" gives root +
        // "/charts/name.png". The folder is not created here; a missing folder makes
        // FileOutputStream throw, and the method returns false.
        String directoryName = Environment.getExternalStorageDirectory().getPath() + path + "/";
        String pathName = directoryName + fileName + ".png";
        try {
            FileOutputStream fos = new FileOutputStream(pathName);
            b.compress(Bitmap.CompressFormat.PNG, 40, fos);
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
