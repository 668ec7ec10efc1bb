/*
 * Hosts an MRAID ad inside a FrameLayout. On construction it posts the creation of a default web
 * view to the main looper, loads the response's HTML, URL or markup into it, and reports the
 * result to the AdStateListener. MRAID commands arriving through MraidController change the ad's
 * layout: resize and expand move the default web view, or add a second web view loaded from a URL,
 * into a close-button container attached to the root view, and close reverses this back to DEFAULT
 * or hides the ad. close, expand and resize check the shared state field, and each state change is
 * pushed to the bridge of the current web view, which is the expanded one while it is active. A
 * configuration receiver refreshes screen metrics on rotation, and destroy unregisters it and
 * tears down both web views and the container.
 */
package com.soltebex.sdk.perf.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.ActionType;
import com.soltebex.sdk.perf.util.AdFormat;
import com.soltebex.sdk.perf.util.PlacementType;
import com.soltebex.sdk.perf.util.SdkUtils;
import com.soltebex.sdk.perf.util.ViewPosition;
import com.soltebex.sdk.perf.view.CloseButtonLayout;
import com.soltebex.sdk.perf.viewability.ViewTrackingListener;

import java.util.Map;

public class MraidAdView extends FrameLayout implements MraidController {

    /**
     * Callbacks to the host about the load result, completion of one-shot commands, expand and
     * resize, and closing from the DEFAULT state.
     */
    public interface AdStateListener {
        void onAdError(String message);

        void onAdLoaded();

        void onCommandDone();

        void onExpanded();

        void onResized();

        void onClosed();
    }

    /**
     * Refreshes the current web view's screen metrics only when the display rotation really
     * changes. lastRotation starts at -1, which no rotation value equals, so the first
     * configuration broadcast always triggers a refresh.
     */
    private class ConfigChangeReceiver extends BroadcastReceiver {
        private Context context;
        private int lastRotation = -1;

        public void onReceive(Context context, Intent intent) {
            // context is null before register and after unregister, so broadcasts arriving outside
            // that window are ignored.
            if (this.context == null) {
                return;
            }
            if ("android.intent.action.CONFIGURATION_CHANGED".equals(intent.getAction())) {
                WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    int rotation = wm.getDefaultDisplay().getRotation();
                    if (rotation != this.lastRotation) {
                        this.lastRotation = rotation;
                        MraidWebView mraidWebView = getCurrentMraidWebView();
                        if (mraidWebView != null) {
                            mraidWebView.refreshScreenMetrics(null);
                        }
                    }
                }
            }
        }

        /**
         * With a null context nothing is registered and onReceive stays inert.
         */
        public void register(Context context) {
            this.context = context;
            if (context != null) {
                context.registerReceiver(this, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
            }
        }

        /**
         * Clears context so a second call does nothing.
         */
        public void unregister() {
            if (this.context != null) {
                this.context.unregisterReceiver(this);
                this.context = null;
            }
        }
    }

    /**
     * Receives whether the built-in close button is shown, which is the negation of the MRAID
     * useCustomClose flag (see setUseCustomClose).
     */
    public interface CustomCloseListener {
        void useCustomCloseChanged(boolean z);
    }

    /**
     * Holds whichever web view is resized or expanded, plus the close button; it is attached to
     * the root view only in the RESIZED and EXPANDED states.
     */
    private CloseButtonLayout closeContainer;
    /**
     * Set the first time a FrameLayout root is found; while it is still null, getAdRootView
     * searches again on each call.
     */
    private ViewGroup cachedRootView;
    private ConfigChangeReceiver configReceiver = new ConfigChangeReceiver();
    private MNGRequestAdResponse adResponse;
    private MraidWebView defaultWebView;
    /**
     * Created only when expand is given a URL; it is null in every other case.
     */
    private MraidWebView expandedWebView;
    private ViewTrackingListener properties;
    private PlacementType placement;
    private MraidState state;
    private AdStateListener listener;
    private CustomCloseListener customCloseListener;

    private NativeFeatures nativeFeatures;
    private boolean allowOrientationChange;
    private ForceOrientation forceOrientation;
    /**
     * The activity's requested orientation, saved before the first lock and restored and cleared
     * by restoreOrientation; null means nothing is currently locked.
     */
    private Integer originalOrientation;

