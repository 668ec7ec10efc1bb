/*
 * Parses one Linear element of a VAST document into playback data: duration and skip offset as
 * numbers, a click-through URL, media files, and tracker lists grouped by playback event. The
 * constructor runs all parsing in a fixed order, and parseDuration must come before
 * parseSkipOffset because the skip offset is clamped to the duration and percentages are resolved
 * against it. Most tracker lists come from getEventUrls, which collects the text of
 * TrackingEvents/Tracking children matching an event name, and the create helpers wrap those URLs
 * in tracker types. Progress lists are sorted, and selectMediaFile picks the media file whose
 * aspect ratio is closest to a requested size.
 */
package com.soltebex.sdk.perf.vast.util;

import android.content.Context;

import com.soltebex.sdk.perf.util.MNGUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Represents the Linear element of the vast xml
 */
public class LinearAd extends XmlNodeReader {
    
    /**
     * Null when Duration is absent or its text cannot be parsed as an absolute offset.
     */
    private Integer duration;
    
    private String clickThroughUrl ;

    private List mediaFiles;
    
    private List clickTrackers;

    private List skipTrackers;

    private List pauseTrackers;

    private List resumeTrackers;

    private List thirdQuartileTrackers;

    private List firstQuartileTrackers;

    private List midpointTrackers;

    private List startTrackers;

    /**
     * Offset-based trackers from start, absolute progress and creativeView events, kept sorted.
     */
    private List absoluteProgressTrackers;
    /**
     * Fraction-of-duration trackers from the quartile events and from percentage progress events,
     * kept sorted.
     */
    private List fractionProgressTrackers;

    private List completeTrackers;

    private List closeTrackers;

    private List muteTrackers;

    private List unmuteTrackers;

    private List rewindTrackers;

    /**
     * Null when skipoffset is absent, cannot be parsed, or is a percentage while the duration is
     * unknown; when the duration is known it never exceeds it.
     */
    private Integer skipOffset;

    /**
     * Constructor
     */
	public LinearAd(Node node) {
        super(node);
        parseAbsoluteProgressTrackers() ;
        parseQuartileTrackers() ;
        parseCloseTrackers() ;
        parseClickTrackers() ;
        

        parseMediaFiles() ;
        parseClickThroughUrl() ;
                
        // Duration has to be read before the skip offset, because parseSkipOffset reads
        // this.duration both to clamp and to resolve percentages.
        parseDuration();
        parseSkipOffset() ;
        
        // Pause and resume trackers, like mute, unmute and rewind, are created repeatable, while
        // complete, skip and close use the non-repeatable form.
        pauseTrackers = createTrackers("pause", true);
        resumeTrackers = createTrackers("resume", true) ;
        completeTrackers = createSingleTrackers("complete");
        
        skipTrackers =  createSingleTrackers("skip");
    }

    /**
     * Takes either an absolute offset or a percentage. With duration 30 and skipoffset "50%", f =
     * 0.5 and round(15.0) = 15; "150%" gives 45, which exceeds 30, so the offset becomes 30. An
     * absolute offset above a known duration is clamped the same way, and a NumberFormatException
     * leaves skipOffset unset.
     */
    private void parseSkipOffset() {
        String value = getAttribute(node, "skipoffset") ;
        if (value == null) {
            return ;
        }
        try {
            if (MNGUtils.isAbsoluteTracker(value)) {
                Integer offset = MNGUtils.parseAbsoluteOffset(value);
                if (offset != null) {
                    if(duration != null 
                            && duration.intValue() < offset.intValue()){
                        // Skip offset is greater then video duration
                        this.skipOffset = duration;

                    } else {
                        this.skipOffset = offset;
                    }
                }
            } else if (MNGUtils.isPercentageTracker(value) && this.duration != null) {
                float f = Float.parseFloat(value.replace("%", "")) / 100;
                int offsetInSec = Math.round(f * this.duration.intValue());
                if (this.duration.intValue() < offsetInSec) {
                    // Skip offset is greater then video duration                 
                    this.skipOffset = this.duration;
                } else  {
                    this.skipOffset = offsetInSec;
                }
            }
        } catch (NumberFormatException e) {
        }

    }

