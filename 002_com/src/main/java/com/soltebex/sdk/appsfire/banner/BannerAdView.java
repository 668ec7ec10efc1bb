/*
 * Builds the on-screen views for a native ad from an ad response. It makes either a horizontal
 * banner row (ad badge, call-to-action button, icon, title and description) or a square panel
 * (screenshot or video above a white bottom bar). loadAd is the entry point. It decodes the
 * bitmaps first, because the builders read them, then assembles the views and adds them to this
 * view. setViewType and this view's layout params must be set before loadAd. A shared id counter
 * lets RelativeLayout rules reference sibling views. The ready event fires once, from loadAd or
 * setEventListener, whichever runs second.
 */
package com.soltebex.sdk.appsfire.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.soltebex.R;
import com.soltebex.sdk.appsfire.config.AdConstants;
import com.soltebex.sdk.appsfire.config.ViewMode;
import com.soltebex.sdk.appsfire.config.ViewType;
import com.soltebex.sdk.appsfire.image.ImageUtils;
import com.soltebex.sdk.perf.adview.NativeAdView2;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdIdProvider;
import com.soltebex.sdk.perf.util.FontCache;
import com.soltebex.sdk.perf.util.SdkUtils;
import com.soltebex.sdk.perf.view.SafeImageView;

/**
 * This class constructs the ad view displayed by the SDK. loadAd(...) creates
 * and attaches all elements to this view.
 */
public class BannerAdView extends NativeAdView2 {
	/**
	 * The interface which the class implements to get notified about :<br>
	 * - when the ad is ready to be displayed<br>
	 * - when user has clicked on the call to action button
	 */
	public interface BannerEventListener {
		/**
		 * when the ad is ready to be displayed
		 */
		void onAdReady(BannerAdView bannerView);
		/**
		 * when user has clicked on the call to action button
		 */
		void onAdClicked(BannerAdView bannerView);
		
	}
	/**
	 * This enum hold the possible types of banner style which could be applied
	 * to ad view
	 */
	public enum BannerStyle {
		Custom, Minimal, Extended
	}
	Context context;
	/**
	 * Counter that hands out view ids by post-increment, starting at 0. A later-built view can
	 * then be placed RIGHT_OF, BELOW or ABOVE an earlier one through its id.
	 */
	private int nextViewId = 0;
	private Typeface typeface;
	/**
	 * Filled by loadImages before any layout is built; screenshotBitmap stays null for the banner
	 * type. destroy may recycle both, which is why every reader checks isRecycled before use.
	 */
	Bitmap iconBitmap, screenshotBitmap;
	MNGRequestAdResponse response;
	BannerEventListener listener;
	/**
	 * Ensures onAdReady fires at most once, whichever of loadAd or setEventListener reaches it
	 * first.
	 */
	boolean listenerNotified;
	/**
	 * Set at the start of loadAd. A repeat loadAd returns at once, and setEventListener reads it
	 * to know whether the ad is already built.
	 */
	boolean loaded;
	private Button ctaButton;
	private ViewType viewType = ViewType.BANNER;
	private Drawable adBadge;
	private SafeImageView iconView;
	/**
	 * Colour store keyed by the response's ad id, so a button colour derived from an icon is
	 * reused on later builds of the same ad.
	 */
	private AdIdProvider colorCache;
	private float[] hsvColor;
	/**
	 * Multiplier for sizes, margins and text sizes in EXTENDED style, for example a 40 px button
	 * height becomes (int)(40 * 1.8) = 72 px.
	 */
	private float scaleFactor = 1.8f;
	/**
	 * Starts as MINIMALE; loadAd switches it to EXTENDED for tall banners before any builder reads
	 * it.
	 */
	private ViewMode style = ViewMode.MINIMALE;

	/**
	 * Holds the video container built for square layouts, or null when the response is not a
	 * video.
	 */
	private RelativeLayout screenshotLayout;

	/**
	 * Set when a bundled default image replaced a failed decode, so recycleBitmaps leaves that
	 * bitmap alone.
	 */
	private boolean screenshotIsDefault = false;
	private boolean iconIsDefault = false;
	

	/**
	 * Constructor that initializes the BannerAdView
	 */
	public BannerAdView(Context context, NativeAdView2.ReadyListener listener,
			MNGRequestAdResponse response) {
		// The response is kept for all builders, and the typeface and badge are loaded once here
		// so every later build reuses them.
		super(context, response, listener);
		this.context = context;
		this.response = response;
		this.colorCache = new AdIdProvider(context);
		loadTypeface();
		loadAdBadge();
	}

