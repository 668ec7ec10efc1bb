package com.soltebex.sdk.perf.thumbnail;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.perf.base.BannerBaseView;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.request.RequestThread;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.vast.VastView;
import com.soltebex.sdk.perf.view.HtmlAdView;
import com.soltebex.sdk.util.MNGAdPreferences;

/**
 * Thumbnail ad: a small video (VAST) or html ad floating over the activity content, in one of its corners
 * (gravity 1 top left, 3 bottom left, 4 top right, otherwise bottom right) with the given margins.
 */
public class ThumbnailAdHolder extends BannerBaseView implements MNGAd {

    private final int mGravity;
    private final int mHorizontalMargin;
    private final int mVerticalMargin;
    private MNGAdListener mAdListener;
    private MNGRequestAdResponse mAdResponse;
    private View mContentView;
    /**
     * Response the current content view was built from; show() rebuilds the view when mAdResponse
     * differs.
     */
    private MNGRequestAdResponse mContentResponse;

    public ThumbnailAdHolder(Context context, String publisherId, int width, int height, int gravity,
                             int horizontalMargin, int verticalMargin) {
        super(context, publisherId, width, height);
        mGravity = gravity;
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
    }

    public void setThumbnailAdListener(MNGAdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void loadAd() {
        // No ad size is set here; loadAdWithSize() sets one.
        fetchAd(getThumbnailRequest());
    }

    public void loadAdWithSize(int width, int height) {
        MNGRequestBuilder request = getThumbnailRequest();
        request.setAdSize(width, height);
        fetchAd(request);
    }

    private MNGRequestBuilder getThumbnailRequest() {
        // Ids of thumbnails already shown go into the request; notifyShown() adds each one.
        MNGRequestBuilder request = new MNGRequestBuilder(getContext(), mPublisherId, new MNGAdPreferences(getContext()).getSeenBannerAdId());
        if (mLocation != null) {
            request.setLatitude(mLocation.getLatitude());
            request.setLongitude(mLocation.getLongitude());
        }
        if (mGender != null) {
            request.setGender(mGender);
        }
        if (mAge != null) {
            request.setAge(mAge);
        }
        if (mKeyWords != null) {
            request.setKeyWord(mKeyWords);
        }
        request.enableVast();
        request.enableVideo();
        return request;
    }

    private void fetchAd(MNGRequestBuilder request) {
        // Only the latest request is kept; an earlier pending one is cancelled.
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        mRequestThread = new RequestThread(request, new RequestThread.RequestThreadListener() {
            @Override
            public void onTaskSucceed(MNGRequestAdResponse adResponse) {
                mHandler.post(() -> {
                    // Assigned inside the posted task, so mAdResponse changes only on the main
                    // thread, together with onAdLoaded.
                    mAdResponse = adResponse;
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded(ThumbnailAdHolder.this);
                    }
                });
            }

            @Override
            public void onTaskFailed(Exception exception) {
                mHandler.post(() -> {
                    if (mAdListener != null) {
                        mAdListener.onError(ThumbnailAdHolder.this, exception);
                    }
                });
            }
        });
        mRequestThread.start();
    }

    public boolean show(boolean loaded, Activity activity) {
        // Returns false without a response, an activity or its content view; true once attached.
        if (!loaded || mAdResponse == null || activity == null) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        // A newer response replaces the view: the old one is detached and released first. The same
        // response reuses the existing view.
        if (mContentView != null && mContentResponse != mAdResponse) {
            removeView(mContentView);
            if (mContentView instanceof VastView) {
                ((VastView) mContentView).release();
            } else if (mContentView instanceof HtmlAdView) {
                ((HtmlAdView) mContentView).destroy();
            }
            mContentView = null;
        }
        if (mContentView == null) {
            mContentView = createContentView();
            mContentResponse = mAdResponse;
            addView(mContentView);
        }
        // Attached once, full size over the activity content; the child view places itself by
        // gravity.
        if (getParent() == null) {
            content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return true;
    }

    public boolean hide(Activity activity) {
        // Detaches from any parent; false when not attached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            return true;
        }
        return false;
    }