    /**
     * Duration text goes through the same absolute-offset parser used for skip and progress
     * offsets; null text or a parse failure leaves duration null.
     */
    private void parseDuration() {
        String dur = getNodeText(findChild(node, "Duration"));
        if (dur == null) {
            return ;
        }
        
        try {
            Integer offset = MNGUtils.parseAbsoluteOffset(dur);
            if (offset != null) {
                this.duration = offset ;
            }
        } catch (NumberFormatException e) {
        }
    }
    
    private void parseClickThroughUrl() {
        this.clickThroughUrl = getNodeText(findChild(findChild(node, "VideoClicks"), "ClickThrough")) ;        
    }

    /**
     * Every MediaFile under MediaFiles becomes an MNGMediaFile with no filtering here; validity is
     * checked later in selectMediaFile.
     */
    private void parseMediaFiles() {
        mediaFiles = new ArrayList();
        Node mediafilesNode = findChild(node, "MediaFiles");
        if (mediafilesNode == null) {
            return ;
        }
        
        List files = findChildren(mediafilesNode, "MediaFile") ;
        for (Iterator iterator = files.iterator(); iterator.hasNext();) {
            Node mediaNode = (Node) iterator.next();
            mediaFiles.add(new MNGMediaFile(mediaNode));
        }
    }

    /**
     * Fills the start, quartile, mute, unmute and rewind lists, and builds
     * fractionProgressTrackers from two sources: the quartile events at the fixed fractions 0.25,
     * 0.5 and 0.75, and progress events whose offset is a percentage.
     */
    private void parseQuartileTrackers() {
        this.fractionProgressTrackers = new ArrayList() ;
        
        this.firstQuartileTrackers = new ArrayList()  ;
        this.thirdQuartileTrackers = new ArrayList()  ;
        this.midpointTrackers = new ArrayList()  ;
        this.startTrackers = new ArrayList()  ;

        this.muteTrackers = new ArrayList()  ;
        this.unmuteTrackers = new ArrayList()  ;
        this.rewindTrackers = new ArrayList()  ;
        
        firstQuartileTrackers.addAll(createEventTrackers("firstQuartile")) ;
        
        muteTrackers.addAll(createTrackers("mute", true)) ;
        unmuteTrackers.addAll(createTrackers("unmute", true)) ;
        rewindTrackers.addAll(createTrackers("rewind", true)) ;
        
        midpointTrackers.addAll(createEventTrackers("midpoint")) ;
        thirdQuartileTrackers.addAll(createEventTrackers("thirdQuartile")) ;
        
        startTrackers.addAll(createEventTrackers("start")) ;
        
        // Quartile URLs are wrapped a second time here, so each firstQuartile URL appears both in
        // firstQuartileTrackers and as a fractional tracker at 0.25.
        fractionProgressTrackers.addAll(createFractionalTrackers("firstQuartile", 0.25f));
        fractionProgressTrackers.addAll(createFractionalTrackers("midpoint", 0.5f));
        fractionProgressTrackers.addAll(createFractionalTrackers("thirdQuartile", 0.75f));
        
        Node trackingEventsNode = findChild(node, "TrackingEvents");
        if (trackingEventsNode != null) {
        	List trackers = filterChildren(
        			trackingEventsNode,
        			"Tracking",
        			"event",
        			Collections.singletonList("progress")
        			);
        	
        	for(Iterator iterator = trackers.iterator(); iterator.hasNext();) {
        		Node trackingNode = (Node) iterator.next();
        		String progressOffset = getAttribute(trackingNode,"offset");
        		if (progressOffset != null) {
        			progressOffset = progressOffset.trim();


        			if (MNGUtils.isPercentageTracker(progressOffset)) {
        				String url = getNodeText(trackingNode) ;
        				try {
        					// The trimmed percentage becomes a fraction: " 40% " turns into "40%"
        					// and then 0.4. A malformed number drops only this one tracker.
        					float f = Float.parseFloat(progressOffset.replace("%", "")) / 100;


        					fractionProgressTrackers.add(new MNGFractionalProgress(url, f));
        				} catch (NumberFormatException e) {
        				}
        			}
        		}
        	}
        }
        

        // Sorting uses the trackers' compareTo, so entries from both sources end up interleaved;
        // fireProgressTrackers in the configuration relies on this order to stop at the first
        // tracker past the current progress.
        Collections.sort(fractionProgressTrackers);

    }

