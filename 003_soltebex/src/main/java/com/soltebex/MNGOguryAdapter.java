/*
 * Bridges interstitial requests to the Presage SDK through one static Presage instance, which the
 * first adapter built sets up with its context and starts. createInterstitial asks for an ad only
 * when caching is enabled and the static lock is clear. The lock is shared by every instance, so
 * only one request runs at a time until a close or no-fill callback clears it.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;

import com.soltebex.util.MNGPreference;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import java.util.HashMap;

public class MNGOguryAdapter extends SolteBexAdapter implements IADHandler{

    private static Presage mPresageInstance;
    private static boolean mInstanceLock;

    public MNGOguryAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeOut) {
        super(parameters, context, handler, timeOut);

        if(mPresageInstance == null) {
            mPresageInstance = Presage.getInstance();
            mPresageInstance.setContext(mContext);
            mPresageInstance.start();

        }

    }

    @Override
    public boolean createInterstitial(MNGPreference mngPreference, boolean isEnableCache) {
        // Returns false without asking Presage when caching is off or another request holds the
        // lock; the lock stays set after onAdFound and through display.
        if (isEnableCache && !mInstanceLock) {
            mInstanceLock = true;
            mPresageInstance.adToServe("interstitial", this);
            return true;
        }
        return false;
    }

    @Override
    public void onAdClosed() {
    	mInstanceLock = false;
        interstitialDisappear();
    }

    @Override
    public void onAdNotFound() {
    	mInstanceLock = false;
        interstitialDidFail(new Exception("ad not found"));
    }

    @Override
    public void onAdFound() {
        interstitialDidLoad();
    }

}
