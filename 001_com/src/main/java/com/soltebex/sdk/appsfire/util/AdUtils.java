/*
 * Collects helpers used when showing ads: pressed-state button backgrounds, dp-to-pixel
 * conversion, orientation and tablet checks, dominant-colour extraction from a bitmap, a video
 * view that starts playing once prepared, and a cached image loader. In the image path,
 * loadCachedImage looks up a stored file path in MNGAdPreferences under the sanitized URL. On a
 * miss it runs a DownloadTask on a new thread, which calls downloadFile to write into the cache
 * directory, records the path under that same key and reports back on the main thread.
 * loadAppInfos parses a bundled JSON asset into the static localizedStrings map.
 */
package com.soltebex.sdk.appsfire.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.soltebex.sdk.appsfire.global.AdConstants;
import com.soltebex.sdk.appsfire.language.LanguageStrings;
import com.soltebex.sdk.util.MNGAdPreferences;
import com.soltebex.sdk.perf.util.TlsSocketFactory;
import com.soltebex.sdk.perf.video.util.BlurVideoView;
import com.soltebex.sdk.perf.video.util.MNGVideoSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {

    private static AdUtils instance;
    private HashMap requestCache = new HashMap();
    private HashMap callbackMap = new HashMap();
    /**
     * Bound to the main looper, so every ImageLoadCallback invocation posted through it runs on
     * the UI thread, whichever thread did the download.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so it is shared by all AdUtils instances; it maps each top-level key of the language
     * JSON to a LanguageStrings and is built at most once by loadAppInfos.
     */
    public static HashMap localizedStrings;


    /**
     * Builds a background that keeps the given colour and corner radius and only fades while
     * pressed.
     */
    public static StateListDrawable createRoundedSelector(int color, int cornerRadius) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Normal state drawable
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(color); // Set the initial color
        normalDrawable.setCornerRadius(cornerRadius); // Set the corner radius

        // Pressed state drawable
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(color); // Set the color when pressed
        pressedDrawable.setCornerRadius(cornerRadius); // Set the corner radius
        // Alpha 80 out of 255 leaves the pressed shape about 31% opaque, so whatever is behind
        // shows through as the press feedback.
        pressedDrawable.setAlpha(80); // gray on click

        // Add the states to the state list drawable
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable); // Pressed state
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state, so it must be added after the pressed entry or the pressed look would never show.
        stateListDrawable.addState(new int[]{}, normalDrawable); // Normal state

        return stateListDrawable;
    }

    /**
     * White fill with a 2px black border, turning light grey while pressed; the same first-match
     * rule sets the order of the two states.
     */
    public static StateListDrawable createOutlinedSelector(int cornerRadius) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Normal state drawable
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(Color.WHITE);
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setStroke(2, Color.BLACK); // Set stroke (outline) color

        // Pressed state drawable
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(Color.LTGRAY);
        pressedDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setStroke(2, Color.BLACK); // Black border when pressed

        // Add states
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);

        return stateListDrawable;
    }

    /**
     * Creates the single instance on first call and returns the same object afterwards.
     */
    public static AdUtils getInstance() {
        if (instance == null) {
            instance = new AdUtils();
        }
        return instance;
    }

    AdUtils() {
    }

    /**
     * Returns the absolute path of the downloaded file, or null on any failure, including a
     * non-200 status, because every Exception and Error is caught inside.
     */
    private String downloadFile(Context context, String url) throws Exception {
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        OutputStream os = null;

        // A protocol-relative URL such as "//host/img.png" gets an "http:" scheme so that URL can
        // parse it.
        String fixedUrl = url.startsWith("//") ? "http:" + url : url;

        try {

            URL uri = new URL(fixedUrl);
            urlConnection = (HttpURLConnection) uri.openConnection();
            // Only HTTPS connections get the TlsSocketFactory; plain HTTP connections keep their
            // default sockets.
            if (urlConnection instanceof HttpsURLConnection) {
                TlsSocketFactory tlsSocketFactory = new TlsSocketFactory();
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(tlsSocketFactory);
            }
            urlConnection.connect();

            // The exception thrown here is caught by the catch below, so a non-200 response ends
            // as a null return.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Server Error, http response code: " +
                        urlConnection.getResponseCode());
            }
            is = urlConnection.getInputStream();
            byte data[] = new byte[8192];
            int count;
            is = urlConnection.getInputStream();
            String filename = sanitizeFileName(fixedUrl);
            // The file name is the sanitized URL, so downloading the same URL again overwrites the
            // same cache file.
            File outputFile = new File(context.getCacheDir(), filename);
            os = new FileOutputStream(outputFile);
            while ((count = is.read(data)) != -1) {
                os.write(data, 0, count);
            }
            return outputFile.getAbsolutePath();
        } catch (Error e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (IOException ioe) {
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public static String sanitizeFileName(String fileName) {
        return fileName.replaceAll("[^a-zA-Z0-9]+", "");
    }

    /**
     * Scales by densityDpi / 160 and truncates, e.g. 16 dp at 480 dpi is 16 * 3.0 = 48 px; a null
     * context gives 0.
     */
    public static int dpToPx(int dp, Context context) {
        if (context == null)
            return 0;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * (metrics.densityDpi / 160f));
    }


    /**
     * Reads the whole bundled language asset into one buffer sized from available() and decodes it
     * as UTF-8; returns null if the asset can't be opened or read.
     */
    private String readLanguageJson(Context context) {
        InputStream is;
        try {
            is = context.getAssets().open("json/af_language.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The context must be an Activity, since it is cast to reach the window manager. Rotation
     * alone is ambiguous, so the current width and height are compared to infer whether the device
     * is naturally portrait.
     */
    public static int getScreenOrientation(Context context) {
        int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            // Natural-portrait device, e.g. a phone at ROTATION_90 reporting 1920x1080 (width >
            // height) lands here and maps to LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // Natural-landscape or square device, e.g. a tablet at ROTATION_90 reporting 800x1280
            // maps to REVERSE_PORTRAIT; ROTATION_0 here means LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }

        return orientation;
    }


    /**
     * Returns a BlurVideoView that starts playing by itself once the media is prepared; the other
     * listener callbacks do nothing.
     */
    public static View createVideoView(Context context, String videoUrl, int width, Bitmap poster) {
        final BlurVideoView blurVideoView = new BlurVideoView(context, new MNGVideoSettings(), Color.BLACK);
        blurVideoView.setVideoListener(new BlurVideoView.VideoListener() {
            @Override
            public void videoProgress(int current) {

            }

            @Override
            public void videoCompleted() {

            }

            @Override
            public void videoPaused() {

            }

            @Override
            public void videoResumed() {

            }

            @Override
            public void videoPlay(boolean user) {

            }

            @Override
            public void videoClicked() {

            }

            @Override
            public void videoError() {

            }

            // Playback begins only from here, so play() is never called before preparation
            // finishes.
            @Override
            public void videoPrepared() {
                blurVideoView.play();
            }
        });
        // Any exception from setMediaData is dropped and the view is still returned, just without
        // media.
        try {
            blurVideoView.setMediaData(videoUrl);
        } catch (Exception e) {
        }
        return blurVideoView;
    }

    /**
     * Returns an HSV triple: the average hue, saturation and value of the most populated 10-degree
     * hue bucket, or {1, 1, 1} when no sampled pixel qualifies.
     */
    public float[] getDominantColor(Bitmap image) {
        float[] result = {1.0f, 1.0f, 1.0f};
        int[] hueBrightnessSaturation = new int[36];
        int bestHue = -1;
        float[] bestHueHSV = new float[36], bestHueBrightness = new float[36], bestHueSaturation = new float[36];
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int step = 4;
        // Indexes into the flat row-major pixel array in steps of 16, so only every 16th pixel is
        // sampled and rows are not treated separately.
        int increment = step * 4;
        int max = pixels.length;
        for (int i = 0; i < max; i += increment) {
            int pixel = pixels[i];
            if (Color.alpha(pixel) < 128) continue; // not visible
            float[] hsv = new float[3];
            Color.colorToHSV(pixel, hsv); // convert the RGB color to HSV
            // Pixels with saturation or value at or below 0.35 are skipped, so greys, whites and
            // near-blacks never form a bucket.
            if (hsv[1] <= 0.35f || hsv[2] <= 0.35f) continue; // too greyish
            // Colour.colorToHSV gives hue in [0, 360), so keys run from 0 to 35, e.g. hue 215 goes
            // to bucket 21.
            int key = (int) Math.floor(hsv[0] / 10.0f); // simple hash
            bestHueHSV[key] += hsv[0];
            bestHueBrightness[key] += hsv[1];
            bestHueSaturation[key] += hsv[2];
            // A bucket takes the lead only when its count strictly exceeds the current leader's,
            // so on a tie the earlier leader stays.
            int sum = hueBrightnessSaturation[key] + 1;
            hueBrightnessSaturation[key] = sum;
            // save the best hue
            if (bestHue < 0 || sum > hueBrightnessSaturation[bestHue])
                bestHue = key;
        }
        // bestHue stays -1 only if every sampled pixel was transparent or greyish.
        if (bestHue < 0) // using a default result
        {
            result[0] = result[1] = result[2] = 1.0f;
        } else {
            int sum = hueBrightnessSaturation[bestHue];
            result[0] = bestHueHSV[bestHue] / (float) sum;
            result[1] = bestHueBrightness[bestHue] / (float) sum;
            result[2] = bestHueSaturation[bestHue] / (float) sum;
        }
        return result;
    }

    /**
     * Estimates the physical diagonal from pixel counts and dpi, e.g. 1080x1920 at 400 dpi gives
     * sqrt(2.7² + 4.8²) ≈ 5.5 inches, so false; 6.5 inches or more counts as a tablet.
     */
    public boolean isTablet(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) return false;
            Display display = wm.getDefaultDisplay();
            if (display == null) return false;
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // widthPixels is an int but xdpi is a float, so the division is done in floating point
            // and is not truncated.
            final double diagonalInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
            return diagonalInches >= 6.5;
        } catch (Exception | Error err) {
            return false;
        }
    }

    /**
     * Removes the ASCII question mark, the inverted one and the Arabic one.
     */
    public String stripQuestionMarks(String input) {
        String result = input.replaceAll("\\?", ""); // ?
        result = result.replaceAll("\\¿", ""); // ¿
        result = result.replaceAll("\\؟", ""); // reversed ?
        return result;
    }

    /**
     * Used by loadCachedImage; both methods are called on the main thread.
     */
    public interface ImageLoadCallback {
        void onSuccess(String filePath);

        void onFailure(Exception e);
    }

    /**
     * Downloads one URL on its own thread and reports the result through callback, which start
     * sets before the thread begins.
     */
    private class DownloadTask implements Runnable {
        private final Context context;
        private final String url;
        private ImageLoadCallback callback;

        DownloadTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        /**
         * Posts to mainHandler, and a null callback just makes the notification a no-op.
         */
        private void notifySuccess(final String filepath) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(filepath);
                    }
                }
            });
        }

        private void notifyFailure(final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            });
        }

        @Override
        public void run() {
            // preferences holds the path index that loadCachedImage reads, keyed by the sanitized
            // URL.
            MNGAdPreferences preferences = new MNGAdPreferences(context);
            try {
                String filepath = downloadFile(context, url);
                if (filepath != null) {
                    // Recording the path under the sanitized URL is what lets later
                    // loadCachedImage calls skip the download.
                    preferences.putFileUri(sanitizeFileName(url), filepath, false, false);
                    notifySuccess(filepath);
                } else {
                    notifyFailure(new Exception("failed to download image: " + url));
                }
            } catch (Exception e) {
                if (callback != null) {
                    notifyFailure(new Exception("failed to download image: " + url));
                }
            }
        }

        /**
         * Each call starts a new thread; there is no pooling or deduplication, so two loads of the
         * same URL both download.
         */
        public void start(ImageLoadCallback callback) {
            this.callback = callback;
            new Thread(this).start();
        }
    }

    /**
     * A cache hit still reports asynchronously through mainHandler, so the callback never runs
     * inside this call in either case.
     */
    public void loadCachedImage(final Context context, String url, final ImageLoadCallback callback) {
        MNGAdPreferences preferences = new MNGAdPreferences(context);
        final String cachedUri = preferences.getFileUri(sanitizeFileName(url), false, false);
        // A null lookup means this URL's file path has never been recorded, so a download is
        // started.
        if (cachedUri == null) {
            // not in cache
            DownloadTask task = new DownloadTask(context, url);
            task.start(callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // callback is called without a null check on this path, so callers must pass a
                    // non-null one.
                    callback.onSuccess(cachedUri);
                }
            });
        }
    }

    /**
     * Reads the asset on every call, but parses and fills localizedStrings only while that map is
     * still null.
     */
    public void loadAppInfos(Context context) {
        try {

            String json = readLanguageJson(context);
            if (json == null) {
                return;
            }
            // The map is assigned before parsing, so a JSONException partway through leaves it
            // non-null and partly filled, and later calls don't parse it again.
            if (localizedStrings == null) {
                localizedStrings = new HashMap();
                JSONObject obj = new JSONObject(json);
                JSONArray objNames = obj.names();
                for (int i = 0; i < objNames.length(); i++) {
                    JSONObject newObj = obj.getJSONObject(objNames.getString(i));
                    String backStrings = newObj.getString(AdConstants.KEY_FIRST);
                    String installStrings = newObj.getString(AdConstants.KEY_SECOND);
                    String openStrings = newObj.getString(AdConstants.KEY_THIRD);
                    // The constructor takes the values in the order second key, third key, first
                    // key, not in the order they are read.
                    LanguageStrings adStrings = new LanguageStrings(installStrings, openStrings, backStrings);
                    localizedStrings.put(objNames.getString(i), adStrings);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
