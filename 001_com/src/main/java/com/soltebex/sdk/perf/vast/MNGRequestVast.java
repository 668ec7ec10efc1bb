/*
 * Turns a VAST XML response into an MNGVastConfiguration, following wrapper redirects through
 * nested instances of this class. parse(script, builder) first caches the ad size, builder and
 * context in fields, then buildMediaFromXML walks the parsed ads. An inline ad is handed to
 * buildMediaFromInline. A wrapper appends its error trackers to a shared list and fetches its
 * redirect through buildMediaFromRedirectUrl, then layers its own impressions, linear ads,
 * extensions and companions onto the nested result. The error tracker list is one object shared
 * down the whole redirect chain, so failures deep in the chain reach every wrapper's trackers
 * collected so far.
 */
package com.soltebex.sdk.perf.vast;

import android.content.Context;
import android.text.TextUtils;

import com.soltebex.sdk.perf.request.AdRequest;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.request.RequestTimeoutException;
import com.soltebex.sdk.perf.vast.util.CompanionAd;
import com.soltebex.sdk.perf.vast.util.LinearAd;
import com.soltebex.sdk.perf.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.perf.vast.util.MNGMediaFile;
import com.soltebex.sdk.perf.vast.util.MNGTracker;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.perf.vast.util.VastAd;
import com.soltebex.sdk.perf.vast.util.VastCreative;
import com.soltebex.sdk.perf.vast.util.VastErrorCode;
import com.soltebex.sdk.perf.vast.util.VastInline;
import com.soltebex.sdk.perf.vast.util.VastParser;
import com.soltebex.sdk.perf.vast.util.VastWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * This Networker class is used to parse a VAST ad element and an optional list of tracker.
 */
public class MNGRequestVast extends AdRequest {

    private static final String TAG = "MNGRequestVast";
    /**
     * Redirects are followed only while the current depth is below this. A top-level instance at
     * depth 0 can therefore create nested instances at depths 1 through 5, and the depth-5
     * instance follows no further wrapper.
     */
    private static final int MAX_DEPTH_REDIRECT = 5;
    /**
     * Starts at 0 for the first two constructors. It also selects the error code reported when a
     * response holds no ads.
     */
    private int mCurrentRedirectDepth;
    /**
     * Wrapper trackers are appended to this list in place, and the same list is handed to nested
     * instances. The no-arg constructor starts it empty; the others keep the caller's list as
     * given.
     */
    private List<MNGTracker> mVastErrorTrackers;
    private int mHeightDP;
    private int mWidthDP;
    private MNGRequestBuilder mAdRequest;
    private Context mContext;

    public MNGRequestVast() {
        mVastErrorTrackers = new ArrayList<>();
    }

    public MNGRequestVast(List<MNGTracker> vastErrorTrackers) {
        mVastErrorTrackers = vastErrorTrackers;
    }

    public MNGRequestVast(List<MNGTracker> vastErrorTrackers, int currentRedirectDepth) {
        mVastErrorTrackers = vastErrorTrackers;
        mCurrentRedirectDepth = currentRedirectDepth;
    }