    /**
     * Each ClickTracking under VideoClicks becomes a tracker; only null text is skipped, and a
     * missing VideoClicks leaves the list empty.
     */
    private void parseClickTrackers() {
    	clickTrackers = new ArrayList() ;
    	
    	Node videoClicksNode = findChild(node, "VideoClicks");
    	if (videoClicksNode == null) {
    		return ;    	
    	}
    	
    	List clicks = findChildren(videoClicksNode, "ClickTracking") ;
    	    	
        for (Iterator iterator = clicks.iterator(); iterator.hasNext();) {
            Node object = (Node) iterator.next();
            
            String value = getNodeText(object);
            if (value != null) {
            	clickTrackers.add(new MNGTracker(value));
            } 
            
        }
    }

	/**
	 * Close and closeLinear events are merged into one non-repeatable list, with close URLs first.
	 */
	private void parseCloseTrackers() {
		closeTrackers = createSingleTrackers("close");
        closeTrackers.addAll(createSingleTrackers("closeLinear"));
	}

	/**
	 * Builds offset trackers from three sources: every start URL, every progress event whose
	 * offset is absolute at its parsed offset, and every creativeView URL at offset 0. The list is
	 * sorted on both exit paths, so callers always receive it in order.
	 */
	private void parseAbsoluteProgressTrackers() {
		this.absoluteProgressTrackers = new ArrayList();
        List events = getEventUrls("start");
        for (Iterator iterator = events.iterator(); iterator.hasNext();) {
            String url = (String) iterator.next();
            absoluteProgressTrackers.add(new MNGAbsoluteProgress(url, 2000));
        }
        
        // Start events are tracked as absolute progress at 2000
        
        Node trackingEvents = findChild(node, "TrackingEvents") ;
        // getEventUrls returns an empty list when TrackingEvents is missing, so on this path the
        // list is still empty.
        if (trackingEvents == null) {
        	Collections.sort(absoluteProgressTrackers);
        	return ;
        }
        
        List trackings = filterChildren(trackingEvents, "Tracking" , "event", Collections.singletonList("progress"));
        for (Iterator iterator = trackings.iterator(); iterator.hasNext();) {
			Node trackingNode = (Node) iterator.next();
			String progressOffset = getAttribute(trackingNode, "offset");
			if (progressOffset != null) {
				progressOffset = progressOffset.trim();

				// Percentage offsets are not handled here; parseQuartileTrackers turns those into
				// fractional trackers.
				if (MNGUtils.isAbsoluteTracker(progressOffset)) {
					String url = getNodeText(trackingNode);
					try {
						Integer offset = MNGUtils.parseAbsoluteOffset(progressOffset);
						if (offset != null) {
							absoluteProgressTrackers.add(new MNGAbsoluteProgress(url, offset.intValue()));
						}
					} catch (NumberFormatException e) {
					}
				}
			}
		}
  
        List creativeViews = filterChildren(trackingEvents, "Tracking", "event", Collections.singletonList("creativeView") );
        for (Iterator iterator = creativeViews.iterator(); iterator.hasNext();) {
			Node creativeViewNode = (Node) iterator.next();
			String url = getNodeText(creativeViewNode);
			
			// An offset of 0 sorts creativeView trackers ahead of any tracker with a positive
			// offset.
			absoluteProgressTrackers.add(new MNGAbsoluteProgress(url, 0));
		}
		
        Collections.sort(absoluteProgressTrackers);
	}

    private List createSingleTrackers(String eventName) {
        return createTrackers(eventName, false);
    }
    
    /**
     * Looks up the event's URLs and wraps each in an MNGTracker that carries canRepeat; the result
     * is empty when no event matches.
     */
    private List createTrackers(String eventName, boolean canRepeat) {
        List urls = getEventUrls(eventName);
        List trackers = new ArrayList();
        for (Iterator iterator = urls.iterator(); iterator.hasNext();) {
            String url = (String) iterator.next();
            trackers.add(new MNGTracker(url, canRepeat));
        }
        return trackers;
    }
    
