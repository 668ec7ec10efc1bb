/*
 * Overlay that shows a title and one text block listing debug placement entries taken from the
 * queue given at construction. The queue is read once in buildLayout, and the text is not updated
 * if the queue changes later. Entries are joined from their toString output, with the last
 * iterated entry first.
 */
package com.soltebex.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltebex.util.MNGUtils;
import com.soltebex.util.PlacementDebugEntry;

import java.util.Iterator;
import java.util.Queue;

public class PlacementsView extends BaseOverlayView {

    private ScrollView scrollView;
    private RelativeLayout root;
    private LinearLayout contentLayout;
    /**
     * A raw Queue: every element must be a PlacementDebugEntry, or getPlacementsDetailsString
     * throws ClassCastException.
     */
    private Queue placements;

    public PlacementsView(Context context, Queue placements){
        super(context);
        // Must be assigned before buildLayout, which reads it through getPlacementsDetailsString.
        this.placements = placements;
        buildLayout();
    }
    
    private void buildLayout(){

        scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);

        root = new RelativeLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setBackgroundColor(Color.WHITE);


        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setText("MAdvertise Debug");
        title.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0,
                (int)MNGUtils.convertDpToPixel(30, context), 0,
                (int)MNGUtils.convertDpToPixel(30, context));

        title.setLayoutParams(titleParams);

        contentLayout.addView(title);

        TextView placement = new TextView(context);
        placement.setTextColor(Color.BLACK);
        String placementsString = getPlacementsDetailsString();
        placement.setText("Placements : " + "\n" + placementsString);
        placement.setGravity(Gravity.CENTER);
        placement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, 0, 0,
                (int)MNGUtils.convertDpToPixel(10, context));

        placement.setLayoutParams(textParams);

        contentLayout.addView(placement);
        root.addView(contentLayout);
        // The close button is added after contentLayout so it is drawn on top of the white content
        // at the top-right.
        root.addView(closeButton);
        scrollView.addView(root);
        addView(scrollView);
    }
   
    /**
     * Prepends each entry, so the output is in reverse iteration order. For a queue iterating A
     * then B, the result is B's text followed by A's. No separator is inserted, so line breaks
     * come only from the entries' own toString, and an empty queue gives "".
     */
    public String getPlacementsDetailsString(){
        String placementsString = "";
        for( Iterator iterator = placements.iterator();iterator.hasNext();){

            PlacementDebugEntry placement = (PlacementDebugEntry) iterator.next();
            String nextPlacement = placement.toString();
            placementsString = nextPlacement + placementsString;
        }
        return placementsString;
    }
}
