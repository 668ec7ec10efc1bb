/*
 * Debug screen built on one full-screen FrameLayout, which shows a centred pop-up first. The
 * pop-up's listener callbacks either stack a placements view or a mediation-settings view on top,
 * or finish the activity. Views are only ever added, never removed, so each callback puts a new
 * layer over the earlier ones. The container is set in onCreate, and every add method depends on
 * it existing.
 */
package com.soltebex.gyrodebug

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.soltebex.util.MNGUtils
import com.soltebex.views.DebugPopUpView
import com.soltebex.views.DebugPopUpView.DebugPopUpListener
import com.soltebex.views.MediationSettingsView
import com.soltebex.views.PlacementsView

internal class BlueStackDebugActivity : Activity(), DebugPopUpListener {
    private lateinit var container: FrameLayout

    private fun addPopUpView(){
        val popUpView = DebugPopUpView(this)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // 24dp is converted to pixels for the current display density, so the side margins keep
        // the same physical size across screens.
        params.marginStart = MNGUtils.convertDpToPixel(24f, this).toInt()
        params.marginEnd = MNGUtils.convertDpToPixel(24f, this).toInt()
        params.gravity = Gravity.CENTER
        popUpView.layoutParams = params
        container.addView(popUpView)
        // The listener is attached after the view joins the container; its callbacks route back to
        // onPlacements, onMediationSettings and onClose below.
        popUpView.setmAdvertiseDebugPopUpListener(this)
    }

    private fun addPlacementsView(){
        // The view is given the shared queue object from PlacementQueueHolder itself, not a copy
        // of it.
        val placementsView = PlacementsView(this, PlacementQueueHolder.placements)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        placementsView.layoutParams = params
        container.addView(placementsView)
    }

    private fun addGyroView(){
        val mediationSettingsView = MediationSettingsView(this)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        mediationSettingsView.layoutParams = params
        container.addView(mediationSettingsView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is created before setContentView and addPopUpView because every add method
        // writes into it.
        container = FrameLayout(this)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(container, params)
        addPopUpView()
    }

    override fun onPlacements() {
        addPlacementsView()
    }

    override fun onMediationSettings() {
        addGyroView()
    }

    override fun onClose() {
        this.finish()
    }
}
