/*
 * Captures one placement request for the shake debug screen, which reads it through toString; the
 * context is held only to render the preference as JSON.
 */
package com.soltebex.util;

import android.content.Context;

//class to display request and response information on the screen of Debugger
public class PlacementDebugEntry {

    private String placement;
    private MNGPreference preference;
    private String description;
    private MNGFrame frame;
    private Context context;

    public PlacementDebugEntry(final String placement, final MNGPreference preference, final String description, final MNGFrame frame,
                               final Context context) {
        this.placement = placement;
        this.preference = preference;
        this.description = description;
        this.frame = frame;
        this.context = context;
    }

    public MNGPreference getPreference() {
        return preference;
    }

    /**
     * Builds one text block per entry. The word "null" appears when no preference is set, the
     * width and height line in dp appears only when a frame is given, and a row of asterisks
     * closes the block.
     */
    @Override
    public String toString() {
        String message = "";

        String prefString = "null";
        if (getPreference() != null) {
            prefString = getPreference().getJson(context).toString();
        }


        if (frame != null) {
            message = message + "\n placement: " + placement + "\n\n" + "preferences : " + prefString + "\n\n" + description + "\nSize = width : " + frame.getWidth() + " dp, height : " + frame.getHeight() + " dp\n**********\n";
        } else {
            message = message + "\n placement : " + placement + "\n\n" + "preferences : " + prefString + "\n\n" + description + "\n**********\n";
        }

        return message;
    }
}
