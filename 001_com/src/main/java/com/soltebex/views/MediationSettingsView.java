/*
 * Overlay that lists which ad mediation adapters and related SDKs are present in the app, with
 * their versions, plus a warning when the analytics service is missing from the manifest. Presence
 * is checked with MNGUtils.isClass by class name and versions are read by reflection, so the view
 * builds even when those libraries are absent. A reflection failure yields an empty version rather
 * than an exception. The report string is computed once while the layout is built and is not
 * refreshed afterwards.
 */
package com.soltebex.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iab.omid.library.madvertise.Omid;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGUtils;

import java.util.List;

public class MediationSettingsView extends BaseOverlayView {

    public MediationSettingsView(Context context){
        super(context);
        buildLayout();
    }

   
    private void buildLayout(){

        // The scroll view fills the overlay. With fillViewport it stretches root to at least the
        // viewport height, so the centred status text sits mid-screen when it is short and scrolls
        // when it is long.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);

        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(Color.WHITE);
        // The inherited close button is added first, so children added to root later are drawn
        // above it wherever they overlap.
        root.addView(closeButton);

        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.addRule(CENTER_IN_PARENT);

        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setText("MAdvertise Mediation Settings");
        title.setGravity(Gravity.CENTER);

        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0,
                (int)MNGUtils.convertDpToPixel(30, context), 0,
                (int)MNGUtils.convertDpToPixel(30, context));
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        title.setLayoutParams(titleParams);

        root.addView(title);

        TextView mediations = new TextView(context);
        mediations.setTextColor(Color.BLACK);
        mediations.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mediations.setGravity(Gravity.CENTER);
        // getAdNetworkStatus runs here, during construction, including its PackageManager query
        // and reflection calls.
        mediations.setText(getAdNetworkStatus());

        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_IN_PARENT);
        mediations.setLayoutParams(textParams);

        root.addView(mediations);

        root.setLayoutParams(containerParams);
        scrollView.addView(root);
        addView(scrollView);
    }


    // Get a public static String field in a class by name
    private String getStaticFieldValue(String className, String fieldName) {
        // Checked first so that an absent class yields "" without an exception being thrown and
        // logged.
        if (MNGUtils.isClass(className)) {
            try {
                // get(null) reads a static field. A non-static or non-String field throws and
                // falls through to the catch, which logs and returns "".
                return (String) Class.forName(className).getField(fieldName).get(null);
            } catch (Exception e) {
                MNGDebugLog.e("MAdvertiseSettingsView", e.getMessage());
            }
        }
        return "";
    }

    private String getAmazonSDKVersionName(){
        String classname = "com.amazon.device.ads.AdRegistration";
        if (MNGUtils.isClass(classname)) {
            try {
                // invoke(null) calls a static no-argument method. String.valueOf turns a null
                // result into the text "null" rather than "".
                Object value = Class.forName(classname).getMethod("getVersion").invoke(null);
                return String.valueOf(value);
            } catch (Exception e) {
                MNGDebugLog.e("MAdvertiseSettingsView", e.getMessage());
            }
        }
        return "";
    }

    private String getLocationSDKVersionName(){
        String classname = "com.madvertiselocation.MadvertiseLocation";
        if (MNGUtils.isClass(classname)) {
            try {
                Object value = Class.forName(classname).getMethod("getVersion").invoke(null);
                return String.valueOf(value);
            } catch (Exception e) {
                MNGDebugLog.e("MAdvertiseSettingsView", e.getMessage());
            }
        }
        return "";
    }

    private String getGoogleMobileAdsVersionName(){
        String classname = "com.google.android.gms.ads.MobileAds";
        if (MNGUtils.isClass(classname)) {
            try {
                Object value = Class.forName(classname).getMethod("getVersion").invoke(null);
                return String.valueOf(value);
            } catch (Exception e1) {
                // This second lookup runs only when the method call fails. If both lookups fail,
                // only the first error message is logged.
                try{
                    String buildConfigClassname = "com.google.android.gms.ads.BuildConfig";
                    return (String) Class.forName(buildConfigClassname).getField("VERSION_NAME").get(null);
                }catch (Exception e2){
                    MNGDebugLog.e("MAdvertiseSettingsView",
                            "Could not get Google Mobile Ads version: " + e1.getMessage());
                }
              
            }
        }
     return "";
    }
    

    /**
     * Each section tests for an adapter or marker class, then reads the version from a different
     * class. A present adapter can therefore show "Ok" with an empty version when that second
     * class is absent. The header is followed by three newlines and each section ends with its own
     * "\n".
     */
    public String getAdNetworkStatus(){
        String status = "";
        status += "BlueStack Core Sdk Version: " + "5.4.2" + "\n\n\n";
        if (MNGUtils.isClass("com.zalnelia.bluestack.mediation.BlueStackSASAdapter")) {
            status += ("com.zalnelia:bluestack-mediation-equativ: "  + "Ok" + " - version: "
                    + getStaticFieldValue("com.equativ.displaysdk.BuildConfig", "DISPLAY_VERSION_NAME") + "\n");
        }else {
            status += ("com.zalnelia:bluestack-mediation-equativ: "  + "missing library" + "\n");
        }

        if (MNGUtils.isClass("com.zalnelia.bluestack.mediation.BlueStackDFPAdapter")) {
            status += ("com.zalnelia:bluestack-google-adapter: "  + "Ok"  + " -version: "
                    + getGoogleMobileAdsVersionName()+ "\n");
        } else {
            status += ("com.zalnelia:bluestack-google-adapter: " + "missing library" + "\n");

        }

        if (MNGUtils.isClass("com.amazon.device.ads.DTBAdUtil")) {
            status += ("Amazon: " + "Ok"  + " -version : " + getAmazonSDKVersionName()+ "\n");
        } else {
            status += ("Amazon: " + "missing library" + "\n");
        
        }
        if (MNGUtils.isClass("com.iab.omid.library.madvertise.Omid")) {
            // Omid is referenced directly, not through reflection; this call runs only when the
            // isClass check above finds the class.
            status += ("OM SDK: " + "Ok"  + " -version: " + Omid.getVersion()+ "\n");
        } else {
            status += ("OM SDK: "  + "missing library" + "\n");
        
        }
        String className = "com.madvertiselocation.MadvertiseLocation";
        if (MNGUtils.isClass(className)) {
            try {
                status += ("com.zalnelia:bluestack-location-sdk: "  + "Ok"  + " -version: "
                        + getLocationSDKVersionName()+ "\n");
            }catch (Exception e){
                status += ("com.zalnelia:bluestack-location-sdk: "  + "Ok" + " -version: " + "< 2.3");
            }
              
        } else {
            status += ("com.zalnelia:bluestack-location-sdk: "  + "missing library" +  "\n \n");
        
        }

        // Check if analytics service is declared in the host application
        if (!isAnalyticsServiceDeclared()) {
            status += ("MNGAnalyticsService: " + "missing manifest declaration" + "\n");
        }

        return status;
    }


    /**
     * Resolves an explicit intent for MNGAnalyticsService against the package manager; a non-empty
     * match list counts as declared. Below API 23 no query is made, services stays null, and the
     * result is false.
     */
    public boolean isAnalyticsServiceDeclared() {

        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(context, MNGAnalyticsService.class);
        List<ResolveInfo> services = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            services = packageManager.queryIntentServices(intent, PackageManager.MATCH_ALL);
        }
        if (services != null && services.size() > 0) {
            return true;
        }
        return false;
    }
}
