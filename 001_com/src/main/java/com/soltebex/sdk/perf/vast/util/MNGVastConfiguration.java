package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.perf.vast.VastTrackingDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Used to store the VAST configuration parsed from the xml.
 * Provides method to fetch the media file or the tracking url according to the event that occured during the video playback
 */
public class MNGVastConfiguration implements Parcelable {
	
	/**
	 * Tracker lists are final: callers append to them and never replace them.
	 */
	private final List errorTrackers ;
	
	private final List clickTrackers;

	private final List skipTrackers;
	
	private final List closeTrackers;
	
	private final List completeTrackers;
	
	private final List resumeTrackers;
	
	private final List pauseTrackers;
	
	private final List impressionTrackers;
	
	private final List absoluteProgressTrackers;
	
	private final List fractionProgressTrackers;
	/**
	 * progress is the current playback position. It shares units with duration and the absolute
	 * offsets, because fireProgressTrackers compares it against both.
	 */
	private int progress;
	
	private MAdvertiseVerification verification;

	
	private Integer duration;
	
	// mute, unmute and rewind trackers
	private final List muteTrackers ;
	
	private final List unmuteTrackers ;
	
	private final List rewindTrackers ;
	
	private final List thirdQuartileTrackers;
	
	private final List firstQuartileTrackers;
	
	private final List midpointTrackers;
	
	private final List startTrackers;

	private MNGCompanionAdConfiguration portraitCompanion;
	
	private MNGCompanionAdConfiguration landscapeCompanion;
	
	private String clickThroughUrl;

	private MNGMediaFile mediaFile;

	private Integer skipOffset;
	
	/**
	 * Create the tracker container 
	 */
	public MNGVastConfiguration() {
		// The no-arg constructor leaves duration, skipOffset, mediaFile, the companions and
		// verification null. Setters and addLinearAd fill them later.
		super();
		this.errorTrackers =  new ArrayList<>();
		this.clickTrackers =  new ArrayList<>(); 
		this.skipTrackers = new ArrayList<>();
		this.closeTrackers = new ArrayList<>();
		this.completeTrackers = new ArrayList<>();
		this.resumeTrackers = new ArrayList<>();
		this.pauseTrackers = new ArrayList<>();
		this.impressionTrackers = new ArrayList<>();
		this.startTrackers = new ArrayList<>();
		this.absoluteProgressTrackers = new ArrayList<>();
		this.fractionProgressTrackers = new ArrayList<>();
		this.thirdQuartileTrackers = new ArrayList<>();
		this.firstQuartileTrackers = new ArrayList<>();
		this.midpointTrackers = new ArrayList<>();
		this.muteTrackers = new ArrayList<>();
		this.unmuteTrackers = new ArrayList<>();
		this.rewindTrackers = new ArrayList<>();
	}
	

