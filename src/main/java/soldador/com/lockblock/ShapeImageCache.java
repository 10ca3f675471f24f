package soldador.com.lockblock;

import android.content.Context;

import soldador.com.lockblock.shapes.PieceShape;

import java.util.HashMap;
import java.util.Locale;

/*
 * Helper which provides lazy-loaded images for a given shape + image type when
 * the image is required.  All sizes are relative to the unit size.
 */
public class ShapeImageCache {

    private HashMap<String, FrameSource> shapeImages;
    private Context context;
    private int columns;
    private int rows;
    /**
     * Width follows rows and height follows columns; each setter recomputes its own one.
     */
    private int pixelWidth; // rows in pixels
    private int pixelHeight; // columns in pixels

    /*
     * Constructs the cache.
     */
    public ShapeImageCache(Context context) {
        this.context = context;
        this.shapeImages = new HashMap<String, FrameSource>();
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
        // e.g. 10 columns give 10 * 24 = 240 px.
        this.pixelHeight = this.getUnitSize() * columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
        this.pixelWidth = this.getUnitSize() * rows;
    }


    /*
     * Get width in pixels (set together with the rows).
     */
    public int getPixelWidth() {
        return this.pixelWidth;
    }

    /*
     * Get height in pixels (set together with the columns).
     */
    public int getPixelHeight() {
        return this.pixelHeight;
    }

    /**
     * Returns the number of pixels per column/row.
     *
     * @return
     */
    public int getUnitSize() {
        // Fixed at 24 px per unit, whatever the screen density.
        return 24;
    }

    /**
     * Returns the number of pixels corresponding to the given number of
     * units.
     */
    public int toPixels(int units) {
        return this.getUnitSize() * units;
    }

    /**
     * Convert number of units to pixels, measured back from the pixel height.
     */
    public int fromRightEdge(int units) {
        // e.g. height 240 and 3 units give 240 - 72 = 168.
        return this.getPixelHeight() - this.getUnitSize() * units;
    }

    /*
     * Resolve the image for the given shape and image type, creating and
     * caching it on first use.
     */
    public FrameSource getShapeImage(PieceShape shape, String imageType) {
        // Keyed by class name and type, so all instances of a shape class share one image per
        // type.
        FrameSource val = this.shapeImages.get(shape.getClass().getName() + "_" + imageType);
        // Resource name is the lowercase simple class name; Locale.ENGLISH keeps lowercasing the
        // same in every locale.
        String shapeName = shape.getClass().getName().substring(shape.getClass().getName().lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
        if ( val == null ) {
            // Need to construct the shape and store it
            if ( imageType.equals("IMAGETYPE_SHAPE_STANDARD") ) {
                val = new ResourceFrameSource(this.context, shapeName,
                        shape.getHeight() * getUnitSize(), shape.getWidth() * getUnitSize(), 1500);
            } else if ( imageType.equals("IMAGETYPE_SHAPE_VARIABLEBRIGHT") ) {
                val = new FrameAnimation(this.context, shapeName,
                        shape.getHeight() * getUnitSize(), shape.getWidth() * getUnitSize(), 1500, 1, 80);
            }
            // An unrecognised type stores and returns null.
            this.shapeImages.put(shape.getClass().getName() + "_" + imageType, val);
        }

        return val;
    }


}
