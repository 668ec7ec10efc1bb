package com.soltebex.sdk.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.soltebex.sdk.appsfire.MNGAFBaseSashimiView;
import com.soltebex.sdk.appsfire.MNGAFHimonoSashimiView;
import com.soltebex.sdk.listener.MNGHimonoAdListener;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.listener.MNGSashimiAdListener;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description: MNGHimonoAd class which implements native ad view
 */
public class MNGHimonoAd extends FrameLayout {

    /** Class name used for logging */
    private static final String TAG = MNGHimonoAd.class.getSimpleName();

    /** Context */
    private Context m_context;

    /** Sashimi Ad view to show up */
    private MNGSashimiAd m_sashimiAd;

    /** new Displayable Native Ad */
    private MNGDisplayableNativeAd m_nativeAd;

    /** Old Displayable Native Ad */
    private MNGDisplayableNativeAd m_prevNativeAd;

    /** Ad size of the view */
    private MNGAdSize m_adSize;

    /** Banner listener used to handle banner event */
    private MNGHimonoAdListener m_himonoListener;

    /** Background color for the ad view */
    private int m_backgroundColor = Color.WHITE;

    /** Color of the title for the ad */
    private int m_titleColor = 0xff474747;

    /** Color of the category of the app */
    private int m_categoryColor = 0xffACACAC;

    /** Color of tagline */
    private int m_taglineColor = 0xff474747;

    /** Indicate ad is loaded */
    private boolean m_isLoaded;

    /** Indicate if refresh the ad every ad interval defined @m_refreshInterval */
    private boolean m_refreshAutomatically = true;

    /** Refresh interval which is 45 by default */
    private int m_refreshInterval = 45;  // 45 secs by default

    /** Set by user when he requests the ad */
    private boolean m_allowedToLoad;

    /** Repeat the request in each interval of @m_refreshInterval */
    private Timer m_timer;

    /** Publisher Id used */
    private String m_publisherId;

