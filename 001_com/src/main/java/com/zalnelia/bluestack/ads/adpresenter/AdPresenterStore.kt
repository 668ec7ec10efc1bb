package com.zalnelia.bluestack.ads.adpresenter

import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.soltebex.util.MNGDebugLog
import java.util.concurrent.ConcurrentHashMap

/**
 * Stores AdPresenter instances by ad id.
 *
 * Thread-safe.
 */
@Keep
class AdPresenterStore {
    /**
     * Each call is atomic, but hasAdPresenter followed by get is not; the entry can be removed in
     * between.
     */
    private val adPresenterMap = ConcurrentHashMap<String, AdPresenter>()
    private val TAG = AdPresenterStore::class.java.simpleName

    /**
     * Store an AdPresenter instance for the given adId.
     * If an AdPresenter already exists for this adId, it will be replaced.
     *
     * @param adId The unique identifier for the ad
     * @param adPresenter The AdPresenter instance to store
     */
    fun store(adId: String, adPresenter: AdPresenter) {
        // Replacing an entry does not destroy the previous presenter; the caller still owns it.
        adPresenterMap[adId] = adPresenter
    }

    /**
     * Retrieve an AdPresenter instance for the given adId.
     *
     * @param adId The unique identifier for the ad
     * @return The AdPresenter instance, or null if not found
     */
    fun get(adId: String): AdPresenter? {
        return adPresenterMap[adId]
    }

    /**
     * Remove an AdPresenter instance for the given adId.
     *
     * @param adId The unique identifier for the ad
     * @return The removed AdPresenter instance, or null if not found
     */
    fun remove(adId: String): AdPresenter? {
        // Removal does not call destroy; the returned presenter must be destroyed by the caller.
        return adPresenterMap.remove(adId)
    }

    /**
     * Check if an AdPresenter exists for the given adId.
     *
     * @param adId The unique identifier for the ad
     * @return True if an AdPresenter exists for the adId, false otherwise
     */
    fun hasAdPresenter(adId: String): Boolean {
        return adPresenterMap.containsKey(adId)
    }

    /**
     * Get the current count of active AdPresenters in the store.
     *
     * @return The number of AdPresenter instances currently stored
     */
    fun getActivePresenterCount(): Int {
        return adPresenterMap.size
    }

    /**
     * Clear all AdPresenter instances from the store and properly destroy them.
     * This will call destroy() on each AdPresenter instance before removing them.
     */
    fun clearAllAdPresenters() {
        MNGDebugLog.d(TAG, "Clearing all AdPresenter instances. Count: ${adPresenterMap.size}")

        // Destroy all AdPresenter instances
        adPresenterMap.values.forEach { adPresenter ->
            try {
                adPresenter.destroy()
            } catch (e: Exception) {
                MNGDebugLog.e(TAG, "Error destroying AdPresenter during clear", e)
            }
        }

        // Runs only after every destroy attempt has finished.
        adPresenterMap.clear()
    }

    /**
     * Get all currently stored ad IDs.
     *
     * @return Set of all ad IDs currently stored
     */
    fun getActiveAdIds(): Set<String> {
        // Returns a copy, so later store or remove calls do not change it.
        return adPresenterMap.keys.toSet()
    }

    /**
     * Get a snapshot of all AdPresenter instances.
     * This is primarily for testing and debugging purposes.
     *
     * @return Map of adId to AdPresenter instances
     */
    @VisibleForTesting
    fun getAdPresenterMap(): Map<String, AdPresenter> {
        return adPresenterMap.toMap()
    }
}
