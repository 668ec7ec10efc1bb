/*
 * Wraps a displayable native ad in a sashimi view, built either as the default view class or, by
 * reflection, as a caller-given subclass, with its size converted from dp to pixels. At
 * construction the ad's icon and screenshot files are decoded into bitmaps, handed to the view and
 * then deleted. View events come back through one event listener: a display is forwarded to the
 * sashimi listener or held until one is set, while seen and click events first run the native ad's
 * impression or click action and then notify the listener. The object is also the view's
 * impression listener, which fires the ad response's impression URL.
 */
package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.appsfire.MNGAFBaseSashimiView;
import com.soltebex.sdk.appsfire.MNGAFSashimiView;
import com.soltebex.sdk.listener.MNGSashimiAdListener;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGUtils;

import java.io.File;
import java.lang.reflect.Constructor;

public class MNGSashimiAd implements 
MNGBaseAdContainer.ImpressionListener {

    private static final String TAG = MNGSashimiAd.class.getSimpleName();
    
	private MNGDisplayableNativeAd mNativeAd;

	private MNGSashimiAdListener mSashimiAdListener;
	/**
	 * Created in a constructor; it stays null if the reflective constructor fails, which destroy()
	 * checks for.
	 */
	private MNGAFBaseSashimiView mSashimiView;

	private Context mContext;
    /**
     * Set when the view reports a display before any listener is attached; setSashimiAdListener
     * replays and clears it, so that display is reported at most once.
     */
    private boolean mDisplayed;
	
	
	MNGSashimiAd(Context context, MNGDisplayableNativeAd nativeAd, MNGAdSize size, MNGAFBaseSashimiView.AFAdSDKSashimiAdType sashimiAdType) {

		mContext = context;
	    mNativeAd = nativeAd;
	    mNativeAd.setNativeAdType(5);
		mSashimiAdListener = null;

		mDisplayed = false;

		mSashimiView = new MNGAFSashimiView(mContext, this, mNativeAd.getAdResponse());
		mSashimiView.setSashimiAdType(sashimiAdType);
		int width = (int)MNGUtils.convertDpToPixel(size.getWidth(), mContext);
		// Only the width gets the -1 pass-through below; a height of -1 is converted like any
		// other value.
		int height = (int)MNGUtils.convertDpToPixel(size.getHeight(), mContext);
		// a width of -1 (match parent) is passed through unconverted
		if (size.getWidth() == -1) {
			width = -1;
		}
	    mSashimiView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
	    
	    // Must run after mSashimiView is assigned, since initializeView dereferences it.
	    initializeView();

	}
	
	/**
	 * javaCls must be a MNGAFBaseSashimiView subclass with a public (Context, ImpressionListener,
	 * MNGAdResponse) constructor; a missing constructor, failed cast or thrown constructor is
	 * logged and leaves the view null without calling initializeView.
	 */
	MNGSashimiAd(Context context, MNGDisplayableNativeAd nativeAd, MNGAdSize size, Class<?> javaCls) {

		mContext = context;
		mNativeAd = nativeAd;
		mSashimiAdListener = null;
		
		try {
			// instantiate the given sashimi view subclass through reflection
			Constructor<?> ctor = javaCls.getConstructor(Context.class, MNGBaseAdContainer.ImpressionListener.class, MNGAdResponse.class);
	        mSashimiView = (MNGAFBaseSashimiView) ctor.newInstance(mContext, this, mNativeAd.getAdResponse());
			// The view type is always Custom here, whatever class is given.
			mSashimiView.setSashimiAdType(MNGAFBaseSashimiView.AFAdSDKSashimiAdType.Custom);
			int width = (int)MNGUtils.convertDpToPixel(size.getWidth(), mContext);
			int height = (int)MNGUtils.convertDpToPixel(size.getHeight(), mContext);
			// a width of -1 (match parent) is passed through unconverted
			if (size.getWidth() == -1) {
				width = -1;
			}
		    mSashimiView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
	    	initializeView();
	        
		} catch (Exception ex) {
			MNGDebugLog.e(TAG, "exception creating view: " + ex.toString(), ex);
		}
	}
	
	public void destroy() {
		// Does nothing when no view was ever created.
		if( null != mSashimiView ) {
			mSashimiView.finish();
		}
	}

	private void initializeView() {
		try {
			String iconFilePath = mNativeAd.getIconFilePath();
			// decodeFile returns null for a file it cannot decode, so the view may receive null
			// bitmaps.
			Bitmap iconBm = BitmapFactory.decodeFile(iconFilePath);

			String screenshotFilePath = mNativeAd.getScreenshotFilePath();
			Bitmap screenshotBm = BitmapFactory.decodeFile(screenshotFilePath);
			mSashimiView.provideAssets(iconBm, screenshotBm);

			//clean up
			File iconFile = new File(iconFilePath);
			// The files are deleted once decoded, so the assets can be provided only once; a
			// failure above skips the deletion, but the event listener below is still installed.
			iconFile.delete();
			File screenshotFile = new File(screenshotFilePath);
			screenshotFile.delete();

		} catch (Exception ex) {
			MNGDebugLog.e(TAG, "exception creating sashimi view: " + ex.toString(), ex);
		}

		mSashimiView.setEventListener(new MNGAFBaseSashimiView.EventListener() {
			@Override
			public void onSashimiDisplayed(MNGAFBaseSashimiView sashimiView) {
				
                MNGDebugLog.d(TAG, "onSashimiDisplayed");
                if (null != mSashimiAdListener) {
                	mSashimiAdListener.onSashimiAdDisplayed(MNGSashimiAd.this);
                } else {
                	//hold this for later
                	mDisplayed = true;
                }
			}
			
			@Override
			public void onSashimiSeen(MNGAFBaseSashimiView sashimiView) {
				
                MNGDebugLog.d(TAG, "onSashimiSeen");
                if (null != mNativeAd) {
                	// The impression action runs before the listener hears of the event, and runs
                	// even with no listener.
                	mNativeAd.doImpressionAction();
                }
                if (null != mSashimiAdListener) {
                	mSashimiAdListener.onSashimiAdSeen(MNGSashimiAd.this);
                }
			}
			
			@Override
			public void onSashimiClicked(MNGAFBaseSashimiView sashimiView) {
				
                MNGDebugLog.d(TAG, "onSashimiClicked");
                if (null != mNativeAd) {
                	// Same order as for seen: the click action first, then the listener.
                	mNativeAd.doClickAction();
                }
                if (null != mSashimiAdListener) {
                	mSashimiAdListener.onSashimiAdClicked(MNGSashimiAd.this);
                }
			}
		});
	}

	
	public MNGAFBaseSashimiView getView() {
		
		return mSashimiView;
	}

	public MNGDisplayableNativeAd getNativeAd() {
		
		return mNativeAd;
	}

	
	public MNGSashimiAdListener getSashimiAdListener() {
		
		return mSashimiAdListener;
	}


	public void setSashimiAdListener(MNGSashimiAdListener sashimiAdListener) {

		mSashimiAdListener = sashimiAdListener;
		// Setting a null listener while a display is pending clears the flag, so that display is
		// dropped and never delivered.
		if( mDisplayed ) {
			mDisplayed = false;
            if (null != mSashimiAdListener) {
            	mSashimiAdListener.onSashimiAdDisplayed(MNGSashimiAd.this);
            }
		}
		
	}

	
	@Override
	public void onImpression() {
        MNGDebugLog.d(TAG, "onImpression");
		if( null != mNativeAd ) {
			MNGAdResponse adResponse = mNativeAd.getAdResponse();
			if( null != adResponse ) {
				adResponse.callAdImpressionUrl();
			}
		}
		
	}
}