    /**
     * Public constructor used for creating himono ad view
     *
     * @param context
     *            context
     * @param adSize
     *            ad size
     */
    public MNGHimonoAd(Context context, final MNGAdSize adSize) {
        super(context);

        this.m_context = context;
        this.m_adSize = adSize;
        this.m_nativeAd = null;
        this.m_prevNativeAd = null;
        this.m_himonoListener = null;

        int width = (int) MNGUtils.convertDpToPixel(this.m_adSize.getWidth(), this.m_context);
        int height = (int) MNGUtils.convertDpToPixel(this.m_adSize.getHeight(), this.m_context);

        // try to fit ad view to parent size
        if (this.m_adSize.getWidth() == -1) {
            // A width of -1 means fill the parent's width instead of using the converted dp value.
            width = LayoutParams.MATCH_PARENT;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

        this.setLayoutParams(params);

    }

    /**
     * @return the current native listener being used
     */
    public MNGHimonoAdListener getHimonoListener() {
        return this.m_himonoListener;
    }

    /**
     * Set the listener for the ad view
     * @param delegate the listener to set
     */
    public void setHimonoListener(final MNGHimonoAdListener delegate) {
        this.m_himonoListener = delegate;
    }

    /**
     * @return the backgroundColor
     */
    public int getBackgroundColor() {
        return m_backgroundColor;
    }

    @Override
    public void setBackgroundColor(final int nColor) {
        this.m_backgroundColor = nColor;

        // The color is stored so each newly displayed ad gets it. applyProperties does nothing
        // until an ad is shown.
        applyProperties();
    }

    /**
     * @return the titleColor
     */
    public int getTitleColor() {
        return m_titleColor;
    }

    /**
     * @param nColor the titleColor to set
     */
    public void setTitleColor(final int nColor) {
        this.m_titleColor = nColor;

        applyProperties();
    }

    /**
     * @return the categoryColor
     */
    public int getCategoryColor() {
        return m_categoryColor;
    }

    /**
     * @param nColor the categoryColor to set
     */
    public void setCategoryColor(final int nColor) {
        this.m_categoryColor = nColor;

        applyProperties();
    }

    /**
     * @return the taglineColor
     */
    public int getTaglineColor() {
        return m_taglineColor;
    }

    /**
     * @param nColor the taglineColor to set
     */
    public void setTaglineColor(final int nColor) {
        this.m_taglineColor = nColor;

        applyProperties();
    }

    /**
     * @return the isLoaded
     */
    public boolean isLoaded() {
        return m_isLoaded;
    }

    /**
     * @return the refreshAutomatically status
     */
    public boolean getRefreshAutomatically() {
        return this.m_refreshAutomatically;
    }

    /**
     * @param refreshAutomatically
     *            if ordered to refresh automatically
     */
    public void setRefreshAutomatically(final boolean refreshAutomatically) {
        if (this.m_refreshAutomatically != refreshAutomatically) {
            // Acts only on a change. Turning refresh on schedules nothing until loadAd has been
            // called.
            this.m_refreshAutomatically = refreshAutomatically;
            if (this.m_refreshAutomatically) {
                startTimer();
            } else {
                stopTimer();
            }
        }
    }

    /**
     * @return the refreshTime refresh time interval between two ads
     */
    public int getRefreshInterval() {
        return this.m_refreshInterval;
    }

    /**
     * refresh interval time between two ads.
     * @param refreshInterval  the refreshTime interval to set
     */
    public void setRefreshInterval(int refreshInterval) {
        // The interval is in seconds with a floor of 30, so 10 becomes 30.
        if (refreshInterval < 30) {
            refreshInterval = 30;
        }
        if (this.m_refreshInterval != refreshInterval) {
            this.m_refreshInterval = refreshInterval;
            // A changed interval restarts the countdown from now. startTimer does nothing before
            // loadAd or with auto refresh off.
            startTimer();
        }
    }

    /**
     * Load ad using the given publisher key
     *
     * @param publisherId publisher key
     */
    public void loadAd(String publisherId) {

        this.m_publisherId = publisherId;
        this.m_allowedToLoad = true; // allow automatic refresh from now on

        // At most one old ad is kept. The one before it is destroyed, and the current ad becomes
        // previous so its view stays shown until the new ad loads.
        if (m_prevNativeAd != null) {
            m_prevNativeAd.destroy();
            m_prevNativeAd = null;
        }

        m_prevNativeAd = m_nativeAd;

        ((Activity) m_context).runOnUiThread(new Runnable() {

            public void run() {
                // The ad is built on the UI thread because loadAd is also called from the refresh
                // Timer's thread. m_context must be an Activity for this cast.
                m_nativeAd = new MNGDisplayableNativeAd(m_context, m_publisherId);
                m_nativeAd.setNativeAdType(MNGNativeAd.NATIVEADTYPE_HIMONO);
                m_nativeAd.setNativeAdListener(new MNGNativeAdListener() {

                    public void onAdLoaded(final MNGNativeAd nativeAd) {
                        // The old view is replaced only once new metadata arrives, so a failed
                        // load leaves the previous ad on screen.
                        if (m_sashimiAd != null) {
                            removeView(m_sashimiAd.getView());
                            m_sashimiAd.destroy();
                            m_sashimiAd = null;
                        }

                        // The previous native ad is destroyed only now, after its replacement has
                        // loaded.
                        if (m_prevNativeAd != null) {
                            m_prevNativeAd.destroy();
                            m_prevNativeAd = null;
                        }

                        m_sashimiAd = m_nativeAd.getCustomSashimiAd(m_adSize, MNGAFHimonoSashimiView.class);
                        m_sashimiAd.setSashimiAdListener(new MNGSashimiAdListener() {
                            public void onSashimiAdDisplayed(MNGSashimiAd ad) {
                                m_isLoaded = true;
                                if (m_himonoListener != null) {
                                    m_himonoListener.himonoBannerViewDidLoadAd(MNGHimonoAd.this);
                                }

                                // add sashimi view to advertisement view
                                int width = (int) MNGUtils.convertDpToPixel(m_adSize.getWidth(), m_context);
                                int height = (int) MNGUtils.convertDpToPixel(m_adSize.getHeight(), m_context);

                                // try to fit ad view to parent size
                                if (MNGHimonoAd.this.m_adSize.getWidth() == -1) {
                                    width = LayoutParams.MATCH_PARENT;
                                }

                                android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
                                        width, height);
                                addView(m_sashimiAd.getView(), layoutParams);
                                // Applies the stored colors to the view just added.
                                applyProperties();

                                // request next ad only when its loaded
                                startTimer();
                            }

                            public void onSashimiAdSeen(MNGSashimiAd ad) {
                                MNGDebugLog.d(TAG, "ad seen");
                                // The impression is sent at most once per native ad, since
                                // doImpressionAction checks mSeen.
                                if (m_nativeAd != null) m_nativeAd.doImpressionAction();
                            }

                            public void onSashimiAdClicked(MNGSashimiAd ad) {
                                MNGDebugLog.d(TAG, "ad clicked");
                                if (m_himonoListener != null) {
                                    m_himonoListener.himonoBannerViewDidRecordClick(MNGHimonoAd.this);
                                }
                            }
                        });
                    }

                    public void onError(final MNGNativeAd nativeAd, final Exception exception) {

                        if (m_himonoListener != null) {
                            m_himonoListener.himonoBannerViewDidFailToLoadAd(MNGHimonoAd.this, exception);
                        }
                    }

                    // Clicks are reported through onSashimiAdClicked.
                    public void onAdClicked(final MNGNativeAd mngNativeAd) {
                    }
                });
                m_nativeAd.loadAd();
            }

        });

    }

