/*
 * Plays one looping MIDI background track at a time through the MIDP media Manager. playTrack
 * turns a numeric id into a resource path. When sound is enabled it calls stopPlayback to release
 * the current Player, then opens the resource stream and builds, prefetches and starts a new
 * Player. Both methods share the player and stream fields; playTrack is synchronized and
 * stopPlayback is not.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {

  private Player        player;

  private InputStream   stream;
  private String        mimeType;
  private String        trackPath;
  private boolean       soundEnabled;

  public SoundPlayer() {
    this.player   =  null;
    this.stream   = null;
    this.mimeType = "audio/midi";
    this.trackPath= "";

    this.soundEnabled = true;
  }

  public void setSoundEnabled(boolean soundEnabledFlag) {
    this.soundEnabled = soundEnabledFlag;
  }

  public boolean isSoundEnabled() {
    return soundEnabled;
  }

  /**
   * Ids 0 to 4 pick /sound/stage<id>.mid, so id 2 gives /sound/stage2.mid, and ids 5 and 6 share
   * the title track. Any other id returns and leaves the current track playing. With sound
   * disabled the path is still updated, but nothing is stopped or started.
   */
  public synchronized void playTrack(int id) {
    switch(id) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:    trackPath = "/sound/stage" + id + ".mid";
                 break;

      case 5:
      case 6:    trackPath = "/sound/title.mid";
                 break;
      default:   return;
    }

    if(soundEnabled) {
      boolean playerReady = false;
      int attempts = 0;

      // retries until the player starts, at most 3 attempts
      while(!playerReady && attempts++ < 3) {
        // Only the catch block clears this, so only a failed attempt loops again.
        playerReady = true;

        stopPlayback();

        try {
          stream = GameCanvas.resourceStream(getClass(), trackPath);
          player = Manager.createPlayer(stream, mimeType);
          player.realize();
          player.prefetch();
          // A loop count of -1 repeats the track until stopPlayback closes the player.
          player.setLoopCount(-1);

          // getControl returns null on a device without a volume control; it plays at its own level.
          VolumeControl volume = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
          if(volume != null) {
            volume.setLevel(50);
          }

          player.start();
        } catch(Exception e) {
          e.printStackTrace();
          // A track that fails 3 times, missing or in a format the device can't play, stays silent.
          playerReady = false;
        }
      }
    }
  }

  public void stopPlayback() {
    try {
      if(player != null) {
        player.stop();
        player.close();
        player = null;
      }

      if(stream != null) {
        stream = null;
      }
    } catch(Exception e) {
      e.printStackTrace();
    }

    System.gc();
    Thread.yield();
  }

}