    private View createContentView() {
        // A size given to the constructor wins when above 0. Otherwise the response's preferred
        // size is used: width 0 and preferred 320 gives 320.
        int width = mDPWidth > 0 ? mDPWidth : mAdResponse.getPreferredWidth();
        int height = mDPHeight > 0 ? mDPHeight : mAdResponse.getPreferredHeight();
        if (mAdResponse.isVast()) {
            // The fifth argument is true when either size is 0.
            VastView vastView = new VastView(getContext(), mAdResponse, createVastListener(), false, width == 0 || height == 0,
                    width, height, mGravity, mHorizontalMargin, mVerticalMargin);
            vastView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return vastView;
        }
        // HtmlAdView takes pixels, so the dp size is converted.
        int widthPixel = (int) MNGUtils.convertDpToPixel(width, getContext());
        int heightPixel = (int) MNGUtils.convertDpToPixel(height, getContext());
        HtmlAdView htmlView = new HtmlAdView(getContext(), mAdResponse, null, createHtmlListener(), widthPixel, heightPixel, true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gravity codes: 1 top left, 4 top right, 3 bottom left; any other value gives bottom
        // right.
        params.gravity = mGravity == 1 ? Gravity.TOP | Gravity.LEFT : mGravity == 4 ? Gravity.TOP | Gravity.RIGHT
                : mGravity == 3 ? Gravity.BOTTOM | Gravity.LEFT : Gravity.BOTTOM | Gravity.RIGHT;
        // The same margin is set on both sides; only the sides at the chosen corner show.
        params.setMargins(mHorizontalMargin, mVerticalMargin, mHorizontalMargin, mVerticalMargin);
        htmlView.setLayoutParams(params);
        return htmlView;
    }

    private void notifyShown() {
        // Every shown event fires the impression URL and records the id as seen.
        mAdResponse.callAdImpressionUrl();
        new MNGAdPreferences(getContext()).addSeenBannerAdId(mAdResponse.getAdId());
        if (mAdListener != null) {
            mAdListener.onAdShown();
        }
    }

    private void notifyClicked() {
        // Click trackers are called before the listener is told.
        mAdResponse.callClickTrackers();
        if (mAdListener != null) {
            mAdListener.onAdClicked(this);
        }
    }

    private void notifyError(Exception exception) {
        if (mAdListener != null) {
            mAdListener.onError(this, exception);
        }
    }

    private void notifyCompleted() {
        if (mAdListener != null) {
            mAdListener.notfiyAdCompleted(this);
        }
    }

    private VastView.VastListener createVastListener() {
        return new VastView.VastListener() {
            @Override
            public void onAdError(Exception exception) {
                notifyError(exception);
            }

            @Override
            public void onAdCompleted() {
                notifyCompleted();
            }

            @Override
            public void onAdShown() {
                notifyShown();
            }

            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            @Override
            public void onCompanionClicked() {
                notifyClicked();
            }
        };
    }

    private HtmlAdView.HtmlAdViewListener createHtmlListener() {
        return new HtmlAdView.HtmlAdViewListener() {
            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            @Override
            public void onAdLoaded() {
                // For HTML, loaded counts as shown and closed as completed; its own onAdShown is
                // ignored.
                notifyShown();
            }

            @Override
            public void onAdClosed() {
                notifyCompleted();
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onError(String errorMessage) {
                notifyError(new Exception(errorMessage));
            }
        };
    }

    @Override
    public void destroy() {
        // Teardown order: cancel the pending request, release the content view, detach, then drop
        // the listener and response.
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        if (mContentView instanceof VastView) {
            ((VastView) mContentView).release();
        } else if (mContentView instanceof HtmlAdView) {
            ((HtmlAdView) mContentView).destroy();
        }
        mContentView = null;
        hide(null);
        mAdListener = null;
        mAdResponse = null;
    }
}
