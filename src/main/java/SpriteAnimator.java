/*
 * Plays a scripted, multi-phase sprite sequence in which each track is a positioned sprite running
 * its own frame animation from animData. start stores the sprite sheet and tables. Each paint call
 * rebuilds the track arrays through setupPhase when the phase has changed, then updateScene draws
 * every track and moves the tracks by that phase's tick schedule. Phases 0 to 4 advance on their
 * own, phase 5 waits for requestAdvance, and phase 6 ends by calling stop.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimator {
  
  private static final byte  DEFAULT_DELAY = 15;

  private   SceneListener    listener;

  /**
   * Screen size: width / 3 sets the x of every track, and both values restore the full clip in
   * drawRegion.
   */
  private   short     width;
  private   short     height;
  private   short     scrollX;
  private   short     scrollY;
  
  /**
   * lastPhase starts at -1, so the first paint after start runs setupPhase for phase 0.
   */
  private   byte      phase;
  private   byte      lastPhase;
  /**
   * Mode 0 shifts drawing left by scrollX; any other mode shifts it up by scrollY instead.
   */
  private   byte      mode;
  private   short     gap;
  private   byte      reserved1;
  private   byte      reserved2;
  private   boolean   active;
  private   boolean   advance;
  private   int       tick;
  
  private   Image         image;
  /**
   * Indexed by trackAnim; frame f of a row starts at index 4f.
   */
  private   byte[][]      animData;
  /**
   * spriteParts[part] lists the pieces of one sprite, each {region index, x offset, y offset}
   * relative to its track.
   */
  private   short[][][]   spriteParts;
  /**
   * regions[r] is {x, y, width, height} of a rectangle in the sprite sheet.
   */
  private   short[][]     regions;

  private   byte              trackCount;
  private   short[]           trackX;
  private   short[]           trackY;
  private   byte              trackAnim[];
  private   byte              trackFrameCount[];
  private   byte              trackFrame[];
  private   byte              trackTick[];
  
  public SpriteAnimator(SceneListener listener) {
    this.listener     = listener;
    this.active       = false;
    this.advance      = false;
  }

  public void start(short width, short height, byte mode, short gap, 
                    Image image, byte[][] animData, short[][][] spriteParts, short[][] regions) {
    
    this.width      = width;
    this.height     = height;
    this.phase      = 0;
    this.lastPhase  = -1;
    this.mode       = mode;
    this.gap        = gap;
    this.active     = true;
    this.tick       = 0;
    
    this.image      = image;
    this.animData   = animData;
    this.spriteParts= spriteParts;
    this.regions    = regions;
  }


  /**
   * Once stop has run, paint must wait for the next start, because drawTracks reads the arrays
   * cleared here.
   */
  public void stop() {
    this.active         = false;
    this.advance        = false;
    this.image          = null;
    this.animData       = null;
    this.spriteParts    = null;
    this.regions        = null;
    this.trackAnim      = null;
    this.trackX         = null;
    this.trackY         = null;
    this.trackFrameCount= null;
    this.trackFrame     = null;
    this.trackTick      = null;
  }

  /**
   * tick is incremented after updateScene, so the first frame of each phase sees tick 0.
   */
  public void paint(Graphics g, short scrollX, short scrollY) {
    this.scrollX  = scrollX;
    this.scrollY  = scrollY;
    
    if (lastPhase != phase) {
      setupPhase();
      lastPhase = phase;
    }
    
    this.updateScene(g);
    
    tick++;
  }

  public boolean isActive() {
    return this.active;
  }

  /**
   * Only phase 5 reads and clears this flag, so a request made earlier stays set and ends phase 5
   * on its first frame.
   */
  public void requestAdvance() {
    advance = true;
  }

  /**
   * A track first moves by its current frame's dx and dy on every tick, so a 3-tick frame with dx
   * 2 carries it 6 px. It is then drawn piece by piece from the sheet.
   */
  private void drawTracks(Graphics g) {
    for(byte t = 0; t < trackCount; t++) {
      trackX[t] += animData[trackAnim[t]][(trackFrame[t] * 4) + 2];
      trackY[t] += animData[trackAnim[t]][(trackFrame[t] * 4) + 3];
      for(int i = 0, limit = spriteParts[animData[trackAnim[t]][(trackFrame[t] * 4)]].length; i < limit; i++) {
        drawRegion(g, image, regions[spriteParts[animData[trackAnim[t]][(trackFrame[t] * 4)]][i][0]][0], regions[spriteParts[animData[trackAnim[t]][(trackFrame[t] * 4)]][i][0]][1], regions[spriteParts[animData[trackAnim[t]][(trackFrame[t] * 4)]][i][0]][2], regions[spriteParts[animData[trackAnim[t]][(trackFrame[t] * 4)]][i][0]][3],
                   trackX[t] + spriteParts[animData[trackAnim[t]][(trackFrame[t] * 4)]][i][1],
                   trackY[t] + spriteParts[animData[trackAnim[t]][(trackFrame[t] * 4)]][i][2]);
      }

      trackTick[t]++;
      // A frame of duration 3 is drawn at trackTick 0, 1 and 2; the third increment reaches 3,
      // moves to the next frame and wraps to frame 0 after the last one.
      if(trackTick[t] >= animData[trackAnim[t]][(trackFrame[t] * 4) + 1]) {
        trackTick[t] = 0;
        trackFrame[t]++;
        if(trackFrame[t] == trackFrameCount[t]) {
          trackFrame[t] = 0;
        }
      }
    }
  }


  /**
   * Tracks are drawn before this call's movement, so the moves below show on the next paint.
   */
  private void updateScene(Graphics g) {
    drawTracks(g);

    switch(phase) {
      case 0: // scroll all tracks up
              for(int t = 0; t < trackCount; t++) {
                trackY[t] -= 5;
              }
              // The last track is the lowest. With height 320 it starts at y 921 and needs 191
              // ticks: 921 - 5 × 191 = -34.
              if(trackY[trackCount - 1] < -30) {
                phase++;
              }
      break;
      case 1:
      case 2:
      case 3:
      case 4:
              // Ticks 0 to 33 add 170 px, bringing track 0 from -210 to -40.
              if(tick < 34) { // slide all tracks down
                for(int t = 0; t < trackCount; t++) {
                  trackY[t] += 5;
                }
              } else if(tick < 39) {
                // Ticks 34 to 38: track 3 jumps up 103 px once, while tracks 1 and 2 drop 2 px a
                // tick, 10 px in all.
                if(tick == 34) {
                  trackY[3] -= 103;
                }
                trackY[1] += 2;
                trackY[2] += 2;
              } else if(tick < 64) { // split the middle tracks apart
                if(tick == 39) {
                  // The event index is phase - 1, so phases 1 to 4 report 0 to 3, together with
                  // track 1's position.
                  listener.onPhaseEvent((byte) (phase - 1), trackX[1], trackY[1]);
                }
                trackY[0] -= 5;
                trackY[3] -= 5;
                // The spread speeds up by 1 px a tick: 5 px at tick 39, 16 at tick 50, 29 at tick
                // 63.
                trackX[1] -= 5 + (tick - 34 - 5);
                trackX[2] += 5 + (tick - 34 - 5);
              } else if(tick > 70) {
                phase++;
              }
      break;
      case 5:
              if(tick < 34) { // slide all tracks down
                for(int t = 0; t < trackCount; t++) {
                  trackY[t] += 5;
                }
              } else if(tick < 39) {
                // Phase 5 has only three tracks, so track 2 is the one lifted and only track 1
                // drops.
                if(tick == 34) {
                  trackY[2] -= 103;
                }
                trackY[1] += 2;
              } else if(tick < 64) {
                if(tick == 39) {
                  listener.onPhaseEvent((byte) 4, trackX[1], trackY[1]);
                  // After reporting index 4, track 1 is parked at y -200 for the rest of the
                  // phase.
                  trackY[1] = -200;
                }
                trackY[0] -= 5;
                trackY[2] -= 5;
              }
              // stays here until requestAdvance() is called
              if(advance) {
                phase++;
                advance = false;
              }
      break;
      case 6:
              if(tick < 34) { // slide all tracks down
                for(int t = 0; t < trackCount; t++) {
                  trackY[t] += 5;
                }
              } else if(tick < 39) {
                if(tick == 34) {
                  // Phase 6 lifts track 3 by 300 px instead of 103.
                  trackY[3] -= 300;
                }
                trackY[1] += 2;
                trackY[2] += 2;
              } else if(tick < 64) { // split the middle tracks apart
                if(tick == 39) {
                  listener.onPhaseEvent((byte) 5, trackX[1], trackY[1]);
                }
                trackY[0] -= 5;
                trackY[3] -= 5;
                trackX[1] -= 5 + (tick - 34 - 5);
                trackX[2] += 5 + (tick - 34 - 5);
              } else if(tick > 80) {
                stop();
              }
      break;
    }
  }

  /**
   * Drops the previous phase's arrays and stacks the new phase's tracks at x = width / 3 with
   * fixed y steps. It then resets every track to frame 0 and tick to 0.
   */
  private void setupPhase() {
    trackAnim    = null;
    trackX       = null;
    trackY       = null;
    trackFrameCount      = null;
    trackFrame   = null;
    trackTick    = null;


    switch(phase) {
      case 0:
             trackCount  = 7;
             trackAnim   = new byte[trackCount];
             trackX      = new short[trackCount];
             trackY      = new short[trackCount];
      
             trackAnim[0] = 0;
             trackX[0]    = (short) (width / 3);
             trackY[0]    = (short) (height + 18);

             trackAnim[1] = 4;
             trackX[1]    = trackX[0];
             trackY[1]    = (short) (trackY[0] + 94);

             trackAnim[2] = trackAnim[3] = trackAnim[4] = trackAnim[5] = 5;
             trackX[2] = trackX[3] = trackX[4] = trackX[5] = trackX[0];
             trackY[2] = (short) (trackY[1] + 103);
             trackY[3] = (short) (trackY[2] + 103);
             trackY[4] = (short) (trackY[3] + 103);
             trackY[5] = (short) (trackY[4] + 103);

             trackAnim[6] = 10;
             trackX[6]    = trackX[0];
             trackY[6]    = (short) (trackY[5] + 77);
      break;
      case 1:
      case 2:
      case 3:
      case 4:
             trackCount  = 4;
             trackAnim   = new byte[trackCount];
             trackX      = new short[trackCount];
             trackY      = new short[trackCount];
      
             trackAnim[0] = 5;
             trackX[0]    = (short) (width / 3);
             // Starting above the screen lets the slide of ticks 0 to 33 bring the stack into
             // view.
             trackY[0]    = (short) (-210);

             trackAnim[1] = 6;
             trackX[1]    = trackX[0];
             trackY[1]    = (short) (trackY[0] + 103);

             trackAnim[2] = 7;
             trackX[2]    = trackX[0];
             // Tracks 1 and 2 share one position until updateScene splits them sideways.
             trackY[2]    = (short) (trackY[1]);

             trackAnim[3] = 10;
             trackX[3]    = trackX[0];
             trackY[3]    = (short) (trackY[2] + 77);
      break;
      case 5:
             trackCount  = 3;
             trackAnim   = new byte[trackCount];
             trackX      = new short[trackCount];
             trackY      = new short[trackCount];
      
             trackAnim[0] = 0;
             trackX[0]    = (short) (width / 3);
             trackY[0]    = (short) (-203);

             trackAnim[1] = 4;
             trackX[1]    = trackX[0];
             trackY[1]    = (short) (trackY[0] + 103);

             trackAnim[2] = 10;
             trackX[2]    = trackX[0];
             trackY[2]    = (short) (trackY[1] + 77);
      break;
      case 6:
             trackCount  = 4;
             trackAnim   = new byte[trackCount];
             trackX      = new short[trackCount];
             trackY      = new short[trackCount];
      
             trackAnim[0] = 1;
             trackX[0]    = (short) (width / 3);
             trackY[0]    = (short) (-100);

             trackAnim[1] = 2;
             trackX[1]    = trackX[0];
             trackY[1]    = trackY[0];

             trackAnim[2] = 3;
             trackX[2]    = trackX[0];
             trackY[2]    = trackY[0];

             trackAnim[3] = 10;
             trackX[3]    = trackX[0];
             trackY[3]    = (short) (trackY[1] + 68);
      break;
    }
    
    trackFrameCount = new byte[trackCount];
    trackFrame      = new byte[trackCount];
    trackTick       = new byte[trackCount];
    
    // each animation frame takes 4 bytes: part, duration, dx, dy
    for(int t = 0; t < trackCount; t++) {
      // An animation of 12 bytes gives 3 frames; bytes beyond a multiple of 4 are never read.
      trackFrameCount[t] = (byte) (animData[trackAnim[t]].length / 4);
      trackFrame[t]      = 0;
      trackTick[t]       = 0;
    }
    
    tick = 0;
  }

  private void drawRegion(Graphics g, Image image,
                          int x_src, int y_src,
                          int width, int height,
                          int x_dest, int y_dest) {
    // Take mode 0 with scrollX 20, drawing region {16, 8, 10, 10} at (100, 50): the clip is (80,
    // 50, 10, 10) and the image lands at (64, 42), so only that region shows.
    g.setClip(x_dest - (mode == 0 ? scrollX : 0), y_dest - (mode == 0 ? 0 : scrollY), width, height);
    g.drawImage(image, (x_dest - (mode == 0 ? scrollX : 0)) - x_src, (y_dest - (mode == 0 ? 0 : scrollY)) - y_src,
                       0);
    // this.width and this.height are the screen size; the parameters with the same names hold the
    // region size.
    g.setClip(0, 0, this.width, this.height);
  }

}
