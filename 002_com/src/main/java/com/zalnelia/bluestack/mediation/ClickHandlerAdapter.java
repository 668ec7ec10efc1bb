/*
 * Handles native ad clicks by reporting the click through the owning adapter and opening the URL
 * itself, then returns true to mark the click as handled.
 */
package com.zalnelia.bluestack.mediation;

import com.smartadserver.android.library.model.SASNativeAdElement;

import org.jetbrains.annotations.NotNull;

class ClickHandlerAdapter implements SASNativeAdElement.ClickHandler {

  private final NativeAdListenerAdapter listener;

  ClickHandlerAdapter(NativeAdListenerAdapter nativeAdListenerAdapter) {
    this.listener = nativeAdListenerAdapter;
  }

  @Override
  public boolean handleClick(String url, @NotNull SASNativeAdElement sasNativeAdElement) {
    listener.adapter.onAdClicked();
    listener.adapter.openUrl(url);
    return true;
  }

}
