// Stand-in for the OM SDK device volume observer: while started, tells the listener the device volume
// at start and at each change of the system settings.
package com.iab.omid.library.madvertise.a;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public class d extends ContentObserver {

    private final Context context;
    private final AudioManager audioManager;
    private final a settings;
    private final c listener;
    private float volume;

    public d(Handler handler, Context context, a settings, c listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.settings = settings;
        this.listener = listener;
    }

    public void a() {
        volume = settings.a(audioManager);
        listener.a(volume);
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void b() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        float current = settings.a(audioManager);
        if (current != volume) {
            volume = current;
            listener.a(current);
        }
    }
}
