/*
 * Adapts the static SyncClient display service to the SolteBexAdapter contract. loadSync builds a
 * full-size container, hands it to SyncClient, derives start options from the string parameter
 * map, starts the client and reports the result through syncDidLoad or syncDidFail. Every
 * SyncClient call is static, so the other overrides act on that one shared session.
 */
package com.soltebex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.SolteBexAdapter;
import com.soltebex.exceptions.MAdvertiseException;
import com.soltebex.util.MNGPreference;

import java.util.HashMap;

import tv.sync.syncdisplay.Options;
import tv.sync.syncdisplay.SyncClient;
import tv.sync.syncdisplay.display.DisplayPermissionDelegate;

public class SyncDisplayAdapter extends SolteBexAdapter {

   /**
    * Constructor.
    *
    * @param parameter The parameter that the caller must fill with the data (sync app ID, acr...)
    */
   public SyncDisplayAdapter(HashMap<String,String> parameter, Context context
           , Handler handler, int iMinTimeBeforeTimeout) {
      super(parameter, context, handler, iMinTimeBeforeTimeout);
   }

   /**
    * The layout fills its parent in both directions, and a new one is built on each loadSync call.
    */
   private ViewGroup createSyncView() {
      FrameLayout layout = new FrameLayout( mContext );
      layout.setLayoutParams( new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
      return layout;
   }

   /**
    * A running session is stopped first, so a second load replaces the old session instead of
    * running beside it. Success is read back from isStarted after the start call.
    */
   private boolean startSync(SyncParams syncParams, ViewGroup contentView) {
      if ( SyncClient.isStarted() ) {
         SyncClient.stop();
      }
      SyncClient.start(mContext, syncParams.appId, syncParams.apiUrl, syncParams.options, contentView);
      return SyncClient.isStarted();
   }

   @Override
   public boolean loadSync(MNGPreference pref) {
      ViewGroup contentView = createSyncView();
      SyncClient.setView(contentView);
      SyncParams syncParams = new SyncParams(mParameters);
      if ( startSync(syncParams, contentView) ) {
         syncDidLoad( contentView );
         return true;
      }
      else {
         syncDidFail( new MAdvertiseException("Something went wrong! SyncDisplay cannot be start") );
      }
      return false;
   }

   @Override
   public void setSyncDisplayDelegate(DisplayPermissionDelegate listener) {
      SyncClient.setDisplayPermission(listener);
   }

   @Override
   public void processSyncAudioBuffer(byte[] buffer) {
      // Buffers that arrive before a successful start are dropped without error.
      if (SyncClient.isStarted()) {
         SyncClient.processAudioBuffer(buffer);
      }
   }

   private class SyncParams {

      protected String appId;
      protected String apiUrl;
      protected Options options;

      protected SyncParams(HashMap<String,String> mParameters) {
         // A missing key leaves appId or apiUrl null, and that null is passed unchanged to
         // SyncClient.start.
         this.appId = mParameters.get("appId");
         this.apiUrl = mParameters.get("apiUrl");
         // Only the exact string "1" turns a flag on, so "true", "0" or a missing key all give
         // false.
         boolean isAcrEnabled = "1".equals(mParameters.get("acr"));
         boolean isBufferInjectionEnabled = "1".equals(mParameters.get("bufferInjection"));

         this.options = new Options.Builder(mContext)
                   .setAcr( isAcrEnabled )
                   .setBufferInjection( isBufferInjectionEnabled )
                   .build();
      }

   }

}
