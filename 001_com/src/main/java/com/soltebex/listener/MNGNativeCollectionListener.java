/*
 * Callback contract that delivers all loaded native objects as one list in a single call, or a
 * single exception on failure.
 */
package com.soltebex.listener;

import com.soltebex.MNGNativeObject;

import java.util.ArrayList;

public interface MNGNativeCollectionListener {

    void nativeAdCollectionDidLoad(ArrayList<MNGNativeObject> mngNativeList);

    void nativeAdCollectionDidFail(Exception e);

}
