package com.soltebex.sdk.perf.request;

import com.soltebex.sdk.perf.util.HttpUtils;
import com.soltebex.sdk.perf.util.MNGUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Fetches a url once and parses the answer; a subclass turns the body into T.
 */
public abstract class AdRequest<T> {
    protected String responseBody = null;

    public abstract T parse() throws RequestTimeoutException;

    public abstract T parse(String str, MNGRequestBuilder mNGRequestBuilder) throws RequestTimeoutException;

    public T execute(MNGRequestBuilder mNGRequestBuilder) throws RequestTimeoutException {
        return sendRequest(mNGRequestBuilder.buildUrl(), mNGRequestBuilder);
    }

    public T sendRequest(String str, MNGRequestBuilder mNGRequestBuilder) throws RequestTimeoutException {
        // Once a body has been read, later calls do not hit the network again
        if (this.responseBody == null) {
            HttpURLConnection connection = null;
            try {
                connection = HttpUtils.openConnection(str);
                this.responseBody = MNGUtils.readStream(connection.getInputStream());
                // The body is stored before the status is checked, so even after a non-200 answer
                // the next call skips the network and calls parse().
                int responseCode = connection.getResponseCode();
                if (responseCode != -1 && responseCode == 200) {
                    return parse(this.responseBody, mNGRequestBuilder);
                }
                throw new RequestTimeoutException("Server error");
            } catch (RequestTimeoutException e) {
                // Rethrown as is so that "Server error" is not wrapped as a network error.
                throw e;
            } catch (IOException e) {
                throw new RequestTimeoutException("Network error", e);
            } catch (Exception e) {
                // Every other failure comes out as a RequestTimeoutException.
                throw new RequestTimeoutException("Network error", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return parse();
    }
}
