/*
 * Shows a full-screen ad card that is drawn entirely on a Canvas: a background tinted from the
 * icon's main color, a device picture holding the ad screenshot, the app icon, name, category and
 * details, star ratings, and an action button. The constructor loads assets, hides the status and
 * action bars, and starts a background thread that finds the icon's main color and then sets
 * m_ready. onSizeChanged then scales fixed layout coordinates onto the visible rect, and
 * dispatchDraw plays a 1.5 second startup animation by invalidating itself every frame.
 * Accelerometer readings are smoothed and turned into a horizontal pixel offset for the
 * background. Any tap or a back press fades the view out, and finish() then removes it, releases
 * sensors and bitmaps, and restores the window chrome.
 */
package com.soltebex.sdk.appsfire;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.caverock.androidsvg.SVG;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.util.MNGDebugLog;

/**
 * Sensor callbacks, touch input, and the bar and drawing threads all write the same fields. The
 * m_* state is shared by them, and sections that touch the sensor or m_ready lock on this view.
 */
public class MNGAFSushiView extends View implements SensorEventListener {
	
    /**
     * Callbacks to the host. onClick fires when the view is tapped, just before the fade-out
     * starts. onClosed fires from finish() once the view has been removed from its parent.
     */
    public interface EventListener {
    	public void onClick();
        public void onClosed();
    }

    // How an element is fitted into its target rect
    enum AFSushiElemAlignment {
        SUSHI_ELEM_LEFT_TOP,
        SUSHI_ELEM_CENTER,
        SUSHI_ELEM_RIGHT_BOTTOM
    }

    /**
     * Screen rotation relative to the device's natural orientation. It decides which accelerometer
     * axis, with which sign, drives the tilt.
     */
    enum AFSushiOrientation {
        SUSHI_PORTRAIT,
        SUSHI_LANDSCAPE,
        SUSHI_REVERSE_PORTRAIT,
        SUSHI_REVERSE_LANDSCAPE
    }

    /**
     * The context is cast to Activity in several places, so it must be an Activity. Nothing is
     * drawn until the background color thread sets m_ready, and all layout rects stay null until
     * onSizeChanged runs.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
	public MNGAFSushiView(Context context, MNGAdResponse adResponse, Bitmap adIconBitmap, Bitmap adScreenshotBitmap, EventListener eventListener) {
		super(context);
		
		m_context = context;
		m_adResponse = adResponse;
		m_eventListener = eventListener;
		
        // Taking focus in touch mode lets key events, especially the back key, reach onKeyUp.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

		// Hide status bar
		Window appWindow = ((Activity)m_context).getWindow();
		// Both branches set FLAG_FULLSCREEN. Only API 16 and above also hide the action bar.
		if (android.os.Build.VERSION.SDK_INT < 16) {
			// This is true only when fullscreen was off before, so finish() clears the flag only
			// if this view added it.
			m_bStatusBarHidden = ((appWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
			appWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			m_bStatusBarHidden = ((appWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
			appWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			ActionBar actionBar = ((Activity)m_context).getActionBar();
			if (actionBar != null) {
				// Remembers whether the action bar was visible, so finish() shows it again only in
				// that case.
				m_bActionBarHidden = actionBar.isShowing();
				actionBar.hide();
			}
		}
        
		// Get otherwise unavailable data
		m_strAdAppName = m_adResponse.getTitle();
		// Missing strings become empty so StaticLayout and toUpperCase in the drawing code never
		// get null.
		if (m_strAdAppName == null)
			m_strAdAppName = "";
        m_strAdAppCategory = m_adResponse.getCategory();
		if (m_strAdAppCategory == null)
			m_strAdAppCategory = "";
		m_strAdAppDetails = m_adResponse.getDescription();
		if (m_strAdAppDetails == null)
			m_strAdAppDetails = "";
		// The rating is only used when it is at least 4.0, to draw stars under the details text.
		m_userRating = m_adResponse.getAverageUserRating();
		
        // Setup the graphic paints
        m_backgroundPaint = new Paint();
        m_imagePaint = new Paint();
        m_imagePaint.setColor(0xffffffff);
        m_imagePaint.setAntiAlias(true);
        m_imagePaint.setFilterBitmap(true);
        m_appNameTextPaint = new TextPaint();
        m_appNameTextPaint.setColor(0xffffffff);
        m_appNameTextPaint.setAntiAlias(true);
        m_appCategoryTextPaint = new TextPaint();
        m_appCategoryTextPaint.setColor(0xffcbcbcb);
        m_appCategoryTextPaint.setAntiAlias(true);
        m_appDetailsTextPaint = new TextPaint();
        m_appDetailsTextPaint.setColor(0xffffffff);
        m_appDetailsTextPaint.setAntiAlias(true);
        m_actionButtonNormalPaint = new Paint();
        m_actionButtonNormalPaint.setAntiAlias(true);
        m_actionButtonPushedPaint = new Paint();
        m_actionButtonPushedPaint.setAntiAlias(true);
        m_actionButtonTextPaint = new TextPaint();
        m_actionButtonTextPaint.setColor(0xffffffff);
        m_actionButtonTextPaint.setAntiAlias(true);
        
        // Load required images and SVGs
        MNGAFUtils.getInstance().setAppContext(m_context);
        String categoryCode = MNGAFUtils.getInstance().getAppCategoryCode(m_adResponse);
    	String categoryBackground = MNGAFUtils.getInstance().getAppCategoryBackground(categoryCode);
    	// The background is a transient bitmap and finish() disposes of it. Badge, stars and SVGs
    	// are loaded as static assets and are not disposed here.
    	m_backgroundImage = MNGAFUtils.getInstance().loadTransientBitmap(context, categoryBackground + ".jpg");
        m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(context, "adbadgedark.png");
        m_starsImage = MNGAFUtils.getInstance().loadStaticBitmap(context, "stars.png");
        // The device picture depends on the layout case, so onSizeChanged loads it once the view
        // size is known.
        m_curDeviceImage = null;
        m_closeButtonNormalSVG = MNGAFUtils.getInstance().loadStaticSVG(context, "cross.svg");
        m_closeButtonDownSVG = MNGAFUtils.getInstance().loadStaticSVG(context, "cross_pushed.svg");
        m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "adbadgedark.png");
        
        // Load required bitmaps		
        if (adScreenshotBitmap != null)
        	m_bAdIsLandscape = (adScreenshotBitmap.getWidth() > adScreenshotBitmap.getHeight());
        else
        	m_bAdIsLandscape = false;
        // The ad counts as landscape only when the screenshot is wider than tall. Without a
        // screenshot the ad is treated as portrait and the bundled default screenshot is shown.
        if (adScreenshotBitmap != null)
        	m_screenshotImage = new BitmapDrawable(context.getResources(), MNGAFUtils.getInstance().fixBitmapEdges(adScreenshotBitmap));
        else
        	m_screenshotImage = MNGAFUtils.getInstance().loadStaticBitmap(context, "default_screenshot.jpeg");
        m_screenshotImage.setFilterBitmap(true);
        m_screenshotImage.setAntiAlias(true);
        m_bLandscapeDevice = false;
        m_bTabletDevice = false;
        m_nDeviceAnimType = 0;
        // The background thread calls m_iconImage.getBitmap(), so m_iconImage must be set here,
        // falling back to the bundled default icon.
        if (adIconBitmap != null)
        	m_iconImage = new BitmapDrawable(context.getResources(), adIconBitmap);
        else
        	m_iconImage = MNGAFUtils.getInstance().loadStaticBitmap(context, "default_icon.png");
        
        // Load fonts
        m_normalTypeface = MNGAFUtils.getInstance().loadStaticTypeface(context, "affont.ttf");
        m_boldItalicCondensedTypeface = MNGAFUtils.getInstance().loadStaticTypeface(context, "affontbolditaliccondensed.ttf");
        m_blackTypeface = MNGAFUtils.getInstance().loadStaticTypeface(context, "affontblack.ttf");
        // Any typeface that fails to load leaves its paint on the default typeface.
        if (m_normalTypeface != null) {
        	m_appNameTextPaint.setTypeface(m_normalTypeface);
        	m_appCategoryTextPaint.setTypeface(m_normalTypeface);
        }
        if (m_boldItalicCondensedTypeface != null) {
        	m_appDetailsTextPaint.setTypeface(m_boldItalicCondensedTypeface);
        }
        if (m_blackTypeface != null)
        	m_actionButtonTextPaint.setTypeface(m_blackTypeface);
        
        // Pick most dominant icon color
        final MNGAFSushiView thisView = this;
        // Color sampling runs off the UI thread. m_nStartSysTime and m_ready are set together
        // under the view lock, so the startup animation clock starts with the first frame that can
        // actually be drawn.
        Thread bgThread = new Thread() {
        	public void run() {
        		m_iconDominantHSV = MNGAFUtils.getInstance().getDominantBitmapColor(m_iconImage.getBitmap());
        		// Index 2 of an HSV triple is the value. Fixing it at 0.6 gives the tint the same
        		// brightness whatever the icon's brightness.
        		m_iconDominantHSV[2] = 0.6f;
        		// LightingColorFilter multiplies each background pixel by the tint and adds 1 per
        		// channel, so the background shows in the icon's hue.
        		m_backgroundPaint.setColorFilter(new LightingColorFilter(Color.HSVToColor(m_iconDominantHSV), 1));
        		// Uses the same lock that dispatchDraw takes to read m_ready.
        		synchronized(thisView) {
        			m_nStartSysTime = SystemClock.uptimeMillis();
        			thisView.m_ready = true;
        			((Activity)m_context).runOnUiThread(new Runnable() { public void run() { invalidate(); }});
        		}
        	}
        };
        bgThread.start();
        
        // Prepare accelerometer readings
        m_tilt = 0.0f;
        // A failed registration is only logged. m_bListeningToSensor stays false, so resume() will
        // try again, and the tilt stays 0.
        try {
        	SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        	m_bListeningToSensor = true;
        } catch (Exception e) {
			MNGDebugLog.e(CLASS_TAG, "exception registering to accelerometer: " + e.toString(), e);
		}
        
        // Fade in this view
		AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration(500);
		alphaAnim.setInterpolator(new DecelerateInterpolator());
		alphaAnim.setFillAfter(true);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
		});
		
		startAnimation(alphaAnim);
	}

    /**
     * Safe to call more than once because m_bFinished returns early. It tears down in order:
     * sensor, removal from the parent, onClosed, transient bitmaps, then the window flags and
     * action bar.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
	public void finish() {
    	if (m_bFinished)
    		return;
    	
    	// The parent is read before removeView, which detaches the view.
    	ViewGroup parent = (ViewGroup)getParent();
    	synchronized(this) {
    		if (m_bListeningToSensor && m_context != null) {
    			try {
    				SensorManager sensorManager = (SensorManager)m_context.getSystemService(Context.SENSOR_SERVICE);
    				sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    				m_bListeningToSensor = false;
    			} catch (Exception e) {
    				MNGDebugLog.e(CLASS_TAG, "exception unregistering from accelerometer: " + e.toString(), e);
    			}
    		}
    	}

    	if (parent != null)
    		parent.removeView(this);
    	// Setting m_bFinished also makes dispatchDraw bail out, so the disposed bitmaps below are
    	// not drawn.
    	m_bFinished = true;
    	
    	if (m_eventListener != null)
    		m_eventListener.onClosed();

        // Releases both transient bitmaps and clears the references, so dispatchDraw's null checks
        // stop any later frame from using them.
        MNGAFUtils.getInstance().disposeTransientBitmap(m_context, m_curDeviceImage);
        m_curDeviceImage = null;
        MNGAFUtils.getInstance().disposeTransientBitmap(m_context, m_backgroundImage);
        m_backgroundImage = null;
        
        Window appWindow = ((Activity)m_context).getWindow();
    	if (android.os.Build.VERSION.SDK_INT < 16) {
    		// Clears fullscreen only if the constructor turned it on.
    		if (m_bStatusBarHidden)
    			appWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			if (m_bStatusBarHidden)
    			appWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		// Shows the action bar again only if it was visible when the view opened.
    		if (m_bActionBarHidden) {
    			ActionBar actionBar = ((Activity)m_context).getActionBar();
    			actionBar.show();
    		}
		}
    }
    
    /**
     * Stops accelerometer updates and zeroes the tilt, which draws the background at offset 0.
     * Because of the m_bListeningToSensor guard, repeated pause or resume calls do nothing.
     */
    public void pause() {
    	synchronized(this) {
    		if (m_bListeningToSensor && m_context != null) {
    			try {
    				SensorManager sensorManager = (SensorManager)m_context.getSystemService(Context.SENSOR_SERVICE);
    				sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    				m_bListeningToSensor = false;
    				m_tilt = 0.0f;
    			} catch (Exception e) {
    				MNGDebugLog.e(CLASS_TAG, "exception unregistering from accelerometer: " + e.toString(), e);
    			}
    		}
    	}
    }
    
