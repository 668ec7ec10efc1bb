/*
 * Receives native load results for a BlueStackSASAdapter: failures go to nativeObjectDidFail, and
 * loaded elements are wired up and turned into a native object.
 */
package com.zalnelia.bluestack.mediation;

import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;

import org.jetbrains.annotations.NotNull;

class NativeAdListenerAdapter implements SASNativeAdManager.NativeAdListener {

  final BlueStackSASAdapter adapter;

  NativeAdListenerAdapter(BlueStackSASAdapter smartAdServerAdapter) {  this.adapter = smartAdServerAdapter; }

  @Override
  public void onNativeAdLoaded(@NotNull SASNativeAdElement sasNativeAdElement) {
    // The click handler and the stored element must be in place before buildNativeObject runs,
    // because the view-binding code reads nativeAdElement.
    sasNativeAdElement.setClickHandler(new ClickHandlerAdapter(this));
    adapter.nativeAdElement = sasNativeAdElement;
    adapter.nativeObjectDidLoad(adapter.buildNativeObject(sasNativeAdElement, adapter.mContext));
  }

  @Override
  public void onNativeAdFailedToLoad(@NotNull Exception e) {
    adapter.nativeObjectDidFail(e);
  }
}
