/*
 * Callbacks for a thumbnail ad's load, failure, display and close.
 */
package com.soltebex.listener;

public interface BluestackThumbnailListener {
    void thumbnailDidLoad();
    void thumbnailDidFail(Exception exception);
    void thumbnailDidClosed();
    void thumbnailDidDisplayed();
}
