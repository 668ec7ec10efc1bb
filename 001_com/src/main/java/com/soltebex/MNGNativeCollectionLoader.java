/*
 * Loads native ads one at a time, each through its own SolteBexFactory, and reports them together
 * as one collection. The caller starts the chain with loadNextAd. Each success or failure callback
 * raises processedCount and starts the next request until totalCount attempts have finished. Then
 * the collection listener receives every loaded object, or the last exception if none loaded. The
 * factories are kept so releaseMemory can release all of them, and clicks are passed on to
 * mClickListener.
 */
package com.soltebex;

import android.content.Context;

import com.zalnelia.bluestack.error.NoAdError;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGNativeCollectionListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.util.MNGPreference;

import java.util.ArrayList;
import java.util.Iterator;

public class MNGNativeCollectionLoader
extends SolteBexAdapter2
implements MNGClickListener,
MNGNativeListener {
    /**
     * Grows by one for each loadNextAd call and is never trimmed.
     */
    private ArrayList<SolteBexFactory> factories;
    private boolean nativeCached;
    private int totalCount;
    private MNGPreference preference;
    private ArrayList<MNGNativeObject> nativeObjects;
    private int processedCount;
    private String placementId;

    /**
     * n is the number of load attempts, and it counts failures as well as successes.
     */
    public MNGNativeCollectionLoader(Context context, int n, String placementId, int timeOut, MNGPreference wrapperInfo, boolean nativeCached) {
        super(context);
        this.mTimeOut = timeOut;
        this.totalCount = n;
        this.preference = wrapperInfo;
        this.placementId = placementId;
        this.nativeCached = nativeCached;
        this.factories = new ArrayList();
        this.nativeObjects = new ArrayList();
    }

    private void nativeAdCollectionDidFail(Exception ex) {
        if(this.mNativeCollectionListener != null) {
            this.mNativeCollectionListener.nativeAdCollectionDidFail(ex);
        }

    }

    private void nativeAdCollectionDidLoad(ArrayList<MNGNativeObject> arrayList) {
        if(this.mNativeCollectionListener != null) {
            this.mNativeCollectionListener.nativeAdCollectionDidLoad(arrayList);
        }

    }

    @Override
    public void nativeObjectDidLoad(MNGNativeObject nativeObject) {
        ++this.processedCount;
        this.nativeObjects.add(nativeObject);
        // Example: with totalCount 3, one failure followed by two loads ends at processedCount 3
        // and delivers a list of two objects.
        if(this.processedCount < this.totalCount) {
            this.loadNextAd();
        } else if(this.nativeObjects.size() != 0) {
            this.nativeAdCollectionDidLoad(this.nativeObjects);
        } else {
            this.nativeAdCollectionDidFail(new NoAdError());
        }
    }

    @Override
    public void nativeObjectDidFail(Exception exception) {
        ++this.processedCount;
        if(this.processedCount < this.totalCount) {
            this.loadNextAd();
        } else if(this.nativeObjects.size() != 0) {
            this.nativeAdCollectionDidLoad(this.nativeObjects);
        } else {
            // Only the final attempt's exception is reported; earlier ones are dropped.
            this.nativeAdCollectionDidFail(exception);
        }
    }

    @Override
    protected void releaseMemory() {
        Iterator iterator = this.factories.iterator();

        while(iterator.hasNext()) {
            ((SolteBexFactory)iterator.next()).releaseMemory();
        }

        super.releaseMemory();
    }

    /**
     * Only the callbacks count attempts; the createNative result is returned to the caller, and
     * this method does not advance processedCount itself.
     */
    public boolean loadNextAd() {
        SolteBexFactory factory = new SolteBexFactory(this.mContext);
        factory.setPlacementId(this.placementId);
        factory.setClickListener(this);
        factory.setNativeListener(this);

        this.factories.add(factory);
        return factory.createNative(this.preference, this.nativeCached);
    }

    @Override
    public void onAdClicked() {
        // Clicks from every child factory arrive here and are forwarded to the loader's own click
        // listener.
        if(this.mClickListener != null) {
            this.mClickListener.onAdClicked();
        }

    }
}
