/*
 * Helper singleton and static methods for an ad SDK's UI. They build pressed-state drawables,
 * cache remote images on disk, convert dp to pixels, map display rotation to activity orientation
 * constants, decode downsampled bitmaps, estimate a dominant hue, detect tablets and load
 * localized button strings from a bundled JSON asset. loadImage first looks up toFileKey(url) in
 * an AdIdProvider store. On a miss, an ImageDownloader thread calls downloadToCache, saves the
 * returned path under that same key, and reports through the shared main-looper handler.
 * loadLanguages fills the static languages map once; later calls leave an existing map untouched.
 */
package com.soltebex.sdk.appsfire.image;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.soltebex.sdk.appsfire.config.AdConstants;
import com.soltebex.sdk.appsfire.language.LanguageStrings;
import com.soltebex.sdk.perf.util.AdIdProvider;
import com.soltebex.sdk.perf.util.TlsSocketFactory;
import com.soltebex.sdk.perf.video.util.MNGVideoSettings;
import com.soltebex.sdk.perf.video.util.VideoPlayerView;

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

public class ImageUtils {
	
	/**
	 * Maps each top-level name in the language asset to its LanguageStrings; stays null until
	 * loadLanguages first reads the asset successfully.
	 */
	public static HashMap<String, LanguageStrings> languages;
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static ImageUtils instance;
	/**
	 * Bound to the main looper, so every listener callback runs on the UI thread whatever thread
	 * started the work.
	 */
	private Handler mainHandler;
	

	/**
	 * Pressed state reuses the same fill and corner radius at alpha 80 of 255. It must be added
	 * before the empty-state entry: StateListDrawable uses the first matching entry, and an empty
	 * array matches every state.
	 */
	public static StateListDrawable createStateDrawable(int color, int radius){
		StateListDrawable states = new StateListDrawable();

		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(radius);

		GradientDrawable shapePressed = new GradientDrawable();
		shapePressed.setColor(color);
		shapePressed.setCornerRadius(radius);
		shapePressed.setAlpha(80);

		states.addState(new int[] { android.R.attr.state_pressed }, shapePressed);
		states.addState(new int[] { }, shape);

		return states;
	}

	/**
	 * White rounded fill with a 2px black stroke that turns light gray while pressed; entries are
	 * ordered as in createStateDrawable.
	 */
	public static StateListDrawable createBorderedDrawable(int radius) {
		StateListDrawable states = new StateListDrawable();

		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.WHITE);
		shape.setCornerRadius(radius);
		shape.setStroke(2, Color.BLACK);

		GradientDrawable shapePressed = new GradientDrawable();
		shapePressed.setColor(Color.LTGRAY);
		shapePressed.setCornerRadius(radius);
		shapePressed.setStroke(2, Color.BLACK);

		states.addState(new int[] { android.R.attr.state_pressed }, shapePressed);
		states.addState(new int[] { }, shape);

