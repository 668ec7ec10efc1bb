/*
 * Callback contract for infeed ads: either a loaded view with its height, or an exception.
 */
package com.soltebex.listener;

import android.view.View;

public interface MNGInfeedListener {

    void infeedDidLoad(View view, int heightView);

    void infeedDidFail(Exception e);

}
