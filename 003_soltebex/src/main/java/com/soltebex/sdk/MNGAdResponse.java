/*
 * Holds one parsed ad response: display content or content URL, click and impression URLs, timing
 * values, close-button settings, native-ad text fields, and the request builder that produced it.
 * Several setters transform their input rather than store it: time values go from seconds to
 * milliseconds, colors are parsed from hex, null text becomes "", and URL or content strings pass
 * through MNGUtils.applayMacro with the currently stored ad id and click URL. Because of that,
 * setAdId and setUrlClick must run before setContent, setContentUrl and setUrlImpressions for the
 * macros to see their values. The object is Parcelable so it can be passed in Intent extras, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.soltebex.sdk;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.util.MNGAdClickType;
import com.soltebex.sdk.util.MNGAdClosePosition;
import com.soltebex.sdk.util.MNGAdFormat;
import com.soltebex.sdk.util.MNGAdType;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGUtils;

import java.util.Arrays;

import org.json.JSONArray;

public class MNGAdResponse implements Parcelable{

	/**
	 * Empty by default; MNGAdView loads this URL only when it is non-empty and the format is HTML,
	 * otherwise it renders mContent inline.
	 */
	private String mContentUrl = "";

	/**
	 * Parsed ARGB color int; 0 (fully transparent) when no color was given or parsing failed.
	 */
	private int mBackground = 0;
	private MNGAdFormat mFormat;
	private MNGAdClickType mClicktype;
	private String mUrlClick;
	/**
	 * Stored in milliseconds by setRefresh.
	 */
	private int mRefresh;
	private String mContent = "";
	private int mAdId;
	/**
	 * Any nonzero value makes MNGBaseInterstitialActivity close itself after mDuration
	 * milliseconds.
	 */
	private int mAutoclose;
	private MNGAdType mType;
	/**
	 * Macro-expanded impression URLs; replaced by an empty array once callAdImpressionUrl has
	 * fired them.
	 */
	private String[] mUrlImpressions;
	/**
	 * Top-right unless a position is set; a Parcel round trip restores null only if null was
	 * written.
	 */
	private MNGAdClosePosition mClosePosition = MNGAdClosePosition.TOPRIGHT;
	/**
	 * Milliseconds; stays 0 until a positive value is passed to the setter.
	 */
	private int mCloseAppearanceDelay;
	private int mDuration;
	private boolean mMraid;
	/**
	 * Kept so MNGAdView.onClick can macro-expand clicked URLs later; it is also written into the
	 * Parcel.
	 */
	private MNGRequestBuilder mMNGRequestBuilder;
	
	private String mTitle;
	private String mDescription;
	private String mCategory;
	private String mPrice;
	private String mCTAText;
	private String mIconURL;
	private String[] mScreenshotURLs;
	private int mRatingCount;
	private double mAverageUserRating;
	
	
	private static final String TAG =  MNGAdResponse.class.getSimpleName();

    /**
     * Only the builder is stored; every other field keeps its default until the parser calls the
     * setters.
     */
    public MNGAdResponse(MNGRequestBuilder requestBuilder) {
        super();
        mMNGRequestBuilder = requestBuilder;
    }
    
    @Override
    public String toString() {
        return "MNGAdResponse [mContentUrl=" + mContentUrl + ", mBackground="
                + mBackground + ", mFormat=" + mFormat + ", mClicktype="
                + mClicktype + ", mUrlClick=" + mUrlClick + ", mRefresh="
                + mRefresh + ", mContent=" + mContent + ", mAdId=" + mAdId
                + ", mAutoclose=" + mAutoclose + ", mType=" + mType
                + ", mUrlImpressions=" + Arrays.toString(mUrlImpressions)
                + ", mClosePosition=" + mClosePosition
                + ", mCloseAppearanceDelay=" + mCloseAppearanceDelay
                + ", mDuration=" + mDuration + ", mMraid=" + mMraid 
                + ", mTitle=" + mTitle + ", mCategory= " + mCategory  +", mPrice= " +mPrice +", mCTAText= " +mCTAText +", mIconURL=" + mIconURL
                + ", mScreenshotURLs= " + Arrays.toString(mScreenshotURLs) 
                + ", mRatingCount=" + mRatingCount + ", mAverageUserRating=" + mAverageUserRating+"]";
    }

    public MNGAdClosePosition getClosePosition() {
        return mClosePosition;
    }

    public void setClosePosition(MNGAdClosePosition closePosition) {
        mClosePosition = closePosition;
    }

    public int getCloseAppearanceDelay() {
        return mCloseAppearanceDelay;
    }

    /**
     * Seconds in, milliseconds stored, e.g. 5 becomes 5000; zero or negative input is ignored and
     * the previous value (initially 0) remains.
     */
    public void setCloseAppearanceDelay(int closeAppearanceDelay) {
        if(closeAppearanceDelay > 0){
            //convert to milisec
            mCloseAppearanceDelay = closeAppearanceDelay*1000;
        }
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * Same conversion as the close delay, e.g. 30 becomes 30000; non-positive input leaves the old
     * value.
     */
    public void setDuration(int duration) {
        if (duration > 0) {
            // convert to milisec
            mDuration = duration*1000;
        }
    }

    public String getContentUrl() {
		return mContentUrl;
	}

	/**
	 * Macros are expanded with the mAdId and mUrlClick stored at the time of this call, so those
	 * must be set first.
	 */
	public void setContentUrl(String contentUrl, MNGRequestBuilder mNGRequestBuilder) {
		mContentUrl = MNGUtils.applayMacro(contentUrl, mAdId, mUrlClick, mNGRequestBuilder);
	}

	public int getBackground() {
		return mBackground;
	}

	/**
	 * A leading '#' is added when missing so that both "FF0000" and "#FF0000" parse, giving
	 * 0xFFFF0000; null leaves the field untouched, and an unparseable string is logged and yields
	 * 0.
	 */
	public void setBackground(String background) {
		if(background != null){
			if(!background.startsWith("#")){
				background = "#"+background;
			}
			try{
				mBackground = Color.parseColor(background);
			}
			catch(IllegalArgumentException ex){
				MNGDebugLog.e(TAG, "IllegalArgumentException parsin color " + ex.toString());
				mBackground = 0;
			}
		}

	}

	public MNGAdClickType getClicktype() {
		return mClicktype;
	}

	public void setClicktype(MNGAdClickType clicktype) {
		mClicktype = clicktype;
	}

	public int getRefresh() {
		return mRefresh;
	}

	/**
	 * Converted without a sign check, e.g. 60 becomes 60000 and -1 becomes -1000.
	 */
	public void setRefresh(int refresh) {
		mRefresh = refresh * 1000;
	}

	public int getAutoclose() {
		return mAutoclose;
	}

	public void setAutoclose(int autoclose) {
		mAutoclose = autoclose;
	}

	public String getContent() {
		return mContent;
	}

	/**
	 * Same macro expansion as setContentUrl, so it depends on ad id and click URL already being
	 * set.
	 */
	public void setContent(String content, MNGRequestBuilder mNGRequestBuilder) {
		mContent = MNGUtils.applayMacro(content, mAdId, mUrlClick, mNGRequestBuilder);
	}

	public MNGAdType getType() {
		return mType;
	}

	public void setType(MNGAdType type) {
		mType = type;
	}

	public MNGAdFormat getFormat() {
		return mFormat;
	}

	public void setFormat(MNGAdFormat format) {
		mFormat = format;
	}

	public int getAdId() {
		return mAdId;
	}

	public void setAdId(int adId) {
		mAdId = adId;
	}
	
	public String[] getUrlImpressions() {
		return mUrlImpressions;
	}
	/** 
	 * Creates an array whith alle impression urls, apply macro with ad id, click url. 
	 * @param jsonUrlImpresions array with impression url , can be null 
	 * @param mNGRequestBuilder 
	 * */
	public void setUrlImpressions(JSONArray jsonUrlImpresions, MNGRequestBuilder mNGRequestBuilder) {
		
		// A null array becomes an empty one, so callAdImpressionUrl can loop over it without a
		// null check.
		if(jsonUrlImpresions == null){
			mUrlImpressions = new String[0];
			return;
		}
		mUrlImpressions = new String[jsonUrlImpresions.length()];
		for(int i=0; i<jsonUrlImpresions.length(); i++ ){
			// Missing entries become "" before macro expansion; each URL gets the current ad id
			// and click URL.
			mUrlImpressions[i]=MNGUtils.applayMacro(jsonUrlImpresions.optString(i, ""), mAdId, mUrlClick, mNGRequestBuilder);
		}
	}
	

	public String getUrlClick() {
		return mUrlClick;
	}

	public void setUrlClick(String urlClick, MNGRequestBuilder mNGRequestBuilder) {
		// The macro receives the click URL stored before this call, not the one being set.
		mUrlClick = MNGUtils.applayMacro(urlClick, mAdId, mUrlClick, mNGRequestBuilder);
	}
	
	/**
	 * @return true if ad is Mraid
	 */
	public boolean isMraid() {
		return mMraid;
	}

	/**
	 * @param mraid : Mraid parameter
	 */
	public void setMraid(boolean mraid) {
		mMraid = mraid;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		// Null becomes "" here and in the other text setters below, so the getters return non-null
		// once set; before any setter call they still return null.
		if (title == null) {
			title = "";
		}
		mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		if (description == null) {
			description = "";
		}
		mDescription = description;
	}
	
	public String getCategory() {
		return mCategory;		
	}

	public void setCategory(String category) {
		if (category == null) {
			category = "";
		}
		mCategory = category;
	}
	
	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		if (price == null) {
			price = "";
		}
		mPrice = price;
	}
	
	public String getCTAText() {
		return mCTAText;
	}
	
	public void setCTAText(String ctaText) {
		if (ctaText == null) {
			ctaText = "";
		}
		mCTAText = ctaText;		
	}
	
	public String getIconURL() {
		return mIconURL;
	}

	public void setIconURL(String iconURL) {
		if (iconURL == null) {
			iconURL = "";
		}
		mIconURL = iconURL;
	}
	
	public String[] getScreenshotURLs() {
		return mScreenshotURLs;
	}
	
	/**
	 * Same null-to-empty handling as setUrlImpressions, but the URLs are copied without macro
	 * expansion.
	 */
	public void setScreenshotURLs(JSONArray screenshotURLs) {
		if(screenshotURLs != null) {
			mScreenshotURLs = new String[screenshotURLs.length()];
			for (int i = 0; i < screenshotURLs.length(); i++) {
				mScreenshotURLs[i] = screenshotURLs.optString(i, "");
			}
		} else {
			mScreenshotURLs = new String[0];
		}		
	}
	
	public int getUserRatingCount() {
		return mRatingCount;
	}

	public void setUserRatingCount(int ratingCount) {
		mRatingCount = ratingCount;
	}
	
	public double getAverageUserRating() {
		return mAverageUserRating;
	}

	public void setAverageUserRating(double averageUserRating) {
		mAverageUserRating = averageUserRating;
	}
	
	/**
	 * Each stored URL is requested in the background, then the array is emptied, so a later call
	 * fires nothing; e.g. three URLs give three requests, then length 0. The method is
	 * synchronized, so two threads cannot both iterate the same array.
	 */
	public synchronized void callAdImpressionUrl() {
        for (int i = 0; i < getUrlImpressions().length; i++) {
            String urlImpression = getUrlImpressions()[i];
            MNGDebugLog.d(TAG, "Ad impression was called " + urlImpression);
            MNGUtils.callHttpURLBackground(urlImpression);
        }
        mUrlImpressions = new String[0];
    }

    public MNGRequestBuilder getRequestBuilder() {
        return mMNGRequestBuilder;
    }

    /* Parcelable implementation */

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; enums are written as
        // ordinals, with -1 standing for null.
        dest.writeString(mContentUrl);
        dest.writeInt(mBackground);
        dest.writeInt(mFormat == null ? -1 : mFormat.ordinal());
        dest.writeInt(mClicktype == null ? -1 : mClicktype.ordinal());
        dest.writeString(mUrlClick);
        dest.writeInt(mRefresh);
        dest.writeString(mContent);
        dest.writeInt(mAdId);
        dest.writeInt(mAutoclose);
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        // writeStringArray accepts null, and createStringArray reads it back as null.
        dest.writeStringArray(mUrlImpressions);
        dest.writeInt(mClosePosition == null ? -1 : mClosePosition.ordinal());
        dest.writeInt(mCloseAppearanceDelay);
        dest.writeInt(mDuration);
        // The boolean is written as a byte, 1 or 0.
        dest.writeByte(mMraid ? (byte) 1 : (byte) 0);
        dest.writeParcelable(mMNGRequestBuilder, flags);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mCategory);
        dest.writeString(mPrice);
        dest.writeString(mCTAText);
        dest.writeString(mIconURL);
        dest.writeStringArray(mScreenshotURLs);
        dest.writeInt(mRatingCount);
        dest.writeDouble(mAverageUserRating);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; an ordinal n is mapped back through
     * values()[n], so both sides need the same enum constant order.
     */
    public MNGAdResponse(Parcel in) {
        this.mContentUrl = in.readString();
        this.mBackground = in.readInt();
        int tmpMFormat = in.readInt();
        this.mFormat = tmpMFormat == -1 ? null : MNGAdFormat.values()[tmpMFormat];
        int tmpMClicktype = in.readInt();
        this.mClicktype = tmpMClicktype == -1 ? null : MNGAdClickType.values()[tmpMClicktype];
        this.mUrlClick = in.readString();
        this.mRefresh = in.readInt();
        this.mContent = in.readString();
        this.mAdId = in.readInt();
        this.mAutoclose = in.readInt();
        int tmpMType = in.readInt();
        this.mType = tmpMType == -1 ? null : MNGAdType.values()[tmpMType];
        this.mUrlImpressions = in.createStringArray();
        int tmpMClosePosition = in.readInt();
        this.mClosePosition = tmpMClosePosition == -1 ? null : MNGAdClosePosition.values()[tmpMClosePosition];
        this.mCloseAppearanceDelay = in.readInt();
        this.mDuration = in.readInt();
        this.mMraid = in.readByte() != 0;
        // The MNGRequestBuilder class loader is supplied so the nested Parcelable can be
        // instantiated.
        this.mMNGRequestBuilder = in.readParcelable(MNGRequestBuilder.class.getClassLoader());
        this.mTitle = in.readString();
        this.mDescription = in.readString();
        this.mCategory = in.readString();
        this.mPrice = in.readString();
        this.mCTAText = in.readString();
        this.mIconURL = in.readString();
        this.mScreenshotURLs = in.createStringArray();
        this.mRatingCount = in.readInt();
        this.mAverageUserRating = in.readDouble();
    }

    /**
     * Static CREATOR that the Parcelable machinery uses to rebuild instances, for example when an
     * activity reads the response from its extras.
     */
    public static final Parcelable.Creator<MNGAdResponse> CREATOR = new Parcelable.Creator<MNGAdResponse>() {
        public MNGAdResponse createFromParcel(Parcel source) {
            return new MNGAdResponse(source);
        }

        public MNGAdResponse[] newArray(int size) {
            return new MNGAdResponse[size];
        }
    };
}
