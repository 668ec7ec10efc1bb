package com.soltebex.sdk.perf.view;

/**
 * Redraws the countdown close button once its image has been loaded.
 */
class ImageReadyNotifier implements Runnable {

    final ImageLoadTask task;

    ImageReadyNotifier(ImageLoadTask task) {
        this.task = task;
    }

    /**
     * Must run on the UI thread, where invalidate() is allowed.
     */
    @Override
    public void run() {
        task.view.invalidate();
    }
}
