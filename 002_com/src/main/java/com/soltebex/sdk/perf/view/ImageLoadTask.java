/*
 * Downloads the close-button image on a background thread and hands the decoded bitmap to its
 * CountdownCircleView. On success, it sets image and imageReady and posts an ImageReadyNotifier
 * through the view's main-thread handler. On an IOException, it sets only imageReady, so the view
 * draws the cross.
 */
package com.soltebex.sdk.perf.view;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageLoadTask implements Runnable {
    final String url;
    final CountdownCircleView view;

    ImageLoadTask(CountdownCircleView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
            // BitmapFactory returns null for data it cannot decode, which also leads to the cross.
            view.image = BitmapFactory.decodeStream(inputStream);
            view.imageReady = true;
            view.handler.post(new ImageReadyNotifier(this));
        } catch (IOException e) {
            view.imageReady = true;
        }
    }
}
