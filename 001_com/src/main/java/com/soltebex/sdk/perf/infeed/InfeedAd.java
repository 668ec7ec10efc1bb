/*
 * Drives an in-feed ad slot: loadAd starts a background request built from the publisher id,
 * targeting values, slot size and the last seen ad id, and on success keeps the response and, on
 * the handler's thread, swaps in a new InfeedAdView child. Child events come back through an
 * MNGInfeedListener adapter and are reposted through mHandler to the publisher's listener, with
 * this object in place of the null ad the child passes. Impressions go through ImpressionListener,
 * which shares this object's context, adResponse and adHelper fields. destroy tears down the
 * child, request, parent link and helper and drops the listener, so later posted callbacks are
 * ignored.
 */
package com.soltebex.sdk.perf.infeed;

import android.content.Context;
import android.view.ViewGroup;

import com.soltebex.sdk.perf.base.BannerBaseView;
import com.soltebex.sdk.perf.base.NativeAdContainer;
import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.perf.listener.MNGInfeedListener;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.request.RequestThread;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.util.MNGAdPreferences;
import com.soltebex.sdk.perf.util.MNGUtils;

public class InfeedAd extends BannerBaseView implements MNGAd{
    /**
     * Package-visible so ImpressionListener and ImpressionTask can read the context and response
     * and set adHelper directly.
     */
    Context context;
    MNGRequestAdResponse adResponse;
    ImpressionWebView adHelper;

    private InfeedAdView infeedView;
    private MNGInfeedListener infeedListener;
    
    public InfeedAd(Context pContext, String pPublisherId, int pScWidth, int pScHeight) {
        super(pContext, pPublisherId, pScWidth, pScHeight);
        context = pContext;
    }

    /**
     * Cancels any thread still held before starting a new one, so mRequestThread always refers to
     * the latest request.
     */
    private void requestAd() {
        if (null != mRequestThread) {
            mRequestThread.cancel();
        }
        this.mRequestThread = new RequestThread(getInfeedRequest(), createRequestCallback());
        mRequestThread.start();
    }

    private MNGRequestBuilder getInfeedRequest() {
        // The seen id is the one ImpressionListener stored after the last impression.
        String seenAdIdParam = new MNGAdPreferences(getContext()).getSeenBannerAdId();
        MNGRequestBuilder builder = new MNGRequestBuilder(getContext(), mPublisherId, seenAdIdParam);

        if (null != mLocation) {
            builder.setLatitude(mLocation.getLatitude());
            builder.setLongitude(mLocation.getLongitude());
        }

        if (null != mGender) {
            builder.setGender(mGender);
        }

        if (null != mAge) {
            builder.setAge(mAge);
        }

        if (null != mZip) {
            builder.setZip(mZip);
        }

        builder.setAdSize(mDPWidth, mDPHeight);
        builder.setSCWH();
        builder.enableInfeed();
        builder.enableParallax();
        // if ad size is large enough, request VAST Ad
        if((mDPWidth > MNGUtils.convertPixelsToDp(267.0F, getContext())) && (mDPHeight > MNGUtils.convertPixelsToDp(150.0F, getContext()))) {
            builder.enableVast();
            builder.enableVideo();
        }

        return builder;
    }

    private RequestThread.RequestThreadListener createRequestCallback() {
        return new RequestThread.RequestThreadListener() {

            @Override
            public void onTaskSucceed(MNGRequestAdResponse adResponse) {
                // Stored before the posted view creation runs; addInfeedView reads this field, not
                // the argument, when its runnable executes.
                InfeedAd.this.adResponse = adResponse;
                addInfeedView();
            }

            @Override
            public void onTaskFailed(Exception e) {
                notifyFailed(e);
            }
        };
    }

    private void addInfeedView() {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // An old view is released first, and its release removes it from this layout, so
                // after a reload only the newest InfeedAdView stays attached.
                if (null != adResponse) {
                    if (null != infeedView) {
                        infeedView.release();
                    }

                    Context context = getContext();
                    infeedView = new InfeedAdView(context, adResponse, createInfeedListener(), createImpressionListener());
                    InfeedAd.this.addView(infeedView);
                }
            }
        });
    }

    private MNGInfeedListener createInfeedListener() {
        return new MNGInfeedListener() {
            
            @Override
            public void onInfeedLoaded(MNGAd ad) {
                notifyLoaded();
            }
            
            @Override
            public void onInfeedFailed(MNGAd ad, Exception e) {
                notifyFailed(e);
            }
            
            @Override
            public void onInfeedError(MNGAd ad, Exception arg1) {
                notifyError(arg1);
            }
            
            @Override
            public void onInfeedClicked(MNGAd ad) {
                notifyClicked();
            }
        };
    }

    /**
     * Each notify method posts to mHandler and checks the listener when the runnable runs, not
     * when it is queued; once destroy clears infeedListener, pending callbacks do nothing.
     */
    private void notifyFailed(final Exception e) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if(null != infeedListener) {
                    infeedListener.onInfeedFailed(InfeedAd.this, e);
                }
            }
        });
    }

    private void notifyLoaded() {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if(null != infeedListener) {
                    infeedListener.onInfeedLoaded(InfeedAd.this);
                }
            }
        });
    }


    private void notifyClicked() {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if(null != infeedListener) {
                    infeedListener.onInfeedClicked(InfeedAd.this);
                }
                // Click trackers fire even when no listener is set, as long as a response is held.
                if (null != adResponse) {
                    adResponse.callClickTrackers();
                }
            }
        });
    }
    
    private void notifyError(final Exception e) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if(null != infeedListener) {
                    infeedListener.onInfeedError(InfeedAd.this, e);
                }
            }
        });
    }

    private NativeAdContainer.ImpressionCallback createImpressionListener() {
        return new ImpressionListener(this);
    }

    /**
         * This method allows you to load or reload an add.
         */
	@Override
	public void loadAd() {
	    requestAd();
	}

	public MNGRequestAdResponse getAdResponse(){
		return adResponse;
	}

    /**
     * This will free up resources used by the ad view. If the ad view
     * has been added to a view hierarchy it will be removed. You should
     * call this to clean up the ad view when your activity is
     * destroyed.
     */
	@Override
	public void destroy() {
        // Order: release the child view, cancel the request, detach from the parent, destroy the
        // impression helper, then clear the listener and response.
        if (null != infeedView) {
            infeedView.release();
            infeedView = null;
        }

        if (null != mRequestThread) {
            mRequestThread.cancel();
        }
        if (null != getParent() && getParent() instanceof ViewGroup) {
            ((ViewGroup)getParent()).removeView(this);
        }
        if (null != adHelper) {
            adHelper.destroy();
            adHelper = null;
        }
        infeedListener = null;
        adResponse = null;
	}
	public MNGInfeedListener getInfeedListener() {
		return infeedListener;
	}

	public void setInfeedListener(MNGInfeedListener infeedListener) {
		this.infeedListener = infeedListener;
	}

    /**
     * Returns 0 until a response arrives and again after destroy.
     */
    public int getPreferredHeight() {
        if(null != adResponse){
            return adResponse.getPreferredHeight();
        }
        return 0;
    }
}