	/**
	 * Fields must be read in exactly the order writeToParcel writes them. Changing one side
	 * without the other shifts every later value.
	 */
	protected MNGVastConfiguration(Parcel in) {
		errorTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		clickTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		skipTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		closeTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		completeTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		resumeTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		pauseTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		impressionTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		absoluteProgressTrackers = in.createTypedArrayList(MNGAbsoluteProgress.CREATOR);
		fractionProgressTrackers = in.createTypedArrayList(MNGFractionalProgress.CREATOR);
		thirdQuartileTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		midpointTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		startTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		firstQuartileTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		// readValue pairs with writeValue, so a null skipOffset or duration survives the round
		// trip.
		skipOffset = (Integer) in.readValue(Integer.class.getClassLoader());
		duration = (Integer) in.readValue(Integer.class.getClassLoader());
		clickThroughUrl = in.readString();
		mediaFile = in.readParcelable(MNGMediaFile.class.getClassLoader());
		landscapeCompanion = in.readParcelable(MNGCompanionAdConfiguration.class.getClassLoader());
		portraitCompanion = in.readParcelable(MNGCompanionAdConfiguration.class.getClassLoader());
		progress = in.readInt();
		muteTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		unmuteTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		rewindTrackers = in.createTypedArrayList(MNGTracker.CREATOR);
		verification = in.readParcelable(MAdvertiseVerification.class.getClassLoader());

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

	/**
	 * Adds the linear element of a vast xml
	 * @param linearAds
	 */
	public void addLinearAds(List linearAds) {
		// Linear ads are merged in list order. Order matters only for skipOffset, where the first
		// non-null value wins.
		for(Iterator iterator = linearAds.iterator(); iterator.hasNext();) {
			LinearAd linearAd = (LinearAd) iterator.next();
			addLinearAd(linearAd);
		}
	}
	
	/**
	 * Parse a single linear element extracting all the trackers
	 * @param linearAd
	 */
	public void addLinearAd(LinearAd linearAd) {
		// Each list is appended to, not replaced, so calling this for several linear ads
		// accumulates all of their trackers.
		this.clickTrackers.addAll(linearAd.getClickTrackers());
		this.skipTrackers.addAll(linearAd.getSkipTrackers());
		this.closeTrackers.addAll(linearAd.getCloseTrackers());
		this.completeTrackers.addAll(linearAd.getCompleteTrackers());
		this.resumeTrackers.addAll(linearAd.getResumeTrackers());
		this.pauseTrackers.addAll(linearAd.getPauseTrackers());
		this.midpointTrackers.addAll(linearAd.getMidpointTrackers());
		this.firstQuartileTrackers.addAll(linearAd.getFirstQuartileTrackers());

		this.muteTrackers.addAll(linearAd.getMuteTrackers());
		this.unmuteTrackers.addAll(linearAd.getUnmuteTrackers());
		this.rewindTrackers.addAll(linearAd.getRewindTrackers());
		this.thirdQuartileTrackers.addAll(linearAd.getThirdQuartileTrackers());
		this.absoluteProgressTrackers.addAll(linearAd.getAbsoluteProgressTrackers());
		this.startTrackers.addAll(linearAd.getStartTrackers());

		// Both progress lists are re-sorted after every merge. fireProgressTrackers relies on
		// ascending order to stop early.
		Collections.sort(absoluteProgressTrackers);
		this.fractionProgressTrackers.addAll(linearAd.getFractionProgressTrackers());
		Collections.sort(fractionProgressTrackers);
		// The first linear ad that defines a skip offset wins. Later ones can neither override nor
		// clear it.
		if (this.skipOffset == null) {
			this.skipOffset = linearAd.getSkipOffset();
		}
	}

	/**
	 * Adds extracted impressions tracker
	 * @param impressions
	 */
	public void addImpressionTrackers(List impressions) {
		this.impressionTrackers.addAll(impressions);
	}
	
	/**
	 * Indicates whether the configuration has companion ads
	 * @return
	 */
	public boolean hasCompanionAds() {
		// True only when both orientations have a companion; one alone is not enough.
		return (this.landscapeCompanion != null &&  this.portraitCompanion != null);
	}

	
	/**
	 * Adds error trackers 
	 * @param errorTrackers
	 */
	public void addErrorTrackers(List errorTrackers) {
		this.errorTrackers.addAll(errorTrackers);
	}
	
	/**
	 * Gets the landscape companion ad configuration
	 * @return
	 */
	public MNGCompanionAdConfiguration getLandscapeCompanion() {
		return landscapeCompanion;
	}

	/**
	 * Set the landscape companion ad
	 * @param mLandscapeVastCompanionAd
	 */
	public void setLandscapeCompanion(MNGCompanionAdConfiguration mLandscapeVastCompanionAd) {
		this.landscapeCompanion = mLandscapeVastCompanionAd;
	}

	/**
	 * Gets the portrait companion ad configuration
	 * @return
	 */
	public MNGCompanionAdConfiguration getPortraitCompanion() {
		return portraitCompanion;
	}

	/**
	 * Set the portrait companion ad 
	 * @param portraitvastcompanionad
	 */
	public void setPortraitCompanion(MNGCompanionAdConfiguration portraitvastcompanionad) {
		this.portraitCompanion = portraitvastcompanionad;
	}

	/**
	 * Gets the skip offset 
	 * @return skipOffset the skip offset
	 */
	public Integer getSkipOffset() {
		return skipOffset;
	}

	/**
	 * Set the duration of the video ad
	 * @param duration
	 */
	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	/**
	 * Get the duration of the video ad
	 * @return duration
	 */
	public Integer getDuration() {
		return duration;
	}
	
	/**
	 * Gets the url used as click through url.
	 * @return clickThroughUrl
	 */
	public String getClickThroughUrl() {
		return clickThroughUrl;
	}

	/**
	 * Set the click through url
	 * @param clickThroughUrl
	 */
	public void setClickThroughUrl(String clickThroughUrl) {
		this.clickThroughUrl = clickThroughUrl;
	}

	/**
	 * Gets the media file containing the video asset 
	 * @return vastMediaFile
	 */
	public MNGMediaFile getMediaFile() {
		return mediaFile;
	}

	/**
	 * Set the media file containing the video asset 
	 * @param vastMediaFile
	 */
	public void setMediaFile(MNGMediaFile vastMediaFile) {
		this.mediaFile = vastMediaFile;
	}

	/**
	 * Get the Error tracker configured in the vast xml
	 * @return the errorTrackers
	 */
	public List getErrorTrackers() {
		return errorTrackers;
	}

	/**
	 * Get the Click tracker configured in the vast xml
	 * @return the clickTrackers
	 */
	public List getClickTrackers() {
		return clickTrackers;
	}

	/**
	 * Get the Close tracker configured in the vast xml
	 * @return the closeTrackers
	 */
	public List getCloseTrackers() {
		return closeTrackers;
	}

	/**
	 * Get the CompleteTrackers tracker configured in the vast xml
	 * @return the completeTrackers
	 */
	public List getCompleteTrackers() {
		return completeTrackers;
	}

	/**
	 * Get the PauseTrackers tracker configured in the vast xml
	 * @return the pauseTrackers
	 */
	public List getPauseTrackers() {
		return pauseTrackers;
	}

	/**
	 * Get the ImpressionTracker configured in the vast xml
	 * @return the impressionTrackers
	 */
	public List getImpressionTrackers() {
		return impressionTrackers;
	}
	
	/**
	 * Get the MuteTrackers tracker configured in the vast xml
	 * @return the muteTrackers
	 */
	public List getMuteTrackers() {
		return this.muteTrackers ;
	}
	
	/**
	 * Get the UnmuteTrackers tracker configured in the vast xml
	 * @return the unmuteTrackers
	 */
	public List getUnmuteTrackers() {
		return this.unmuteTrackers ;
	}
	
	/**
	 * Get the ResumeTrackers tracker configured in the vast xml
	 * @return the resumeTrackers
	 */
	public List getResumeTrackers() {
		return this.resumeTrackers ;
	}
	
	/**
	 * Get the RewindTrackers tracker configured in the vast xml
	 * @return the rewindTrackers
	 */
	public List getRewindTrackers() {
		return this.rewindTrackers ;
	}

	
	/**
	 * Set the verification to the xml
	 * @param verification
	 */
	public void setVerification(MAdvertiseVerification verification) {
		this.verification = verification;
	}
	
	/**
	 * Keeps the first OM verification found in the extensions of the inline ad or of its wrappers
	 * @param extensions
	 */
	public void addExtensions(List<MAdvertiseVerification> extensions) {
		// addExtensions never replaces a verification already set. From the first non-empty list,
		// only its first entry is kept.
		if (this.verification == null && !extensions.isEmpty()) {
			this.verification = extensions.get(0);
		}
	}

	/**
	 * Get the verification 
	 * @return The verification of the vast xml
	 */
	public MAdvertiseVerification getVerification() {
		return verification;
	}

	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("\n MNGVastVideoConfiguration [mClickTrackers=");
		for(Iterator iterator = clickTrackers.iterator(); iterator.hasNext();) {
			MNGTracker element = (MNGTracker) iterator.next();
			builder.append(element.getUrl() ).append(" ,  ");
		}
		
		builder.append("\n mSkipTrackers=");
		for(Iterator iterator = skipTrackers.iterator(); iterator.hasNext();) {
			MNGTracker element = (MNGTracker) iterator.next();
			builder.append(element.getUrl() ).append(" ,  ");
		}
		
		builder.append("\n mCloseTrackers=");
		for(Iterator iterator = closeTrackers.iterator(); iterator.hasNext();) {
			MNGTracker element = (MNGTracker) iterator.next();
			builder.append(element.getUrl() ).append(" ,  ");
		}
		
		builder.append("\n  mCompeletTrackers=");
		for(Iterator iterator = completeTrackers.iterator(); iterator.hasNext();) {
			MNGTracker element = (MNGTracker) iterator.next();
			builder.append(element.getUrl() ).append(" ,  ");
		}
		
		builder.append("\n  mResumeTrackers=");
		for(Iterator iterator = resumeTrackers.iterator(); iterator.hasNext();) {
			MNGTracker element = (MNGTracker) iterator.next();
			builder.append(element.getUrl() ).append(" ,  ");
		}
		
		builder.append("\n  mPauseTrackers=");
		for(Iterator iterator = pauseTrackers.iterator(); iterator.hasNext();) {
			MNGTracker element = (MNGTracker) iterator.next();
			builder.append(element.getUrl() ).append(" ,  ");
		}
		
		builder.append("\n  mImpressionTracker=");
		for(Iterator iterator = impressionTrackers.iterator(); iterator.hasNext();) {
			MNGTracker element = (MNGTracker) iterator.next();
			builder.append(element.getUrl() ).append(" ,  ");
		}
		
		
		builder.append("\n  mAbsoluteProgressTracker=");
		for(Iterator iterator = absoluteProgressTrackers.iterator(); iterator.hasNext();) {
			MNGTracker element = (MNGTracker) iterator.next();
			builder.append(element.getUrl() ).append(" ,  ");
		}
		
        
		builder.append("\n  mFractionTrackers=");
		for(Iterator iterator = fractionProgressTrackers.iterator(); iterator.hasNext();) {
			MNGTracker element = (MNGTracker) iterator.next();
			builder.append(element.getUrl() ).append(" ,  ");
		}
		
		builder.append("\n  mErrorTrackers=");
		for(Iterator iterator = errorTrackers.iterator(); iterator.hasNext();) {
			MNGTracker element = (MNGTracker) iterator.next();
			builder.append(element.getUrl() ).append(" ,  ");
		}
		
		
		builder.append("\n  mSkipOffset=");
		builder.append(this.skipOffset ).append(" ,  ");
		
		builder.append("\n  mDuration=");
		builder.append(this.duration ).append(" ,  ");
		
		builder.append("\n  mClickThroughUrl=");
		builder.append(this.clickThroughUrl ).append(" ,  ");
		
		builder.append("\n  mMediaFile=");
		builder.append((this.mediaFile == null)?"null":this.mediaFile.toString() + " ,  ");

		builder.append("\n mLandscapeVastCompanionAd=");
		builder.append((this.landscapeCompanion == null)?"null":this.landscapeCompanion.toString() + " ,  ");

		builder.append("\n mPortraitVastCompanionAd=");
		builder.append((this.portraitCompanion == null)?"null":this.portraitCompanion.toString() + " ,  ");

		builder.append("]");
		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the format read back by the Parcel constructor; keep both in step.
		dest.writeTypedList(errorTrackers);
		dest.writeTypedList(clickTrackers);
		dest.writeTypedList(skipTrackers);
		dest.writeTypedList(closeTrackers);
		dest.writeTypedList(completeTrackers);
		dest.writeTypedList(resumeTrackers);
		dest.writeTypedList(pauseTrackers);
		dest.writeTypedList(impressionTrackers);
		dest.writeTypedList(absoluteProgressTrackers);
		dest.writeTypedList(fractionProgressTrackers);
		dest.writeTypedList(thirdQuartileTrackers);
		dest.writeTypedList(midpointTrackers);
		dest.writeTypedList(startTrackers);
		dest.writeTypedList(firstQuartileTrackers);
		dest.writeValue(skipOffset);
		dest.writeValue(duration);
		dest.writeString(clickThroughUrl);
		dest.writeParcelable(mediaFile, flags);
		dest.writeParcelable(landscapeCompanion, 0);
		dest.writeParcelable(portraitCompanion, 0);
		dest.writeInt(progress);
		dest.writeTypedList(muteTrackers);
		dest.writeTypedList(unmuteTrackers);
		dest.writeTypedList(rewindTrackers);
		dest.writeParcelable(verification, flags);
	}

