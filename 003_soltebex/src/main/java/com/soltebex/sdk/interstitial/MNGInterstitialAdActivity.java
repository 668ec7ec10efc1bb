/*
 * Full-screen host for an interstitial. It builds an MNGInterstitialAdView from the base class's
 * mAdResponse and hides or shows the base close button when the view reports a custom-close
 * change. It finishes itself on an ad error and destroys the view along with the activity.
 */
package com.soltebex.sdk.interstitial;

import android.os.Bundle;
import android.view.View;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.MNGBaseInterstitialActivity;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.mraid.MNGMraidView;

public class MNGInterstitialAdActivity extends MNGBaseInterstitialActivity implements MNGAdListener, MNGMraidView.UseCustomCloseListener {
	
	private MNGInterstitialAdView mInterstitialAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View getAdView()
    {
        // The activity is passed as both ad listener and custom-close listener.
        mInterstitialAdView = new MNGInterstitialAdView(this, mAdResponse, this, this);
        return mInterstitialAdView;
    }
    
    @Override
	protected void onDestroy()
	{
		// The view is null if getAdView never ran.
		if (mInterstitialAdView != null)
		{
			mInterstitialAdView.destroy();
			mInterstitialAdView = null;
		}
		super.onDestroy();
	}

	@Override
	public void useCustomCloseChanged(boolean closeButtonVisible)
	{
		if (!closeButtonVisible)
			hideInterstitialCloseButton();
		else
			showInterstitialCloseButton();
	}

	@Override
	public void onError(MNGAd ad, Exception exception)
	{
		finish();
	}

	@Override
	public void onAdLoaded(MNGAd ad)
	{
	}

	@Override
	public void onAdClicked(MNGAd ad)
	{
        notfiyAdClicked();
	}
}
