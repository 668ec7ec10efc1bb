package com.soltebex;

import android.content.Context;

import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeCollectionListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

/**
 * MNGAdapter is the base abstract adapter to implement in order to create a collaboration with a ad network that needs an adapter to communicate with mng
 */
public abstract class MNGAdapter {

    /**
     * Application context
     */
    protected Context mContext;

    /**
     * Banner listener that needs to be called by children adapters
     */
    protected MNGBannerListener mBannerListener;

    /**
     * Interstitial listener that needs to be called by children adapters
     */
    protected MNGInterstitialListener mInterstitialListener;

    /**
     * Native listener that needs to be called by children adapters
     */
    protected MNGNativeListener mNativeListener;

    /**
     * click listener that needs to be called by ad network adapters
     */
    protected MNGClickListener mClickListener;

    /**
     * nativeCollection listener
     */
    protected MNGNativeCollectionListener mNativeCollectionListener;


    /**
     * Timeout in milliseconds for a load request. It stays 0 here; SolteBexAdapter sets it from
     * the server or caller value.
     */
    protected int mTimeOut;

    /**
     * mdaAdapter default constructor
     *
     * @param context the application context
     */
    public MNGAdapter(Context context) {
        // The context is kept for the adapter's whole lifetime. releaseMemory clears the listeners
        // but not this field.
        mContext = context;
    }

    /**
     * createBannerFor with preferences <code>MNGPreference</code>
     *
     * @param preference additional preference to request ads
     * @return true if the request is sent successfully and false if the request is not sent
     */
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        // Default for networks without banners: the request is reported as not sent. The shorter
        // overloads all end here and pass null for any argument they lack, so an override must
        // either accept a null frame and a null preference or require callers to use the matching
        // overload.
        return false;
    }

    /**
     * createBannerFor
     *
     * @return true if the request is sent successfully and false if the request is not sent
     */
    public boolean createBanner(MNGFrame frame) {
        return createBanner(frame, null);
    }

    /**
     * createBannerFor
     *
     * @return true if the request is sent successfully and false if the request is not sent
     */
    public boolean createBanner(MNGPreference preference) {
        return createBanner(null, preference);
    }

    /**
     * createBannerFor
     *
     * @return true if the request is sent successfully and false if the request is not sent
     */
    public boolean createBanner() {
        // Passes null for both frame and preference.
        return createBanner(null, null);
    }

    /**
     * createInterstitialFor with preferences <code>MNGPreference</code>
     *
     * @param preference additional preference to request ads
     * @return true if the request is sent successfully and false if the request is not sent
     */
    protected boolean createInterstitial(MNGPreference preference, boolean autoLoadInterstitial) {
        // Only this two-argument form is meant to be overridden. The public forms always pass
        // autoLoadInterstitial as false; only the protected one-argument form can pass true.
        return false;
    }

    /**
     * createInterstitialFor with preferences <code>MNGPreference</code>
     *
     * @param preference additional preference to request ads
     * @return true if the request is sent successfully and false if the request is not sent
     */
    public boolean createInterstitial(MNGPreference preference) {
        return createInterstitial(preference, false);
    }

    /**
     * createInterstitial
     *
     * @return true if the request is sent successfully and false if the request is not sent
     */
    protected boolean createInterstitial(boolean autoLoadInterstitial) {
        return createInterstitial(null, autoLoadInterstitial);
    }

    /**
     * createInterstitialFor
     *
     * @return true if the request is sent successfully and false if the request is not sent
     */
    public boolean createInterstitial() {
        return createInterstitial(null, false);
    }

    /**
     * createNativeFor with preferences <code>MNGPreference</code>
     *
     * @param preference additional preference to request ads
     * @return true if the request is sent successfully and false if the request is not sent
     */
    public boolean createNative(MNGPreference preference) {
        // Default: native ads are not supported and nothing is requested.
        return false;
    }

    /**
     * createNativeFor
     *
     * @return true if the request is sent successfully and false if the request is not sent
     */
    public boolean createNative() {
        return createNative(null);
    }

    /**
     * createNativeCollectionFor with preferences <code>MNGPreference</code>
     *
     * @param preference additional preference to request ads
     * @return true if the request is sent successfully and false if the request is not sent
     */
    public boolean createNativeCollection(int requestedAdNumber, MNGPreference preference) {
        // Default: collections are not supported, and requestedAdNumber is ignored here.
        return false;
    }

    /**
     * createNativeCollectionFor
     *
     * @return true if the request is sent successfully and false if the request is not sent
     */
    public boolean createNativeCollection(int requestedAdNumber) {
        return createNativeCollection(requestedAdNumber, null);
    }

    /**
     * Must release memory
     */
    protected void releaseMemory() {
        // Dropping every listener means no callback reaches the caller after release, even if the
        // network answers later. Subclasses that override this must still call it.
        mBannerListener = null;
        mInterstitialListener = null;
        mNativeListener = null;
        mNativeCollectionListener = null;
        mClickListener = null;
    }

    /**
     * Must be called when the adapter prepares the banner ad to be displayed
     *
     * @param bannerListener banner listener
     */
    public void setBannerListener(MNGBannerListener bannerListener) {
        mBannerListener = bannerListener;
    }

    /**
     * Must be called when the adapter prepares the interstitial ad to be displayed
     *
     * @param interstitialListener interstitial listener
     */
    public void setInterstitialListener(MNGInterstitialListener interstitialListener) {
        mInterstitialListener = interstitialListener;
    }

    /**
     * Must be called when the adapter prepares the native ad to be displayed
     *
     * @param nativeListener native listener
     */
    public void setNativeListener(MNGNativeListener nativeListener) {
        mNativeListener = nativeListener;
    }

    /**
     * Must be called when the adapter prepares the native ad to be displayed
     *
     * @param nativeCollectionListener nativeCollection listener
     */
    public void setNativeCollectionListener(MNGNativeCollectionListener nativeCollectionListener) {
        mNativeCollectionListener = nativeCollectionListener;
    }

    /**
     * displayInterstitial method
     *
     * @return true if the interstitial is ready to be displayed and false if not
     */
    protected boolean displayInterstitial() {
        // Default: there is nothing to show, so this returns false. Subclasses override it
        // together with isInterstitialReady.
        return false;
    }

    /**
     * isInterstitialReady
     *
     * @return true if the interstitial is ready to be displayed and false if not
     */
    protected boolean isInterstitialReady() {
        return false;
    }

    /**
     * Associate a click listerner to the adapter
     *
     * @param clickListener click listener
     */
    public void setClickListener(MNGClickListener clickListener) {
        mClickListener = clickListener;
    }
}
