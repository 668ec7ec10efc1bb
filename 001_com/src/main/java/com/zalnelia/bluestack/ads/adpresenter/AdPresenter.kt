package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.soltebex.sdk.perf.request.MNGRequestAdResponse
import com.soltebex.util.MNGDebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

@Keep
abstract class AdPresenter(private val coroutineScope: CoroutineScope) {

    private var job: Job? = null
    /**
     * Unlimited capacity means trySend never fails for lack of room, only after stop closes the
     * channel. Events sent before present are buffered and delivered once listening starts.
     */
    private val adEventChannel = Channel<AdEvent>(Channel.UNLIMITED)

    // Careful, not thread safe access.
    private var listener: AdLifeCycleEventListener? = null

    @Keep
    interface ContainerView {
        val context: Context

        /**
         * SDKs **MUST** add the adView to the container.
         * Host can configure layout parameters for custom positioning.
         *
         * Example:
         * ```
         * container.addView(adView) // SDK adds without layout params
         *
         * // Host can then configure:
         * // Option 1: FrameLayout with gravity
         * val layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
         * layoutParams.gravity = Gravity.CENTER
         * adView.layoutParams = layoutParams
         *
         * // Option 2: ConstraintLayout constraints
         * val constraintParams = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
         * constraintParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
         * constraintParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
         * adView.layoutParams = constraintParams
         *
         * // Option 3: RelativeLayout with alignment/margins
         * val relativeParams = RelativeLayout.LayoutParams(400, WRAP_CONTENT)
         * relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
         * relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
         * relativeParams.setMargins(0, 0, 0, 50)
         * adView.layoutParams = relativeParams
         * ```
         *
         * @param adView The ad view to be added to the container
         *
         */
        fun addView(adView: View)
    }

    @VisibleForTesting
    fun getAdLifeCycleEventListener(): AdLifeCycleEventListener? = listener

    @VisibleForTesting
    fun getJob(): Job? = job

    @VisibleForTesting
    fun getChannel(): Channel<AdEvent> = adEventChannel

    private val  TAG : String = "AdPresenter"

    /**
     * The caller starts loading the given adResponse into an AdView. This adView expected to be added later with [present].
     */
    abstract fun load(context: Context, response: MNGRequestAdResponse)

    /**
     * After loading, the [AdView] can be prepared on the given context.
     */
    internal abstract fun getView(context: Context): View?

    /**
     * Triggers the Ad to be shown to the user. The adView will be added into given containerView.
     */
    fun present(containerView: ContainerView, listener: AdLifeCycleEventListener) {
        // If the ad view is not ready yet, an empty placeholder View is added, so the container
        // always receives a non-null view.
        val view = getView(containerView.context) ?: View(containerView.context) // prevent crash
        containerView.addView(view)

        // Set before launching the collector so the first buffered event already finds a listener.
        this.listener = listener
        job = startListeningEvent()
    }

    private fun startListeningEvent() = coroutineScope.launch {
        try {

            // Ends when the channel is closed and drained, or when the job is cancelled.
            for(adEvent in adEventChannel) {
                MNGDebugLog.d(TAG, "receive adEvent: $adEvent")
                listener?.onAdEvent(adEvent)
            }

        } catch (e: Exception) {
            // Cancelling the job also lands here, since CancellationException is an Exception; it
            // is logged, not rethrown.
            MNGDebugLog.e(TAG, e.message)
        }
    }

    internal fun sendEvent(adEvent: AdEvent) {
        val result = adEventChannel.trySend(adEvent)
        MNGDebugLog.d(TAG, "emit adEvent: $adEvent isSuccessful: ${result.isSuccess} ")
    }

    internal fun stop() {
        // Closing first makes later sendEvent calls report isSuccess false instead of buffering
        // events nobody will read.
        adEventChannel.close()
        job?.cancel()
    }

    /**
     * Release all resources.
     * Like when a viewController that uses a EventListener going to be destroyed.
     */
    open fun destroy() {
        // Cleared before stop, so events still being drained hit the null-safe call and are
        // dropped.
        listener = null
        stop()
    }
}
