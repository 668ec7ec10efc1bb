/*
 * Turns a VAST response into an MNGVastConfiguration. parseResponse stores the request size,
 * context and builder, then parseAds walks the parsed ads and returns the first one that yields a
 * configuration. An inline ad is built directly; a wrapper is fetched through a new loader one
 * level deeper, and its settings are layered onto the nested result. All loaders in a wrapper
 * chain share one error tracker list, so a failure at any depth is reported to the trackers
 * collected so far. The helpers read fields that parseResponse sets, so it must run first.
 */
package com.soltebex.sdk.perf.display;

import android.content.Context;
import android.text.TextUtils;

import com.soltebex.sdk.perf.request.AdRequestException;
import com.soltebex.sdk.perf.request.BaseAdRequest;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.vast.util.CompanionAd;
import com.soltebex.sdk.perf.vast.util.CompanionAd.CompanionOrientation;
import com.soltebex.sdk.perf.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.perf.vast.util.MNGMediaFile;
import com.soltebex.sdk.perf.vast.util.MNGTracker;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.perf.vast.util.VastAd;
import com.soltebex.sdk.perf.vast.util.VastAd2;
import com.soltebex.sdk.perf.vast.util.VastErrorCode;
import com.soltebex.sdk.perf.vast.util.VastParser;
import com.soltebex.sdk.perf.vast.util.VastResponseAd;
import com.soltebex.sdk.perf.vast.util.VastWrapper;

import java.util.ArrayList;
import java.util.List;

public class VastConfigLoader extends BaseAdRequest<MNGVastConfiguration> {

    /**
     * Receives error trackers. The default constructor starts it empty; a nested loader gets its
     * caller's list, so trackers added at any depth are seen by every loader in the chain.
     */
    private List<MNGTracker> trackers;
    /**
     * Number of wrapper hops above this loader, 0 at the top level; it picks the empty-response
     * error code and limits recursion.
     */
    private int wrapperDepth;
    private int requestHeight;
    private int requestWidth;
    private Context context;
    private MNGRequestBuilder requestBuilder;

    /**
     * Used by followWrapper to build nested loaders that share the tracker list.
     */
    public VastConfigLoader(List<MNGTracker> trackers, int wrapperDepth) {
        this.trackers = trackers;
        this.wrapperDepth = wrapperDepth;
    }

    public VastConfigLoader(){
        this.trackers = new ArrayList<MNGTracker>();
    }

    @Override
    public MNGVastConfiguration fromCache() {
        // Re-parses the stored responseBody with the builder kept from an earlier parseResponse
        // call.
        return parseResponse(responseBody, requestBuilder);
    }

    @Override
    public MNGVastConfiguration parseResponse(String response, MNGRequestBuilder requestBuilder) {
        // Stored in fields because buildConfiguration and followWrapper read them instead of
        // taking them as parameters.
        this.requestHeight = requestBuilder.getHeight();
        this.requestWidth = requestBuilder.getWidth();
        this.requestBuilder = requestBuilder;
        this.context = requestBuilder.getContext();
        return  parseAds(response, this.trackers);
    }

