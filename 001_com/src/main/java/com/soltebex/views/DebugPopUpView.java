/*
 * Builds a debug panel: a white card 250dp high, centred and spanning the full width. It holds a
 * title, a close button, a button that wipes stored preferences, and two buttons for placements
 * and mediation settings. Apart from the reset, which acts directly, each button only forwards to
 * a DebugPopUpListener set through setmAdvertiseDebugPopUpListener. With no listener set, taps on
 * those buttons do nothing. Unlike the overlay views, this view neither removes itself on close
 * nor handles the back key; the listener decides what closing does.
 */
package com.soltebex.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGUtils;

public class DebugPopUpView extends RelativeLayout {

    protected String tag = DebugPopUpView.class.getSimpleName();

    private Context context;
    private DebugPopUpListener listener;
    private RelativeLayout container;

    /**
     * Callbacks for the three forwarded buttons, each invoked from a click handler.
     */
    public interface DebugPopUpListener {
        public void onPlacements();
        public void onMediationSettings();
        public void onClose();
    }

    public DebugPopUpView(Context context){
        super(context);
        this.context = context;
        buildLayout();
    }
   
    
    /**
     * Runs once from the constructor. Only container is kept as a field; the title, the buttons
     * and the close button are locals and can be reached only through the view hierarchy.
     */
    private void buildLayout(){

        container = new RelativeLayout(context);
        container.setBackgroundColor(Color.WHITE);
        container.setAlpha(1);



        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setText("MAdvertise Debug Mode");
        title.setGravity(Gravity.CENTER);

        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0,
                (int)MNGUtils.convertDpToPixel(30, context), 0, 0);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        title.setLayoutParams(titleParams);

        container.addView(title);

        LinearLayout buttonsContainer = new LinearLayout(context);
        buttonsContainer.setGravity(Gravity.CENTER);
        buttonsContainer.setOrientation(LinearLayout.VERTICAL);
        // The reset button gets the full 24dp padding, while the two buttons in the lower row get
        // half of it, 12dp.
        int buttonPadding = (int)MNGUtils.convertDpToPixel(24, context);

        Button resetCache = new Button(context);
        resetCache.setPadding(buttonPadding, buttonPadding,
                buttonPadding, buttonPadding);
        resetCache.setText("Reset Cache");
        resetCache.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        resetCache.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new preferences wrapper is created on each tap and cleared at once. No
                // listener callback fires, so the host is not told that a reset happened.
                MNGSharedPreferences mSharedPreferences = new MNGSharedPreferences(context);
                mSharedPreferences.clearAll();
            }
        });


        // Horizontal row holding the placements and mediation buttons, placed under the reset
        // button inside the vertical buttonsContainer.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);


        Button placements = new Button(context);
        placements.setPadding(buttonPadding / 2, buttonPadding / 2,
                buttonPadding/2, buttonPadding / 2);
        placements.setText("Debug Placements");
        placements.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        placements.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                requestPlacements();
            }
        });

        Button settings = new Button(context);
        settings.setPadding(buttonPadding / 2, buttonPadding / 2,
                buttonPadding/2, buttonPadding / 2);
        settings.setText("Mediation Settings");
        settings.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                requestMediationSettings();
            }
        });

        linearLayout.addView(placements);
        linearLayout.addView(settings);

        LayoutParams buttonsParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The buttons are pinned 30dp above the card's bottom edge and the title sits 30dp below
        // its top. The rest of the 250dp height lies between them.
        buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonsParams.setMargins(0, 0, 0,
                (int)MNGUtils.convertDpToPixel(30, context));
        buttonsContainer.addView(resetCache);
        buttonsContainer.addView(linearLayout);
        container.addView(buttonsContainer, buttonsParams );
        // The card height is a fixed 250dp and does not grow with its content.
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)MNGUtils.convertDpToPixel(250, context));
        containerParams.addRule(CENTER_IN_PARENT);

        CloseButtonView closeButton = new CloseButtonView(context);
        LayoutParams closeButtonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int)MNGUtils.convertDpToPixel(10, context);
        // This close button gets 10dp top and right margins inside the card, unlike the 23dp top
        // margin used by BaseOverlayView.
        closeButtonParams.setMargins(0,margin,margin,0);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeButtonParams);

        // Close only notifies the listener; it does not remove this view.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestClose();
            }
        });

        container.addView(closeButton);
        
        addView(container, containerParams);
    }

    private void requestMediationSettings() {
        if(listener != null){
            listener.onMediationSettings();
        }
    }

    private void requestPlacements() {
        if(listener != null){
            listener.onPlacements();
        }
    }

    /**
     * Public, so the host can trigger the same close callback as the close button. It returns
     * silently when no listener is set.
     */
    public void requestClose(){
        if(listener != null){
            listener.onClose();
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns the three forwarded buttons into no-ops.
     */
    public void setmAdvertiseDebugPopUpListener(DebugPopUpListener listener) {
        this.listener = listener;
    }
}
