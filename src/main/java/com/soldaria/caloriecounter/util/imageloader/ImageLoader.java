/*
 * Loads bitmaps into ImageViews. displayImage runs on the caller's thread: it tags the view,
 * answers at once from a 20-entry memory cache when it can, and otherwise queues load() on a
 * three-thread pool. load() decodes local paths directly. For http(s) URLs it first runs
 * download(), which writes a file into the cache directory, and then decodes that file. Results
 * return to the main thread through the handler. The memory cache is shared by the workers, which
 * put into it, and the main thread, which reads it, so it is wrapped in a synchronized map.
 */
package com.soldaria.caloriecounter.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.soldaria.caloriecounter.util.FileUtils;
import com.soldaria.caloriecounter.util.file.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from file:// paths and http(s) URLs into ImageViews off the main thread. The view's
 * tag is set to the URL; a result is shown only if the tag still names that URL, so recycled rows
 * never show a stale image. Downloaded images are kept in the application's cache directory.
 */
public class ImageLoader {
    public static final String TAG = ImageLoader.class.getSimpleName();

    private static final String FILE_PREFIX = "file://";
    /**
     * Counts entries, not bytes.
     */
    private static final int MEMORY_CACHE_SIZE = 20;
    /**
     * Used by the two-argument overload and whenever a caller passes null options.
     */
    private static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions(true, false, true);

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static ImageLoader instance;

    /**
     * At most three loads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper so every view update and listener call after a background load
     * happens on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The third constructor argument, true, makes the map access-ordered, so each get moves an
     * entry to the end. removeEldestEntry then drops the least recently used entry.
     */
    private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(MEMORY_CACHE_SIZE, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    // The 21st distinct put makes size 21, which is more than 20, so the eldest
                    // entry is evicted and 20 remain.
                    return size() > MEMORY_CACHE_SIZE;
                }
            });

    private ImageLoader() {
    }

    /**
     * The context is not used. The method is synchronized so that concurrent first calls create
     * only one instance.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, DEFAULT_OPTIONS, null);
    }

    public void displayImage(final String uri, final ImageView imageView, DisplayImageOptions options,
                             final ImageLoadingListener listener) {
        if (options == null) {
            options = DEFAULT_OPTIONS;
        }
        // The tag is set before any early return. An older pending load for this view then sees a
        // different tag and drops its result. With a null uri the tag becomes null, so every
        // pending result for the view is dropped.
        imageView.setTag(uri);
        if (uri == null) {
            imageView.setImageDrawable(null);
            return;
        }
        // A memory hit is answered synchronously, and the listener is called on the caller's
        // thread.
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            if (listener != null) {
                listener.onLoadingComplete(uri, imageView, cached);
            }
            return;
        }
        // Clearing the view keeps a recycled row from showing its previous image while the new one
        // loads.
        if (options.isResetViewBeforeLoading() || options.isShowStubImageWhileLoading()) {
            imageView.setImageDrawable(null);
        }
        // The parameter options is reassigned above, so the anonymous class can't capture it; the
        // flag is copied into a final local.
        final boolean cache = options.isCacheLoadedImage();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                // Failed loads are never cached, so a later call retries them.
                if (bitmap != null && cache) {
                    memoryCache.put(uri, bitmap);
                }
                // The result is posted even when bitmap is null, so the listener also learns of
                // failures.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(imageView.getTag())) {
                            return;
                        }
                        // On failure the view keeps what it showed, which is nothing if it was
                        // cleared above.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (listener != null) {
                            listener.onLoadingComplete(uri, imageView, bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String uri) {
        try {
            if (uri.startsWith(FILE_PREFIX)) {
                // The path may hold spaces, so it is taken as it is, not parsed as a URI.
                return BitmapFactory.decodeFile(uri.substring(FILE_PREFIX.length()));
            }
            if (uri.startsWith("/")) {
                return BitmapFactory.decodeFile(uri);
            }
            // The file name is the hex form of the URL's hashCode. An existing file is reused
            // without any network access.
            File cacheFile = new File(PathUtils.getCacheDirectory(), Integer.toHexString(uri.hashCode()));
            if (!cacheFile.exists()) {
                download(uri, cacheFile);
            }
            // BitmapFactory.decodeFile returns null when the file is missing or can't be decoded.
            return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "Can't load image " + uri, e);
        } catch (RuntimeException e) {
            Log.e(TAG, "Can't load image " + uri, e);
        }
        return null;
    }

    /**
     * Writes to a temporary part file and renames it only after a full copy. The exists() check in
     * load therefore never finds a half-written target.
     */
    private void download(String uri, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        // The part file goes in the target's directory, so the rename stays within one file
        // system.
        File part = File.createTempFile(target.getName() + ".part", null, target.getParentFile());
        boolean copied = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            FileUtils.copy(in, out);
            // copied is set only after the whole stream has been copied.
            copied = true;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
            // If the copy threw, the part file is removed here and the exception still reaches
            // load.
            if (!copied) {
                part.delete();
            }
        }
        // If the rename fails, the part file is deleted and load decodes whatever the target
        // holds; a missing target yields null.
        if (!part.renameTo(target)) {
            part.delete();
        }
    }

    /**
     * Told on the main thread when a load ends; bitmap is null when it failed.
     */
    public interface ImageLoadingListener {
        void onLoadingComplete(String uri, ImageView view, Bitmap bitmap);
    }
}