    private MNGVastConfiguration parseAds(String vastResponse, List<MNGTracker> errorTrackers) {
        try {
            VastParser parser = new VastParser();
            parser.a(vastResponse);

            if (parser.a().isEmpty()) {
                if(errorTrackers != null) {
                    // A top-level loader (depth 0) with no ads reports an undefined error. A
                    // loader reached through a wrapper (depth 1 or more) reports that the response
                    // had no ads.
                    VastErrorCode errorCode = wrapperDepth > 0 ? VastErrorCode.VAST_NO_ADS_RESPONSE_ERROR : VastErrorCode.VAST_UNDEFINED_ERROR;
                    TrackerDispatcher.getInstance().dispatchTrackers(errorTrackers, errorCode, null, null, context, null);
                }
                return null;
            }

            // Invalid ads are skipped. An inline ad with no matching media file, or a wrapper that
            // yields nothing, moves the loop on to the next ad.
            for (VastResponseAd vastResponseAd : parser.a()) {
                if (!vastResponseAd.isValid()) {
                    continue;
                } else if (vastResponseAd.isInline()) {
                    MNGVastConfiguration configuration = buildConfiguration(vastResponseAd.getUrl(), errorTrackers);
                    if (configuration != null) {
                        return configuration;
                    }
                } else if (vastResponseAd.isWrapper()) {
                    VastWrapper vastWrapper = vastResponseAd.getWrapper();
                    // Added before the wrapper is followed, so the nested loader reports errors to
                    // these trackers too.
                    errorTrackers.addAll(vastResponseAd.getWrapper().c());

                    MNGVastConfiguration configuration = followWrapper(vastWrapper.g(), errorTrackers);
                    if (configuration == null) {
                        continue;
                    }

                    configuration.b(vastWrapper.d());

                    configuration.c(vastWrapper.b().b());

                    configuration.a(vastWrapper.a());

                    // When w() is true, companion values from each wrapper companion whose c().c()
                    // is false are copied into both existing companion configurations. Otherwise
                    // the wrapper's portrait and landscape companions for the request size are
                    // set.
                    if (configuration.w()) {
                        MNGCompanionAdConfiguration dstBanner = configuration.p();
                        MNGCompanionAdConfiguration dstInterstitial = configuration.l();
                        if (dstBanner != null && dstInterstitial != null) {
                            for (final CompanionAd companionAd : vastWrapper.b().a()) {
                                if (!companionAd.c().c()) {
                                    dstBanner.a(companionAd.b());
                                    dstBanner.b(companionAd.d());

                                    dstInterstitial.a(companionAd.b());
                                    dstInterstitial.b(companionAd.d());
                                }
                            }
                        }
                    } else {
                        configuration.b(vastWrapper.b().a(requestHeight, requestWidth, CompanionOrientation.PORTRAIT, context));
                        MNGCompanionAdConfiguration landscapeCompanion = vastWrapper.b().a(requestHeight, requestWidth, CompanionOrientation.LANDSCAPE, context);
                        configuration.a(landscapeCompanion);
                        configuration.a(landscapeCompanion);
                        return configuration;
                    }

                    return configuration;

                }
            }

        } catch (Exception e) {
            // Any exception while parsing or following wrappers reports a parsing error and gives
            // no configuration.
            TrackerDispatcher.getInstance().dispatchTrackers(errorTrackers, VastErrorCode.VAST_PARSING_ERROR, null, null, context, null);
            return null;
        }
        return null;
    }

    private MNGVastConfiguration buildConfiguration(VastAd vastAd, List<MNGTracker> configTrackers) {
        // The first entry whose a(height, width, context) returns a media file builds the
        // configuration; if none does, the result is null.
        for (VastAd2 inline : vastAd.b().b()) {
            MNGMediaFile mediaFile = inline.a(requestHeight, requestWidth, context);
            if (mediaFile != null) {
                MNGVastConfiguration configuration = new MNGVastConfiguration();
                configuration.mergeAd(inline);
                configuration.b(vastAd.d());
                configuration.a(inline.b());
                configuration.a(mediaFile);
                configuration.a(inline.f());

                // Attaches the shared tracker list, including trackers from any wrappers above
                // this ad.
                configuration.a(configTrackers);

                configuration.a(vastAd.c());

                configuration.b(vastAd.b().a(requestHeight, requestWidth, CompanionOrientation.PORTRAIT, context));
                configuration.a(vastAd.b().a(requestHeight, requestWidth, CompanionOrientation.LANDSCAPE, context));
                return configuration;
            }
        }
        return null;
    }

    private MNGVastConfiguration followWrapper(String url, List<MNGTracker> errorTrackers) {
        // wrapper chains are followed at most five levels deep
        if (!TextUtils.isEmpty(url) && wrapperDepth < 5) {
            try {

                // The nested loader is one level deeper. A loader at depth 4 may still follow a
                // wrapper, but the loader it creates sits at depth 5, where 5 < 5 fails and it
                // stops following wrappers.
                VastConfigLoader wrapperLoader = new VastConfigLoader(errorTrackers, wrapperDepth + 1);
                return  wrapperLoader.sendRequest(url, this.requestBuilder);

            } catch (AdRequestException ex) {
                // A failed wrapper request is reported as a wrapper timeout, and the caller then
                // tries its next ad.
                TrackerDispatcher.getInstance().dispatchTrackers(errorTrackers, VastErrorCode.VAST_WRAPPER_TIMEOUT_ERROR, null, null, context, null );
                return null;
            }
        }
        return null;
    }
}
