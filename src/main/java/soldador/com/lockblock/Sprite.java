/*
 * Something drawable as a bitmap at a screen position.
 */
package soldador.com.lockblock;

import android.graphics.Bitmap;

public interface Sprite {
    public Bitmap getBitmap();

    public int getX();

    public int getY();
}