    private MNGVastConfiguration buildMediaFromXML(String xmlVast, List<MNGTracker> vastErrorTrackers) {
        MNGVastConfiguration mediaFileInfo = null;
        try {
            VastParser vastParser = new VastParser();
            vastParser.parse(xmlVast);

            // A depth above 0 means this response came from a wrapper redirect, so it reports
            // no-ads rather than undefined. With a null tracker list this branch is skipped, the
            // loop finds nothing and null is returned.
            if (vastParser.getAds().isEmpty() && vastErrorTrackers != null) {
                VastErrorCode errorCode;
                if(mCurrentRedirectDepth > 0){
                    errorCode = VastErrorCode.VAST_NO_ADS_RESPONSE_ERROR;
                }
                else {
                    errorCode =  VastErrorCode.VAST_UNDEFINED_ERROR;
                }
                VastTrackingDispatcher.getInstance().sendTrackers(vastErrorTrackers, errorCode, null, null, mContext, null);
                return null;
            }

            // The first valid ad that yields a configuration wins. Invalid ads, and ads whose
            // inline or redirect building returns null, are passed over.
            for (VastAd vastAd : vastParser.getAds()) {
                if (!vastAd.isValid()) {
                    continue;
                }
                if (vastAd.isInline()) { // Inline VAST
                    mediaFileInfo = buildMediaFromInline(vastAd.getInline(), vastErrorTrackers);
                    if (null != mediaFileInfo) {
                        break;
                    }
                } else if (vastAd.isWrapper()) { // VAST WRAPPER
                    VastWrapper vastWrapper = vastAd.getWrapper();

                    // These are added before the redirect so that a failure inside the nested
                    // request also fires this wrapper's error trackers.
                    vastErrorTrackers.addAll(vastAd.getWrapper().getErrorTrackers());

                    mediaFileInfo = buildMediaFromRedirectUrl(vastWrapper.getRedirectUrl(), vastErrorTrackers);
                    if (null == mediaFileInfo) {
                        continue;
                    }
                    // The wrapper's trackers and linear ads are added on top of the nested inline
                    // result, so impressions from every level of the chain accumulate.
                    mediaFileInfo.addImpressionTrackers(vastWrapper.getImpressionTrackers());
                    mediaFileInfo.addLinearAds(vastWrapper.getCreative().getLinearAds());
                    mediaFileInfo.addExtensions(vastWrapper.getExtensions());

                    // When the nested result has no companions, the wrapper's own creative
                    // supplies one companion per orientation and processing stops.
                    if (!mediaFileInfo.hasCompanionAds()) {
                        VastCreative vastCreative = vastWrapper.getCreative();


                        mediaFileInfo.setPortraitCompanion(vastCreative.selectCompanion(mWidthDP, mHeightDP, CompanionAd.Orientation.PORTRAIT, mContext));
                        MNGCompanionAdConfiguration landscapeCompanion = vastCreative.selectCompanion(mWidthDP, mHeightDP, CompanionAd.Orientation.LANDSCAPE, mContext);
                        mediaFileInfo.setLandscapeCompanion(landscapeCompanion);
                        mediaFileInfo.setLandscapeCompanion(landscapeCompanion);
                        break;
                    } else { // merge companions ads
                        MNGCompanionAdConfiguration landscapeCompanion = mediaFileInfo.getLandscapeCompanion();
                        MNGCompanionAdConfiguration portraitCompanion = mediaFileInfo.getPortraitCompanion();
                        // Merging happens only when both orientations already have a companion.
                        // Wrapper companions that cannot be displayed contribute only their click
                        // and creative-view trackers, copied to both orientations.
                        if(landscapeCompanion != null && portraitCompanion != null){
                            for (CompanionAd companionInWrapper : vastWrapper.getCreative().getCompanionAds()) {
                                if (!companionInWrapper.getResource().isDisplayable()) {
                                    landscapeCompanion.addClickTrackers(companionInWrapper.getClickTrackers());
                                    landscapeCompanion.addCreativeViewTrackers(companionInWrapper.getViewTrackers());
                                    portraitCompanion.addClickTrackers(companionInWrapper.getClickTrackers());
                                    portraitCompanion.addCreativeViewTrackers(companionInWrapper.getViewTrackers());
                                }
                            }
                        }
                        // Nothing else so we can stop processing
                        break;
                    }
                }
            }
        } catch (Exception e) {
            //handle parsing error
            VastTrackingDispatcher.getInstance().sendTrackers(vastErrorTrackers, VastErrorCode.VAST_PARSING_ERROR, null, null, mContext, null);
            // Any exception thrown while parsing or building lands here and is reported as a
            // parsing error. This includes unchecked exceptions escaping a nested redirect.
            return null;
        }
        return mediaFileInfo;
    }