    /**
     * @return the native ad
     */
    public MNGDisplayableNativeAd getNativeAd() {
        return this.m_nativeAd;
    }

    /**
     * destroy view
     */
    public void destroy() {

        // The timer is stopped first so no refresh starts a new ad during teardown.
        stopTimer();

        if (m_sashimiAd != null) {
            if (m_sashimiAd.getView() != null) {
                removeView(m_sashimiAd.getView());
            }
            m_sashimiAd.destroy();
            m_sashimiAd = null;
        }

        if (m_nativeAd != null) {
            m_nativeAd.destroy();
        }

    }

    /**
     * Apply colors to the child view
     */
    private void applyProperties() {
        if (m_sashimiAd != null) {
            MNGAFBaseSashimiView view = m_sashimiAd.getView();
            if (view != null) {
                view.setBackgroundColor(this.m_backgroundColor);
                view.setTitleTextColor(this.m_titleColor);
                view.setCategoryTextColor(this.m_categoryColor);
                view.setTaglineTextColor(this.m_taglineColor);
            }
        }
    }

    /**
     * Start the timer to refresh banner in the given period.
     *
     */
    void startTimer() {
        // Acts only after loadAd and while auto refresh is on. The task is one-shot, for example
        // 45 s gives 45000 ms. The next one is scheduled when the new ad is displayed.
        if (m_allowedToLoad && m_refreshAutomatically) {
            // (re)initialize the timer
            stopTimer();

            m_timer = new Timer();
            m_timer.schedule(new RefreshAdTimerTask(), this.m_refreshInterval * 1000); // use the given refresh interval
        }
    }

    /**
     * Stop the timer
     */
    void stopTimer() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * Timer task that will refresh the ad every @m_refreshInterval period
     */
    class RefreshAdTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's background thread. loadAd moves ad creation to the UI thread.
            loadAd(m_publisherId);
        }
    }

    /**
     * Called when the view is attached to window. Restarts the refresh timer if an ad is already shown
     */
    @Override
    protected void onAttachedToWindow() {
        MNGDebugLog.d(TAG, "onAttachedToWindow");

        super.onAttachedToWindow();

        // Restarts only after an ad has been shown. The countdown begins a full interval from now.
        if (m_sashimiAd != null && this.m_refreshAutomatically) {
            // refresh only when the loading is already done
            this.startTimer();
        }
    }

    /**
     * Called when the view is detached from window
     */
    @Override
    protected void onDetachedFromWindow() {
        MNGDebugLog.d(TAG, "onDetachedFromWindow");

        // No refreshes run while detached. Reattaching restarts the timer.
        stopTimer();

        super.onDetachedFromWindow();
    }
}