    public MraidAdView(Context context, MNGRequestAdResponse adResponse, ViewTrackingListener properties,
                       AdStateListener listener, CustomCloseListener customCloseListener, PlacementType placement) {
        super(context);

        // Starting as HIDDEN makes close and resize ignore calls until loading has begun.
        this.state = MraidState.HIDDEN;
        this.allowOrientationChange = true;
        this.forceOrientation = ForceOrientation.NONE;
        this.properties = properties;
        this.listener = listener;
        this.customCloseListener = customCloseListener;
        this.adResponse = adResponse;
        this.placement = placement;
        init(context);
    }

    /**
     * Without a response no web view is ever created, the state stays HIDDEN and the error reaches
     * the listener synchronously, inside the constructor.
     */
    private void init(Context context){
        if (this.adResponse != null) {
            this.loadAd(context);
        } else {
            this.notifyError("No Ad Response");
        }
    }

    /**
     * Sets LOADING and prepares the receiver, native features and close container before the web
     * view exists. The container takes its style and delay from the response, and its close button
     * routes to close().
     */
    private void loadAd(Context context){
        this.state = MraidState.LOADING;
        this.configReceiver.register(this.getContext());
        this.nativeFeatures = new NativeFeatures();
        this.closeContainer = new CloseButtonLayout(this.getContext(), this.adResponse.getCloseButtonStyle(), this.adResponse.getCloseButtonDelay(), false);
        this.closeContainer.setOnCloseListener(new CloseButtonLayout.CloseListener() {
            @Override
            public void onClose() {
                MraidAdView.this.close();
            }
        });
        // Creating the web view is posted to the main looper, so it runs on the UI thread after
        // the constructor returns; until then, defaultWebView is null and the MRAID commands
        // return early or find no web view.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MraidAdView.this.defaultWebView = new MraidWebView(MraidAdView.this.getContext(), MraidAdView.this.placement, MraidAdView.this, MraidAdView.this.adResponse, MraidAdView.this.properties, false);
                MraidAdView.this.addView(MraidAdView.this.defaultWebView, new LayoutParams(-1, -1));
                loadContent();
            }
        });
    }

    private void notifyReady() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    private void notifyError(String error) {
        if (listener != null) {
            listener.onAdError(error);
        }
    }

    /**
     * For HTML format, inline HTML wins over the content URL; any other format, or HTML with
     * neither value, loads the ad markup. notifyReady fires as soon as the load call returns, not
     * when the page finishes, and any Throwable is reported as an error instead.
     */
    private void loadContent() {
        try {
            if (this.adResponse.getAdFormat() == AdFormat.HTML && this.adResponse.getHtmlContent() != null && !this.adResponse.getHtmlContent().isEmpty()) {
                this.defaultWebView.loadHtml(this.adResponse.getHtmlContent(), null);
            } else if (this.adResponse.getAdFormat() == AdFormat.HTML && this.adResponse.getContentUrl() != null && !this.adResponse.getContentUrl().isEmpty()) {
                this.defaultWebView.loadUrl(this.adResponse.getContentUrl());
            } else {
                String html = this.adResponse.getAdMarkup();
                this.defaultWebView.loadHtml(html, null);
            }
            this.notifyReady();
        } catch (Throwable e) {
            this.notifyError(e.toString());
        }
    }

    // -- Orientation --

    private void updateOrientation() {
        // A forced orientation wins; otherwise, when changes are allowed the saved orientation is
        // restored, and when they are not, the current screen orientation is locked, which needs
        // an Activity.
        if (this.forceOrientation != ForceOrientation.NONE) {
            this.lockOrientation(this.forceOrientation.getActivityOrientation());
        } else if (this.allowOrientationChange) {
            this.restoreOrientation();
        } else {
            if (!(this.getContext() instanceof Activity)) {
                return;
            }
            this.lockOrientation(SdkUtils.getScreenOrientation((Activity)this.getContext()));
        }
    }

    private void restoreOrientation() {
        if (this.originalOrientation != null && this.getContext() instanceof Activity) {
            ((Activity)this.getContext()).setRequestedOrientation(this.originalOrientation);
        }
        // Cleared even when the context is not an Activity, so the next lock saves a fresh value.
        this.originalOrientation = null;
    }

    private void lockOrientation(int orientation) {
        // This checks the forceOrientation field rather than the argument; with NONE it always
        // passes, which is why the last branch of updateOrientation checks for an Activity before
        // calling here.
        if (!this.canSetOrientation(this.forceOrientation)) {
            return;
        }
        Activity activity = (Activity) MraidAdView.this.getContext();

        // Only the first lock saves the original, so repeated locks keep the value that close will
        // restore.
        if (this.originalOrientation == null) {
            this.originalOrientation = activity.getRequestedOrientation();
        }
        activity.setRequestedOrientation(orientation);
    }

    // -- Notify listener --

    private void notifyResizeDone() {
        if (this.listener != null) {
            this.listener.onResized();
        }
    }

    private void notifyExpandDone() {
        if (this.listener != null) {
            this.listener.onExpanded();
        }
    }

    private void notifyCommandDone() {
        if (this.listener != null) {
            this.listener.onCommandDone();
        }
    }

    // -- Helper --

    private int clamp(int min, int value, int max) {
        // For example, clamp(0, -20, 600) gives 0 and clamp(0, 700, 600) gives 600; if max is
        // below min, the result is min.
        return Math.max(min, Math.min(value, max));
    }

    private FrameLayout.LayoutParams withMargins(FrameLayout.LayoutParams params) {
        // The array order is left, top, right, bottom, matching setMargins.
        int margins[] = this.getNeededMargin();
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    // -- MRAID Commands --

    @Override
    public void close() {
        // Ignored before the web view exists and while the state is LOADING or HIDDEN.
        if (this.defaultWebView == null
                || this.state == MraidState.LOADING
                || this.state == MraidState.HIDDEN) {
            return;
        }

        // Orientation is restored when leaving the expanded state, or on any close of an
        // interstitial.
        if (this.state == MraidState.EXPANDED || this.placement == PlacementType.INTERSTITIAL) {
            this.restoreOrientation();
        }

        if (this.state == MraidState.RESIZED || this.state == MraidState.EXPANDED) {
            // If a separate URL web view is showing, it is detached and destroyed; otherwise the
            // default web view is moved back into this view at full size.
            if (this.expandedWebView != null
                    && this.expandedWebView.isActive()) {

                this.closeContainer.removeView(this.expandedWebView);
                this.expandedWebView.getMraidBridge().detach();
                this.expandedWebView.destroy();
                this.expandedWebView = null;
            } else {

                this.closeContainer.removeView(this.defaultWebView);
                this.addView(this.defaultWebView, new LayoutParams(-1, -1));
            }

            // Undoes the INVISIBLE set by expand or resize, then detaches the container from the
            // root.
            this.setVisibility(View.VISIBLE);
            ViewGroup rootView = this.getAdRootView();
            rootView.removeView(this.closeContainer);

            this.setState(MraidState.DEFAULT, true);
        } else if (this.state == MraidState.DEFAULT) {
            // From DEFAULT the ad is made invisible rather than removed, and only this path calls
            // onClosed.
            this.setVisibility(View.INVISIBLE);
            this.setState(MraidState.HIDDEN, true);

            if (this.listener != null) {
                this.listener.onClosed();
            }
        }
    }

    @Override
    public void expand(String url, boolean shouldUseCustomClose, boolean isModal) {
        // Expanding is allowed only from DEFAULT or RESIZED.
        if (this.defaultWebView == null
                || (this.state != MraidState.DEFAULT && this.state != MraidState.RESIZED)) {
            return;
        }

        // Macros are replaced with the response's ids before the URL is validated.
        url = SdkUtils.replaceMacros(
                url,
                adResponse.getAdId(),
                adResponse.getPublisherId(),
                adResponse.getCampaignId(),
                adResponse.getCreativeId()
        );
        // A null URL means the default web view is expanded in place; a non-null invalid URL is
        // reported to the creative as an error and nothing else changes.
        if (url != null
                && !URLUtil.isValidUrl(url)) {
            getCurrentMraidWebView().getMraidBridge().fireErrorEvent(MraidCommand.CommandName.EXPAND.getCommandName(), "URL passed to expand() was invalid.");
            return;
        }

        // Orientation is applied before the views are moved.
        this.updateOrientation();

        boolean hasUrl = url != null;

        if (hasUrl) {
            this.expandedWebView = new MraidWebView(this.getContext(), this.placement, this, this.adResponse, this.properties, true);
            this.expandedWebView.loadUrl(url);
        }

        LayoutParams lp = new LayoutParams(-1, -1);

        // From DEFAULT, the container receives either the new web view or the default one taken
        // out of this view, and the container is added to the root at full size, inset by
        // getNeededMargin. Because INVISIBLE keeps layout space, the ad's slot in the host layout
        // stays reserved.
        if (this.state == MraidState.DEFAULT) {
            if (hasUrl) {
                this.closeContainer.addView(this.expandedWebView, lp);
            } else {
                this.removeView(this.defaultWebView);
                this.setVisibility(View.INVISIBLE);
                this.closeContainer.addView(this.defaultWebView, lp);
            }

            ViewGroup rootView = this.getAdRootView();
            rootView.addView(this.closeContainer, this.withMargins(new LayoutParams(-1, -1)));
        } else if (this.state == MraidState.RESIZED) {
            // From RESIZED the container is already on the root and holds the default web view;
            // with a URL, the default web view goes back into this view and the new one takes its
            // place. In both cases the container grows from its resized size to full size.
            if (hasUrl) {
                ((RelativeLayout)this.closeContainer).removeView(this.defaultWebView);
                this.addView(this.defaultWebView, lp);
                this.setVisibility(View.INVISIBLE);
                this.closeContainer.addView(this.expandedWebView, lp);
            }

            ((RelativeLayout)this.closeContainer).setLayoutParams(this.withMargins(new LayoutParams(-1, -1)));
        }

        // Set close button.
        this.setUseCustomClose(shouldUseCustomClose);

        // Show state.
        this.state = MraidState.EXPANDED;
        // state is assigned directly instead of through setState, so the change is sent only to
        // the default web view when it expands in place; the URL web view is not notified here.
        if (!hasUrl) {
            this.defaultWebView.getMraidBridge().notifyStateChange(this.state);
        }
        this.notifyExpandDone();
    }

    @Override
    public void setForceOrientation(boolean allowOrientationChange, ForceOrientation forceOrientation) {
        // The whole request is dropped if the activity cannot honour the forced orientation.
        // Otherwise the settings apply at once only when expanded or on an interstitial, and later
        // on the next expand.
        if (!this.canSetOrientation(forceOrientation)) {
            return;
        }

        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;

        if (this.state == MraidState.EXPANDED || this.placement == PlacementType.INTERSTITIAL) {
            this.updateOrientation();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    boolean canSetOrientation(ForceOrientation orientation) {
        if (orientation == ForceOrientation.NONE) {
            return true;
        }

        if (!(this.getContext() instanceof Activity)) {
            return false;
        }

        Activity activity = (Activity) this.getContext();
        PackageManager pm = activity.getPackageManager();
        ComponentName cn = new ComponentName(activity, activity.getClass());

        ActivityInfo ai;
        try {
            ai = pm.getActivityInfo(cn, 0);
        } catch (Exception e) {
            return false;
        }

        if (ai.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return ai.screenOrientation == orientation.getActivityOrientation();
        } else {
            return SdkUtils.hasFlag(ai.configChanges, ActivityInfo.CONFIG_ORIENTATION)
                    && SdkUtils.hasFlag(ai.configChanges, ActivityInfo.CONFIG_SCREEN_SIZE);
        }
    }

    @Override
    public void setUseCustomClose(boolean useCustomClose) {
        // The built-in close button is visible exactly when useCustomClose is false, and the
        // listener gets that same value.
        this.closeContainer.setVisibility(!useCustomClose);
        if (this.customCloseListener != null) {
            this.customCloseListener.useCustomCloseChanged(!useCustomClose);
        }
    }

    @Override
    public void openExternal(String url) {
        // A null or empty URL after macro replacement is skipped, but onCommandDone still fires.
        url = SdkUtils.replaceMacros(
                url,
                adResponse.getAdId(),
                adResponse.getPublisherId(),
                adResponse.getCampaignId(),
                adResponse.getCreativeId()
        );
        if (url != null && !url.isEmpty()) {
            SdkUtils.openUrl(url, ActionType.EXTERNAL, this.getContext());
        }
        notifyCommandDone();
    }

    @Override
    public void createCalendarEvent(Map<String, String> calendarEvent) {
        // A failure is reported to the creative as an error event, and the command counts as done
        // either way.
        try {
            this.nativeFeatures.createCalendarEvent(this.getContext(), calendarEvent);
        } catch (Exception e) {

            MraidWebView mraidWebView = getCurrentMraidWebView();
            if (mraidWebView != null){
                mraidWebView.getMraidBridge().fireErrorEvent(MraidCommand.CommandName.CREATE_CALENDAR_EVENT.getCommandName(), "Failed to create event");
            }
        }
        notifyCommandDone();
    }

    @Override
    public void playVideo(String url) {
        url = SdkUtils.replaceMacros(
                url,
                adResponse.getAdId(),
                adResponse.getPublisherId(),
                adResponse.getCampaignId(),
                adResponse.getCreativeId()
        );
        // Unlike the calendar and picture commands, failures here are not caught.
        this.nativeFeatures.playVideo(this.getContext(), url);
        notifyCommandDone();
    }

    @Override
    public void storePicture(String url) {
        url = SdkUtils.replaceMacros(
                url,
                adResponse.getAdId(),
                adResponse.getPublisherId(),
                adResponse.getCampaignId(),
                adResponse.getCreativeId()
        );
        try {
            // Exceptions thrown synchronously are reported here; the later outcome arrives through
            // PictureStoreCallback.
            this.nativeFeatures.storePicture(this.getContext(), url, new PictureStoreCallback(this));
        } catch (Exception e) {
            MraidWebView mraidWebView = getCurrentMraidWebView();
            if (mraidWebView != null){
                mraidWebView.getMraidBridge().fireErrorEvent(MraidCommand.CommandName.STORE_PICTURE.getCommandName(), "Failed to store picture");
            }
        }
        notifyCommandDone();
    }

    @Override
    public void resize(int width, int height, int offsetX, int offsetY, ViewPosition customClosePosition, boolean allowOffscreen) {
        // The same gate as close: no web view yet, LOADING or HIDDEN.
        if (this.defaultWebView == null
                || this.state == MraidState.LOADING
                || this.state == MraidState.HIDDEN) {
            return;
        }

        // Expanded ads and interstitials refuse resizing with an error event and no layout change.
        if (this.state == MraidState.EXPANDED) {
            getCurrentMraidWebView().getMraidBridge().fireErrorEvent(MraidCommand.CommandName.RESIZE.getCommandName(), "Not allowed to resize from an already expanded ad");
            return;
        }

        if (this.placement == PlacementType.INTERSTITIAL) {
            getCurrentMraidWebView().getMraidBridge().fireErrorEvent(MraidCommand.CommandName.RESIZE.getCommandName(), "Not allowed to resize from an interstitial ad");
            return;
        }

        // MRAID sizes and offsets arrive in dp and are converted to pixels.
        int widthPx = (int) SdkUtils.dpToPx(width, getContext());
        int heightPx = (int) SdkUtils.dpToPx(height, getContext());
        int offsetXPx = (int) SdkUtils.dpToPx(offsetX, getContext());
        int offsetYPx = (int) SdkUtils.dpToPx(offsetY, getContext());

        // Resized ad rect, offset from the current web view position.
        int closeLeft = ((WebView)getCurrentMraidWebView()).getLeft() + offsetXPx;
        int closeTop = ((WebView)getCurrentMraidWebView()).getTop() + offsetYPx;
        // For example, with the web view at left 0 and top 50 px, an offset of (10, 20) dp and a
        // size of 300x250 dp at density 2, the rect is (20, 90) to (620, 590).
        Rect closeRect = new Rect(closeLeft, closeTop, closeLeft + widthPx, closeTop + heightPx);

        // Unless offscreen is allowed, the rect must fit the screen and is moved inside it.
        if (!allowOffscreen) {
            Rect rootViewRect = getCurrentMraidWebView().getScreenMetrics().getRootViewRect();
            // A rect larger than the root in either dimension makes resize return silently, with
            // no error event. Otherwise it is moved: with the root spanning 0 to 720 and the rect
            // at left 200 and 600 wide, clamp(0, 200, 120) moves it left to 120.
            if (closeRect.width() > rootViewRect.width()
                    || closeRect.height() > rootViewRect.height()) {
                return;
            }
            closeRect.offsetTo(
                    clamp(rootViewRect.left, closeRect.left, rootViewRect.right - closeRect.width()),
                    clamp(rootViewRect.top, closeRect.top, rootViewRect.bottom - closeRect.height()));
        }

        // The container is sized to the rect and positioned by its left and top margins within the
        // root FrameLayout.
        FrameLayout.LayoutParams adLp = new FrameLayout.LayoutParams(closeRect.width(), closeRect.height());
        adLp.leftMargin = closeRect.left;
        adLp.topMargin = closeRect.top;

        // From DEFAULT, the default web view is moved into the container, this view is hidden and
        // the container is added to the root; from RESIZED, only the container's layout changes.
        if (this.state == MraidState.DEFAULT) {
            this.removeView(this.defaultWebView);
            this.setVisibility(View.INVISIBLE);

            this.closeContainer.addView(this.defaultWebView, new LayoutParams(-1, -1));

            ViewGroup rootView = this.getAdRootView();
            rootView.addView(this.closeContainer, adLp);
        } else if (this.state == MraidState.RESIZED) {
            ((RelativeLayout)this.closeContainer).setLayoutParams(adLp);
        }

        // The close button is placed relative to the resized rect and the root bounds.
        this.closeContainer.positionCloseButton(customClosePosition, closeRect, getCurrentMraidWebView().getScreenMetrics().getRootViewRect());

        // Show the state.
        this.setState(MraidState.RESIZED, true);
        this.notifyResizeDone();
    }

    // Mraid state
    public MraidWebView getCurrentMraidWebView() {
        // The expanded web view is returned only while it is active; otherwise this is the default
        // one, which is null before the posted creation runs and after destroy.
        if (this.expandedWebView != null
                && this.expandedWebView.isActive()) {
            return this.expandedWebView;
        }

        return this.defaultWebView;
    }

    /**
     * Records the state and pushes it to the current web view's bridge; broadcast also refreshes
     * its screen metrics. With no web view yet, only the field changes.
     */
    public void setState(MraidState state, boolean broadcast) {
        this.state = state;

        MraidWebView mraidWebView = this.getCurrentMraidWebView();
        if (mraidWebView != null) {

            mraidWebView.getMraidBridge().notifyStateChange(this.state);
            if (broadcast) {
                mraidWebView.refreshScreenMetrics(null);
            }
        }
    }

    // Root view
    public ViewGroup getAdRootView() {
        // Starts from the activity's decor view, or from this view's root when the context is not
        // an Activity. A FrameLayout is used directly; otherwise a child with a fixed framework id
        // is looked up. Only a found root is cached, and null is returned when none is found.
        if (this.cachedRootView != null) {
            return this.cachedRootView;
        }
        View decorView;
        if (this.getContext() instanceof Activity) {
            decorView = ((Activity)this.getContext()).getWindow().getDecorView();
        } else {
            decorView = this.getRootView();
        }

        if (decorView instanceof FrameLayout
                || decorView != null && (decorView = decorView.findViewById(16908290)) instanceof FrameLayout) {
            this.cachedRootView = (FrameLayout)decorView;
        }

        return this.cachedRootView;
    }

    /**
     * Margins are computed only when the root sits at the top of the screen (y == 0), from the
     * visible display frame. For example, with a frame top of 63, a root height of 1920 and a
     * frame bottom of 1794, the result is left 0, top 63, right 0, bottom 126; otherwise all four
     * are 0.
     */
    public int[] getNeededMargin() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        ViewGroup root = this.getAdRootView();
        // Receives the root's x and y screen position.
        int[] res = new int[2];
        if (root != null) {
            root.getLocationOnScreen(res);

            if (res[1] == 0) {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                top = rect.top;
                left = rect.left;
                bottom = root.getHeight() - rect.bottom;
                right = root.getWidth() - rect.right;
            }
        }
        return new int[]{left, top, right, bottom};
    }

    /**
     * Tears down in order: receiver, container, native features, both web views with their bridges
     * detached before destroying them, and finally this view from its parent. Every field is
     * checked and then nulled, so a second call releases nothing more.
     */
    public void destroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that is ignored here.
            configReceiver.unregister();
        } catch (IllegalArgumentException e) {}

        if (closeContainer != null
                && closeContainer.getParent() != null
                && closeContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup)closeContainer.getParent()).removeView(closeContainer);
        }

        if (nativeFeatures != null) {
            nativeFeatures.release();
            nativeFeatures = null;
        }

        if (this.defaultWebView != null) {
            this.defaultWebView.getMraidBridge().detach();
            this.defaultWebView.destroy();
            this.defaultWebView = null;
        }
        if (this.expandedWebView != null) {
            this.expandedWebView.getMraidBridge().detach();
            this.expandedWebView.destroy();
            this.expandedWebView = null;
        }
        if (this.getParent() != null
                && this.getParent() instanceof ViewGroup) {
            ((ViewGroup)this.getParent()).removeView(this);
        }
    }
}
