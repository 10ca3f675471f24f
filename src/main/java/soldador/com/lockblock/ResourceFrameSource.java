package soldador.com.lockblock;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import soldador.com.lockblock.util.ImageUtils;

/**
 * Utiliza los recursos drawable para generar frames.
 *
 */
public class ResourceFrameSource implements FrameSource {

  private ArrayList<Bitmap> frames;
  private ArrayList<Bitmap> scaledFrames;

  private int duration;
  private int width;
  private int height;

  /**
   * Create a frame source from drawable resources.
   * Duration is in milliseconds.
   */
  public ResourceFrameSource(Context context, String resource, int width, int height, int duration) {
    this.width = width;
    this.height = height;
    frames = new ArrayList<Bitmap>(); 
    this.duration = duration;

    // Frames are read from resources named resource_1, resource_2 and so on, stopping at the first
    // missing number, so a gap ends the sequence.
    int counter = 1;

    while (true) {

      // Sacamos el R.drawable para el recurso formado por {resource}_{counter}
      int resourceId = context.getResources().getIdentifier(resource + "_" + counter, "drawable", context.getPackageName());
      // getIdentifier returns 0 when no resource has the name.
      if (resourceId == 0) {
        break;
      }
      // Añadimos el recurso encontrado
      frames.add(  
    		  ImageUtils.decodeResourceFit(context.getResources(), resourceId, width, height));
      counter++;
    }

    // With no numbered frames, the bare resource name becomes the single frame.
    if (frames.size() == 0) {
      int resourceId = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
      frames.add(
    		  ImageUtils.decodeResourceFit(context.getResources(), resourceId, width, height));
    }
  }

  /**
   * Figure out what frame to display.
   */
  private int currentIndex() {

    // A single frame skips the time arithmetic, so duration is not used and may be zero.
    if (frames.size() == 1) {
      return 0;
    }

    long time = System.currentTimeMillis();
    time = time - (time / duration) * duration;

    int frameLength = duration / frames.size();
    // Same rounding as FrameSprite: 1000 ms over 3 frames gives 334 ms per frame, keeping the
    // index below the frame count.
    int frame = (int) time / (((float) duration / frames.size()) > frameLength ? frameLength + 1 : frameLength);

    return frame;
  }

  /**
   * Return correct bitmap for the current frame.
   */
  @Override
  public Bitmap currentFrame() {

    if (frames.size() == 0) {
      return null;
    }

    int frame = currentIndex();
    return frames.get(frame);
  }

  /**
   * Return correct scaled bitmap for the current frame.
   */
  @Override
  public Bitmap currentScaledFrame() {

    // Before prepareScaledFrames, a new shadowed bitmap is built on every call.
    if (scaledFrames == null) {
      return ImageUtils.addShadow(currentFrame());
    }

    int frame = currentIndex();
    return scaledFrames.get(frame);
  }

  @Override
  public void prepareScaledFrames() {
    // Runs once; later calls leave the prepared frames as they are.
    if (frames != null && scaledFrames == null) {

      ArrayList<Bitmap> scaled = new ArrayList<Bitmap>();

      for (int i = 0; i < frames.size(); i++) {
        scaled.add(ImageUtils.addShadow(frames.get(i)));
      }

      scaledFrames = scaled;
    }
  }

  /**
   * Return frame count.
   */
  @Override
  public int getFrameCount() {
    return frames.size();
  }

  /**
   * Return a frame by number.
   */
  @Override
  public Bitmap frameAt(int number) {
    return frames.get(number);
  }

  /**
   * Return width of resized frames.
   */
  @Override
  public int getWidth() {
    return width;
  }

  /**
   * Return height of resized frames.
   */
  @Override
  public int getHeight() {
    return height;
  }
}