    /**
     * Every URL for the event is given the same fixed fraction, such as 0.5 for midpoint.
     */
    private List createFractionalTrackers(String eventName, float fraction) {
        List urls = getEventUrls(eventName);
        List trackers = new ArrayList();
        for (Iterator iterator = urls.iterator(); iterator.hasNext();) {
            String url = (String) iterator.next();
            trackers.add(new MNGFractionalProgress(url, fraction));
        }
        return trackers;
    }
    
    private List createEventTrackers(String eventName) {
        List urls = getEventUrls(eventName);
        List trackers = new ArrayList();
        for (Iterator iterator = urls.iterator(); iterator.hasNext();) {
            String url = (String) iterator.next();
            trackers.add(new MNGTracker(url));
        }
        return trackers;
    }
    
    /**
     * Shared lookup that returns the text of Tracking children under TrackingEvents whose event
     * equals eventName, skipping null text. It returns an empty list, never null, when
     * TrackingEvents is missing, so callers can iterate without checks.
     */
    private List getEventUrls(String eventName) {
        List urls = new ArrayList();

        Node trackingEventsNode = findChild(node, "TrackingEvents");
        if (trackingEventsNode == null) {
        	return urls ;
        }
        
		List trackings = filterChildren(trackingEventsNode, "Tracking", "event", Collections.singletonList(eventName));
		for (Iterator iterator = trackings.iterator(); iterator.hasNext();) {
			// This local node shadows the field node only inside the loop.
			Node node = (Node) iterator.next();
			String url = getNodeText(node);
			if(url != null){
				urls.add(url);
			}
		}
		
		return urls;
    }
    
    public Integer getSkipOffset() {
        return skipOffset;
    }
    
    public List getAbsoluteProgressTrackers() {
        return absoluteProgressTrackers;
    }
    
    public List getFractionProgressTrackers() {
        return fractionProgressTrackers;
    }
    public List getPauseTrackers() {
        return this.pauseTrackers;
    }
    
    public List getResumeTrackers() {
        return resumeTrackers;
    }
    
    public List getCompleteTrackers() {
        return completeTrackers;
    }
    
    public List getCloseTrackers() {
        return closeTrackers;
    }
    

    public Integer getDuration() {
        return duration;
    }
    
    public String getClickThroughUrl() {
        return clickThroughUrl;
    }
    
    public List getClickTrackers() {
    	return clickTrackers;
    }

    public List getSkipTrackers() {
        return skipTrackers;
    }


    public List getStartTrackers() {
        return startTrackers;
    }


    public List getMediaFiles() {
        return mediaFiles;
    }

    public List getMuteTrackers() {
        return muteTrackers;
    }

    public List getUnmuteTrackers() {
        return unmuteTrackers;
    }
    
    
    public List getRewindTrackers() {
        return rewindTrackers;
    }

    public List getFirstQuartileTrackers() {
        return firstQuartileTrackers;
    }

    public List getMidpointTrackers() {
        return midpointTrackers;
    }

    public List getThirdQuartileTrackers() {
        return thirdQuartileTrackers;
    }

	/**
	 * Among valid media files, picks the one whose width/height ratio is closest to width/height,
	 * scoring closeness as the larger ratio over the smaller so that 1 means identical. For a
	 * 1280x720 target (1.778), a 640x480 file scores 1.333 and a 1920x1080 file scores 1.0, so the
	 * 1080 file wins. Ties keep the earlier file, and the result is null when no file is valid.
	 */
	public MNGMediaFile selectMediaFile(int width, int height, Context context) {
		MNGMediaFile closestCompanion = null;
		double closestRatioDiff = Double.POSITIVE_INFINITY;

		for (Iterator iterator = getMediaFiles().iterator(); iterator.hasNext();) {
			MNGMediaFile companion = (MNGMediaFile) iterator.next();
			if (!companion.isValid()) {
				continue;
			}


			double creativeRatio = (double) width / height;
			double compRatio = (double)companion.getWidth() / companion.getHeight();

			double ratioDiff = Math.max(creativeRatio, compRatio) / Math.min(creativeRatio, compRatio);

			if (ratioDiff < closestRatioDiff) {
				closestCompanion = companion ;
				closestRatioDiff = ratioDiff;
			} 
		}

		return closestCompanion;
	}
}
