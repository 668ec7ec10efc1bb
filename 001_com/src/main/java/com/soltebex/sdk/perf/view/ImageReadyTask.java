package com.soltebex.sdk.perf.view;

/**
 * Redraws the close button once its image has been loaded.
 */
class ImageReadyTask implements Runnable {

    final ImageLoader loader;

    ImageReadyTask(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // Redraws so the view picks up the loaded image.
        loader.countdownCloseView.invalidate();
    }
}
