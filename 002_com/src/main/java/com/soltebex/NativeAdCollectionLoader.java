/*
 * Loads a batch of native ads by chaining single requests: each request builds a new
 * SolteBexFactory with this object as both its native and click listener. Every callback, success
 * or failure, counts as one finished attempt, and while fewer attempts than mRequiredAds have
 * finished another request is started from inside that callback. Once the count is reached, the
 * gathered objects go to the collection listener if at least one loaded; otherwise a failure is
 * reported. The chain begins with an outside call to requestAd, and every factory is kept so
 * releaseMemory can free them all.
 */
package com.soltebex;

import android.content.Context;

import com.soltebex.exceptions.MAdvertiseNoAdException;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGNativeCollectionListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.util.MNGPreference;

import java.util.ArrayList;

public class NativeAdCollectionLoader extends MNGBaseAdapter implements MNGClickListener, MNGNativeListener {

    /**
     * Number of attempts to make, not a number of successes. With 3 and one failure, the listener
     * gets a list of 2.
     */
    private int mRequiredAds;
    private int mLoadedAds;
    private String mPlacementId;
    private ArrayList<SolteBexFactory> mFactories;
    private ArrayList<MNGNativeObject> mFetchedObjects;
    private MNGPreference mPreference;
    private boolean isCacheEnabled;

    public NativeAdCollectionLoader(Context context, int count, String placementId, int timeOut, MNGPreference preference, boolean enableCache) {
        super(context);
        this.mTimeOut = timeOut;
        this.mRequiredAds = count;
        this.mPreference = preference;
        this.mPlacementId = placementId;
        this.isCacheEnabled = enableCache;
        mFactories = new ArrayList<>();
        mFetchedObjects = new ArrayList<>();
    }

    private void nativeAdCollectionDidFail(Exception e) {
        if (mNativeCollectionListener != null) {
            mNativeCollectionListener.nativeAdCollectionDidFail(e);
        }
    }

    private void nativeAdCollectionDidLoad(ArrayList<MNGNativeObject> nativeObjects) {
        if (mNativeCollectionListener != null) {
            mNativeCollectionListener.nativeAdCollectionDidLoad(nativeObjects);
        }
    }

    @Override
    public void nativeObjectDidLoad(MNGNativeObject nativeObject) {
        // e.g. count 3 with callbacks fail, load, load: after the third callback mLoadedAds is 3,
        // so the 2 gathered objects are delivered.
        mLoadedAds++;
        mFetchedObjects.add(nativeObject);
        if (mLoadedAds < mRequiredAds) {
            requestAd();
        } else if (mFetchedObjects.size() != 0) {
            //return only list of objects if we load at least one.
            nativeAdCollectionDidLoad(mFetchedObjects);
        } else
            nativeAdCollectionDidFail(new MAdvertiseNoAdException());
    }

    @Override
    public void nativeObjectDidFail(Exception error) {
        // A failure uses up one attempt. If every attempt failed, only the last error is passed
        // on.
        mLoadedAds++;
        if (mLoadedAds < mRequiredAds) {
            requestAd();
        } else if (mFetchedObjects.size() != 0) {
			//return only list of objects if we load at least one.
            nativeAdCollectionDidLoad(mFetchedObjects);
        } else
            nativeAdCollectionDidFail(error);
    }

    public boolean requestAd() {
        SolteBexFactory factory = new SolteBexFactory(mContext);
        factory.setPlacementId(mPlacementId);
        factory.setTimeOut(mTimeOut);
        factory.setClickListener(this);
        factory.setNativeListener(this);
        // Tracked so releaseMemory can reach it later, even after its ad has been delivered.
        mFactories.add(factory);
        // The create result is only returned to the caller. Callbacks reached from inside the
        // chain ignore it, so a false return starts no further request.
        return factory.createNative(mPreference,isCacheEnabled);
    }

    @Override
    public void onAdClicked() {
        if (mClickListener != null) {
            mClickListener.onAdClicked();
        }
    }

    @Override
    protected void releaseMemory() {
        // Factories are released before the base class releases its own state.
        for (SolteBexFactory factory : mFactories) {
            factory.releaseMemory();
        }
        super.releaseMemory();
    }
}
