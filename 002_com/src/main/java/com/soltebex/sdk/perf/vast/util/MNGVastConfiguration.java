/*
 * Accumulates tracking URLs for one video ad by appending each merged ad's trackers into per-event
 * lists. Alongside them it keeps the skip offset, duration, media file, companions and current
 * playback position. The absolute and fractional progress lists are re-sorted ascending after
 * every merge, which trackProgress relies on when it walks them from the start and stops at the
 * first entry beyond the playhead. trackProgress needs the duration set and the playback position
 * updated before each call, and passes untracked due trackers to TrackerDispatcher. The whole
 * state is parcelled in one fixed field order.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.soltebex.sdk.perf.display.TrackerDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MNGVastConfiguration implements Parcelable {

    /**
     * Filled only through addErrorTrackers; mergeAd does not touch it.
     */
    private final List<MNGTracker> errorTrackers;
    
    private final List<MNGTracker> clickTrackers;
    private final List<MNGTracker> skipTrackers;
    private final List<MNGTracker> closeTrackers;
    private final List<MNGTracker> completeTrackers;
    private final List<MNGTracker> resumeTrackers;
    private final List<MNGTracker> pauseTrackers;
    private final List<MNGTracker> startTrackers;
    private final List<MNGTracker> muteTrackers;
    private final List<MNGTracker> unmuteTrackers;
    
    /**
     * Filled only through addImpressionTrackers, not by mergeAd.
     */
    private final List<MNGTracker> impressionTrackers;
    private final List<MNGTracker> midpointTrackers;
    /**
     * Kept in ascending offset order by the sort in mergeAd, and the early break in trackProgress
     * depends on that order.
     */
    private final List<MNGAbsoluteProgress> absoluteProgressTrackers;

    /**
     * Kept in ascending fraction order, also sorted in mergeAd.
     */
    private final List<MNGFractionalProgress> fractionalProgressTrackers;

    /**
     * Null until a merged ad supplies one, and the first non-null value wins.
     */
    private Integer skipOffset;

    private Integer duration;
    
    /**
     * The click-through URL and media file are set only through their setters; mergeAd leaves them
     * alone.
     */
    private String clickThroughUrl;

    /**
     * Its URL is passed to the dispatcher in trackProgress.
     */
    private MNGMediaFile mediaFile;

    private MNGCompanionAdConfiguration landscapeCompanion;

    private MNGCompanionAdConfiguration portraitCompanion;
    
    /**
     * Current playhead, compared against the absolute offsets and divided by the duration in
     * trackProgress.
     */
    private int playbackPosition;

    private MAdvertiseVerification verification;

    private final List<MNGTracker> expandTrackers;
    private final List<MNGTracker> collapseTrackers;
    private final List<MNGTracker> acceptInvitationTrackers;

    /**
     * Every list starts empty and non-null, so merges and getters never meet a null list. The
     * scalar fields stay null or zero until set.
     */
    public MNGVastConfiguration() {
        errorTrackers = new ArrayList<MNGTracker>();
        clickTrackers = new ArrayList<MNGTracker>();
        skipTrackers = new ArrayList<MNGTracker>();
        closeTrackers = new ArrayList<MNGTracker>();
        completeTrackers = new ArrayList<MNGTracker>();
        resumeTrackers = new ArrayList<MNGTracker>();
        pauseTrackers = new ArrayList<MNGTracker>();
        impressionTrackers = new ArrayList<MNGTracker>();
        
        midpointTrackers = new ArrayList<MNGTracker>();
        absoluteProgressTrackers = new ArrayList<MNGAbsoluteProgress>();
        
        fractionalProgressTrackers = new ArrayList<MNGFractionalProgress>();
        startTrackers = new ArrayList<MNGTracker>();
        muteTrackers = new ArrayList<MNGTracker>();
        unmuteTrackers = new ArrayList<MNGTracker>();
        expandTrackers = new ArrayList<MNGTracker>();
        collapseTrackers = new ArrayList<MNGTracker>();
        acceptInvitationTrackers = new ArrayList<MNGTracker>();
    }

    /**
     * Merges in list order, so an earlier ad's skip offset takes precedence and its trackers come
     * first within each unsorted list.
     */
    public void mergeAds(List<VastAd2> ads) {
        for (VastAd2 ad : ads) {
            mergeAd(ad);
        }
    }

    /**
     * Appends rather than replaces, so merging the same ad twice puts its trackers in each list
     * twice.
     */
    public void mergeAd(VastAd2 ad) {
        this.clickTrackers.addAll(ad.getClickTrackers());
        this.skipTrackers.addAll(ad.getSkipTrackers());
        this.closeTrackers.addAll(ad.getCloseTrackers());
        this.completeTrackers.addAll(ad.getCompleteTrackers());
        this.resumeTrackers.addAll(ad.getResumeTrackers());
        this.pauseTrackers.addAll(ad.getPauseTrackers());
        this.unmuteTrackers.addAll(ad.getUnmuteTrackers());
        this.muteTrackers.addAll(ad.getMuteTrackers());
        this.expandTrackers.addAll(ad.getExpandTrackers());
        this.collapseTrackers.addAll(ad.getCollapseTrackers());
        this.acceptInvitationTrackers.addAll(ad.getAcceptInvitationTrackers());
        this.startTrackers.addAll(ad.getStartTrackers());

        this.absoluteProgressTrackers.addAll(ad.getAbsoluteProgressTrackers());
        this.midpointTrackers.addAll(ad.getMidpointTrackers());
        // Sorting after each append keeps the list ordered across merges, while the midpoint list
        // and the other event lists stay in insertion order.
        Collections.sort(this.absoluteProgressTrackers);
        this.fractionalProgressTrackers.addAll(ad.getFractionalProgressTrackers());
        Collections.sort(this.fractionalProgressTrackers);

        // Example: ads with skip offsets null, 5 and 8, merged in that order, leave skipOffset at
        // 5.
        if (this.skipOffset == null) {
            this.skipOffset = ad.getSkipOffset();
        }

    }

    public void addImpressionTrackers(List<MNGTracker> impressionTrackers) {
        this.impressionTrackers.addAll(impressionTrackers);
    }

    /**
     * True only when both orientations are present; either one alone reports false.
     */
    public boolean hasCompanions() {
        return landscapeCompanion != null && portraitCompanion != null;
    }
    
    public void addErrorTrackers(List<MNGTracker> trackers) {
        errorTrackers.addAll(trackers);
    }

    public MNGCompanionAdConfiguration getLandscapeCompanion() {
        return landscapeCompanion;
    }

    public void setLandscapeCompanion(MNGCompanionAdConfiguration landscapeCompanion) {
        this.landscapeCompanion = landscapeCompanion;
    }

    public MNGCompanionAdConfiguration getPortraitCompanion() {
        return portraitCompanion;
    }

    public void setPortraitCompanion(MNGCompanionAdConfiguration portraitCompanion) {
        this.portraitCompanion = portraitCompanion;
    }

    public Integer getSkipOffset() {
        return skipOffset;
    }

    // Stores the media duration
    public void setSkipOffset(Integer duration) {
        this.duration = duration;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public MNGMediaFile getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(MNGMediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public List<MNGTracker> getErrorTrackers() {
        return errorTrackers;
    }

    @NonNull
    public List<MNGTracker> getClickTrackers() {
        return clickTrackers;
    }

    @NonNull
    public List<MNGTracker> getCloseTrackers() {
        return closeTrackers;
    }

    public List<MNGTracker> getCompleteTrackers() {
        return completeTrackers;
    }

    public List<MNGTracker> getResumeTrackers() {
        return resumeTrackers;
    }

    public List<MNGTracker> getPauseTrackers() {
        return pauseTrackers;
    }

    public List<MNGTracker> getImpressionTrackers() {
        return impressionTrackers;
    }

    public List<MNGTracker> getMidpointTrackers() {
        return midpointTrackers;
    }


    public List<MNGTracker> getExpandTrackers() {
        return expandTrackers;
    }

    public List<MNGTracker> getCollapseTrackers() {
        return collapseTrackers;
    }

    public List<MNGTracker> getAcceptInvitationTrackers() {
        return acceptInvitationTrackers;
    }

    public void setVerification(MAdvertiseVerification verification) {
        this.verification = verification;
    }

    public MAdvertiseVerification getVerification() {
        return verification;
    }

    /**
     * Prints tracker URLs per event plus the scalar fields. The start, mute, unmute, midpoint,
     * expand, collapse and accept-invitation lists and the verification are not printed.
     */
    @Override
    public String toString() {
       
        StringBuilder sb = new StringBuilder();
        sb.append("\n MNGVastVideoConfiguration [mClickTrackers=");
        for(MNGTracker t : clickTrackers){
            sb.append(t.getUrl()).append(" ,  ");
        }
        sb.append("\n mSkipTrackers=");
        for(MNGTracker t : skipTrackers){
            sb.append(t.getUrl()).append(" ,  ");
        }
        sb.append("\n mCloseTrackers=");
        for(MNGTracker t : closeTrackers){
            sb.append(t.getUrl()).append(" ,  ");
        }
        sb.append("\n  mCompeletTrackers=");
        for(MNGTracker t : completeTrackers){
            sb.append(t.getUrl()).append(" ,  ");
        }
        sb.append("\n  mResumeTrackers=");
        for(MNGTracker t : resumeTrackers){
            sb.append(t.getUrl()).append(" ,  ");
        }
        sb.append("\n  mPauseTrackers=");
        for(MNGTracker t : pauseTrackers){
            sb.append(t.getUrl()).append(" ,  ");
        }
        sb.append("\n  mImpressionTracker=");
        for(MNGTracker t : impressionTrackers){
            sb.append(t.getUrl()).append(" ,  ");
        }
        sb.append("\n  mAbsoluteProgressTracker=");
        for(MNGTracker t : absoluteProgressTrackers){
            sb.append(t.getUrl()).append(" ,  ");
        }
        sb.append("\n  mFractionTrackers=");
        for(MNGTracker t : fractionalProgressTrackers){
            sb.append(t.getUrl()).append(" ,  ");
        }
        sb.append("\n  mErrorTrackers=");
        for(MNGTracker t : errorTrackers){
            sb.append(t.getUrl()).append(" ,  ");
        }
        sb.append("\n  mSkipOffset=").append(skipOffset).append(" ,  ");
        sb.append("\n  mDuration=").append(duration).append(" ,  ");
        sb.append("\n  mClickThroughUrl=").append(clickThroughUrl).append(" ,  ");
        // A null member prints as the text null, without the trailing separator.
        sb.append("\n  mMediaFile=").append(mediaFile == null ? "null" : mediaFile.toString() + " ,  ");
        sb.append("\n mLandscapeVastCompanionAd=").append(landscapeCompanion == null ? "null" : landscapeCompanion.toString() + " ,  ");
        sb.append("\n mPortraitVastCompanionAd=").append(portraitCompanion == null ? "null" : portraitCompanion.toString() + " ,  ");
        sb.append("]");
        return sb.toString();
    }

    /* Parcelable implementation */
    protected MNGVastConfiguration(Parcel in) {
        // The reads must mirror writeToParcel exactly. Midpoint comes after unmute and before mute
        // here, unlike the declaration order, so any reordering must change both methods together.
        errorTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        clickTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        skipTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        closeTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        completeTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        resumeTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        pauseTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        impressionTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        absoluteProgressTrackers = in.createTypedArrayList(MNGAbsoluteProgress.CREATOR);
        fractionalProgressTrackers = in.createTypedArrayList(MNGFractionalProgress.CREATOR);
        startTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        unmuteTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        midpointTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        muteTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        // readValue restores null as well as a number, keeping an unset skip offset or duration
        // distinct from zero.
        skipOffset = (Integer) in.readValue(Integer.class.getClassLoader());
        duration = (Integer) in.readValue(Integer.class.getClassLoader());
        clickThroughUrl = in.readString();
        mediaFile = in.readParcelable(MNGMediaFile.class.getClassLoader());
        landscapeCompanion = in.readParcelable(MNGCompanionAdConfiguration.class.getClassLoader());
        portraitCompanion = in.readParcelable(MNGCompanionAdConfiguration.class.getClassLoader());
        playbackPosition = in.readInt();
        expandTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        collapseTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        acceptInvitationTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
        verification = in.readParcelable(MAdvertiseVerification.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(errorTrackers);
        dest.writeTypedList(clickTrackers);
        dest.writeTypedList(skipTrackers);
        dest.writeTypedList(closeTrackers);
        dest.writeTypedList(completeTrackers);
        dest.writeTypedList(resumeTrackers);
        dest.writeTypedList(pauseTrackers);
        dest.writeTypedList(impressionTrackers);
        dest.writeTypedList(absoluteProgressTrackers);
        dest.writeTypedList(fractionalProgressTrackers);
        dest.writeTypedList(startTrackers);
        dest.writeTypedList(unmuteTrackers);
        dest.writeTypedList(midpointTrackers);
        dest.writeTypedList(muteTrackers);
        dest.writeValue(skipOffset);
        dest.writeValue(duration);
        dest.writeString(clickThroughUrl);
        dest.writeParcelable(mediaFile, flags);
        // Companions are written with flags 0 rather than the caller's flags.
        dest.writeParcelable(landscapeCompanion, 0);
        dest.writeParcelable(portraitCompanion, 0);
        dest.writeInt(playbackPosition);
        dest.writeTypedList(expandTrackers);
        dest.writeTypedList(collapseTrackers);
        dest.writeTypedList(acceptInvitationTrackers);
        dest.writeParcelable(verification, flags);
    }

    public static final Creator<MNGVastConfiguration> CREATOR = new Creator<MNGVastConfiguration>() {
        @Override
        public MNGVastConfiguration createFromParcel(Parcel in) {
            return new MNGVastConfiguration(in);
        }

        @Override
        public MNGVastConfiguration[] newArray(int size) {
            return new MNGVastConfiguration[size];
        }
    };

    public List<MNGAbsoluteProgress> getAbsoluteProgressTrackers() {
        return absoluteProgressTrackers;
    }

    public List<MNGFractionalProgress> getFractionalProgressTrackers() {
        return fractionalProgressTrackers;
    }

    public void setPlaybackPosition(int playbackPosition) {
        this.playbackPosition =playbackPosition;
    }
    
    public int getPlaybackPosition(){
        return this.playbackPosition;
    }
    
    /**
     * Collects each untracked absolute tracker whose offset is at or below the playhead, and each
     * untracked fractional tracker whose fraction is at or below playhead divided by duration,
     * then dispatches them in one call. It does not call markTracked itself.
     */
    public void trackProgress(){
        
        Integer mediaDuration = getDuration();
        // Without a duration the fraction cannot be computed, so nothing is dispatched, not even
        // absolute trackers that are due.
        if (mediaDuration == null){
           return;
        }
        // The player trackers built below have empty URLs and serve only as comparison points;
        // they are never added to the dispatch list.
        int mediaPlayhead = getPlaybackPosition();
        
        List<MNGTracker> progressTrackers = new ArrayList<>();

        // create temporary trackers from media player
        MNGAbsoluteProgress trackerPlayer = new MNGAbsoluteProgress("",mediaPlayhead);

        // Example: with offsets 5000, 10000 and 20000 and a playhead of 12000, the first two are
        // collected if untracked. The loop breaks on 20000 because 20000 minus 12000 is positive,
        // and an offset equal to the playhead counts as reached.
        for (MNGAbsoluteProgress tracker: this.getAbsoluteProgressTrackers()) {
            // Stop at the first tracker whose offset (in ms) is beyond the current position
            // Trackers are sorted from smallest offset to the greatest
            // also check if we haven't dispatched it yet
            if(tracker.compareTo(trackerPlayer) > 0){
                // event not reached so it doesn't make sense to continue
                break;
            }
            // Tracked entries are skipped without ending the walk, because later entries may still
            // be untracked.
            if(!tracker.isTracked()){
                progressTrackers.add(tracker);
            }
            
        }

        // Example: playhead 15000 of duration 60000 gives 0.25, so fractional trackers at 0.25 or
        // below are due. A zero duration gives Infinity, or NaN at playhead zero. Double.compare
        // ranks both above every finite fraction, so every untracked fractional tracker is
        // collected.
        float mediaPercentDone = (float)mediaPlayhead/(float)mediaDuration;
        MNGFractionalProgress trackerPlayer2 = new MNGFractionalProgress("",mediaPercentDone);

        for (MNGFractionalProgress tracker: this.getFractionalProgressTrackers()) {
            // Stop at the first tracker whose fraction is beyond the current position
            // Trackers are sorted from smallest offset to the greatest
            if(tracker.compareTo(trackerPlayer2)>0){
                // event not reached so it doesn't make sense to continue
                break;
            }
            if(!tracker.isTracked()){
                progressTrackers.add(tracker);
            }
        }
        
        // Skips the dispatcher call when nothing is due. When something is due, mediaFile must
        // already be set, because its URL is read here.
        if(progressTrackers.size() != 0){
            TrackerDispatcher.getInstance().dispatchTrackers(progressTrackers, null, mediaPlayhead, mediaFile.getUrl(),null,null);
        }
    }

}
