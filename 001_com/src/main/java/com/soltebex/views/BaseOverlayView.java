/*
 * Full-screen overlay base class. It builds a close button anchored top-right with a 23dp top
 * margin, and the overlay removes itself from its parent when that button is tapped or the back
 * key arrives. The button is only created and wired here, so each subclass must add it to its own
 * layout for it to appear.
 */
package com.soltebex.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.soltebex.util.MNGUtils;

public abstract class BaseOverlayView extends RelativeLayout {

    protected Context context;
    protected CloseButtonView closeButton;

    public BaseOverlayView(Context context) {
        super(context);
        this.context = context;

        // Create close button
        closeButton = new CloseButtonView(context);
        RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRelativeParams.setMargins(0, (int) MNGUtils.convertDpToPixel(23.0f, context), 0, 0);
        closeButton.setLayoutParams(mRelativeParams);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View mView) {
                dismiss();
            }
        });
    }

    /**
     * Removes this view from the view hierarchy.
     */
    public void dismiss() {
        // Removing through the parent makes repeated calls harmless: once the view is detached,
        // getParent is null and nothing happens.
        ViewParent mParent = getParent();
        if (mParent != null) {
            ((ViewGroup) mParent).removeView(BaseOverlayView.this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed for both its down and up events, so dismiss runs twice. The second call
        // finds no parent and does nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
