package com.soltebex.sdk.perf.interstitial;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.soltebex.sdk.perf.base.FullscreenAdActivity;
import com.zalnelia.bluestack.ads.adpresenter.AdClickEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdCloseEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdCompletedEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdErrorEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdLifeCycleEventListener;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenter;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterFactory;
import com.zalnelia.bluestack.ads.adpresenter.AdShowCloseButtonCountDownEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdShowCloseButtonEvent;

/**
 * Fullscreen activity of the interstitial and rewarded ads: the ad response is shown by its {@link AdPresenter}.
 */
public class MNGInterstitialAdActivity extends FullscreenAdActivity implements AdLifeCycleEventListener {

    /**
     * Created in getAdView() and released in onDestroy().
     */
    private AdPresenter mAdPresenter;

    /**
     * Plain FrameLayout that the presenter draws the ad into.
     */
    private static class PresenterContainer extends FrameLayout implements AdPresenter.ContainerView {
        PresenterContainer(Context context) {
            super(context);
        }
    }

    @Override
    public View getAdView() {
        // Null when the factory has no presenter for this response; no view is returned then.
        mAdPresenter = AdPresenterFactory.createAdPresenter(this, mAdResponse);
        if (mAdPresenter == null) {
            return null;
        }
        // The presenter is loaded before it is given its container.
        mAdPresenter.load(this, mAdResponse);
        PresenterContainer container = new PresenterContainer(this);
        mAdPresenter.present(container, this);
        return container;
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // Events may arrive off the UI thread; finish() and the close-button calls run on it.
        runOnUiThread(() -> {
            if (adEvent instanceof AdClickEvent) {
                notfiyAdClicked();
            } else if (adEvent instanceof AdCompletedEvent) {
                notfiyAdCompleted();
            } else if (adEvent instanceof AdCloseEvent || adEvent instanceof AdErrorEvent) {
                finish();
            } else if (adEvent instanceof AdShowCloseButtonEvent) {
                if (((AdShowCloseButtonEvent) adEvent).getShouldShowCloseButton()) {
                    showInterstitialCloseButton();
                } else {
                    hideInterstitialCloseButton();
                }
            } else if (adEvent instanceof AdShowCloseButtonCountDownEvent) {
                showCloseButtonCountDown(((AdShowCloseButtonCountDownEvent) adEvent).getCountDowntime());
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mAdPresenter != null) {
            // Released before super.onDestroy(); the field is cleared so it is not destroyed
            // twice.
            mAdPresenter.destroy();
            mAdPresenter = null;
        }
        super.onDestroy();
    }
}
