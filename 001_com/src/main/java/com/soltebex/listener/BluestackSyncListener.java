package com.soltebex.listener;

import android.view.View;

/**
 * Interface definition for callbacks to be invoked when a synchronized display loads or fails
 *
 */
public interface BluestackSyncListener {


    /**
	 * Called when the synchronized display view has loaded
	 * @param view synchronized view
	 */
    public void syncDisplayDidLoad(View view);
    
    /**
	 * Called when the synchronized display failed to load
	 * @param exception cause of the failure
	 */
    public void syncDisplayDidFail(Exception exception);


}
