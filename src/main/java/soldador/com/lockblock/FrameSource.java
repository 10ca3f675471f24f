/*
 * Interface for a bitmap frame supplier: current frame, frame by number, count, size and scaled
 * frames.
 */
package soldador.com.lockblock;

import android.graphics.Bitmap;

public interface FrameSource {

  public Bitmap currentFrame();
  public Bitmap frameAt(int number);
  public int getFrameCount();
  public int getWidth();
  public int getHeight();
  public Bitmap currentScaledFrame();
  public void prepareScaledFrames();

}
