package demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.soltebex.MNGNativeObject;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGNativeCollectionListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.views.MAdvertiseNativeContainer;
import com.soltebex.listener.BluestackThumbnailListener;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGPreference;
import com.zalnelia.bluestack.BlueStack;
import com.zalnelia.bluestack.banner.AdSize;
import com.zalnelia.bluestack.banner.BannerView;
import com.zalnelia.bluestack.banner.BannerViewListener;
import com.zalnelia.bluestack.initialization.AdapterStatus;
import com.zalnelia.bluestack.initialization.InitializationStatus;
import com.zalnelia.bluestack.rewarded.Reward;
import com.zalnelia.bluestack.rewarded.RewardedAd;
import com.zalnelia.bluestack.rewarded.RewardedAdListener;
import com.zalnelia.bluestack.interstitial.InterstitialAd;
import com.zalnelia.bluestack.interstitial.InterstitialAdListener;
import com.zalnelia.bluestack.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * The example host app: one Activity that initializes the BlueStack SDK with its app id, prints the status the SDK
 * reports for each mediation adapter, then loads the ads of its placements.
 */
public class ExampleActivity extends Activity {
    /**
     * App id passed to BlueStack.initialize in onCreate.
     */
    public static final String APP_ID = "demo-app";

    /**
     * Every printed line is kept here in order. The Done flags below turn true when a request has
     * reached its final callback.
     */
    public final List<String> log = new ArrayList<>();
    public InitializationStatus status;
    public LinearLayout layout;
    public BannerView banner;
    public boolean bannerDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        // The callback stores the status and prints one line per adapter. The description is added
        // in parentheses only when it is non-empty.
        BlueStack.INSTANCE.initialize(this, APP_ID, initializationStatus -> {
            status = initializationStatus;
            for (AdapterStatus adapter : initializationStatus.getAdapterStatusMap().values()) {
                print("adapter " + adapter.getName() + ": " + adapter.getState()
                        + (adapter.getDescription().isEmpty() ? "" : " (" + adapter.getDescription() + ")"));
            }
        });
    }

    public void loadBanner(String placementId) {
        // Cleared first so a caller waiting on bannerDone sees the result of this load. Load and
        // load failure set it; refresh callbacks never do.
        bannerDone = false;
        banner = new BannerView(this);
        banner.setPlacementId(placementId);
        banner.setAdSize(AdSize.BANNER);
        layout.addView(banner);
        banner.setBannerViewListener(new BannerViewListener() {
            @Override public void onAdLoad(int preferredHeightDP) {
                bannerDone = true;
                // The BannerView's first child is the container the SDK attached, and that
                // container's first child is the ad view. ad stays null when the container is not
                // a ViewGroup, and then prints as "null".
                android.view.View container = banner.getChildAt(0);
                android.view.View ad = container instanceof android.view.ViewGroup
                        ? ((android.view.ViewGroup) container).getChildAt(0) : null;
                print("banner " + placementId + " onAdLoad(" + preferredHeightDP + "): "
                        + container.getClass().getSimpleName() + " attached in the BannerView, holding "
                        + (ad == null ? null : ad.getClass().getSimpleName()));
            }
            @Override public void onAdFailToLoad(Exception exception) {
                bannerDone = true;
                print("banner " + placementId + " onAdFailToLoad: " + exception);
            }
            @Override public void onAdRefresh() { print("banner onAdRefresh"); }
            @Override public void onAdFailToRefresh(Exception exception) { print("banner onAdFailToRefresh: " + exception); }
            @Override public void onAdClick() { print("banner onAdClick"); }
            @Override public void onResize(Size size) { }
        });
        // Loading starts only after the listener is set, so no result can arrive without a
        // listener.
        banner.load(null);
    }

    public InterstitialAd interstitial;
    public boolean interstitialDone;

    /**
     * interstitialDone is not reset here. It turns true only on load failure, display failure or
     * dismissal, never on load or display. show() is called as soon as the ad loads.
     */
    public void loadInterstitial(String placementId) {
        interstitial = new InterstitialAd(this, placementId);
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            @Override public void onAdLoaded() {
                print("interstitial onAdLoaded, isReady " + interstitial.isReady() + ": show()");
                interstitial.show();
            }
            @Override public void onAdFailedToLoad(Exception e) { interstitialDone = true; print("interstitial onAdFailedToLoad: " + e); }
            @Override public void onAdDisplayed() { print("interstitial onAdDisplayed"); }
            @Override public void onAdFailedToDisplay(Exception e) { interstitialDone = true; print("interstitial onAdFailedToDisplay: " + e); }
            @Override public void onAdClicked() { print("interstitial onAdClicked"); }
            @Override public void onAdDismissed() { interstitialDone = true; print("interstitial onAdDismissed"); }
        });
        interstitial.load(null);
    }

    public SolteBexFactory infeedFactory, thumbnailFactory;
    public boolean infeedDone, thumbnailDone;

    public void loadInfeed(String placementId) {
        infeedFactory = new SolteBexFactory(this);
        infeedFactory.setPlacementId(placementId);
        infeedFactory.setInfeedListener(new MNGInfeedListener() {
            @Override public void infeedDidLoad(android.view.View view, int heightDp) {
                infeedDone = true;
                layout.addView(view);
                print("infeed infeedDidLoad(" + heightDp + "): " + view.getClass().getSimpleName() + " added to the feed");
            }
            @Override public void infeedDidFail(Exception e) { infeedDone = true; print("infeed infeedDidFail: " + e); }
        });
        infeedFactory.loadInfeed(new MAdvertiseInfeedFrame(320), new MNGPreference());
    }

    public void loadThumbnail(String placementId) {
        thumbnailFactory = new SolteBexFactory(this);
        thumbnailFactory.setPlacementId(placementId);
        thumbnailFactory.setThumbnailListener(new BluestackThumbnailListener() {
            // The thumbnail is shown straight from the load callback, and the result of
            // showThumbnail is printed. thumbnailDone is set only by display or failure.
            @Override public void thumbnailDidLoad() {
                print("thumbnail thumbnailDidLoad, showThumbnail: " + thumbnailFactory.showThumbnail(ExampleActivity.this));
            }
            @Override public void thumbnailDidDisplayed() { thumbnailDone = true; print("thumbnail thumbnailDidDisplayed"); }
            @Override public void thumbnailDidClosed() { print("thumbnail thumbnailDidClosed"); }
            @Override public void thumbnailDidFail(Exception e) { thumbnailDone = true; print("thumbnail thumbnailDidFail: " + e); }
            @Override public void thumbnailDidClicked() { }
        });
        // 160x90 dp, top right corner (gravity 4), 12 px from the side, 34 px from the top
        thumbnailFactory.loadThumbnail(new MNGPreference(), 160, 90, 4, 12, 34);
    }

    /**
     * rewardedDisplayed marks the end of the request either way: load failure, display or display
     * failure. rewardEarned is tracked separately.
     */
    public boolean rewardedDisplayed, rewardEarned;

    public void loadRewarded(String placementId) {
        // A local variable: only the listener keeps a reference, and it calls show() on load.
        RewardedAd rewarded = new RewardedAd(this, placementId);
        rewarded.setRewardedAdListener(new RewardedAdListener() {
            @Override public void onAdLoaded() { print("rewarded onAdLoaded: show()"); rewarded.show(); }
            @Override public void onAdFailedToLoad(Exception e) { rewardedDisplayed = true; print("rewarded onAdFailedToLoad: " + e); }
            @Override public void onEarnedReward(Reward reward) { rewardEarned = true; print("rewarded onEarnedReward: " + reward); }
            @Override public void onAdDisplayed() { rewardedDisplayed = true; print("rewarded onAdDisplayed"); }
            @Override public void onAdFailedToDisplay(Exception e) { rewardedDisplayed = true; print("rewarded onAdFailedToDisplay: " + e); }
            @Override public void onAdClicked() { print("rewarded onAdClicked"); }
            @Override public void onAdDismissed() { print("rewarded onAdDismissed"); }
        });
        rewarded.load(null);
    }

    /**
     * Kept in a field so the call-to-action button stays reachable after loading.
     */
    public android.widget.Button nativeCta;
    public boolean nativeDone, collectionDone;

    public void loadNative(String placementId) {
        SolteBexFactory factory = new SolteBexFactory(this);
        factory.setPlacementId(placementId);
        factory.setNativeListener(new MNGNativeListener() {
            @Override public void nativeObjectDidLoad(MNGNativeObject ad) {
                nativeDone = true;
                print("native nativeObjectDidLoad: " + ad.getTitle() + " / " + ad.getBody() + " / " + ad.getCallToAction()
                        + " / rating " + ad.getStarRating() + " / icon " + ad.getAdIconUrl());
                MAdvertiseNativeContainer container = new MAdvertiseNativeContainer(ExampleActivity.this);
                LinearLayout row = new LinearLayout(ExampleActivity.this);
                android.widget.ImageView icon = new android.widget.ImageView(ExampleActivity.this);
                android.widget.FrameLayout media = new android.widget.FrameLayout(ExampleActivity.this);
                nativeCta = new android.widget.Button(ExampleActivity.this);
                nativeCta.setText(ad.getCallToAction());
                // addView(view, width, height) sizes in pixels: a 50x50 icon, a 200x100 media
                // frame and a 200x50 button.
                row.addView(icon, 50, 50);
                row.addView(media, 200, 100);
                row.addView(nativeCta, 200, 50);
                container.addView(row);
                layout.addView(container);
                ad.displayIcon(icon, ad.getAdIconUrl());
                // The container, media frame, icon and button are all passed for interaction.
                ad.registerViewForInteraction(container, media, icon, nativeCta);
            }
            @Override public void nativeObjectDidFail(Exception e) { nativeDone = true; print("native nativeObjectDidFail: " + e); }
        });
        factory.setClickListener(() -> print("native onAdClicked"));
        factory.loadNative(new MNGPreference());
    }

    public void loadNativeCollection(String placementId, int count) {
        SolteBexFactory factory = new SolteBexFactory(this);
        factory.setPlacementId(placementId);
        factory.setNativeCollectionListener(new MNGNativeCollectionListener() {
            @Override public void nativeAdCollectionDidLoad(java.util.ArrayList<MNGNativeObject> ads) {
                collectionDone = true;
                print("native collection loaded " + ads.size() + " ads");
            }
            @Override public void nativeAdCollectionDidFail(Exception e) { collectionDone = true; print("native collection failed: " + e); }
        });
        // The number of ads asked for is count, and the callback prints the size of the list it
        // actually receives.
        factory.loadNativeCollection(count, new MNGPreference());
    }

    /**
     * Adds the line to log and echoes it to standard output with an "[example]" prefix.
     */
    void print(String line) {
        log.add(line);
        System.out.println("[example] " + line);
    }
}
