/*
 * Keeps one loader for the whole process, and the first of init or getInstance fixes its cache
 * size. load decodes on a pool of three threads, keeps each bitmap that is not null in an LRU
 * cache sized in bytes, and posts the result through runOnUIThread. Callers check getCached first
 * to skip a load. Decoding reads the bounds, picks a power-of-two sample and then decodes the
 * pixels.
 */
package com.welritor.images;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the images that CloudImageView shows: a local file or an http(s) URL is decoded on a small
 * thread pool, kept in a memory cache and handed back on the main thread.
 */
public class CloudImagesManager {

    public interface Callback {
        /**
         * On the main thread; bitmap is null when the image could not be read.
         */
        void onLoaded(String path, Bitmap bitmap);
    }

    /**
     * Longest side of a decoded image; larger ones are sampled down.
     */
    private static final int MAX_SIDE = 1024;

    /**
     * volatile, so the unlocked null check in getInstance sees an instance built on another
     * thread.
     */
    private static volatile CloudImagesManager instance;

    /**
     * At most three images are fetched or decoded at once; further loads wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final LruCache<String, Bitmap> memoryCache;

    private CloudImagesManager(int cacheBytes) {
        memoryCache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measuring entries by byte count makes the cache limit a number of bytes, not a
                // number of images.
                return value.getByteCount();
            }
        };
    }

    /**
     * Creates the loader with a cache of an eighth of the app's memory class.
     */
    public static void init(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A memory class of 192 gives 192 * 1024 * 1024 / 8 = 25,165,824 bytes, which is 24 MB.
        create(manager.getMemoryClass() * 1024 * 1024 / 8);
    }

    /**
     * The first call to init or getInstance fixes the cache size. A later init does nothing,
     * because create ignores calls once an instance exists.
     */
    public static CloudImagesManager getInstance() {
        if (instance == null) {
            // Used before init: an eighth of the heap.
            create((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return instance;
    }

    /**
     * The lock and the second null check make two racing callers share a single instance.
     */
    private static synchronized void create(int cacheBytes) {
        if (instance == null) {
            instance = new CloudImagesManager(cacheBytes);
        }
    }

    public Bitmap getCached(String path) {
        return memoryCache.get(path);
    }

    public void load(final String path, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A failed download, an exception or an unreadable image all end as null. A
                    // null bitmap is never cached, so a later load tries again.
                    bitmap = decode(path);
                } catch (Exception e) {
                    FileLog.e("image " + path, e);
                }
                if (bitmap != null) {
                    memoryCache.put(path, bitmap);
                }
                final Bitmap result = bitmap;
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The path is passed back so a shared callback can tell which request
                        // finished; CloudImageView ignores results for paths it no longer shows.
                        callback.onLoaded(path, result);
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height, not the pixels.
        options.inJustDecodeBounds = true;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            // The body is downloaded once and decoded twice from the same bytes, because a network
            // stream cannot be rewound.
            byte[] data = download(path);
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    private static int sampleSize(BitmapFactory.Options bounds) {
        int sample = 1;
        // For a 3000x2000 image: 3000/1 and 3000/2 = 1500 both exceed 1024, and 3000/4 = 750 does
        // not. The sample is 4, giving about 750x500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status other than 200 becomes an IOException, which load logs and turns into a
            // null bitmap.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The whole body is held in memory before decoding.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs in finally, so the connection is released even when the status check throws.
            connection.disconnect();
        }
    }
}
