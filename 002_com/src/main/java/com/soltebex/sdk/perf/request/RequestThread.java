/*
 * Runs one ad request off the calling thread: it obtains a parsed MNGRequestAdResponse for the
 * builder, then fetches the extra pieces the response points to, namely the OM script, HTML
 * content and VAST media, before reporting the result. The listener is read and cleared under the
 * thread's own lock, so after cancel returns no callback starts. Only RequestTimeoutException is
 * routed to onTaskFailed, and a successful run hands the fully loaded response to onTaskSucceed.
 */
package com.soltebex.sdk.perf.request;

import android.text.TextUtils;

import com.soltebex.sdk.perf.vast.MNGRequestVast;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.util.MNGAdFormat;
import com.soltebex.util.HttpRequests;

import java.util.HashMap;

public class RequestThread extends Thread {
    private RequestThreadListener listener;
    private MNGRequestBuilder requestBuilder;
    private MNGRequestVast vastLoader;

    public interface RequestThreadListener {
        void onTaskFailed(Exception exc);

        void onTaskSucceed(MNGRequestAdResponse mNGRequestAdResponse);
    }

    public RequestThread(MNGRequestBuilder mNGRequestBuilder, RequestThreadListener adRequestListener) {
        this.requestBuilder = mNGRequestBuilder;
        this.listener = adRequestListener;
    }

    /**
     * Loads media from the first entry of the response's VAST URL list only, and throws "Server
     * error" when that request yields no configuration.
     */
    private void loadVast(MNGRequestAdResponse mNGRequestAdResponse) throws RequestTimeoutException {
        this.vastLoader = new MNGRequestVast();
        MNGVastConfiguration configuration = (MNGVastConfiguration) this.vastLoader.sendRequest(mNGRequestAdResponse.getVastUrls()[0], this.requestBuilder);
        if (configuration != null) {
            mNGRequestAdResponse.setVastMediaData(configuration);
            return;
        }
        throw new RequestTimeoutException("Server error");
    }

    /**
     * Uses contentUrl when it is non-empty and otherwise parses the inline content. Durations are
     * in milliseconds and delays in seconds: a 30 s close delay with a 15000 ms video becomes 15,
     * a 5 s delay with the same video stays 5, and a 0 delay takes the video length when one is
     * known.
     */
    private MNGVastConfiguration loadVastConfiguration(MNGRequestAdResponse mNGRequestAdResponse) throws RequestTimeoutException {
        MNGVastConfiguration mNGVastConfiguration;
        this.vastLoader = new MNGRequestVast();
        if (mNGRequestAdResponse.getContentUrl() == null || mNGRequestAdResponse.getContentUrl().isEmpty()) {
            mNGVastConfiguration = this.vastLoader.parse(mNGRequestAdResponse.getContent(), this.requestBuilder);
        } else {
            mNGVastConfiguration = (MNGVastConfiguration) this.vastLoader.sendRequest(mNGRequestAdResponse.getContentUrl(), this.requestBuilder);
        }
        if (mNGVastConfiguration != null) {
            int closeAppearanceDelay = mNGRequestAdResponse.getCloseAppearanceDelay();
            if (closeAppearanceDelay == 0 || (mNGVastConfiguration.getDuration() != null && mNGVastConfiguration.getDuration().intValue() / 1000 < closeAppearanceDelay)) {
                if (mNGVastConfiguration.getDuration() != null) {
                    mNGRequestAdResponse.setCloseAppearanceDelay(mNGVastConfiguration.getDuration().intValue() / 1000);
                }
            }
            mNGRequestAdResponse.setVastMediaData(mNGVastConfiguration);
            return mNGVastConfiguration;
        }
        throw new RequestTimeoutException("Server error");
    }

    /**
     * Returns the fetched body, or null on any failure, so a failed fetch clears the value being
     * replaced instead of stopping the request.
     */
    private String resolveUrl(String str) {
        try {
            return HttpRequests.doGet(str, new HashMap<String, String>()).getBody();
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Returns the fetched body, or null on any failure, in the same way as resolveUrl.
     */
    private String unwrapUrl(String str) {
        try {
            return HttpRequests.doGet(str, new HashMap<String, String>()).getBody();
        } catch (Exception unused) {
            return null;
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            MNGRequestAdResponse execute = new AdResponseParser().execute(this.requestBuilder);
            // The OM script URL is replaced by the downloaded script text.
            if (execute.getOmScriptUrl() != null && !TextUtils.isEmpty(execute.getOmScriptUrl())) {
                execute.setOmScript(resolveUrl(execute.getOmScriptUrl()));
            }
            // HTML ads that have a content URL get their markup downloaded here.
            if (execute.getFormat() == MNGAdFormat.HTML && !TextUtils.isEmpty(execute.getContentUrl())) {
                execute.setHtmlContent(unwrapUrl(execute.getContentUrl()));
            }
            // Either VAST step can throw, which skips the success callback and reports a failure
            // instead.
            if (execute.isVast()) {
                loadVastConfiguration(execute);
            }
            if (execute.hasNativeVast()) {
                loadVast(execute);
            }
            // Because the lock is held while the listener is called, a concurrent cancel blocks
            // until this callback finishes.
            synchronized (this) {
                RequestThreadListener adRequestListener2 = this.listener;
                if (adRequestListener2 != null) {
                    adRequestListener2.onTaskSucceed(execute);
                }
            }
        } catch (RequestTimeoutException e) {
            synchronized (this) {
                RequestThreadListener adRequestListener = this.listener;
                if (adRequestListener != null) {
                    adRequestListener.onTaskFailed(e);
                }
            }
        }
    }

    /**
     * The work in run is not interrupted; only the delivery of its result is dropped.
     */
    public void cancel() {
        synchronized (this) {
            this.listener = null;
        }
    }
}