		return states;
	}


	public static ImageUtils getInstance() {
		if (instance == null)
			instance = new ImageUtils();
		return instance;
	}

	ImageUtils() {
		mainHandler = new Handler(Looper.getMainLooper());
	}


	/**
	 * onSuccess receives the absolute path of the cached file, not the image data.
	 */
	public interface ImageListener {
		void onSuccess(String image);
		void onFailure(Exception e);
	}


	/**
	 * Downloads a single URL on its own thread; start sets the listener before the thread
	 * launches, so run always sees it.
	 */
	private class ImageDownloader implements Runnable {

		private final Context context;
		private final String url;
		private ImageListener listener;

		ImageDownloader(Context context, String url) {
			this.context = context;
			this.url = url;
		}

		/**
		 * Posted to the main thread; with a null listener the result is dropped.
		 */
		private void notifySuccess(final String image) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null)
						listener.onSuccess(image);
				}
			});
		}

		private void notifyFailure(final Exception e) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null)
						listener.onFailure(e);
				}
			});
		}

		@Override
		public void run() {
			AdIdProvider cacheManager = new AdIdProvider(context);


			try {
				// A null path and a thrown exception both end in onFailure. Only a success records
				// the key-to-path entry that lets later loadImage calls skip the network.
				String path = downloadToCache(context, url);
				if (path != null) {
					cacheManager.save(toFileKey(url), path, false, false);
					notifySuccess(path);
				} else {
					notifyFailure(new Exception("failed to download image: " + url));
				}
			} catch (Exception e) {
				if (listener != null)
					notifyFailure(new Exception("failed to download image: " + url));
			}


		}

		public void start(ImageListener listener) {
			this.listener = listener;
			new Thread(this).start();
		}
	}

	/**
	 * Returns the absolute path of the written file, or null when any Exception or Error occurs,
	 * including a non-200 response.
	 */
	private String downloadToCache(Context context, String address) {



		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		if(address.startsWith("//")) {
			address="http:"+address;
		}
		try {
			URL url = new URL(address);
			connection = (HttpURLConnection) url.openConnection();
			// Only HTTPS connections get the custom TlsSocketFactory; plain HTTP keeps the
			// default.
			if (connection instanceof HttpsURLConnection) {
				TlsSocketFactory tlsSocketFactory = new TlsSocketFactory();
				((HttpsURLConnection) connection).setSSLSocketFactory(tlsSocketFactory);
			}
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("Server Error, http response code: " + connection.getResponseCode());
			}
			connection.getInputStream();

			// download the file
			input = connection.getInputStream();
			byte data[] = new byte[8192];
			int count;

			// FileOutputStream truncates any existing file with the same key, so a repeated
			// download overwrites it.
			File cacheFile = new File(context.getCacheDir(), toFileKey(address));
			output = new FileOutputStream(cacheFile);
			while ((count = input.read(data)) != -1)
				output.write(data, 0, count);

			return cacheFile.getAbsolutePath();
		}catch (Error e){
			return null;
		}catch (Exception e) {
			return null;
		} finally {
			// Runs on both the success and failure paths; close errors are ignored so that
			// disconnect still happens.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) { }

			if (connection != null)
				connection.disconnect();
		}

	}




	public static String toFileKey(String address) {
		return address.replaceAll("[^a-zA-Z0-9]+", "");
	}

	/**
	 * Convert a dpi value to a pixel value
	 * @param dpi
	 * @param context
	 * @return integer
	 */
	public static int toPixels(int dpi, Context context) {

		if (context == null)
			return 0;

		float desityDpi = context.getResources().getDisplayMetrics().densityDpi;
		// densityDpi / 160 is the scale factor: 10 dp at densityDpi 480 gives 10 * 3 = 30 px. A
		// null context yields 0.
		return (int) (dpi * (desityDpi / 160));

	}

	/**
	 * Read language values stored in the assets
	 * @param pContext
	 * @return JSON String
	 */
	private String readLanguageFile(Context pContext){
		String json = null;
		InputStream is;
		try {

			is = pContext.getAssets().open("json/af_language.json");

			// Sizes the buffer from available() and reads the whole asset in one call, then
			// decodes it as UTF-8; an IOException yields null.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");


		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * Return the device orientation
	 * @param context
	 * @return integer that can be used in the activity descriptor
	 */
	public static int getOrientation(Context context) {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		final Activity currentActivity = (Activity)context;
		final int surfaceOrientation = currentActivity.getWindowManager().getDefaultDisplay().getRotation();

		final DisplayMetrics dm = new DisplayMetrics();
		currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		final int screenWidth  = dm.widthPixels;
		final int screenHeight = dm.heightPixels;

		// The device's natural orientation is inferred from the current rotation and the screen
		// shape. At rotation 0/180 a tall screen, or at 90/270 a wide one, means a
		// portrait-natural device. Example: a phone at ROTATION_90 reporting 1920x1080 is
		// portrait-natural and maps to SCREEN_ORIENTATION_LANDSCAPE.
		int naturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
		if((surfaceOrientation == Surface.ROTATION_0 || surfaceOrientation == Surface.ROTATION_180) && screenHeight > screenWidth
				|| (surfaceOrientation == Surface.ROTATION_90 || surfaceOrientation == Surface.ROTATION_270) && screenWidth > screenHeight){
			naturalOrientation = Configuration.ORIENTATION_PORTRAIT;
		}

		int deviceOrientation = Configuration.ORIENTATION_UNDEFINED;

		// Landscape-natural devices: rotation 0 is landscape, and each 90-degree step moves on to
		// reverse portrait, reverse landscape, then portrait.
		if(naturalOrientation == Configuration.ORIENTATION_LANDSCAPE){
			switch (surfaceOrientation){
				case Surface.ROTATION_0:{
					deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				}
				case Surface.ROTATION_90:{
					deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				}
				case Surface.ROTATION_180:{
					deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				}
				case Surface.ROTATION_270:{
					deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				}
				// Fallback for any rotation value other than the four Surface constants.
				default:{
					deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				}
			}
		}else{
			switch (surfaceOrientation){
				case Surface.ROTATION_0:{
					deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				}
				case Surface.ROTATION_90:{
					deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				}
				case Surface.ROTATION_180:{
					deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				}
				case Surface.ROTATION_270:{
					deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				}
				default:{
					deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				}
			}
		}


		return deviceOrientation;
	}

	/**
	 * Builds a player on a black background that starts playing as soon as the video is prepared;
	 * all other events are ignored. An IOException from setMediaData is swallowed, so the view may
	 * be returned without media.
	 */
	public static View createVideoView(Context pContext, String videoUrl, int width, Bitmap cover){
		final VideoPlayerView view =  new VideoPlayerView(pContext, new MNGVideoSettings(), Color.BLACK);
		view.setVideoListener(new VideoPlayerView.VideoEventListener() {

			@Override
			public void videoPrepared() {
				view.play();
			}

			@Override
			public void videoPlay(boolean flag) {

			}

			@Override
			public void videoPaused() {

			}

			@Override
			public void videoResumed() {

			}

			@Override
			public void videoError() {

			}

			@Override
			public void videoCompleted() {

			}

			@Override
			public void videoProgress(int progress) {

			}

			@Override
			public void videoClicked() {

			}
		});

		try {
			view.setMediaData(videoUrl);
		}
		catch (IOException e){}

		return view;
	}


	/**
	 * decode bitmap from the file of path and reduce the size of the image in memory
	 * @param context
	 * @param path
	 * @param reqWidth
	 * @param reqHeight
	 * @return Bitmap
	 */
	public static Bitmap decodeSampledBitmap(Context context, String path, int reqWidth, int reqHeight){
		// -1 asks for the screen width (0 when the context is null).
		if(reqWidth == -1){
			reqWidth = getScreenWidth(context);
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight without allocating pixels. The second
		// decodes the real bitmap with the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);

	}

	/**
	 *
	 * @param context
	 * @return screen width
	 */
	private static int getScreenWidth(Context context){

		if (context == null)
			return 0;

		return  context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Calculate the scale factor to reduce the memory of the image
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return int
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){

		// Doubles the factor while both halved dimensions still reach the request. Example: a
		// 4000x3000 image with request 1000x750 has halves 2000x1500; the factor goes 1 to 2 to 4
		// and stops at 4, because 1500/4 = 375 < 750. The decoded bitmap is 1000x750.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Returns an HSV triple: the mean hue, saturation and value of the most populated 10-degree
	 * hue bucket. Hues in [0,360) map to buckets 0..35, e.g. hue 215 goes into bucket 21. Pixels
	 * with alpha below 128, or saturation or value at or below 0.35, are ignored.
	 */
	public float[] getDominantColor(Bitmap bitmap) {
		final int d = 10;
		final int hueBuckets = 360 / d;
		final float sMin = 0.35f;
		final float vMin = 0.35f;

		float[] sums = new float[hueBuckets];
		float[] satSum = new float[hueBuckets];
		float[] valSum = new float[hueBuckets];
		int[] count = new int[hueBuckets];
		int maxBucket = -1;
		float[] hsv = new float[3];
		final int[] pixels;
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		pixels = new int[w * h];

		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		// sample every 16th pixel of the whole bitmap
		for (int index = 0; index < pixels.length; index += 16) {
			if (Color.alpha(pixels[index]) < 128) {
				continue;
			}

			Color.colorToHSV(pixels[index], hsv);

			if (hsv[1] <= sMin || hsv[2] <= vMin) { // filter
				continue;
			}

			int bucket = (int) Math.floor(hsv[0] / d);
			sums[bucket] += hsv[0];
			satSum[bucket] += hsv[1];
			valSum[bucket] += hsv[2];
			count[bucket]++;
			// Strict greater-than means that on a tie the bucket that reached the count first
			// wins.
			if (maxBucket < 0 || count[bucket] > count[maxBucket]) {
				maxBucket = bucket;
			}
		}
		// When no sampled pixel passes the filters, {1, 1, 1} is returned.
		if (maxBucket < 0) {
			hsv[0] = hsv[1] = hsv[2] = 1f;
		} else {
			hsv[0] = sums[maxBucket] / count[maxBucket];
			hsv[1] = satSum[maxBucket] / count[maxBucket];
			hsv[2] = valSum[maxBucket] / count[maxBucket];
		}
		return hsv;
	}

	@SuppressWarnings("deprecation")
	public boolean isTablet(Context context) {
		try {
			// Compute screen size
			final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager == null)
				return false;

			final Display display = windowManager.getDefaultDisplay();
			if (display == null)
				return false;

			final DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);

			// Diagonal in inches is the pixel dimensions divided by physical dpi. Example:
			// 1080x1920 at 440 dpi gives sqrt(2.45² + 4.36²) ≈ 5.0, which is below 6.5, so not a
			// tablet. Any Exception or Error also yields false.
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
			double screenInches = Math.sqrt(x + y);
			// Tablet devices have a screen diagonal of at least 6.5 inches
			return screenInches >= 6.5;
		} catch (Exception e) {
			return false;
		} catch (Error e) {
			return false;
		}
	}

	public String stripQuestionMarks(String reward) {
		// Removes the ASCII "?", the inverted "¿" and the Arabic "؟"; a null argument throws
		// NullPointerException.
		return reward.replaceAll("\\?", "").replaceAll("\\¿", "").replaceAll("\\؟", "");
	}


	// Load image into cache and call the callback
	public void loadImage(Context context, final String url, final ImageListener listener) {

		AdIdProvider cacheManager = new AdIdProvider(context);

		// A cache hit is still posted through mainHandler, so onSuccess arrives asynchronously
		// even when this is called on the main thread. This path calls the listener without a null
		// check, so it must be non-null.
		final String cachedPath = cacheManager.read(toFileKey(url), false, false);
		if (cachedPath == null) {
			ImageDownloader task = new ImageDownloader(context, url);
			task.start(listener);
		}else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onSuccess(cachedPath);
				}
			});
		}
	}


	// Load language strings from asset
	public void loadLanguages(Context context) {

		String json = null;
		try {
			json = readLanguageFile(context);
			// Parses only when the map is still null and the asset was read. Each language object
			// must contain the three AdConstants keys. A missing key throws JSONException, which
			// is printed and leaves the map holding only the entries parsed before it.
			if(languages == null && json != null){
				languages = new HashMap< String, LanguageStrings >();
				JSONObject obj = new JSONObject(json);

				JSONArray array = obj.names();
				for(int i = 0; i < array.length(); i++){
					JSONObject lan = obj.getJSONObject(array.getString(i));
					String download = lan.getString(AdConstants.downloadNowKey);
					String yesKey = lan.getString(AdConstants.yesButton);
					String cancelKey = lan.getString(AdConstants.noButton);
					LanguageStrings langStrings = new LanguageStrings(yesKey, cancelKey, download);
					languages.put(array.getString(i), langStrings);

				}
			}


		} catch (JSONException e) {
		    e.printStackTrace();
		}
	}
}