	private void loadTypeface() {
		typeface = FontCache.getInstance().getTypeface(context, AdConstants.fontMediumPath);
	}

	private void loadAdBadge() {
		try {
            // Any failure leaves adBadge null, so the badge image view is given a null drawable
            // and shows nothing.
            adBadge = ResourcesCompat.getDrawable(context.getResources(), R.drawable.adbadge, null);
		} catch (Exception e) {

		}
	}

	/**
	 * Attach the panel content that we build to its parent
	 */
	private void attachContent() {
		// Used only by the banner branch of loadAd, after the style has been decided.
		this.addView(buildContentLayout());
	}

	/**
	 * Stores the button in ctaButton instead of returning it, so callers must add ctaButton to a
	 * parent afterwards. The square type centres a wider button in its parent; the banner type
	 * pins it to the right edge, vertically centred, with a right margin.
	 */
	private void buildCtaButton() {
		this.ctaButton = new Button(context);

		int rightmargin = ImageUtils.toPixels(AdConstants.ratingTextSize, context);

		int padding = AdConstants.tinyPadding;
		int height = ImageUtils.toPixels(AdConstants.closeButtonSize, context);
		int width = ImageUtils.toPixels(AdConstants.ctaWidth, context);
		
		RelativeLayout.LayoutParams params = new LayoutParams(0, 0);
		if (viewType == ViewType.SQUARE) {
		    width = ImageUtils.toPixels(AdConstants.expandedWidth, context);
		    height = ImageUtils.toPixels(AdConstants.titleHeight, context);
		    params.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
		    params.addRule(RelativeLayout.CENTER_VERTICAL);                       
		    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    params.setMargins(0, 0, rightmargin, 0);
		}

		// The radius is half the unscaled height, giving a pill shape, and both are scaled alike
		// to keep it. For example, height 41 gives radius 20, which become 73 and 36 after
		// scaling.
		int radius = height / 2;
		if (style == ViewMode.EXTENDED) {
		    padding = (int) (padding * scaleFactor);
		    height = (int) (height * scaleFactor);
		    radius = (int) (radius * scaleFactor);
		    width = (int) (width * scaleFactor);
		}
		params.width = width;
		params.height = height;

		ctaButton.setAllCaps(false);
		ctaButton.setTypeface(typeface);
		ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				padding);
		ctaButton.setTextColor(Color.WHITE);
		ctaButton.setIncludeFontPadding(false);
		ctaButton.setText(ImageUtils.getInstance().stripQuestionMarks(response.getCtaText()));

		ctaButton.setPadding(0, 0, 0, 0);
		
		
		// getColor returns -1 when nothing is stored for this ad id. Then a fixed pink is the
		// fallback, replaced by the icon's dominant colour when the icon bitmap is usable. Only
		// the icon-derived colour is saved, so an ad without a usable icon is worked out again on
		// the next build.
		int buttonColor = colorCache.getColor(response.getAdId());
		//use the color cached for this offer, if any
		if (buttonColor == -1) {
			buttonColor = Color.parseColor("#ff0097");
			if (iconBitmap != null && !iconBitmap.isRecycled()) {
				//Collect the dominant color on the icon then apply to the button
				hsvColor = ImageUtils.getInstance().getDominantColor(iconBitmap);
				buttonColor = Color.HSVToColor(hsvColor);
				colorCache.saveColor(buttonColor, response.getAdId());
			}
			
		}
		
        ctaButton.setBackground(ImageUtils.createStateDrawable(buttonColor, radius));

		ctaButton.setLayoutParams(params);
		ctaButton.setId(nextViewId ++);

