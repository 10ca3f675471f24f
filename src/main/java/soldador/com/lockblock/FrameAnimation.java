/*
 * Builds a looping brightness animation from one drawable and chooses the frame to show from the
 * wall clock. The constructor decodes the image fitted to the given size and adds darker and
 * lighter copies around it. currentFrame maps the time inside a loop of loopDuration ms to a frame
 * index. currentScaledFrame returns a shadowed frame, computed afresh on each call until
 * prepareScaledFrames has filled the shadowed list once; after that it reads the list with the
 * same index.
 */
package soldador.com.lockblock;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import soldador.com.lockblock.util.ImageUtils;

/**
 * Construcción de frames.
 */

public class FrameAnimation implements FrameSource {

    /**
     * Ordered from darkest to brightest, with the unmodified original in the middle.
     */
    private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> scaledFrames;
    private int loopDuration;
    private int height, width;

    public FrameAnimation(Context context, String resName, int width,
                          int height, int duration, int rangefrom, int range) {

        this.width = width;
        this.height = height;
        this.loopDuration = duration;

        int rId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        Bitmap original = ImageUtils.decodeResourceFit(context.getResources(), rId, width, height);

        // Brightness offsets are multiples of range: rangefrom 1 and range 80 give three frames,
        // at -80, the original and +80.
        for (int i = -rangefrom; i <= rangefrom; i++){
             if (i == 0) {
                 frames.add(original);
             } else {
                 Bitmap variant = ImageUtils.adjustBrightness(original, i * range);
                 frames.add(variant);
             }
        }
    }

    /**
     * Needs a nonzero loopDuration once there are several frames. Rounding the step up when the
     * loop does not split evenly keeps the index below the frame count: 1000 ms over 3 frames
     * gives 334 ms steps, so 999 ms maps to frame 2.
     */
    private int currentFrameIndex() {
        int index;

        if (frames.size() == 1) {
            index = 0;
        } else {
            long time = System.currentTimeMillis();
            long animationLoopStart = time / loopDuration * loopDuration;
            int animationTime = (int) (time - animationLoopStart); // tiempo pasado en la secuencia actual de animacion
            int stepDuration = loopDuration / frames.size(); // el tiempo por cada cuadro

            index = animationTime;
            float exactStep = loopDuration / (float)frames.size();
            if (exactStep > stepDuration) {
                stepDuration += 1;
            }
            index = index / stepDuration;
        }
        return index;
    }

    @Override
    public Bitmap currentFrame() {

        Bitmap bmp;
        if (frames.size() == 0) {
            bmp = null;
        } else {
            int index = currentFrameIndex();
            bmp = frames.get(index);
        }

        return bmp;
    }

    @Override
    public int getFrameCount() {
        return frames.size();
    }

    @Override
    public Bitmap frameAt(int position) {
        return frames.get(position);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Bitmap currentScaledFrame() {
        Bitmap shadowed;
        if (scaledFrames == null) {
            shadowed = ImageUtils.addShadow(currentFrame());
        } else {
            int index = currentFrameIndex();
            shadowed = scaledFrames.get(index);
        }
        return shadowed;
    }

    @Override
    public void prepareScaledFrames() {
        if (frames == null || scaledFrames != null) {
            return;
        }

        ArrayList<Bitmap> scaledFrames = new ArrayList<Bitmap>();
        for (int i = 0; i < frames.size(); i++) {
            scaledFrames.add(ImageUtils.addShadow(frames.get(i)));
        }

        this.scaledFrames = scaledFrames;
    }
}
