package com.soltebex.listener;

/**
 * This interface is a public interface for Bluestack Thumbnail events.
 */
public interface BluestackThumbnailListener {

    /**
     * Method is triggered when thumbnail is successfully loaded
     */
    void thumbnailDidLoad();

    /**
     * Method is triggered when thumbnail is closed
     */
    void thumbnailDidClosed();

    /**
     * Method is triggered when thumbnail failed
     *
     * @param exception corresponding error
     */
    void thumbnailDidFail(Exception exception);

    /**
     * Method is triggered when a thumbnail has been successfully displayed
     */
    void thumbnailDidDisplayed();

    /**
     * Method is triggered when thumbnail is clicked
     */
    void thumbnailDidClicked();

}
