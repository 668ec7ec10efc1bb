/*
 * Single-method contract that hands a native ad's container, icon layout, cover image and
 * clickable view to the implementer so it can register them for interaction.
 */
package com.soltebex.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltebex.views.MAdvertiseNativeContainer;

public interface MNGNativeObjectListener {
    public void registerViewForInteraction(MAdvertiseNativeContainer container, ViewGroup iconLayout, ImageView coverImageView, View clickableView);
}
