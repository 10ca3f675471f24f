/*
 * Holds a shape's current pixel position on the game board and the pixel limits of how far it may
 * move. The constructor turns four optional anchors into the right, left, top and bottom bounds. A
 * null anchor fixes that bound at the starting x or y. An edge constant uses the board's edge. Any
 * other anchor uses that anchor's column or row. copy duplicates the Placement but shares the
 * anchor objects.
 */
package soldador.com.lockblock;

import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Placement;

/*
 * Position and movement boundaries of a shape on the game board.
 */
public class ShapeLayout {

    private Placement shape;
    /**
     * The origin never changes after construction, while x and y move through the setters.
     */
    private int originX, originY;
    private int x, y;
    /**
     * These offsets are the distance between the shape's pixel position and its grid cell's pixel
     * position. Each anchored bound adds them back, so bounds are in the same coordinates as x and
     * y.
     */
    private int offsetX, offsetY;
    private CoordinatePair topAnchor, bottomAnchor, rightAnchor, leftAnchor;
    /**
     * The public constructor sets all four; only the private one, used by copy, leaves them null
     * until copy fills them.
     */
    private Integer right, left, bottom, top;
    private boolean highlighted;
    private boolean locked;

    /*
     * Private constructor, should be used by #copy method.
     */
    private ShapeLayout() {
    }

    /**
     * gameBoard is read only here and is not kept.
     */
    public ShapeLayout(Placement shape, int x, int y,
                       CoordinatePair topAnchor,
                       CoordinatePair bottomAnchor,
                       CoordinatePair rightAnchor,
                       CoordinatePair leftAnchor,
                       GameBoard gameBoard) {
        this.shape = shape;
        this.originX = x;
        this.originY = y;
        this.x = x;
        this.y = y;
        this.topAnchor = topAnchor;
        this.bottomAnchor = bottomAnchor;
        this.rightAnchor = rightAnchor;
        this.leftAnchor = leftAnchor;
        // For example, x 130 with the column at 120 gives offsetX 10.
        this.offsetX = x - gameBoard.getColumnX(shape.getColumn());
        // Includes the board height, e.g. height 48, y 230, row at 200 gives 78; the top and bottom
        // bounds subtract that height again.
        this.offsetY = shape.getBoard().getHeight() + y - gameBoard.getRowY(shape.getRow());

        // Init boundaries based on anchors
        if ( rightAnchor != null ) {
            if ( rightAnchor.equals(CoordinatePair.RIGHT) ) {
                right = gameBoard.getBoardRight() + offsetX;
            } else {
                right = gameBoard.getColumnX(rightAnchor.getColumn()) + offsetX;
            }
        } else {
            // With no right anchor the limit is the start x, so the shape cannot move right of
            // where it started.
            right = x;
        }

        if ( leftAnchor != null ) {
            if ( leftAnchor.equals(CoordinatePair.LEFT) ) {
                // The limit goes past the board's left edge by the width of shape.getBoard(), e.g.
                // board X 40, width 72 and offset 10 give -22.
                left = gameBoard.getBoardX() - shape.getBoard().getWidth() + offsetX;
            } else {
                left = gameBoard.getColumnX(leftAnchor.getColumn()) + offsetX;
            }
        } else {
            left = x;
        }

        if ( topAnchor != null ) {
            if ( topAnchor.equals(CoordinatePair.UP) ) {
                // This is board Y minus the height plus offsetY, the same form as the row case
                // below. For example, board Y 100, height 48 and offsetY 78 give 130.
                top = gameBoard.getBoardY() - (shape.getBoard().getHeight() - offsetY);
            } else {
                top = gameBoard.getRowY(topAnchor.getRow()) - shape.getBoard().getHeight() + offsetY;
            }
        } else {
            top = y;
        }

        if ( bottomAnchor != null ) {
            if ( bottomAnchor.equals(CoordinatePair.DOWN) ) {
                // Unlike the row case below, the board-bottom limit does not subtract the height.
                bottom = gameBoard.getBoardBottom() + offsetY;
            } else {
                bottom = gameBoard.getRowY(bottomAnchor.getRow()) - shape.getBoard().getHeight() + offsetY;
            }
        } else {
            bottom = y;
        }
    }

    /**
     * The Placement is copied through its own copy method, while anchors and boxed bounds are
     * shared references.
     */
    public ShapeLayout copy() {
        ShapeLayout copy = new ShapeLayout();
        copy.shape = this.shape.copy();
        copy.originX = this.originX;
        copy.originY = this.originY;
        copy.x = this.x;
        copy.y = this.y;
        copy.offsetX = this.offsetX;
        copy.offsetY = this.offsetY;
        copy.topAnchor = this.topAnchor;
        copy.bottomAnchor = this.bottomAnchor;
        copy.rightAnchor = this.rightAnchor;
        copy.leftAnchor = this.leftAnchor;
        copy.right = this.right;
        copy.left = this.left;
        copy.bottom = this.bottom;
        copy.top = this.top;
        copy.highlighted = this.highlighted;
        copy.locked = this.locked;
        return copy;
    }

    public Placement getShape() {
        return shape;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Get current horizontal position of the shape.
     */
    public int getX() {
        return x;
    }

    /**
     * Get current vertical position of the shape.
     */
    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Integer getRight() {
        return right;
    }

    public Integer getLeft() {
        return left;
    }

    public Integer getBottom() {
        return bottom;
    }

    public Integer getTop() {
        return top;
    }


    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
