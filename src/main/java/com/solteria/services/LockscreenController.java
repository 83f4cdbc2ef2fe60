/*
 * Shows the current song on the lock screen through a RemoteControlClient that is registered with
 * the AudioManager, and routes media-button presses to MusicIntentReceiver. setup or
 * updateMetadata creates and registers the client on first use and resets its metadata.
 * updateMetadata then posts a Picasso request on the main thread, and its result reaches
 * bitmapTarget, which adds artwork to the same client. play, pause and release only act on a
 * client that already exists, so they do nothing until one of the two creators has run.
 */
package com.solteria.services;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solteria.model.Song;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import unnamed.ErrorReporter;
import unnamed.ResizeTransformation;

public class LockscreenController {

  /**
   * Created lazily by setup or updateMetadata and shared with bitmapTarget. It stays null below
   * Ice Cream Sandwich because both creators return early there, and the null checks in play,
   * pause and release then make those calls no-ops.
   */
  private RemoteControlClient remoteClient;
  /**
   * Full display size in pixels, measured by updateScreenSize during setup. updateMetadata does
   * not measure again, so artwork is sized from the last setup call, and both fields are 0 before
   * any setup.
   */
  private int height;
  private int width;

  private void updateScreenSize(Context context) {
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    manager.getDefaultDisplay().getMetrics(metrics);
    height = metrics.heightPixels;
    width = metrics.widthPixels;
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void release(Context context) {
    if (remoteClient != null) {
      // The state is set to stopped before unregistering, so the lock screen's last view of this
      // client is a stopped player.
      remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      audioManager.unregisterRemoteControlClient(remoteClient);
    }
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void pause() {
    if (remoteClient == null) return;
    remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void play() {
    if (remoteClient == null) return;
    remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
  }


  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void setup(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)  return;


    updateScreenSize(context);
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Creating the client only once keeps repeated calls from registering several clients. The
    // broadcast PendingIntent carries ACTION_MEDIA_BUTTON aimed at MusicIntentReceiver, which is
    // where lock-screen button presses are delivered.
    if (remoteClient == null) {
      Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
      intent.setComponent(new ComponentName(context, MusicIntentReceiver.class));
      remoteClient = new RemoteControlClient(PendingIntent.getBroadcast(context, 0, intent, 0));
      audioManager.registerRemoteControlClient(remoteClient);
    }

    remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
    // Only the play/pause key is offered on the lock screen.
    remoteClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);

    try {
      // Passing true starts from empty metadata, so the previous song's title and artwork are
      // cleared. A fixed placeholder artist and an empty title show until updateMetadata supplies
      // the real song.
      remoteClient.editMetadata(true)
          .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, "Trwa buforowanie")
          .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "")
          .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 3L)
          .apply();
    } catch (Exception e) {
      ErrorReporter.reportError(e, "Error during Lockscreen manager setup");
    }
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void updateMetadata(Context context, Song song) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      return;

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (remoteClient == null) {
      Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
      intent.setComponent(new ComponentName(context, MusicIntentReceiver.class));
      remoteClient = new RemoteControlClient(PendingIntent.getBroadcast(context, 0, intent, 0));
      audioManager.registerRemoteControlClient(remoteClient);
    }

    remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
    remoteClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);

    try {
      // Starting empty drops the previous song's artwork, so no stale image stays while the new
      // one loads.
      remoteClient.editMetadata(true)
          .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getArtist().getName())
          .putString(MediaMetadataRetriever.METADATA_KEY_TITLE,  song.getTitle())
          .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 3L)
          .apply();


      // Picasso requests are started from the main thread
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          ErrorReporter.log("Downloading image for lockcscreen: %s", song.getBitmapUrl());
          RequestCreator requestCreator = Picasso.get().load(song.getBitmapUrl());
          // NO_CACHE makes Picasso neither look up nor store this image in its memory cache.
          requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
          requestCreator.transform(new ResizeTransformation(width, height));
          requestCreator.into(bitmapTarget);
        }
      });

    } catch (Exception e) {
      ErrorReporter.report(e, "Error during  lockscreen controls setup");
    }
  }


  /**
   * Kept in a final field because Picasso holds only a weak reference to a Target; a Target
   * created inside run could be collected before the image arrived.
   */
  private final Target bitmapTarget = new Target() {
    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
      ErrorReporter.report(e, "Error during setting Lockscreen bitmap");
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
      try {
        // Passing false keeps the artist and title already applied and only adds the artwork. This
        // callback is reached only through updateMetadata, which has created remoteClient before
        // it asks for the image.
        remoteClient.editMetadata(false)
            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap)
            .apply();
      } catch (Exception e) {
        ErrorReporter.report(e, "Error during setting Lockscreen bitmap");
      }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {}
  };

}