    /**
     * Registers the accelerometer again after pause(), or after registration failed in the
     * constructor.
     */
    public void resume() {
    	synchronized(this) {
    		if (!m_bListeningToSensor && m_context != null) {
    			try {
    				SensorManager sensorManager = (SensorManager)m_context.getSystemService(Context.SENSOR_SERVICE);
    				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    				m_bListeningToSensor = true;
    			} catch (Exception e) {
    				MNGDebugLog.e(CLASS_TAG, "exception registering to accelerometer: " + e.toString(), e);
    			}
    		}
    	}
    }
    
	/**
	 * Turns a smoothed reading into m_tilt, a pixel offset from 0 to m_nTiltRange. For example,
	 * with a range of 50 in portrait, x = -2.5 gives 2.5, scaled to 0.5, then -0.5*25 + 25 = 12.5
	 * pixels.
	 */
	@SuppressLint("InlinedApi")
	public void onAccelerometerChanged(float x, float y, float z) {
		if (m_context != null) {
			WindowManager wm = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int rotation = display.getRotation();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			
			// Set initial orientation based on size
			AFSushiOrientation orientation = AFSushiOrientation.SUSHI_PORTRAIT;
			// A portrait size at rotation 0 or 180, or a landscape size at 90 or 270, means the
			// display's natural orientation is portrait, and rotations map directly. Otherwise the
			// natural orientation is landscape and each rotation maps one step further.
			if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
				switch(rotation) {
				case Surface.ROTATION_0:
					orientation = AFSushiOrientation.SUSHI_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = AFSushiOrientation.SUSHI_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = AFSushiOrientation.SUSHI_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = AFSushiOrientation.SUSHI_REVERSE_LANDSCAPE;
					break;
				default:
					orientation = AFSushiOrientation.SUSHI_PORTRAIT;
					break;
				}
			} else {
				switch(rotation) {
				case Surface.ROTATION_0:
					orientation = AFSushiOrientation.SUSHI_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					orientation = AFSushiOrientation.SUSHI_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation = AFSushiOrientation.SUSHI_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation = AFSushiOrientation.SUSHI_PORTRAIT;
					break;
				default:
					orientation = AFSushiOrientation.SUSHI_LANDSCAPE;
					break;
				}
			}
			
			// Select the correct value
			float tilt = 0.0f;
			// Picks the axis that runs across the current screen. The sign is flipped so tilting
			// the same way on screen gives the same sign in every orientation.
			switch(orientation) {
			case SUSHI_PORTRAIT:
				tilt = -x;
				break;
			case SUSHI_REVERSE_PORTRAIT:
				tilt = x;
				break;
			case SUSHI_LANDSCAPE:
				tilt = y;
				break;
			case SUSHI_REVERSE_LANDSCAPE:
				tilt = -y;
				break;
			}
			
			// Scale it down
			tilt /= 5f;
			
			// clamp
			if (tilt < -1.0f) tilt = -1.0f;
			if (tilt > 1.0f) tilt = 1.0f;
			
			// turn it into a value in pixels
			tilt = -tilt*(MNGAFSushiView.this.m_nTiltRange/2) + MNGAFSushiView.this.m_nTiltRange/2;
			
			// update only if it has changed significantly
			if (Math.abs(tilt - m_tilt) >= 1.0f) {
				m_tilt = tilt;
				invalidate();
			}
		}
	}
	
	/**
	 * Only the first call starts the 250 ms fade-out, because m_bClosing is never cleared. The
	 * fade runs on the UI thread, and finish() is called once it ends.
	 */
	public void onAdDismissed(boolean bByUser) {
    	if (!m_bClosing) {
    		m_bClosing = true;
            ((Activity)m_context).runOnUiThread(new Runnable() { public void run() { 
    			// finish() is posted as a separate main-thread message instead of running inside
    			// the animation-end callback.
    			final Handler mainHandler = new Handler(Looper.getMainLooper());
        		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        		alphaAnim.setDuration(250);
        		alphaAnim.setInterpolator(new DecelerateInterpolator());
        		alphaAnim.setFillAfter(true);
        		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
        			@Override public void onAnimationStart(Animation animation) {}
        			@Override public void onAnimationEnd(Animation animation) {
        				mainHandler.post(new Runnable() { public void run() { finish(); } });
        			}
        			@Override public void onAnimationRepeat(Animation animation) {}
        		});
        		startAnimation(alphaAnim);
            } });
    	}
	}
    
    /**
     * The listener's onClick always runs before the fade-out and onClosed.
     */
    void onActionButtonClicked() {
    	if (m_eventListener != null)
    		m_eventListener.onClick();
    	onAdDismissed(false);
    }
	
	/**
	 * Runs on every size change. It rebuilds all layout rects, device picture, animation type and
	 * font sizes from hard-coded coordinates on a reference canvas: 2048 by 1536 for tablets, 1730
	 * by 1080 for phone landscape, and 1080 by 1920 for phone portrait.
	 */
	@SuppressLint("NewApi")
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Setup layout parameters
		m_bSizeKnown = true;
		m_nTotalViewWidth = w;
		m_nTotalViewHeight = h;
		// Wider views get a larger background parallax range: 80 pixels from a width of 1000 up,
		// 50 below that.
		if (m_nTotalViewWidth >= 1000)
			m_nTiltRange = 80;
		else
			m_nTiltRange = 50;
		
		// Element positions come from the on-screen visible rect. The full width and height are
		// kept only for sizing the background.
		Rect rcVisible = new Rect();
		getGlobalVisibleRect(rcVisible);
		m_nViewX = rcVisible.left;
		m_nViewY = rcVisible.top;
		m_nViewWidth = rcVisible.right - rcVisible.left;
		// The usable height is 20 pixels less than the visible height.
		m_nViewHeight = rcVisible.bottom - rcVisible.top - 20;
		
		// Check if we are on a tablet
		m_bTabletDevice = false;
		if (m_context != null)
			m_bTabletDevice = MNGAFUtils.getInstance().isTabletDevice(m_context);
		// Landscape layout is chosen from the visible rect's shape, not from the display rotation.
		// A square rect counts as landscape.
		if (m_nViewWidth >= m_nViewHeight)
			m_bLandscapeDevice = true;
		else
			m_bLandscapeDevice = false;

		// Init variables
		m_accelVals = null;
		m_fTargetDeviceZAngle = 0.0f;
		m_rcDevice = new Rect();
		m_rcCloseButton = new Rect();
        m_rcAdBadge = new Rect();
        m_rcAppIcon = new Rect();
        m_rcAppHeaderText = new Rect();
        m_rcAppDetailsText = new Rect();
        m_rcActionButton = new Rect();
        
        // Setup elems rects
		if (m_bTabletDevice) {
			if (m_bLandscapeDevice) {
				// For example, a 1000 by 750 rect at 0,0 scales (27,27,93,93) on the 2048 by 1536
				// canvas to about (13,13,45,45).
				m_rcCloseButton = getLandscapeElemRect(new Rect(27, 27, 93, 93), 2048, 1536);
				if (m_adBadgeImage != null)
					m_rcAdBadge = getLandscapeBitmapRect(m_adBadgeImage.getBitmap(), new Rect(1825, 48, 1960, 103), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
				if (!m_bAdIsLandscape) {
					m_nDeviceAnimType = 0;
					m_fTargetDeviceZAngle = 16.5f;
					// The previous device bitmap is disposed before loading, because onSizeChanged
					// can run more than once.
					MNGAFUtils.getInstance().disposeTransientBitmap(m_context, m_curDeviceImage);
					m_curDeviceImage = MNGAFUtils.getInstance().loadTransientBitmap(m_context, "tablet_all_adp.png");
					// If the device or icon is missing, these rects stay empty and dispatchDraw
					// returns early when it finds no device picture.
					if (m_curDeviceImage != null && m_iconImage != null) {
						m_rcDevice = getLandscapeBitmapRect(m_curDeviceImage.getBitmap(), new Rect(-206, 151, 749, 1710), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
						m_rcAppIcon = getLandscapeBitmapRect(m_iconImage.getBitmap(), new Rect(798, 133, 1057, 341), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_LEFT_TOP);
						m_rcActionButton = getLandscapeElemRect(new Rect(803, 1297, 1914, 1432), 2048, 1536);
						m_rcAppHeaderText = getLandscapeElemRect(new Rect(803, 405, 1914, 590), 2048, 1536);
						m_rcAppDetailsText = getLandscapeElemRect(new Rect(803, 907, 1914, 1302), 2048, 1536);
						
				        // Setup default font sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.368));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.184));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.177));
					}
				} else {
					m_nDeviceAnimType = 1;
					MNGAFUtils.getInstance().disposeTransientBitmap(m_context, m_curDeviceImage);
					m_curDeviceImage = MNGAFUtils.getInstance().loadTransientBitmap(m_context, "tablet_hostl_adl.png");
					if (m_curDeviceImage != null && m_iconImage != null) {
						m_rcDevice = getLandscapeBitmapRect(m_curDeviceImage.getBitmap(), new Rect(1072, 463, 2419, 1647), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
						m_rcAppIcon = getLandscapeBitmapRect(m_iconImage.getBitmap(), new Rect(116, 303, 360, 547), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						m_rcActionButton = getLandscapeElemRect(new Rect(60, 1292, 799, 1428), 2048, 1536);
						m_rcAppHeaderText = getLandscapeElemRect(new Rect(414, 337, 2030, 538), 2048, 1536);
						m_rcAppDetailsText = getLandscapeElemRect(new Rect(114, 796, 787, 1370), 2048, 1536);
						// The three text columns are cut off at the device's left edge so text
						// never runs under the picture.
						m_rcActionButton.right = m_rcAppHeaderText.right = m_rcAppDetailsText.right = m_rcDevice.left;
						
						// Setup default font sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.453));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.235));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.219));
					}
				}
			} else {
				// Portrait helpers take height before width, so 2048 by 1536 here means a canvas
				// 2048 tall and 1536 wide.
				if (m_adBadgeImage != null)
					m_rcAdBadge = getPortraitBitmapRect(m_adBadgeImage.getBitmap(), new Rect(1330, 90, 1465, 145), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
				m_rcCloseButton = getPortraitElemRect(new Rect(27, 27, 93, 93), 2048, 1536);
				if (!m_bAdIsLandscape) {
					m_nDeviceAnimType = 0;
					m_fTargetDeviceZAngle = 17.1f;
					MNGAFUtils.getInstance().disposeTransientBitmap(m_context, m_curDeviceImage);
					m_curDeviceImage = MNGAFUtils.getInstance().loadTransientBitmap(m_context, "tablet_all_adp.png");
					if (m_curDeviceImage != null && m_iconImage != null) {
						m_rcDevice = getPortraitBitmapRect(m_curDeviceImage.getBitmap(), new Rect(0, 650, 1006, 2148), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
						m_rcAppIcon = getPortraitBitmapRect(m_iconImage.getBitmap(), new Rect(100, 208, 406, 515), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						m_rcActionButton = getPortraitElemRect(new Rect(525, 1848, 1486, 1983), 2048, 1536);
						m_rcAppHeaderText = getPortraitElemRect(new Rect(459, 268, 1486, 465), 2048, 1536);
						m_rcAppDetailsText = getPortraitElemRect(new Rect(789, 872, 1486, 1115), 2048, 1536);
						
				        // Setup default font sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.368));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.184));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.177));
					}
				} else {
					// Type 2 slides the picture up from below the view instead of in from a side.
					m_nDeviceAnimType = 2;
					MNGAFUtils.getInstance().disposeTransientBitmap(m_context, m_curDeviceImage);
					m_curDeviceImage = MNGAFUtils.getInstance().loadTransientBitmap(m_context, "tablet_hostp_adl.png");
					if (m_curDeviceImage != null && m_iconImage != null) {
						m_rcDevice = getPortraitBitmapRect(m_curDeviceImage.getBitmap(), new Rect(-315, 925, 1861, 2066), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						m_rcAppIcon = getPortraitBitmapRect(m_iconImage.getBitmap(), new Rect(99, 198, 406, 506), 2048, 1536, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						m_rcActionButton = getPortraitElemRect(new Rect(287, 1816, 1249, 1952), 2048, 1536);
						m_rcAppHeaderText = getPortraitElemRect(new Rect(459, 263, 1465, 449), 2048, 1536);
						m_rcAppDetailsText = getPortraitElemRect(new Rect(98, 629, 1465, 920), 2048, 1536);
						
						// Setup default font sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.368));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.184));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.177));
					}
				}
			}
		} else {
			// Phones use one device picture for all four layouts. The screenshot corner tables in
			// dispatchDraw handle the ad orientation.
			MNGAFUtils.getInstance().disposeTransientBitmap(m_context, m_curDeviceImage);
			m_curDeviceImage = MNGAFUtils.getInstance().loadTransientBitmap(m_context, "phone_all.png");
			if (m_bLandscapeDevice) {
				if (m_adBadgeImage != null)
					m_rcAdBadge = getLandscapeBitmapRect(m_adBadgeImage.getBitmap(), new Rect(1544, 60, 1680, 115), 1730, 1080, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
				m_rcCloseButton = getLandscapeElemRect(new Rect(17, 17, 83, 83), 1730, 1080);
				if (!m_bAdIsLandscape) {
					m_nDeviceAnimType = 0;
					m_fTargetDeviceZAngle = -18.0f;
					if (m_curDeviceImage != null && m_iconImage != null) {
						m_rcDevice = getLandscapeBitmapRect(m_curDeviceImage.getBitmap(), new Rect(-76, 75, 662, 1163), 1730, 1080, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						m_rcAppIcon = getLandscapeBitmapRect(m_iconImage.getBitmap(), new Rect(790, 193, 1003, 405), 1730, 1080, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						m_rcActionButton = getLandscapeElemRect(new Rect(791, 859, 1651, 995), 1730, 1080);
						m_rcAppHeaderText = getLandscapeElemRect(new Rect(1052, 230, 1680, 380), 1730, 1080);
						m_rcAppDetailsText = getLandscapeElemRect(new Rect(791, 542, 1680, 859), 1730, 1080);
						
						// Setup default font sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.401));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.182));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.196));
					}
				} else {
					m_nDeviceAnimType = 0;
					m_fTargetDeviceZAngle = 60.0f;
					if (m_curDeviceImage != null && m_iconImage != null) {
						m_rcDevice = getLandscapeBitmapRect(m_curDeviceImage.getBitmap(), new Rect(-236, 193, 845, 1180), 1730, 1080, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
						m_rcAppIcon = getLandscapeBitmapRect(m_iconImage.getBitmap(), new Rect(428, 81, 640, 294), 1730, 1080, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						m_rcActionButton = getLandscapeElemRect(new Rect(860, 849, 1682, 985), 1730, 1080);
						m_rcAppHeaderText = getLandscapeElemRect(new Rect(688, 117, 1544, 278), 1730, 1080);
						m_rcAppDetailsText = getLandscapeElemRect(new Rect(860, 499, 1680, 849), 1730, 1080);
						
						// Setup default font sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.392));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.182));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.242));
					}
				}
			} else {
				if (m_adBadgeImage != null)
					m_rcAdBadge = getPortraitBitmapRect(m_adBadgeImage.getBitmap(), new Rect(908, 67, 1043, 122), 1920, 1080, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
				m_rcCloseButton = getPortraitElemRect(new Rect(14, 14, 81, 81), 1920, 1080);
				if (!m_bAdIsLandscape) {
					m_nDeviceAnimType = 0;
					m_fTargetDeviceZAngle = 6.0f;
					if (m_curDeviceImage != null && m_iconImage != null) {
						// This landscape helper is given width 1080 and height 1920, the same
						// portrait canvas the portrait helpers below get in the other argument
						// order.
						m_rcDevice = getLandscapeBitmapRect(m_curDeviceImage.getBitmap(), new Rect(-20, 528, 1000, 1700), 1080, 1920, AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM);
						m_rcAppIcon = getPortraitBitmapRect(m_iconImage.getBitmap(), new Rect(60, 153, 273, 365), 1920, 1080, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						m_rcActionButton = getPortraitElemRect(new Rect(60, 1680, 1021, 1816), 1920, 1080);
						m_rcAppHeaderText = getPortraitElemRect(new Rect(321, 191, 1043, 330), 1920, 1080);
						m_rcAppDetailsText = getPortraitElemRect(new Rect(61, 475, 907, 667), 1920, 1080);
						
						// Setup default font sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.392));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.172));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.252));
						
						// Fix possible overlap between device picture and details text
						StaticLayout sl = new StaticLayout(m_strAdAppDetails.toUpperCase() + "\nXXX", m_appDetailsTextPaint, m_rcAppDetailsText.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
						int nAppDetailsTextHeight = sl.getHeight();
						if (m_rcDevice.top < m_rcAppDetailsText.top + nAppDetailsTextHeight) {
							int nNewTop = m_rcAppDetailsText.top + nAppDetailsTextHeight;
							m_rcDevice.bottom += nNewTop - m_rcDevice.top;
							m_rcDevice.top = nNewTop;
						}
					}
				} else {
					m_nDeviceAnimType = 0;
					m_fTargetDeviceZAngle = 48.4f;
					if (m_curDeviceImage != null && m_iconImage != null) {
						m_rcDevice = getPortraitBitmapRect(m_curDeviceImage.getBitmap(), new Rect(-136, 759, 1000, 1661), 1920, 1080, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						m_rcAppIcon = getPortraitBitmapRect(m_iconImage.getBitmap(), new Rect(60, 153, 273, 365), 1920, 1080, AFSushiElemAlignment.SUSHI_ELEM_CENTER);
						m_rcActionButton = getPortraitElemRect(new Rect(60, 1640, 1021, 1776), 1920, 1080);
						m_rcAppHeaderText = getPortraitElemRect(new Rect(321, 191, 1043, 330), 1920, 1080);
						m_rcAppDetailsText = getPortraitElemRect(new Rect(70, 528, 908, 895), 1920, 1080);
						
						// Setup default font sizes
						m_appNameTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.392));
						m_appCategoryTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.172));
						m_appDetailsTextPaint.setTextSize((int)(m_rcAppIcon.height()*0.252));
					}
				}
			}
		}
		
		// Figure out the correct action button font size for this device
		String buttonTextString = MNGAFUtils.getInstance().getActionButtonText();
        int nButtonWidth = m_rcActionButton.width();
        int nButtonHeight = m_rcActionButton.height();
		float fButtonTextSize = nButtonHeight;
		int nTextHeight = 0;
		float fButtonHeightFraction = 0.5f;
		m_actionButtonTextPaint.setTextSize(fButtonTextSize);
		do {
			nTextHeight = MNGAFUtils.getInstance().getTextHeight(buttonTextString, m_actionButtonTextPaint, nButtonWidth);
			if (nTextHeight >= (int)(nButtonHeight*fButtonHeightFraction) && fButtonTextSize > 0.5f) {
				fButtonTextSize -= 0.5f;
				m_actionButtonTextPaint.setTextSize(fButtonTextSize);
			}
		} while(nTextHeight >= (int)(nButtonHeight*fButtonHeightFraction) && fButtonTextSize > 0.5f);
		
		// Prepare close buttons bitmaps
		Bitmap closeNormalBitmap = Bitmap.createBitmap(m_rcCloseButton.right - m_rcCloseButton.left, m_rcCloseButton.bottom - m_rcCloseButton.top, Bitmap.Config.ARGB_8888);
		Canvas closeNormalCanvas = new Canvas(closeNormalBitmap);
		m_closeButtonNormalSVG.renderToCanvas(closeNormalCanvas);
		m_closeButtonNormalImage = new BitmapDrawable(m_context.getResources(), closeNormalBitmap);
		Bitmap closeDownBitmap = Bitmap.createBitmap(m_rcCloseButton.right - m_rcCloseButton.left, m_rcCloseButton.bottom - m_rcCloseButton.top, Bitmap.Config.ARGB_8888);
		Canvas closeDownCanvas = new Canvas(closeDownBitmap);
		m_closeButtonDownSVG.renderToCanvas(closeDownCanvas);
		m_closeButtonDownImage = new BitmapDrawable(m_context.getResources(), closeDownBitmap);
    }
	
	/**
	 * The whole view acts as the action button. A down event shows it pressed, an up event clicks
	 * it, and a cancel only releases it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int nCloseMargin = (90*m_nViewWidth)/1920;		
		// Any touch on the view acts on the action button
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setActionButtonState(true);
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setActionButtonState(false);
			setCloseButtonState(false);
			
			// A click happens only on ACTION_UP, so a cancelled gesture never counts as a click.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				onActionButtonClicked();
			}
		}
		
		// Returning true claims the gesture, so the matching up or cancel events keep coming to
		// this view.
		return true;
	}
	
	/**
	 * The state change and redraw go through runOnUiThread, so these setters can be called from
	 * any thread.
	 */
	void setActionButtonState(final boolean bPushed) {
		((Activity)m_context).runOnUiThread(new Runnable() { public void run() {
			m_bActionButtonPushed = bPushed;
			invalidate();
		}});
	}
	
	void setCloseButtonState(final boolean bPushed) {
		((Activity)m_context).runOnUiThread(new Runnable() { public void run() {
			m_bCloseButtonPushed = bPushed;
			invalidate();
		}});
	}

    /**
     * The back key is always consumed. It dismisses the ad only after the startup animation has
     * finished, so an early press does nothing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	if (m_bStartupAnimsPlayed)
            		onAdDismissed(true);
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Draws the whole card each frame. It returns without drawing until the color thread is done
     * and onSizeChanged has run, and also whenever a bitmap is missing or recycled, or the view is
     * finished.
     */
    @SuppressLint({ "DrawAllocation", "DefaultLocale" })
	protected void dispatchDraw(Canvas canvas) {
		// m_ready is read under the same lock the color thread uses to set it.
		synchronized(this) {
			if (!m_ready)
				return;
		}
		
		// Sanity checks
		if (!m_bSizeKnown ||
			m_backgroundImage == null || m_backgroundImage.getBitmap() == null || m_backgroundImage.getBitmap().isRecycled() ||
			m_adBadgeImage == null || m_adBadgeImage.getBitmap() == null || m_adBadgeImage.getBitmap().isRecycled() ||
			m_closeButtonNormalImage == null || m_closeButtonNormalImage.getBitmap() == null || m_closeButtonNormalImage.getBitmap().isRecycled() ||
			m_closeButtonDownImage == null || m_closeButtonDownImage.getBitmap() == null || m_closeButtonDownImage.getBitmap().isRecycled() ||
			m_curDeviceImage == null || m_curDeviceImage.getBitmap() == null || m_curDeviceImage.getBitmap().isRecycled() ||
			m_iconImage == null || m_iconImage.getBitmap() == null || m_iconImage.getBitmap().isRecycled() ||
			m_screenshotImage == null || m_screenshotImage.getBitmap() == null || m_screenshotImage.getBitmap().isRecycled() ||
			m_bFinished)
			return;
		
		// Screenshot corner positions within the device images
		float[] dstPhoneLandscape = { 537.0f, 821.0f, 875.0f, 63.0f, 1307.0f, 217.0f, 963.0f, 1007.0f };
		// Each table holds the screenshot's top-left, top-right, bottom-right and bottom-left
		// corners as x,y pairs in device-bitmap pixels. The tables are rebuilt every frame because
		// the scaling loop below overwrites them. The phone portrait table is the landscape table
		// moved by one corner, so one phone picture holds the screenshot either way.
		float[] dstPhonePortrait = { 875.0f, 63.0f, 1307.0f, 217.0f, 963.0f, 1007.0f, 537.0f, 821.0f };
		float[] dstTabletPortraitAd = new float[] { 79.f, 270.f, 495.f, 97.f, 843.f, 759.f, 424.f, 958.f };
		float[] dstLandscapeTabletLandscapeAd = new float[] { 122.f, 383.0f, 779.f, 62.f, 1055.f, 479.f, 413.f, 851.f };
		float[] dstPortraitTabletLandscapeAd = new float[] { 367.f, 49.f, 1124.f, 46.f, 1124.f, 509.f, 367.f, 520.f };

		// Temporaries and inits
		int cx, cy;
		long nTimeElapsed;
		int nDeviceStartX, nDeviceStartY;
		float fAdAlpha, fActionButtonAlpha, fIconAlpha, fDeviceAlpha, fCloseButtonAlpha, fAdBadgeAlpha;
		float fActionButtonScale;
		int nDeviceXOffset;
		int nDeviceYOffset;
		float fDeviceZAngleOffset;
		float fDeviceStartZAngleOffset;
		int nStarsDstWidth, nStarsDstHeight, nAppNameHeight, nAppCategoryHeight, nAppDetailsHeight;
		String ctaText;
		int nDeviceSrcWidth = 0, nDeviceSrcHeight = 0, nDeviceDstWidth = 0, nDeviceDstHeight = 0;
		// Everything starts invisible, and the startup timeline raises each alpha in turn.
		fAdAlpha = fAdBadgeAlpha = fIconAlpha = fDeviceAlpha = fActionButtonAlpha = fCloseButtonAlpha = 0;
		fActionButtonScale = 1;
		nDeviceXOffset = nDeviceYOffset = 0;
		fDeviceZAngleOffset = fDeviceStartZAngleOffset = 0.0f;
		
		// Generate initial phase
		if (m_bFirstFrameDrawn == false) {
			m_bFirstFrameDrawn = true;

			// Do color-dependent setups now
			cx = m_rcActionButton.centerX();
			cy = m_rcActionButton.centerY();
			Rect rcButtonTranslated = new Rect(m_rcActionButton.left - cx, m_rcActionButton.top - cy, m_rcActionButton.right - cx, m_rcActionButton.bottom - cy);
			// Shifts the hue 90 degrees and wraps it into 0 to 360, then picks one of four button
			// styles. For example, an icon hue of 300 becomes 30, which falls in the first band.
			float fHue = m_iconDominantHSV[0] + 90.0f;
			while(fHue < 0.0f) fHue += 360.0f;
			fHue = fHue%360.0f;
			if (fHue < 45.0f || fHue >= 315.0f) {
				// The gradients use coordinates centered on the button, because the button is
				// drawn after translating the canvas to its center.
				m_actionButtonNormalPaint.setShader(new LinearGradient(0.0f, rcButtonTranslated.top, 0.0f, rcButtonTranslated.bottom, 0xFF9CE637, 0xFF61B423, Shader.TileMode.MIRROR));
				m_actionButtonPushedPaint.setShader(new LinearGradient(0.0f, rcButtonTranslated.top, 0.0f, rcButtonTranslated.bottom, 0xFF7CC617, 0xFF419403, Shader.TileMode.MIRROR));
				m_actionButtonTextPaint.setColor(0xFF1F4F00);
			}
			else if (fHue >= 225.0f && fHue < 315.0f) {
				m_actionButtonNormalPaint.setShader(new LinearGradient(0.0f, rcButtonTranslated.top, 0.0f, rcButtonTranslated.bottom, 0xFFFFF038, 0xFFFFC004, Shader.TileMode.MIRROR));
				m_actionButtonPushedPaint.setShader(new LinearGradient(0.0f, rcButtonTranslated.top, 0.0f, rcButtonTranslated.bottom, 0xFFCFC018, 0xFFCFA000, Shader.TileMode.MIRROR));
				m_actionButtonTextPaint.setColor(0xFFAC5000);
			}
			else if (fHue >= 135.0f && fHue < 225.0f) {
				m_actionButtonNormalPaint.setShader(new LinearGradient(0.0f, rcButtonTranslated.top, 0.0f, rcButtonTranslated.bottom, 0xFFFD501D, 0xFFE61F3A, Shader.TileMode.MIRROR));
				m_actionButtonPushedPaint.setShader(new LinearGradient(0.0f, rcButtonTranslated.top, 0.0f, rcButtonTranslated.bottom, 0xFFCD3000, 0xFFC6001A, Shader.TileMode.MIRROR));
				m_actionButtonTextPaint.setColor(0xFFFFFFFF);
			}
			else {
				m_actionButtonNormalPaint.setShader(new LinearGradient(0.0f, rcButtonTranslated.top, 0.0f, rcButtonTranslated.bottom, 0xFF417DEA, 0xFF4328DD, Shader.TileMode.MIRROR));
				m_actionButtonPushedPaint.setShader(new LinearGradient(0.0f, rcButtonTranslated.top, 0.0f, rcButtonTranslated.bottom, 0xFF215DCA, 0xFF2308CD, Shader.TileMode.MIRROR));
				m_actionButtonTextPaint.setColor(0xFFFFFFFF);
			}
		}
		
		// Compute the startup animation state
		if (!m_bStartupAnimsPlayed) {
			long nCurSysTime = SystemClock.uptimeMillis();
			nTimeElapsed = nCurSysTime - m_nStartSysTime;
			// The clock is capped at 1500 ms. This frame draws the final state, and later frames
			// take the fully visible branch.
			if (nTimeElapsed >= 1500) { // Don't overshoot!
				nTimeElapsed = 1500;
				m_bStartupAnimsPlayed = true;
			}
			// Current animation phases:
			// up to 0.125 secs: fade in background
			// 0.125-0.25: fade in icon + adbadge + closebutton
			// 0.3-0.75: slide device in (fading it in over 0.5-0.55)
			// 0.8-1.3: fade in the action button and pulsate it by scaling it up
			if (nTimeElapsed < 125) {
				fAdAlpha = ((float)nTimeElapsed)/125.0f;
				fIconAlpha = fAdBadgeAlpha = fCloseButtonAlpha = fActionButtonAlpha = fDeviceAlpha = 0.0f;
			} else {
				fAdAlpha = 1.0f;
				if (nTimeElapsed < 250)
					fIconAlpha = fAdBadgeAlpha = fCloseButtonAlpha = fActionButtonAlpha = ((float)(nTimeElapsed - 125.0f))/125.0f;
				else
					fIconAlpha = fAdBadgeAlpha = fCloseButtonAlpha = fActionButtonAlpha = 1.0f;
				if (nTimeElapsed < 500)
					fDeviceAlpha = 0.0f;
				else {
					if (nTimeElapsed < 550)
						fDeviceAlpha = ((float)(nTimeElapsed - 500.0f))/50.0f;
					else
						fDeviceAlpha = 1.0f;
				}
				// Starting points: type 1 starts half a device width past the right edge, type 0
				// one device width left of the view, and others half a device height below the
				// view. All start with a 15 degree rotation offset.
				if (m_nDeviceAnimType == 1) {
					nDeviceStartX = m_nViewX + m_nViewWidth + m_rcDevice.width()/2;
					nDeviceStartY = m_rcDevice.top;
					fDeviceStartZAngleOffset = 15.0f;
				} else if (m_nDeviceAnimType == 0) {
					nDeviceStartX = m_nViewX - m_rcDevice.width();
					nDeviceStartY = m_rcDevice.top;
					fDeviceStartZAngleOffset = -15.0f;
				} else {
					nDeviceStartX = m_rcDevice.left;
					nDeviceStartY = m_nViewY + m_nViewHeight + m_rcDevice.height()/2;
					fDeviceStartZAngleOffset = 15.0f;
				}
				// Before 300 ms the picture waits at its start position. It is still fully
				// transparent then, because it only fades in from 500 ms.
				if (nTimeElapsed < 300) {
					nDeviceXOffset = nDeviceStartX - m_rcDevice.left;
					nDeviceYOffset = 0;
					fDeviceZAngleOffset = fDeviceStartZAngleOffset;
				} else {
					if (nTimeElapsed < 750) {
						// For example, at 525 ms the factor is 0.5. The rotation offset shrinks
						// linearly to half, while the position uses the eased factor. After 750 ms
						// both offsets stay at their initial 0.
						float fDeviceSlideFactor = (((float)(nTimeElapsed - 300.0f))/450.0f);
						if (fDeviceSlideFactor > 1.0f) fDeviceSlideFactor = 1.0f;
						fDeviceZAngleOffset = fDeviceStartZAngleOffset*(1.0f - fDeviceSlideFactor);
						fDeviceSlideFactor = MNGAFUtils.applyEaseOut(fDeviceSlideFactor);
						nDeviceXOffset = (int)((nDeviceStartX - m_rcDevice.left)*(1.0f - fDeviceSlideFactor));
						nDeviceYOffset = (int)((nDeviceStartY - m_rcDevice.top)*(1.0f - fDeviceSlideFactor));
					}
				}
				if (nTimeElapsed < 800)
					fActionButtonAlpha = 0.0f;
				else
					if (nTimeElapsed < 1300)
						fActionButtonAlpha = ((float)(nTimeElapsed - 800.0f))/500.0f;
					else
						fActionButtonAlpha = 1.0f;
				if (nTimeElapsed < 800)
					fActionButtonScale = 1.0f;
				else
					if (nTimeElapsed < 1300)
						fActionButtonScale = 1.0f + (Math.abs((float)Math.sin((((double)nTimeElapsed) - 800.0)*2.0*Math.PI/500.0)))*((float)(1300 - nTimeElapsed)/800.0f);
					else
						fActionButtonScale = 1.0f;
			}
		} else {
			fAdAlpha = fIconAlpha = fDeviceAlpha = fActionButtonAlpha = fCloseButtonAlpha = fAdBadgeAlpha = 1.0f;
			fActionButtonScale = 1.0f;
		}
		
		// Draw background
		m_backgroundPaint.setAlpha((int)(255*fAdAlpha));
		// m_tilt is truncated and clamped to 0 through m_nTiltRange before it shifts the
		// background left.
		int tilt = (int)m_tilt;
		if (tilt < 0) tilt = 0;
		if (tilt > m_nTiltRange) tilt = m_nTiltRange;
		// The destination is m_nTiltRange wider than the view. The source is cropped to the same
		// shape so the tilt shift shows extra picture instead of stretching it.
		if (m_bLandscapeDevice) {
        	Bitmap bm = m_backgroundImage.getBitmap();
        	// For example, a 1000 by 600 view with range 80 and a background 2048 wide uses source
        	// rows 0 to 600*2048/1080 = 1137, capped at the bitmap height.
        	int nBgHeight = (m_nTotalViewHeight*bm.getWidth())/(m_nTotalViewWidth + m_nTiltRange);
        	if (nBgHeight > bm.getHeight())
        		nBgHeight = bm.getHeight();
        	canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), nBgHeight), new Rect(-tilt, 0, m_nTotalViewWidth + m_nTiltRange - tilt, m_nTotalViewHeight), m_backgroundPaint);
		} else {
        	Bitmap bm = m_backgroundImage.getBitmap();
        	int nBgWidth = ((m_nTotalViewWidth + m_nTiltRange)*bm.getHeight())/m_nTotalViewHeight;
        	if (nBgWidth > bm.getWidth())
        		nBgWidth = bm.getWidth();
        	canvas.drawBitmap(bm, new Rect(0, 0, nBgWidth, bm.getHeight()), new Rect(-tilt, 0, m_nTotalViewWidth + m_nTiltRange - tilt, m_nTotalViewHeight), m_backgroundPaint);
		}
		
		// Draw subtle line on phone
		if (!m_bTabletDevice && fIconAlpha > 0.0f) {
			int x1, x2, y;
			if (m_bLandscapeDevice) {
				if (!m_bAdIsLandscape) {
					x1 = m_rcAppIcon.left - (50*m_nViewWidth)/1730;
					x2 = m_nViewX + m_nViewWidth;
					y = m_rcAppIcon.bottom + (m_rcAppDetailsText.top - m_rcAppIcon.bottom)/2;
				} else {
					x1 = m_rcAppHeaderText.left;
					x2 = m_nViewX + m_nViewWidth;
					y = m_rcAppIcon.bottom + (m_rcAppDetailsText.top - m_rcAppIcon.bottom)/2;
				}
			} else {
				if (!m_bAdIsLandscape) {
					x1 = 0;
					x2 = m_rcAppDetailsText.right;
					y = m_rcAppIcon.bottom + (m_rcAppDetailsText.top - m_rcAppIcon.bottom)/2;
				} else {
					x1 = 0;
					x2 = m_rcAdBadge.left;
					y = m_rcAppIcon.bottom + (m_rcAppDetailsText.top - m_rcAppIcon.bottom)/2;
				}
			}
			// A rounded rect one pixel beyond the endpoints on each side, so the line is 2 pixels
			// thick.
			canvas.drawRoundRect(new RectF(x1-1, y-1, x2+1, y+1), 1, 1, m_imagePaint);
		}
		
		// Draw screenshot within device
		nDeviceSrcWidth = m_curDeviceImage.getBitmap().getWidth();
		nDeviceSrcHeight = m_curDeviceImage.getBitmap().getHeight();
        cx = m_rcDevice.centerX();
        cy = m_rcDevice.centerY();
        canvas.save();
        canvas.translate(cx + nDeviceXOffset, cy + nDeviceYOffset);
        canvas.rotate(m_fTargetDeviceZAngle + fDeviceZAngleOffset);
        Rect rcDeviceTranslated = new Rect(m_rcDevice.left - cx, m_rcDevice.top - cy, m_rcDevice.right - cx, m_rcDevice.bottom - cy);
		Matrix mat = new Matrix();
        float[] dst = null;
        // Chooses the corner table matching device type and ad orientation. A tablet with a
        // portrait ad uses one table in both layouts.
        if (m_bTabletDevice) {
        	if (m_bAdIsLandscape) {
        		if (m_bLandscapeDevice) {
        			dst = dstLandscapeTabletLandscapeAd;
        		} else
        			dst = dstPortraitTabletLandscapeAd;
        	} else
        		dst = dstTabletPortraitAd;
        } else {
        	if (m_bAdIsLandscape)
        		dst = dstPhoneLandscape;
        	else
        		dst = dstPhonePortrait;
        }
        nDeviceDstWidth = m_rcDevice.width();
        nDeviceDstHeight = m_rcDevice.height();
        float[] src = new float[] { 0, 0, m_screenshotImage.getBitmap().getWidth(), 0, m_screenshotImage.getBitmap().getWidth(), m_screenshotImage.getBitmap().getHeight(), 0, m_screenshotImage.getBitmap().getHeight() };
        // Scales each corner from device-bitmap pixels to the drawn device rect, relative to its
        // centered top-left. For example, x = 537 in a 1500 pixel wide bitmap drawn 300 wide
        // becomes left + 107.
        for (int i = 0; i < 8; i += 2) {
        	dst[i] = rcDeviceTranslated.left + (int)((dst[i]*nDeviceDstWidth)/nDeviceSrcWidth);
        	dst[i + 1] = rcDeviceTranslated.top + (int)((dst[i + 1]*nDeviceDstHeight)/nDeviceSrcHeight);
        }
        // Maps the screenshot's four corners onto the four device corners, which can skew and
        // perspective-warp it to fit the picture.
        mat.setPolyToPoly(src, 0, dst, 0, 4);
        // A nested save lets the device bitmap then draw without the screenshot matrix but still
        // with the rotation.
        canvas.save();
        canvas.concat(mat);
        m_imagePaint.setAlpha((int)(255*fDeviceAlpha));
        canvas.drawBitmap(m_screenshotImage.getBitmap(), null, new RectF(0, 0, m_screenshotImage.getBitmap().getWidth(), m_screenshotImage.getBitmap().getHeight()), m_imagePaint);
        canvas.restore();
        
        // and then draw the device, too, on top of the screenshot
        m_imagePaint.setAlpha((int)(255*fDeviceAlpha));
        // The device is drawn after the screenshot so its frame covers the screenshot's edges.
        canvas.drawBitmap(m_curDeviceImage.getBitmap(), null, rcDeviceTranslated, m_imagePaint);
        canvas.restore();
        
        // draw ad badge
        m_imagePaint.setAlpha((int)(255*fAdBadgeAlpha));
    	canvas.drawBitmap(m_adBadgeImage.getBitmap(), null, m_rcAdBadge, m_imagePaint);

		// Draw app icon + text
        m_imagePaint.setAlpha((int)(255*fIconAlpha));
        canvas.drawBitmap(m_iconImage.getBitmap(), null, m_rcAppIcon, m_imagePaint);
		// Name and category wrap to the header width. Their measured heights place the category
		// directly below the name.
		StaticLayout sl = new StaticLayout(m_strAdAppName, m_appNameTextPaint, m_rcAppHeaderText.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
		StaticLayout sl2 = new StaticLayout(m_strAdAppCategory, m_appCategoryTextPaint, m_rcAppHeaderText.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
		nAppNameHeight = sl.getHeight();
		nAppCategoryHeight = sl2.getHeight();
		int nAppHeaderY;
		// On a tablet in landscape with a portrait ad, the header goes below the icon. Everywhere
		// else the two lines are centered vertically beside the icon.
		if (m_bTabletDevice && m_bLandscapeDevice && !m_bAdIsLandscape)
			nAppHeaderY = m_rcAppIcon.bottom + (15*1024)/m_nViewHeight;
		else
			nAppHeaderY = m_rcAppIcon.top + (m_rcAppIcon.bottom - m_rcAppIcon.top - nAppNameHeight - nAppCategoryHeight)/2;
		canvas.save();
		canvas.translate(m_rcAppHeaderText.left, nAppHeaderY);
		sl.draw(canvas);
		canvas.restore();
		canvas.save();
		canvas.translate(m_rcAppHeaderText.left, nAppHeaderY + nAppNameHeight);
		sl2.draw(canvas);
		canvas.restore();
		
		// Draw app details + stars
		sl = new StaticLayout(m_strAdAppDetails.toUpperCase(), m_appDetailsTextPaint, m_rcAppDetailsText.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
		nAppDetailsHeight = sl.getHeight();
		canvas.save();
		canvas.translate(m_rcAppDetailsText.left, m_rcAppDetailsText.top);
		sl.draw(canvas);
		canvas.restore();
		// Stars go right below the details text and are drawn only for ratings of at least 4.0
		// when the stars bitmap loaded.
		if (m_userRating >= 4.0 && m_starsImage != null) {
			int nRatingY = m_rcAppDetailsText.top + nAppDetailsHeight;
			int nStarsSrcWidth = m_starsImage.getBitmap().getWidth();
			int nStarsSrcHeight = m_starsImage.getBitmap().getHeight();
			sl2 = new StaticLayout("X", m_appDetailsTextPaint, m_rcAppDetailsText.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
			nStarsDstHeight = sl2.getHeight();
			if (nStarsDstHeight < 1)
				nStarsDstHeight = 1;
			// The stars are 80 percent of one details line high, pushed down by the other 20
			// percent. The width keeps the stars bitmap's shape.
			nRatingY += nStarsDstHeight*0.2;
			nStarsDstHeight -= nStarsDstHeight*0.2;
			nStarsDstWidth = (nStarsSrcWidth*nStarsDstHeight)/nStarsSrcHeight;
			
			// First, draw the rating items
			double fRatingFraction = (Math.floor((m_userRating + 0.1)*2.0)/10.0) + 0.0125;
			if (fRatingFraction < 0.0) fRatingFraction = 0.0;
			if (fRatingFraction > 1.0) fRatingFraction = 1.0;
			// An odd half-step count, such as 4.5 giving floor(9.2) = 9, first draws the next
			// wider crop at half alpha under the normal one.
			if (((int)Math.floor((m_userRating + 0.1)*2.0))%2 != 0) { // there is half-a-star above the standard rounding: draw that first
				double fUpperRatingFraction = (Math.floor((m_userRating + 0.1)*2.0 + 1)/10.0) + 0.0125;
				if (fUpperRatingFraction < 0.0) fUpperRatingFraction = 0.0;
				if (fUpperRatingFraction > 1.0) fUpperRatingFraction = 1.0;
				m_imagePaint.setAlpha((int)(255*fIconAlpha*0.5f));
				canvas.drawBitmap(m_starsImage.getBitmap(), new Rect(0, 0, (int)(nStarsSrcWidth*fUpperRatingFraction), nStarsSrcHeight), new Rect(m_rcAppDetailsText.left, nRatingY, m_rcAppDetailsText.left + (int)(nStarsDstWidth*fUpperRatingFraction), nRatingY + nStarsDstHeight), m_imagePaint);
			}
			m_imagePaint.setAlpha((int)(255*fIconAlpha));
			canvas.drawBitmap(m_starsImage.getBitmap(), new Rect(0, 0, (int)(nStarsSrcWidth*fRatingFraction), nStarsSrcHeight), new Rect(m_rcAppDetailsText.left, nRatingY, m_rcAppDetailsText.left + (int)(nStarsDstWidth*fRatingFraction), nRatingY + nStarsDstHeight), m_imagePaint);
		}
		
		// Draw action button
		cx = m_rcActionButton.centerX();
		cy = m_rcActionButton.centerY();
		canvas.save();
		canvas.translate(cx, cy);
		canvas.scale(fActionButtonScale, fActionButtonScale);
		Rect rcButtonTranslated = new Rect(m_rcActionButton.left - cx, m_rcActionButton.top - cy, m_rcActionButton.right - cx, m_rcActionButton.bottom - cy);
		// The corner radius is 2 percent of the button width.
		int nCornerSize = (int)(0.02f*(rcButtonTranslated.right - rcButtonTranslated.left));
		if (m_bActionButtonPushed) {
			m_actionButtonPushedPaint.setAlpha((int)(255*fActionButtonAlpha));
			canvas.drawRoundRect(new RectF(rcButtonTranslated), nCornerSize, nCornerSize, m_actionButtonPushedPaint);
		} else {
			m_actionButtonNormalPaint.setAlpha((int)(255*fActionButtonAlpha));
			canvas.drawRoundRect(new RectF(rcButtonTranslated), nCornerSize, nCornerSize, m_actionButtonNormalPaint);
		}
		// Uses the ad's own call-to-action text when it is non-empty, otherwise the stock button
		// text also used for font fitting.
		ctaText = null;
		if (m_adResponse != null)
			ctaText = m_adResponse.getCTAText();
		// Fall back to the stock CTA when the ad has none
		if (ctaText == null || ctaText.length() == 0)
			ctaText = MNGAFUtils.getInstance().getActionButtonText();
		m_actionButtonTextPaint.setAlpha((int)(255*fActionButtonAlpha));
		// The text is centered horizontally by the layout and vertically by offsetting it by half
		// of the leftover height.
		sl = new StaticLayout(ctaText, m_actionButtonTextPaint, m_rcActionButton.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
		canvas.save();
		canvas.translate(rcButtonTranslated.left, rcButtonTranslated.top + (rcButtonTranslated.height() - sl.getHeight())/2);
		sl.draw(canvas);
		canvas.restore();
		canvas.restore();
		
		// Force animations
		if (!m_bStartupAnimsPlayed) {
			((Activity)m_context).runOnUiThread(new Runnable() { public void run() { invalidate(); }});
		}
    }

	/**
	 * Scales a rect from an nSourceWidth by nSourceHeight canvas onto the visible rect. Width and
	 * height are scaled separately from the left and top, so rounding can differ by a pixel from
	 * getPortraitElemRect.
	 */
	Rect getLandscapeElemRect(Rect source, int nSourceWidth, int nSourceHeight) {
		Rect dest = new Rect();
		dest.left = m_nViewX + (source.left*m_nViewWidth)/nSourceWidth;
		dest.top = m_nViewY + (source.top*m_nViewHeight)/nSourceHeight;
		dest.right = dest.left + ((source.right - source.left)*m_nViewWidth)/nSourceWidth;
		dest.bottom = dest.top + ((source.bottom - source.top)*m_nViewHeight)/nSourceHeight;
		return dest;
    }

	/**
	 * Takes height before width and scales all four edges as absolute positions. For example, 1536
	 * wide onto 768 maps x = 525 to viewX + 262.
	 */
	Rect getPortraitElemRect(Rect source, int nSourceHeight, int nSourceWidth) {
		Rect dest = new Rect();
		dest.left = m_nViewX + (source.left*m_nViewWidth)/nSourceWidth;
		dest.top = m_nViewY + (source.top*m_nViewHeight)/nSourceHeight;
		dest.right = m_nViewX + (source.right*m_nViewWidth)/nSourceWidth;
		dest.bottom = m_nViewY + (source.bottom*m_nViewHeight)/nSourceHeight;
		return dest;
    }

	/**
	 * Scales the rect like the elem helpers, then fixes the shorter side so it matches the
	 * bitmap's shape. The alignment decides which edge moves, and the rect can grow when the
	 * bitmap is relatively longer.
	 */
	Rect getLandscapeBitmapRect(Bitmap bm, Rect source, int nSourceWidth, int nSourceHeight, AFSushiElemAlignment align) {
		Rect dest = new Rect();
		int nCorrectDestWidth, nCorrectDestHeight, delta;
        int bmWidth = bm.getWidth(), bmHeight = bm.getHeight();
		dest.left = m_nViewX + (source.left*m_nViewWidth)/nSourceWidth;
		dest.top = m_nViewY + (source.top*m_nViewHeight)/nSourceHeight;
		dest.right = m_nViewX + (source.right*m_nViewWidth)/nSourceWidth;
		dest.bottom = m_nViewY + (source.bottom*m_nViewHeight)/nSourceHeight;
		// For example, a 200 by 100 target for a 400 by 100 bitmap needs height 50, so delta is
		// 50. CENTER trims 25 from the top and bottom, RIGHT_BOTTOM moves the top down 50, and
		// LEFT_TOP moves the bottom up 50.
		if (dest.height() > dest.width()) {
			nCorrectDestWidth = (bmWidth*dest.height())/bmHeight;
			delta = dest.width() - nCorrectDestWidth;
			if (align == AFSushiElemAlignment.SUSHI_ELEM_CENTER) {
				dest.left += delta/2;
				dest.right -= delta - delta/2;
			} else if (align == AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM) {
				dest.left += delta;
			} else
				dest.right -= delta;
		} else {
			nCorrectDestHeight = (bmHeight*dest.width())/bmWidth;
			delta = dest.height() - nCorrectDestHeight;
			if (align == AFSushiElemAlignment.SUSHI_ELEM_CENTER) {
				dest.top += delta/2;
				dest.bottom -= delta - delta/2;
			} else if (align == AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM) {
				dest.top += delta;
			} else
				dest.bottom -= delta;
		}
		return dest;
    }

	/**
	 * Same fitting as getLandscapeBitmapRect, but the canvas size is given height first.
	 */
	Rect getPortraitBitmapRect(Bitmap bm, Rect source, int nSourceHeight, int nSourceWidth, AFSushiElemAlignment align) {
		Rect dest = new Rect();
		int nCorrectDestWidth, nCorrectDestHeight, delta;
        int bmWidth = bm.getWidth(), bmHeight = bm.getHeight();
        dest.left = m_nViewX + (source.left*m_nViewWidth)/nSourceWidth;
		dest.top = m_nViewY + (source.top*m_nViewHeight)/nSourceHeight;
		dest.right = m_nViewX + (source.right*m_nViewWidth)/nSourceWidth;
		dest.bottom = m_nViewY + (source.bottom*m_nViewHeight)/nSourceHeight;
		if (dest.height() > dest.width()) {
			nCorrectDestWidth = (bmWidth*dest.height())/bmHeight;
			delta = dest.width() - nCorrectDestWidth;
			if (align == AFSushiElemAlignment.SUSHI_ELEM_CENTER) {
				dest.left += delta/2;
				dest.right -= delta - delta/2;
			} else if (align == AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM) {
				dest.left += delta;
			} else
				dest.right -= delta;
		} else {
			nCorrectDestHeight = (bmHeight*dest.width())/bmWidth;
			delta = dest.height() - nCorrectDestHeight;
			if (align == AFSushiElemAlignment.SUSHI_ELEM_CENTER) {
				dest.top += delta/2;
				dest.bottom -= delta - delta/2;
			} else if (align == AFSushiElemAlignment.SUSHI_ELEM_RIGHT_BOTTOM) {
				dest.top += delta;
			} else
				dest.bottom -= delta;
		}
		return dest;
    }

	/**
	 * Exponential smoothing. With no previous state it returns the input array itself as the first
	 * value. After that each component moves 20 percent toward the new reading; for example, from
	 * 0 toward 10 it becomes 2.
	 */
	float[] lowPass(float[] input, float[] output) {
		if (output == null) return input;
		for ( int i=0; i<input.length; i++ ) {
	        output[i] = output[i] + ACCELEROMETER_ALPHA * (input[i] - output[i]);
	    }
	    return output;
	}
    
    /**
     * Runs under the view lock, like pause, resume and finish, so filter state and registration
     * flags change one at a time.
     */
    @Override
	public void onSensorChanged(SensorEvent event) {
		synchronized(this) {
			switch(event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// The event values are cloned so the first stored reading is a separate array from
				// the event's own.
				m_accelVals = lowPass(event.values.clone(), m_accelVals);
				if (m_accelVals != null)
					onAccelerometerChanged(m_accelVals[0], m_accelVals[1], m_accelVals[2]);

				break;
			}
		}
	}
    
    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    
    // Constants
    static final String CLASS_TAG = "AFAdSDK.MNGAFSushiView";
	/**
	 * The share of each new reading that lowPass adds to the smoothed value.
	 */
	static final float ACCELEROMETER_ALPHA = 0.2f;	
	/**
	 * The tilt range used before onSizeChanged picks 50 or 80.
	 */
	static final int DEFAULT_TILT_RANGE = 50;
	static final boolean HIDE_STATUS_BAR = true;
	static final boolean DISABLE_CLOSE_BUTTON = true;

	// Misc data
	Context m_context;
	MNGAdResponse m_adResponse;
    EventListener m_eventListener;
    /**
     * Background parallax offset in pixels, 0 to m_nTiltRange, written from sensor callbacks and
     * read when drawing.
     */
    float m_tilt = 0.0f;
	/**
	 * True when the constructor turned on fullscreen itself, which tells finish() to turn it off
	 * again.
	 */
	boolean m_bStatusBarHidden;
	/**
	 * True when the action bar was visible before the constructor hid it.
	 */
	boolean m_bActionBarHidden;
	boolean m_bListeningToSensor;
	/**
	 * Set by the color thread once the tint is ready. Drawing is skipped until then.
	 */
	boolean m_ready;
	boolean m_bClosing;
	boolean m_bFinished;
	/**
	 * Uptime when drawing became possible, and the zero point of the startup animation.
	 */
	long m_nStartSysTime;
	boolean m_bFirstFrameDrawn;
    boolean m_bStartupAnimsPlayed;
    
    // UI and UI elements
	Paint m_backgroundPaint;
	Paint m_imagePaint;
	Paint m_actionButtonNormalPaint;
	Paint m_actionButtonPushedPaint;
	TextPaint m_appNameTextPaint;
	TextPaint m_appCategoryTextPaint;
	TextPaint m_appDetailsTextPaint;
	TextPaint m_actionButtonTextPaint;
	SVG m_closeButtonNormalSVG;
	SVG m_closeButtonDownSVG;
	BitmapDrawable m_backgroundImage;
	BitmapDrawable m_curDeviceImage;
	BitmapDrawable m_iconImage;
	BitmapDrawable m_adBadgeImage;
	BitmapDrawable m_starsImage;
	BitmapDrawable m_closeButtonNormalImage;
	BitmapDrawable m_closeButtonDownImage;
	BitmapDrawable m_screenshotImage;
	/**
	 * Hue, saturation and value of the icon's main color. The value is forced to 0.6, and the hue
	 * picks the button style.
	 */
	float[] m_iconDominantHSV;
	Typeface m_normalTypeface;
	Typeface m_boldItalicCondensedTypeface;
	Typeface m_blackTypeface;
	boolean m_bActionButtonPushed, m_bCloseButtonPushed;
	/**
	 * Resting rotation of the device picture in degrees, set per layout case.
	 */
	float m_fTargetDeviceZAngle;
	Rect m_rcDevice, m_rcCloseButton, m_rcAdBadge, m_rcAppIcon, m_rcAppHeaderText, m_rcAppDetailsText, m_rcActionButton;

	// Ad and device-dependent stuff
	boolean m_bSizeKnown;
	int m_nTiltRange = DEFAULT_TILT_RANGE;
	/**
	 * The total size is the raw view size, used for the background. The X, Y, width and height
	 * come from the visible rect, minus 20 pixels of height, and are used for element layout.
	 */
	int m_nTotalViewWidth, m_nTotalViewHeight, m_nViewX, m_nViewY, m_nViewWidth, m_nViewHeight;
	String m_strAdAppName, m_strAdAppCategory, m_strAdAppDetails;
	double m_userRating;
	String m_strAdAppPackageName;
	boolean m_bAdIsLandscape, m_bLandscapeDevice, m_bTabletDevice;
	/**
	 * 0 slides in from the left, 1 from the right, 2 from below.
	 */
	int m_nDeviceAnimType;
	/**
	 * Smoothed accelerometer values. Null until the first reading after construction or after
	 * onSizeChanged.
	 */
	float[] m_accelVals;
};
