/*
 * Wraps one ad response as a view container that hands its texts, asset fonts and bitmaps and a
 * composited screenshot image to a sashimi renderer, and reports display, impression and click
 * events to a single EventListener. The constructor copies the response's title, category,
 * description and price into editable fields. onSashimiDisplayed fires when both a listener is set
 * and provideAssets has supplied bitmaps, in whichever order those two calls arrive. Impressions
 * come either from a self-rescheduling Timer check of on-screen visibility or from
 * reportImpression. Both paths set m_nImpressionCheckState to 2, which ends the timer chain and
 * makes reportImpression skip.
 */
package com.soltebex.sdk.appsfire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.util.MNGDebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class MNGAFBaseSashimiView extends MNGBaseAdContainer {
	
	public static class AFAdSize {
		public int	width;
		public int	height;
	}

	public interface AFAdSizeProvider {
		public AFAdSize provideSize();
	}

	public enum AFAdSDKSashimiAdType {
		Custom,
		Minimal,
		Extended
	}
	
	public enum AFAdSDKSashimiStyleMode {
		AFAdSDKSashimiMinimalStyleModeLight,
		AFAdSDKSashimiMinimalStyleModeDark
	}
	
	/**
	 * onSashimiDisplayed comes from setEventListener or provideAssets, onSashimiSeen from
	 * onSashimiAdImpression, and onSashimiClicked from onAdClicked, which reportClick also
	 * reaches.
	 */
	public interface EventListener {
		public void onSashimiDisplayed(MNGAFBaseSashimiView view);
		
		public void onSashimiSeen(MNGAFBaseSashimiView view);

		public void onSashimiClicked(MNGAFBaseSashimiView view);
	}

	public enum AFAdSDKSashimiAssetTypeface {
		AFAdSDKSashimiAssetTypefaceRegular,
		AFAdSDKSashimiAssetTypefaceBold,
		AFAdSDKSashimiAssetTypefaceBlack
	}
	
	public enum AFAdSDKSashimiAssetBitmap {
		AFAdSDKSashimiAssetBitmapAdBadgeLight,
		AFAdSDKSashimiAssetBitmapAdBadgeDark,
		AFAdSDKSashimiAssetBitmapRoundedMask
	}
	
	
	/**
	 * adResponse is dereferenced at once, so it must be non-null here; a null or "0" price is
	 * replaced by the free-price text from MNGAFUtils.
	 */
	public MNGAFBaseSashimiView(Context context, ImpressionListener impressionListener, MNGAdResponse adResponse) {
		
		super(context, impressionListener);
		
		m_context = context;
		m_adResponse = adResponse;
		m_adType = AFAdSDKSashimiAdType.Minimal;
		m_strAdAppName = m_adResponse.getTitle();
		m_strAdAppCategory = m_adResponse.getCategory();
		m_strAdAppDescription = m_adResponse.getDescription();
		m_strAdAppPrice = m_adResponse.getPrice();
		if ((m_strAdAppPrice == null) || m_strAdAppPrice.equals("0")) {
			m_strAdAppPrice = MNGAFUtils.getInstance().getFreePriceText();
		}
	}
	
	/**
	 * If the assets were already provided, the listener hears onSashimiDisplayed right away;
	 * m_bDisplayNotified keeps a second listener or call from receiving it again.
	 */
	public void setEventListener(EventListener	eventListener) {
		m_eventListener = eventListener;
		
		if (m_bAssetsReceived && (m_eventListener != null) && !m_bDisplayNotified) {
			m_bDisplayNotified = true;
			m_eventListener.onSashimiDisplayed(this);
		}
	}

	/**
	 * Only the first call stores bitmaps; later calls are ignored even after finish() has cleared
	 * them, because m_bAssetsReceived stays true.
	 */
	public void provideAssets(Bitmap adIconBitmap, Bitmap adScreenshotBitmap) {
		if (!m_bAssetsReceived) {
			m_bAssetsReceived = true;
			
			m_adIconBitmap = adIconBitmap;
			m_adScreenshotBitmap = adScreenshotBitmap;

			if ((m_eventListener != null) && !m_bDisplayNotified) {
				m_bDisplayNotified = true;
				m_eventListener.onSashimiDisplayed(this);
			}
		}
	}
	
	public Bitmap getAdIconBitmap() {
		return m_adIconBitmap;
	}
	
	public Bitmap getAdScreenshotBitmap() {
		return m_adScreenshotBitmap;
	}

	/**
	 * Drops the bitmap references but keeps the received flag, so the getters return null
	 * afterwards and provideAssets will not refill them.
	 */
	public void finish() {
		m_adIconBitmap = null;
		m_adScreenshotBitmap = null;
	}

	public long getAdAppId() { return m_nAdAppId; }
	
	public AFAdSDKSashimiStyleMode getStyleMode() { return AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeLight; }
	public void setStyleMode(AFAdSDKSashimiStyleMode nMode) {}

	public AFAdSDKSashimiAdType getSashimiAdType() { return m_adType; }
	public void setSashimiAdType(AFAdSDKSashimiAdType adType) {
		m_adType = adType;
	}
	
	/**
	 * A null asset ID throws NullPointerException from the enum switch rather than reaching the
	 * null return.
	 */
	public Typeface getTypeface(AFAdSDKSashimiAssetTypeface nAssetID) {
		switch (nAssetID) {
			case AFAdSDKSashimiAssetTypefaceRegular:
				return MNGAFUtils.getInstance().loadStaticTypeface(m_context, "affont.ttf");
			case AFAdSDKSashimiAssetTypefaceBold:
				return MNGAFUtils.getInstance().loadStaticTypeface(m_context, "affontbold.ttf");
			case AFAdSDKSashimiAssetTypefaceBlack:
				return MNGAFUtils.getInstance().loadStaticTypeface(m_context, "affontblack.ttf");
			default:
				break;
		}
		return null;
	}
	public BitmapDrawable getAssetDrawable(AFAdSDKSashimiAssetBitmap nAssetID) {
		switch (nAssetID) {
			case AFAdSDKSashimiAssetBitmapAdBadgeLight:
				return MNGAFUtils.getInstance().loadStaticBitmap(m_context, "adbadgedark.png");
			case AFAdSDKSashimiAssetBitmapAdBadgeDark:
				return MNGAFUtils.getInstance().loadStaticBitmap(m_context, "adbadgelight.png");
			case AFAdSDKSashimiAssetBitmapRoundedMask:
				return MNGAFUtils.getInstance().loadStaticBitmap(m_context, "round_mask.png");
			default:
				break;
		}
		return null;
	}
		
	public Bitmap multiplyBitmaps(Bitmap bm1, Bitmap bm2) {
		return MNGAFUtils.getInstance().multiplyBitmaps(bm1, bm2);
	}

	public int getContentBackgroundColor() { return Color.WHITE; }
	public void setContentBackgroundColor(int nColor) {
	}
	
	/**
	 * The text getters turn a null field into "", and the text setters store "" for a null
	 * argument, so callers never get null from the title, category or tagline getters.
	 */
	public CharSequence getTitleText() { if (m_strAdAppName == null) return ""; else return m_strAdAppName; }
	public void setTitleText(CharSequence strText) {
		if (strText != null)
			m_strAdAppName = strText.toString(); else m_strAdAppName = "";
	}
	/**
	 * Colour, style and blur getters return fixed values, and their setters store nothing, so
	 * changing a colour means changing the getter.
	 */
	public int getTitleTextColor() { return Color.WHITE; }
	public void setTitleTextColor(int nColor) {}
	
	public CharSequence getCategoryText() { if (m_strAdAppCategory == null) return ""; else return m_strAdAppCategory; }
	public void setCategoryText(CharSequence strText) {
		if (strText != null)
			m_strAdAppCategory = strText.toString(); else m_strAdAppCategory = "";
	}
	public int getCategoryTextColor() { return Color.WHITE; }
	public void setCategoryTextColor(int nColor) {}
	
	public CharSequence getTaglineText() { if (m_strAdAppDescription == null) return ""; else return m_strAdAppDescription; }
	public void setTaglineText(CharSequence strText) {
		if (strText != null)
			m_strAdAppDescription = strText.toString(); else m_strAdAppDescription = "";
	}
	public int getTaglineTextColor() { return Color.WHITE; }
	public void setTaglineTextColor(int nColor) {}
	
	public CharSequence getPriceText() { return m_strAdAppPrice; }
	public void setPriceText(CharSequence strText) {
		if (strText != null)
			m_strAdAppPrice = strText.toString(); else m_strAdAppPrice = "";
	}
	public int getPriceTextColor() { return Color.WHITE; }
	public void setPriceTextColor(int nColor) {}
	
	public int getPriceBackgroundColor() { return Color.WHITE; }
	public void setPriceBackgroundColor(int nColor) {}

	/**
	 * The decision is made by MNGAFUtils from the current price string, including any value set
	 * through setPriceText.
	 */
	public boolean canDrawPrice() { return MNGAFUtils.getInstance().canDrawPriceString(m_strAdAppPrice); }
	
	public int getCallToActionButtonColor(boolean bPushed) { return Color.WHITE; }
	public void setCallToActionButtonColor(boolean bPushed, int nColor) {}
	
	public int getIconBorderColor() { return Color.WHITE; }
	public void setIconBorderColor(int nColor) {}
	
	public int getBlurOverlayColor() { return 0x4cffffff; }
	public void setBlurOverlayColor(int nColor) {}
	public float getBlurRadius() { return (float)30.0; }
	public void setBlurRadius(float fRadius) {}
	
	protected void onAdClicked() {
		if (m_eventListener != null)
			m_eventListener.onSashimiClicked(this);
	}
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {}

	/**
	 * Synchronized on this view, since it is re-entered from Timer threads.
	 */
	void onCheckForImpression() {

		  synchronized (this) {
					boolean	bViewIsVisible = false;
					// this is our interaction with the SDK impression view handling
					Rect scrollBounds = new Rect();
			        // Visible means the on-screen rectangle is at least 30 by 30 pixels and covers
			        // at least 60% of the view's area; for a 300x250 view, 60% is 45000, so a
			        // 300x150 visible part just passes.
			        if (getGlobalVisibleRect(scrollBounds)) {
			        	// only check if the rectangle is largeish...
			        	if ((scrollBounds.width() >= 30) && (scrollBounds.height() >= 30)) {
			        		// only deal with impressions taken with more than 60% of the view visible...
			        		if ((scrollBounds.width() * scrollBounds.height()) >= ((getWidth() * getHeight() * 6) / 10))
			        			bViewIsVisible = true;
			        	}
			        }

			    	// Any pending timer is cancelled first, so at most one scheduled check exists
			    	// per view.
			    	if (m_impressionCheckTimer != null) {
			    		m_impressionCheckTimer.cancel();
			    		m_impressionCheckTimer = null;
			    	}
				// State 0 waits for a first visible check (then retry after 800 ms) or retries
				// after 500 ms; state 1 needs a second visible check to record the impression.
				switch (m_nImpressionCheckState){
				case 0:
					if (bViewIsVisible) {
						m_nImpressionCheckState = 1;	// visible once, confirm on the next check
						
						// check again 800 ms later...
				    	m_impressionCheckTimer = new Timer();
				    	m_impressionCheckTimer.schedule(new TimerTask() {
				    		public void run() {
					    			onCheckForImpression();		}
				    	}, 800);

					} else {
						m_nImpressionCheckState = 0;
						
						// check again 500 ms later...
				    	m_impressionCheckTimer = new Timer();
				    	m_impressionCheckTimer.schedule(new TimerTask() {
				    		public void run() {
				    			 	onCheckForImpression();		}
				    	}, 500);		    	
					}
					break;
				// A failed confirmation drops back to state 0 and resumes the 500 ms polling
				// instead of recording.
				case 1:
					if (bViewIsVisible) {
						m_nImpressionCheckState = 2;	// impression recorded
	
						onSashimiAdImpression();
					} else {
						m_nImpressionCheckState = 0;	// reset this to the checking value for now...
						
				    	m_impressionCheckTimer = new Timer();
				    	m_impressionCheckTimer.schedule(new TimerTask() {
				    		public void run() {
									onCheckForImpression();		}
				    	}, 500);

				    }
					break;
				// In state 2 nothing is rescheduled, so the timer chain stops once the impression
				// is recorded.
				default:
					break;
				}
	        }
	}
	
	void onSashimiAdImpression() {
		MNGDebugLog.v(TAG, "record Sashimi ad impression");
		 
		if (m_eventListener != null)
			m_eventListener.onSashimiSeen(this);
	} 
	
	/**
	 * Stops any pending visibility check; m_nImpressionCheckState is left as it is.
	 */
	public void internalCleanup() {
		   if (m_impressionCheckTimer != null) {
			   m_impressionCheckTimer.cancel();
			   m_impressionCheckTimer = null;
		   }
	}
	
	/**
	 * These lookups return null when the response throws.
	 */
	public String getIconURL() {
		 try {
			 return m_adResponse.getIconURL();
		 } catch (Exception e){
			 return null;
		 }

	}

	public String[] getScreenshotURLs() {
		 try {
			 return m_adResponse.getScreenshotURLs();
		 } catch (Exception e){
			 return null;
		 }     
	}

	public String getAppName(){
		 try {
			 return m_adResponse.getTitle();
		 } catch (Exception e){
			 return null;
		 }      
	}

	public String getAppCategory(){
		 try {
			 return m_adResponse.getCategory();
		 } catch (Exception e){
			 return null;
		 }      
	}

	public String getAppTagline(){
		 try {
			 return m_adResponse.getDescription();
		 } catch (Exception e){
			 return null;
		 }      
	}

	public boolean isFree(){
		return true;
	}

	/**
	 * -1 is returned when the rating lookup throws.
	 */
	public Double getStarRating() {
		 try {
			 return m_adResponse.getAverageUserRating();
		 } catch (Exception e){
			 return (double) -1;
		 } 
	}

	/**
	 * An empty or missing CTA text, or a null response, falls back to the default button text from
	 * MNGAFUtils.
	 */
	public String getCallToActionButtonText(){
		 String str = null;
		 if (m_adResponse != null) {
			 str = m_adResponse.getCTAText();
		 }
		 if ((str == null) || (str.length() == 0))
			 str = MNGAFUtils.getInstance().getActionButtonText();
	     return str;
	}
	
	public String getDestinationURL() {
		  return m_adResponse.getUrlClick();
	}

	/**
	 * Lets the host record the impression directly; setting state 2 also makes any pending timer
	 * check end without rescheduling.
	 */
	public void reportImpression() {
		 if (m_nImpressionCheckState != 2) {
		     m_nImpressionCheckState = 2;	// impression recorded
			
			onSashimiAdImpression();
		 }
	}

	public void reportClick() {
		 onAdClicked();
	}

	/**
	 * Returns a dw by dh image: the blurred screenshot fills the background, a translucent overlay
	 * covers it, then a phone frame and the sharp screenshot are drawn centred at half width; it
	 * returns null when there is no screenshot or when anything throws.
	 */
	public Bitmap	getExtScreenshotAsBitmap(float	fBlurRadius, int dw, int dh) {
		try {
			BitmapDrawable	drawable = null;
			
			if (m_adScreenshotBitmap == null)
				return null;

			// blur up the ad image to simulate the effect...
			Bitmap src = Bitmap.createScaledBitmap(m_adScreenshotBitmap, 50, 50, true);
			// apply blur running at a specific rate of radius of 15.0
			//  (and working out the radius values relative to that rate
			src = MNGAFUtils.getInstance().blurBitmap(src, (int)((14.0F + fBlurRadius) / 15.0F));
			// The screenshot was shrunk to 50x50 and blurred with (int)((14 + fBlurRadius) / 15):
			// the default radius 30 gives 2, 1 gives 1, and 0 gives 0.
			drawable = new BitmapDrawable(m_context.getResources(), src);
			
			// composite everything into a new bitmap of the requested size
			Bitmap bitmapOut = Bitmap.createBitmap(dw, dh, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapOut);
			Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG);
	        paint.setFilterBitmap(true);
	        Paint alphaPaint = new Paint();
			alphaPaint.setColor(0x2cffffff);

			int	nImageWidth =  m_adScreenshotBitmap.getWidth(), nImageHeight = m_adScreenshotBitmap.getHeight();

			// and render the view
			int	nImageRealWidth;
			int	nImageRealHeight;
			
			// Scaling keeps the aspect ratio and covers the output; a 320x480 screenshot into
			// 300x200 first gets width 133, too narrow, so it becomes 300x450, then 330x495 after
			// the 10% growth.
			nImageRealWidth = nImageWidth * dh / nImageHeight;	// scale to height first
			nImageRealHeight = dh;
			if (nImageRealWidth < dw) {	// make sure it's at least as wide as we need.
				nImageRealWidth = dw;
				nImageRealHeight = nImageHeight * dw / nImageWidth;
			}
			nImageRealWidth += nImageRealWidth / 10;	// 10% bigger -- need to fill out above bg
			nImageRealHeight += nImageRealHeight / 10;	// 10% bigger -- need to fill out above bg
			
			// Centring on the output midpoint lets the oversized background spill past every edge,
			// so the output has no uncovered border.
			int	nBackingPlateX = dw/2;
			int	nBackingPlateY = dh/2;
			drawable.setBounds(nBackingPlateX - nImageRealWidth/2, nBackingPlateY - nImageRealHeight/2,
					nBackingPlateX + nImageRealWidth/2, nBackingPlateY + nImageRealHeight/2);
			drawable.draw(canvas);
			
			// and lay over a partial opacity view over the top of that too.
			canvas.drawRect(new RectF(-1, -1, dw+1, dh+1), alphaPaint);
			
			// now the phone...
			nImageWidth =  m_adScreenshotBitmap.getWidth();	nImageHeight = m_adScreenshotBitmap.getHeight();
			// The sharp screenshot takes half the output width with its aspect kept; 320x480 into
			// width 300 gives 150x225, placed at x 75 and y 0.
			nImageRealWidth = (int)(dw * 0.5);
			nImageRealHeight = nImageHeight * nImageRealWidth / nImageWidth;
			
			int	nImageX = (dw - nImageRealWidth) / 2, nImageY = 0;
			if (nImageRealHeight < 0)
				nImageY = (0 - nImageRealHeight)/2;
			// offset of the screen area inside the phone image

			drawable = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "phone_front.png");
			int	nViewOffsetX, nViewOffsetY;
			nViewOffsetX = 28;	nViewOffsetY = 93;
			// The frame's bounds reach past the screenshot rectangle on each side, with those
			// margins scaled by nImageRealWidth / nImageWidth and nImageRealHeight / nImageHeight,
			// so the frame follows the screenshot's scale.
			drawable.setBounds(nImageX - (nImageRealWidth * nViewOffsetX / nImageWidth), 
					nImageY - (nImageRealHeight * nViewOffsetY /nImageHeight),
					nImageX + nImageRealWidth + ((drawable.getBitmap().getWidth() - 512) * nImageRealWidth) / nImageWidth,
					nImageY + nImageRealHeight + ((drawable.getBitmap().getHeight() - 954) * nImageRealHeight) / nImageHeight);
			drawable.draw(canvas);
			// Drawn after the frame, so the screenshot sits on top of it.
			canvas.drawBitmap(m_adScreenshotBitmap, null, new Rect(nImageX, nImageY, (nImageX + nImageRealWidth), (nImageY + nImageRealHeight)), paint);

			return bitmapOut;
		} catch (Exception e) {
			// Failures are logged and the method falls through to return null.
			MNGDebugLog.e(TAG, "exception in getExtScreenshotAsBitmap: " + e.toString(), e);
		}
		return null;
	}
	
	MNGAdResponse	m_adResponse;
	Context	m_context;
	AFAdSDKSashimiAdType m_adType;
	
	/**
	 * Only one listener is held, and setting a new one replaces the old.
	 */
	EventListener	m_eventListener;	// notified when the sashimi has been displayed, seen or clicked.
	String	m_strAdAppName= "";
	String	m_strAdAppCategory = "";
	String	m_strAdAppDescription = "";
	String	m_strAdAppPrice = "";
	Bitmap	m_adIconBitmap;
	Bitmap	m_adScreenshotBitmap;
	long	m_nAdAppId;
	long	m_nCampaignId;
	/**
	 * Together with m_bDisplayNotified, decides when onSashimiDisplayed may fire.
	 */
	boolean	m_bAssetsReceived;
	boolean	m_bDisplayNotified;
	String	m_strAdAppPackageName;
    Timer	m_impressionCheckTimer = null;
    /**
     * 0 is waiting for a visible check, 1 is seen once and awaiting confirmation, 2 is impression
     * recorded.
     */
    int		m_nImpressionCheckState = 0;	/* i.e. waiting for a check. */
	private static final String TAG = "MNGAFBaseSashimiView";
}