    /**
     * Returns a configuration for the first linear ad whose selectMediaFile finds a file for the
     * cached size and context. If no linear ad qualifies, it returns null and the caller moves on
     * to the next ad.
     */
    private MNGVastConfiguration buildMediaFromInline(VastInline vastInline, List<MNGTracker> vastErrorTrackers) {
        MNGVastConfiguration mediaFileInfo = null;

        for (LinearAd linearAd : vastInline.getCreative().getLinearAds()) {
            MNGMediaFile mediaFile = linearAd.selectMediaFile(mWidthDP, mHeightDP, mContext);
            if (null != mediaFile) {
                mediaFileInfo = new MNGVastConfiguration();
                mediaFileInfo.addLinearAd(linearAd);
                mediaFileInfo.addImpressionTrackers(vastInline.getImpressionTrackers());
                mediaFileInfo.setDuration(linearAd.getDuration());
                mediaFileInfo.setMediaFile(mediaFile);
                mediaFileInfo.setClickThroughUrl(linearAd.getClickThroughUrl());
                // This list already holds the error trackers of every wrapper passed through on
                // the way to this inline ad.
                mediaFileInfo.addErrorTrackers(vastErrorTrackers);
                mediaFileInfo.addExtensions(vastInline.getExtensions());

                VastCreative vastCreative = vastInline.getCreative();
                mediaFileInfo.setPortraitCompanion(vastCreative.selectCompanion(mWidthDP, mHeightDP, CompanionAd.Orientation.PORTRAIT, mContext));

                MNGCompanionAdConfiguration landscapeCompanion = vastCreative.selectCompanion(mWidthDP, mHeightDP, CompanionAd.Orientation.LANDSCAPE, mContext);
                mediaFileInfo.setLandscapeCompanion(landscapeCompanion);
                break;
            }
        }
        return mediaFileInfo;
    }

    /**
     * Returns null without any request when the URL is empty or the depth limit is reached. A
     * timeout fires the wrapper-timeout error and also yields null.
     */
    private MNGVastConfiguration buildMediaFromRedirectUrl(String redirectUrl, List<MNGTracker> vastErrorTrackers) {
        MNGVastConfiguration mediaFileInfo = null;

        if (!TextUtils.isEmpty(redirectUrl) && mCurrentRedirectDepth < MAX_DEPTH_REDIRECT) {
            try {
                // The nested instance shares the tracker list and runs one level deeper. Its
                // result from sendRequest is cast to MNGVastConfiguration.
                MNGRequestVast networker = new MNGRequestVast(vastErrorTrackers, mCurrentRedirectDepth + 1);
                mediaFileInfo = (MNGVastConfiguration) networker.sendRequest(redirectUrl, mAdRequest);
            } catch (RequestTimeoutException exception) {
                VastTrackingDispatcher.getInstance().sendTrackers(vastErrorTrackers, VastErrorCode.VAST_WRAPPER_TIMEOUT_ERROR, null, null, mContext, null);
            }
        }
        return mediaFileInfo;
    }

    /**
     * Relies on mAdRequest having been stored by an earlier call to parse(String,
     * MNGRequestBuilder). On a fresh instance that field is null.
     */
    @Override
    public MNGVastConfiguration parse() {
        return parse(responseBody, mAdRequest);
    }

    @Override
    public MNGVastConfiguration parse(String script, MNGRequestBuilder mAdRequest) {
        // These values are cached in fields because the build methods read them instead of taking
        // parameters, so they must be set before buildMediaFromXML runs.
        mHeightDP = mAdRequest.getAdSizeHeight();
        mWidthDP = mAdRequest.getAdSizeWidth();
        //We need this context to select the mediafile
        this.mAdRequest = mAdRequest;
        mContext = mAdRequest.getContext();
        return buildMediaFromXML(script, mVastErrorTrackers);
    }
}
