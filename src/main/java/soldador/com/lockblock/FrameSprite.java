/*
 * Plays a FrameSource once, picking each frame from the wall clock rather than from how often it
 * is called. Each getBitmap maps the current millisecond within a cycle of length duration to a
 * frame index, shifted so that the first call shows frame 0. After the last frame, or once the
 * index drops below the highest one seen, it returns null from then on. The position never changes
 * after construction.
 */
package soldador.com.lockblock;

import android.graphics.Bitmap;

/**
 * Implements Sprite by animating frames from a FrameSource. Animates in real time.
 *
 */
public class FrameSprite implements Sprite {

  private FrameSource frames;

  private int x;
  private int y;
  private int duration;

  private boolean first = true;
  private boolean finished = false;
  private int offset = 0;
  /**
   * Highest frame index returned so far; it starts at 0.
   */
  private int maxFrame;

  public FrameSprite(FrameSource frames, int duration, int x, int y, boolean resizeFrames) {
    this.frames = frames;
    this.x = x;
    this.y = y;
    this.duration = duration;
  }

  /**
   * Get current bitmap based on system time.
   */
  @Override
  public Bitmap getBitmap()  {

    // Animation complete
    if (finished) {
      // Once finished, every later call returns null.
      return null;
    }

    /*
     * Determine the frame based on the real time.
     */
    long time = System.currentTimeMillis();
    // Milliseconds into the current cycle of length duration. Duration and frame count must both
    // be nonzero.
    time = time - (time / duration) * duration;

    int frameLength = duration / frames.getFrameCount();
    // Frame length is rounded up when duration does not divide evenly. 1000 ms over 3 frames gives
    // 334 ms each, so times 0–999 map to frames 0–2.
    int frame = (int) time / (((float) duration / frames.getFrameCount()) > frameLength ? frameLength + 1 : frameLength);

    // The frame seen on the first call becomes frame 0, so the animation starts at its beginning
    // wherever the clock is in the cycle.
    if (first) {
      offset = frame;
      first = false;
    }

    frame = frame - offset;

    // Wraps frames that fall before the offset after the cycle restarts.
    if (frame < 0) {
      // With 4 frames over 1000 ms and a first call at 620 ms, the offset is 2. A later call at
      // 130 ms gives 0 - 2 + 4 = 2.
      frame += frames.getFrameCount();
    }

    // Animation is complete when we see the last frame
    if (frame >= (frames.getFrameCount() - 1)) {
      // The last frame is still returned on this call; only the next call returns null.
      finished = true;
    }

    // A frame lower than the highest one already shown ends the animation.
    if (frame > maxFrame) {
      maxFrame = frame;
    }
    // A lower frame means the cycle has come round again, so the single pass is over.
    if (frame < maxFrame) {
      finished = true;
      return null;
    } 

    return frames.frameAt(frame);
  }

  @Override
  public int getX() {
    // Returns the position given to the constructor.
    return x;
  }

  @Override
  public int getY() {
    return y;
  }
}
