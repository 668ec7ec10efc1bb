// Stand-in for the OM SDK volume settings: the device volume as the music stream's share of its maximum.
package com.iab.omid.library.madvertise.a;

import android.media.AudioManager;

public class a {

    public float a(AudioManager audioManager) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max > 0 ? (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0f;
    }
}
