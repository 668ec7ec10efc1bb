/*
 * A Runnable, run on a worker thread, that downloads the close-button image over HTTP and decodes
 * it into the view's bitmap field. It then marks the image ready and posts an ImageReadyTask to
 * the view's main-thread handler.
 */
package com.soltebex.sdk.perf.view;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageLoader implements Runnable {

    final CountdownCloseView countdownCloseView;
    final String imageUrl;

    ImageLoader(CountdownCloseView countdownCloseView, String imageUrl) {
        this.countdownCloseView = countdownCloseView;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // Decoding can yield null, and the view then draws its default cross.
            countdownCloseView.bitmap = BitmapFactory.decodeStream(input);
            countdownCloseView.imageReady = true;
            countdownCloseView.handler.post(new ImageReadyTask(this));

        } catch (IOException e) {
			// On failure the image is marked ready but nothing is posted, so the fallback shows
			// only when the view is next redrawn.
			countdownCloseView.imageReady = true;
        }
    }
}