	public List getAbsoluteProgressTrackers() {
		return this.absoluteProgressTrackers;
	}
	
	public List getFractionProgressTrackers() {
		return this.fractionProgressTrackers;
	}
	
	/**
	 * Set the current playback progress of the video.
	 * @param progress
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	/**
	 * Gets the current playback progress of the video.
	 * @return The current playback progress of the video
	 */
	public int getProgress() {
		return this.progress;
	}
	
	/**
	 * Sends the absolute and fractional progress trackers that the current progress has reached
	 * and that have not been tracked yet.
	 */
	public void fireProgressTrackers () {
		// Without a duration nothing is fired, absolute trackers included.
		Integer duration = getDuration() ;
		if (duration == null) {
			return ;
		}

		int cTime = getProgress() ;
	        
		List unfiredTrackers = new ArrayList<>() ;
	        
		// This is a probe at the current time. Each sorted list is walked until the first tracker
		// that compares greater than the probe, so trackers equal to it still fire.
		MNGAbsoluteProgress tracking = new MNGAbsoluteProgress("", cTime) ;
		List<MNGAbsoluteProgress> absProgTrackers = getAbsoluteProgressTrackers() ;
		for (Iterator iterator = absProgTrackers.iterator(); iterator.hasNext();) {
			MNGAbsoluteProgress progTracker = (MNGAbsoluteProgress) iterator.next();
			if (progTracker.compareTo(tracking) > 0) {
				break ;
			}
			
			// Already-tracked entries are skipped, but they do not stop the walk.
			if (!progTracker.isTracked()) {
				unfiredTrackers.add(progTracker) ;
			}
		}
	        
		// Example: progress 7500 with duration 30000 gives 0.25, which reaches the firstQuartile
		// fractional tracker.
		float percent = ((float) cTime) / duration.intValue();
		MNGFractionalProgress fracProg = new MNGFractionalProgress("", percent) ;
		
		List<MNGFractionalProgress> fracTrackers = getFractionProgressTrackers() ;
		for (Iterator iterator = fracTrackers.iterator(); iterator.hasNext();) {
			MNGFractionalProgress fracTracker = (MNGFractionalProgress) iterator.next();
			if (fracTracker.compareTo(fracProg) > 0) {
				break ;
			}
			
			if (!fracTracker.isTracked()) {
				unfiredTrackers.add(fracTracker) ;
			}
		}
	        	        	        
		// All due trackers from both lists go out in one call, together with the current time and
		// the media URL.
		if (unfiredTrackers.size() != 0) {
			VastTrackingDispatcher.getInstance().sendTrackers(unfiredTrackers, null, cTime, this.mediaFile.getMediaUrl(), null, null);
		}
	}
}
