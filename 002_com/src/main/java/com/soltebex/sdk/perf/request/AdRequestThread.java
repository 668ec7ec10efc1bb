package com.soltebex.sdk.perf.request;

import android.text.TextUtils;

import com.soltebex.sdk.perf.display.VastConfigLoader;
import com.soltebex.sdk.perf.util.AdFormat;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.util.HttpClient;

import java.util.HashMap;

public class AdRequestThread extends Thread {
    private AdRequestListener listener;
    private MNGRequestBuilder requestBuilder;
    private VastConfigLoader vastLoader;

    public interface AdRequestListener {
        void onTaskFailed(Exception exc);

        void onTaskSucceed(MNGRequestAdResponse mNGRequestAdResponse);
    }

    public AdRequestThread(MNGRequestBuilder mNGRequestBuilder, AdRequestListener adRequestListener) {
        this.requestBuilder = mNGRequestBuilder;
        this.listener = adRequestListener;
    }

    private void loadVast(MNGRequestAdResponse mNGRequestAdResponse) throws AdRequestException {
        VastConfigLoader vastConfigLoader = new VastConfigLoader();
        this.vastLoader = vastConfigLoader;
        MNGVastConfiguration configuration = vastConfigLoader.request(mNGRequestAdResponse.getVastUrls()[0], this.requestBuilder);
        if (configuration != null) {
            mNGRequestAdResponse.setVastConfiguration(configuration);
            return;
        }
        throw new AdRequestException("Server error");
    }

    private MNGVastConfiguration loadVastConfiguration(MNGRequestAdResponse mNGRequestAdResponse) throws AdRequestException {
        MNGVastConfiguration mNGVastConfiguration;
        this.vastLoader = new VastConfigLoader();
        if (mNGRequestAdResponse.getContentUrl() == null || mNGRequestAdResponse.getContentUrl().isEmpty()) {
            mNGVastConfiguration = this.vastLoader.parseResponse(mNGRequestAdResponse.getContent(), this.requestBuilder);
        } else {
            mNGVastConfiguration = this.vastLoader.request(mNGRequestAdResponse.getContentUrl(), this.requestBuilder);
        }
        MNGVastConfiguration mNGVastConfiguration2 = mNGVastConfiguration;
        if (mNGVastConfiguration2 != null) {
            int q = mNGRequestAdResponse.getCloseAppearanceDelay();
            if (q == 0 || (mNGVastConfiguration2.getDuration() != null && mNGVastConfiguration2.getDuration().intValue() < q)) {
                if (mNGVastConfiguration2.getDuration() != null) {
                    mNGRequestAdResponse.setCloseAppearanceDelay(mNGVastConfiguration2.getDuration().intValue() / 1000);
                }
            }
            mNGRequestAdResponse.setVastConfiguration(mNGVastConfiguration2);
            return mNGVastConfiguration2;
        }
        throw new AdRequestException("Server error");
    }

    private String resolveUrl(String str) {
        try {
            return HttpClient.get(str, new HashMap<String, String>()).getBody();
        } catch (Exception unused) {
            return null;
        }
    }

    private String unwrapUrl(String str) {
        try {
            return HttpClient.get(str, new HashMap<String, String>()).getBody();
        } catch (Exception unused) {
            return null;
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            MNGRequestAdResponse execute = new AdResponseParser().execute(this.requestBuilder);
            if (execute.getRemoteUrl() != null && !TextUtils.isEmpty(execute.getRemoteUrl())) {
                execute.setRemoteContent(resolveUrl(execute.getRemoteUrl()));
            }
            if (execute.getFormat() == AdFormat.HTML && !TextUtils.isEmpty(execute.getContentUrl())) {
                execute.setHtmlContent(unwrapUrl(execute.getContentUrl()));
            }
            if (execute.hasVastContent()) {
                loadVastConfiguration(execute);
            }
            if (execute.hasVastUrls()) {
                loadVast(execute);
            }
            synchronized (this) {
                AdRequestListener adRequestListener2 = this.listener;
                if (adRequestListener2 != null) {
                    adRequestListener2.onTaskSucceed(execute);
                }
            }
        } catch (AdRequestException e) {
            synchronized (this) {
                AdRequestListener adRequestListener = this.listener;
                if (adRequestListener != null) {
                    adRequestListener.onTaskFailed(e);
                }
            }
        }
    }

    public void cancel() {
        synchronized (this) {
            this.listener = null;
        }
    }
}
