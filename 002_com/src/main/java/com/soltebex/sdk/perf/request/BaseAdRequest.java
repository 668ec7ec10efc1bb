package com.soltebex.sdk.perf.request;

import com.soltebex.sdk.perf.util.ConnectionUtils;
import com.soltebex.sdk.perf.util.SdkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class BaseAdRequest<T> {
    protected String responseBody = null;

    public abstract T fromCache() throws AdRequestException;

    public abstract T parseResponse(String str, MNGRequestBuilder mNGRequestBuilder) throws AdRequestException;

    public T execute(MNGRequestBuilder mNGRequestBuilder) throws AdRequestException {
        return request(mNGRequestBuilder.buildUrl(), mNGRequestBuilder);
    }

    public T request(String str, MNGRequestBuilder mNGRequestBuilder) throws AdRequestException {
        // Once a body has been read, later calls do not hit the network again
        if (this.responseBody == null) {
            HttpURLConnection connection = null;
            try {
                connection = ConnectionUtils.openConnection(str);
                this.responseBody = SdkUtils.readStream(connection.getInputStream());
                int responseCode = connection.getResponseCode();
                if (responseCode != -1 && responseCode == 200) {
                    return parseResponse(this.responseBody, mNGRequestBuilder);
                }
                throw new AdRequestException("Server error");
            } catch (AdRequestException e) {
                throw e;
            } catch (IOException e) {
                throw new AdRequestException("Network error", e);
            } catch (Exception e) {
                throw new AdRequestException("Network error", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return fromCache();
    }
}