		ctaButton.setClickable(true);
		ctaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routing through onCtaClicked lets subclasses change click handling.
				onCtaClicked();
			}
		});

	}

	/*
	 * This is the main layout which hold all views
	 */
	private RelativeLayout buildContentLayout() {

		// Order matters here. buildCtaButton reads iconBitmap for its colour, and buildIcon must
		// run before buildTextLayout because the text block is placed RIGHT_OF the icon's id.
		// Children added later draw over earlier ones.
		final RelativeLayout contentLayout = new RelativeLayout(context);
		contentLayout.setBackgroundColor(Color.WHITE);
		contentLayout.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		
		//First, build the image layout which holds the ad badge.
		RelativeLayout imageLayout = buildImageLayout();
		contentLayout.addView(imageLayout);
		
		//Then build the cta button
		buildCtaButton();
		contentLayout.addView(ctaButton);

		//Then insert the icon view first then the text layout
		buildIcon();
		contentLayout.addView(iconView);
		RelativeLayout textLayout = buildTextLayout();
		contentLayout.addView(textLayout);
		
		return contentLayout;
	}

	/*
	 * This layout will contain offer's title and description
	 */
	private RelativeLayout buildTextLayout() {
		// Title and description are stacked and horizontally centred in a block that fills the
		// width right of the icon. Its left and right margins come from two converted constants,
		// both scaled in EXTENDED style.
		int descriptionsize = ImageUtils.toPixels(AdConstants.bodyTextSize, context);
		int ratingmargin = ImageUtils.toPixels(AdConstants.imageWidth, context);

		// These two values are used directly as sp text sizes, without a pixel conversion.
		int titleTextSize = AdConstants.iconPadding;
		int descriptionTextSize = AdConstants.edgePadding;

		RelativeLayout.LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		RelativeLayout textLayout = new RelativeLayout(this.context);

		RelativeLayout.LayoutParams infosParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Relies on buildIcon having run; a null iconView here throws NullPointerException.
		infosParams.addRule(RelativeLayout.RIGHT_OF, ((ImageView) this.iconView).getId());

		nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		if (style == ViewMode.EXTENDED) {
			descriptionsize = (int) (descriptionsize * scaleFactor);
			titleTextSize = (int) (titleTextSize * scaleFactor);
			descriptionTextSize = (int) (descriptionTextSize * scaleFactor);
			ratingmargin = (int) (ratingmargin * scaleFactor);
		}

		infosParams.setMargins(descriptionsize, 0, ratingmargin, 0);
		infosParams.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView titleView = new TextView(this.context);

		// A null title leaves the view empty instead of failing.
		if (response.getTitle() != null) {
			titleView.setText(response.getTitle());
		}

		// One line, cut with an ellipsis at the end, so a long title cannot make the block taller.
		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTypeface(typeface);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
		titleView.setId(nextViewId++);

		titleView.setTextColor(Color.BLACK);
		titleView.setLayoutParams(nameParams);

		textLayout.addView(titleView);

		textLayout.setLayoutParams(infosParams);


		TextView descView = new TextView(this.context);

		if (response.getDescription() != null) {
			descView.setText(response.getDescription());
		}

		descView.setMaxLines(1);
		descView.setTypeface(typeface);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionTextSize);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		descView.setTextColor(Color.BLACK);

		// Places the description under the title through the title's id, which is why the title
		// got an id.
		textParams.addRule(RelativeLayout.BELOW, titleView.getId());

		descView.setLayoutParams(textParams);

		textLayout.addView(descView);

		return textLayout;
	}

	/**
	 * This method build the icon view and set its content
	 */
	private void buildIcon() {

		// The square icon sits at the left edge, vertically centred, after a left margin. Its
		// image is set only when the bitmap is present and not recycled; otherwise the view stays
		// blank.
		int iconsize = ImageUtils.toPixels(AdConstants.ctaHeight, context);
		int iconmarging = ImageUtils.toPixels(AdConstants.captionTextSize, context);

		if (this.style == ViewMode.EXTENDED) {
			iconsize = (int) (iconsize * scaleFactor);
			iconmarging = (int) (iconmarging * scaleFactor);
		}

		RelativeLayout.LayoutParams iconLayout = new LayoutParams(iconsize, iconsize);

		iconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		iconLayout.setMargins(iconmarging, 0, 0, 0);
		this.iconView = new SafeImageView(this.context);

		((ImageView) this.iconView).setLayoutParams(iconLayout);
		((ImageView) this.iconView).setId(nextViewId++);
		((ImageView) this.iconView).setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (iconBitmap != null && !iconBitmap.isRecycled()) {
			((ImageView) this.iconView).setImageBitmap(iconBitmap);
		}
	}

	/*
	 * This layout contains the ad badge
	 */
	private RelativeLayout buildImageLayout() {
		// Wrapper pinned to the top-right corner of its parent that holds only the ad badge. The
		// same size value serves as both the top and the right margin. The square type uses
		// different constants, and EXTENDED scales all three values.
		RelativeLayout imageLayout = new RelativeLayout(context);
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int size = ImageUtils.toPixels(AdConstants.radiusSize, context);
		int width = ImageUtils.toPixels(AdConstants.smallTextSize, context);
		int height = ImageUtils.toPixels(AdConstants.smallTextSize, context);
		
		if (viewType == ViewType.SQUARE) {
		    size = ImageUtils.toPixels(AdConstants.squareTopMargin, context);
		    width = ImageUtils.toPixels(AdConstants.mediumPadding, context);
		    height = ImageUtils.toPixels(AdConstants.mediumPadding, context);
		}

		if (style == ViewMode.EXTENDED) {
			size = (int) (size * scaleFactor);
			width = (int) (width * scaleFactor);
			height = (int) (height * scaleFactor);
		}

		imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		imageParams.setMargins(0, size, size, 0);
		
		imageLayout.setLayoutParams(imageParams);

		LayoutParams badgeParams = new LayoutParams(width, height);

		SafeImageView iconView = new SafeImageView(this.context);

		iconView.setImageDrawable(adBadge);
		iconView.setLayoutParams(badgeParams);
		imageLayout.addView(iconView);

		return imageLayout;
	}
	
	
	/**
	 * This method instantiate the variables iconBitmap and screenshotBitmap by
	 * decompressing the images
	 */
	private void loadImages(String iconUrl, String screenshotUrl, int width, int height) {
	    // Decodes the icon at the requested size; a null result falls back to the bundled default
	    // icon and sets iconIsDefault. The screenshot is decoded only for the square type, with
	    // the same fallback rule.
	    iconBitmap = ImageUtils.decodeSampledBitmap(context, iconUrl, width, height);
		if (iconBitmap == null) {
			iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
			iconIsDefault = true;
		}
		
		if (viewType == ViewType.SQUARE) {
			screenshotBitmap = ImageUtils.decodeSampledBitmap(context, screenshotUrl, width, height);
			if (screenshotBitmap == null) {
				screenshotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_screenshot);
				screenshotIsDefault = true;
			}
		}
	}

	/**
	 * This method build the panel view
	 */
	private void buildSquareLayout() {

	    // Layers fill the panel in add order: the screenshot at the back, the video container
	    // (video responses only) over it, then the bottom bar on top. The screenshot and video
	    // leave a bottom margin of one row height, so the bar covers only the space below them.
	    RelativeLayout panelLayout = new RelativeLayout(context);

	    panelLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    
	    SafeImageView screenshotView = buildScreenshot();
	    panelLayout.addView(screenshotView);
	    

	    RelativeLayout backgroundLayout = buildBackgroundLayout();
	    screenshotLayout = backgroundLayout;

	    if (backgroundLayout != null) {
	        panelLayout.addView(backgroundLayout);
	    }

	    
	    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);  
	    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    params.setMargins(0, 0, 0, ImageUtils.toPixels(AdConstants.imageHeight, context));

	    RelativeLayout bottomBar = buildBottomBar();
	    panelLayout.addView(bottomBar);
	    
	    
	   
	    this.addView(panelLayout);
	    
	}

	/**
	 * This method construct the title row holding an icon and the title
	 */
	private LinearLayout buildTitleRow() {

		// Horizontal row, half this view's layout width, holding the icon and then the title,
		// centred. This needs layout params carrying a pixel width.
		LinearLayout container = new LinearLayout(context);
		LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
				this.getLayoutParams().width / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		container.setLayoutParams(containerParam);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);

		
		int titleSize = AdConstants.rightMargin;
		
		LayoutParams titleView_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		TextView title = new TextView(this.context);

		// 5 dp padding on each side keeps the title apart from the icon and the row edges.
		title.setPadding(ImageUtils.toPixels(5, context), 0, ImageUtils.toPixels(5, context), 0);
		title.setGravity(Gravity.CENTER);
		title.setMaxLines(1);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTypeface(typeface);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
		title.setId(nextViewId++);
		title.setTextColor(Color.BLACK);

		if (response.getTitle() != null) {
			title.setText(response.getTitle());
		}
		
		title.setLayoutParams(titleView_params);

		SafeImageView icon = new SafeImageView(this.context);
		
		int iconsize = ImageUtils.toPixels(AdConstants.separatorHeight, context);
		LayoutParams iconParams = new RelativeLayout.LayoutParams(iconsize, iconsize);
		ImageView iconView = ((ImageView) icon);
		iconView.setLayoutParams(iconParams);
		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (iconBitmap != null && !iconBitmap.isRecycled()) {
			icon.setImageBitmap(iconBitmap);
		}
	
		container.addView(icon);
		container.addView(title);


		return container;
	}

	/**
	 * This method build the description text view
	 */
	private TextView buildDescription() {

		// Single centred line of description filling the width between two converted margins;
		// topMargin is used directly as the sp text size.
		int descsize = AdConstants.topMargin;

		TextView descView = new TextView(this.context);
		RelativeLayout.LayoutParams descParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		int leftmarging = ImageUtils.toPixels(AdConstants.leftMargin, context);
		int rightmarging = ImageUtils.toPixels(AdConstants.bottomMargin, context);

		descParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		descParams.setMargins(leftmarging, 0, rightmarging, 0);

		if (response.getDescription() != null) {
			descView.setText(response.getDescription());
		}

		descView.setLayoutParams(descParams);
		descView.setMaxLines(1);
		descView.setTypeface(typeface);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, descsize);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		descView.setTextColor(Color.BLACK);
		descView.setGravity(Gravity.CENTER);

		return descView;
	}

	/*
	 * This method build the bottom bar that contain the call to action and the
	 * description
	 */
	private RelativeLayout buildBottomBar() {
		
		// The container is half a separator taller than the white bar it bottom-aligns, leaving a
		// transparent strip above. With rowHeight 100 px and separatorHeight 20 px, the container
		// is 110, the white bar 100, the bottom row 50, and the row above it 40, so a 10 px gap
		// remains at the top of the bar.
		int separatorHeight = ImageUtils.toPixels(AdConstants.separatorHeight, context);
		int rowHeight = ImageUtils.toPixels(AdConstants.imageHeight, context);
		
		
		// layout that contains 2 row with button and description
		RelativeLayout bottomBarContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams descParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight	+ (separatorHeight / 2));
		descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBarContainer.setLayoutParams(descParams);
		
		bottomBarContainer.setClipToPadding(false);
		bottomBarContainer.setBackgroundColor(Color.TRANSPARENT);

		// White bar : holds the ad badge and both rows
		RelativeLayout contentLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams paramsCar = new LayoutParams(LayoutParams.MATCH_PARENT,rowHeight);

		paramsCar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLayout.setLayoutParams(paramsCar);

		contentLayout.setBackgroundColor(Color.WHITE);

		RelativeLayout imageLayout = buildImageLayout();
		contentLayout.addView(imageLayout);

		// Fills ctaButton, which is added to buttonLayout below.
		buildCtaButton();

		// Bottom row : contains the cta button and the title row
		RelativeLayout bottomLayout = new RelativeLayout(context);

		RelativeLayout.LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight / 2);

		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(params2);

		// The id lets titleLayout be placed ABOVE this row.
		bottomLayout.setId(nextViewId++);

		RelativeLayout buttonLayout = new RelativeLayout(this.context);

		// The button takes the right half of this view's width, while the row from buildTitleRow
		// sits at the left.
		RelativeLayout.LayoutParams buttonParams = new LayoutParams(this.getLayoutParams().width / 2, LayoutParams.MATCH_PARENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		buttonLayout.setLayoutParams(buttonParams);
		buttonLayout.addView(this.ctaButton);

		bottomLayout.addView(buttonLayout);

		bottomLayout.addView(buildTitleRow());
		RelativeLayout titleLayout = new RelativeLayout(this.context);

		RelativeLayout.LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight / 2 - separatorHeight / 2);
		titleParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());

		titleLayout.setLayoutParams(titleParams);

		titleLayout.addView(buildDescription());

		contentLayout.addView(bottomLayout);
		contentLayout.addView(titleLayout);
		
		bottomBarContainer.addView(contentLayout);

		return bottomBarContainer;
	}

	/**
	 * Shows the screenshot stretched to fill (FIT_XY) above a bottom margin of one row height.
	 * When the bitmap is missing or recycled, the bundled default screenshot resource is shown
	 * instead.
	 */
	private SafeImageView buildScreenshot() {
    
        SafeImageView imageView = new SafeImageView(this.context);
        //Add a bottom margin so that the bottom bar does not overlap the screenshot.

        int bottomMargin = ImageUtils.toPixels(AdConstants.imageHeight, context);
        
        LayoutParams imageparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageparams.setMargins(0, 0, 0, bottomMargin);
        imageView.setLayoutParams(imageparams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
            ((ImageView) imageView).setImageBitmap(screenshotBitmap);
            
        } else {
            ((ImageView) imageView).setImageResource(R.drawable.default_screenshot);
        }
        
        return imageView;
    }

	/**
	 * This method load the background content from url and attach it to a layout
	 */
	private RelativeLayout buildBackgroundLayout() {
		// Returns null for non-video responses, and buildSquareLayout then skips it. For video, it
		// wraps a view for the first media URL, passing the screenshot bitmap along, with the same
		// bottom margin as the screenshot. An empty media URL array throws
		// ArrayIndexOutOfBoundsException.
		RelativeLayout layoutContainer = null;

		if (response.isVideo()) {
		    int bottomMargin = ImageUtils.toPixels(AdConstants.imageHeight, context);

		    layoutContainer = new RelativeLayout(context);
		    LayoutParams layoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		    layoutParams.setMargins(0, 0, 0, bottomMargin);
		    layoutContainer.setLayoutParams(layoutParams);

		    String[] array = response.getMediaUrls();
		    String videoUrl = array[0];

		    View video = ImageUtils.createVideoView(context, videoUrl, response.getVideoSettings(), screenshotBitmap);            

		    layoutContainer.addView(video);
		}
		return layoutContainer;
	}

	/**
	 * Recycles only bitmaps decoded from URLs and skips defaults. The isRecycled checks make a
	 * second call do nothing.
	 */
	private void recycleBitmaps() {
		if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
			if (!screenshotIsDefault) {
				screenshotBitmap.recycle();
			}
		}
		if (iconBitmap != null && !iconBitmap.isRecycled()) {
			if (!iconIsDefault) {
				iconBitmap.recycle();
			}
		}
		
	}
	/**
	 * Set the current banner listener
	 */
	public void setEventListener(BannerEventListener listener) {
		// If loadAd has already run, the ready event fires right away, once; otherwise loadAd
		// fires it later. Passing null just clears the listener.
		this.listener = listener;
		//it the banner is already loaded then fire the ad ready event otherwise do nothing
		if (loaded && listener != null && !listenerNotified) {
			listenerNotified = true;
			listener.onAdReady(this);	
		} 
	}

	/**
	 * Must be called before loadAd, since the type is read only while loading and building.
	 */
	public void setViewType(ViewType type) {
		this.viewType = type;
	}

	/**
	 * This method construct the view of the banner
	 */
	public void loadAd(String iconUrl, String screenshotUrl, int width, int height) {
		// Only the first call builds; every later call returns here.
		if (loaded)
			return;
		
		loaded = true;
		
		// Square ads decode both images at the given size. Banners decode the icon 320 wide, with
		// the height scaled to the requested aspect: width 640 and height 100 give 320 × 50.
		// Multiplying before dividing keeps integer precision, and width 0 throws
		// ArithmeticException.
		if (this.viewType == ViewType.SQUARE) {
			loadImages(iconUrl, screenshotUrl, width, height);
			buildSquareLayout();
		} else {
			//The screenshot is not loaded for the banner, the icon is decoded at a width of 320
			loadImages(iconUrl, screenshotUrl, 320, 320 * height/width);

			//After the image is loaded then apply the style
			float finalheight = SdkUtils.pxToDp(this.getLayoutParams().height, context);
			// Layout heights above 50 dp switch to EXTENDED before attachContent, since every
			// builder reads style. This needs non-null layout params.
			if (finalheight > 50.0F) {
				style = ViewMode.EXTENDED;
			} 
			attachContent();  
		}
		// Fires only if a listener is already set; otherwise setEventListener fires it later.
		if (listener != null && !listenerNotified) {
			listenerNotified = true;
			listener.onAdReady(this);
		}
	}
	
	
	/**
	 * This method will dispatch the click event to the listener  
	 */
	protected void onCtaClicked() {
		// Without a listener the click is ignored.
		if (this.listener != null) {
			this.listener.onAdClicked(this);
		}
	}

	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Call when the ad is finished with: it recycles the URL-decoded bitmaps, then releases the
	 * base view.
	 */
	public void destroy() {
		recycleBitmaps();
		super.release();
	}

	 
}
