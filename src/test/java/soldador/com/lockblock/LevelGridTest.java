package soldador.com.lockblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;
import soldador.com.lockblock.shapes.BlockShape;
import soldador.com.lockblock.shapes.I2x0VShape;
import soldador.com.lockblock.shapes.KeyShape;
import soldador.com.lockblock.shapes.PieceShape;
import soldador.com.lockblock.shapes.Square0Shape;

/**
 * The level table format (Level) and the board's move rules (Grid), on a board 5 cells wide and 4
 * high.
 */
public class LevelGridTest {

    private static Placement at(PieceShape shape, int column, int row) {
        return new Placement(shape, false, CoordinatePair.of(column, row));
    }

    private static Grid board(Placement... pieces) {
        Grid grid = new Grid(5, 4);
        for (Placement p : pieces) {
            assertTrue(grid.canPlacePiece(p));
            grid.place(p);
        }
        return grid;
    }

    @Test
    public void tableDataFillsABoardOfTheLevelsWidthAndHeight() {
        // Same argument order as GameView.loadLevel: phase, level, width, height, tabledata,
        // max movements, max time, difficulty, night.
        Level level = new Level(1, 2, 5, 4, "0,0,Square0Shape,true;4,3,BlockShape,false", 7, 60, 1, false);

        ArrayList<Placement> pieces = level.getPieces();
        assertEquals(2, pieces.size());
        assertTrue(pieces.get(0).getShape() instanceof Square0Shape);
        assertTrue(pieces.get(0).isMirrored());
        assertEquals(CoordinatePair.of(0, 0), pieces.get(0).getPosition());
        assertTrue(pieces.get(1).getShape() instanceof BlockShape);
        assertFalse(pieces.get(1).isMirrored());
        assertEquals(CoordinatePair.of(4, 3), pieces.get(1).getPosition());

        // As GameView.buildTable does: the block in the top right corner fits only if x runs
        // over the width and y over the height.
        Grid grid = new Grid(level.getWidth(), level.getHeight());
        for (Placement p : pieces) {
            assertTrue(grid.canPlacePiece(p));
            grid.place(p);
        }
        assertEquals(2, grid.getPlacements().size());
    }

    @Test
    public void eventPiecesKeepMovesRepeatAndInitialDelayInThatOrder() {
        Level level = new Level(1, 1, 5, 4, "0,0,BlockShape,false", 7, 60, 0, false);
        level.setFixedPiecesInFixedPlaceInMovementsData("2,1,BlockShape,true,3,true,1");

        Level.TimedPiece piece = level.getFixedPiecesInFixedPlaceInMovementsPieces().get(0);
        assertEquals(CoordinatePair.of(2, 1), piece.getPiece().getPosition());
        assertTrue(piece.getPiece().isMirrored());
        assertEquals(3, piece.getMoves());
        assertTrue(piece.isRepeat());
        assertEquals(1, piece.getInitialDelay());
    }

    @Test
    public void overlappingOrOutOfBoundsPiecesAreRefused() {
        Grid grid = board(at(new Square0Shape(), 0, 0));

        assertFalse(grid.canPlacePiece(at(new BlockShape(), 1, 1)));
        assertTrue(grid.canPlacePiece(at(new BlockShape(), 2, 0)));
        assertFalse(grid.canPlacePiece(at(new Square0Shape(), 4, 0)));
        assertFalse(grid.canPlacePiece(at(new Square0Shape(), 0, 3)));
    }

    @Test
    public void aPieceSlidesUntilBlockedOrUntilTheEdge() {
        Placement square = at(new Square0Shape(), 0, 0);
        Grid grid = board(square, at(new BlockShape(), 4, 0));

        assertEquals(Arrays.asList(CoordinatePair.of(1, 0), CoordinatePair.of(2, 0)), grid.slide(square, 4));
        assertEquals(Arrays.asList(CoordinatePair.of(0, 1), CoordinatePair.of(0, 2)), grid.slide(square, 1));
        assertNull(grid.slide(square, 3));
        // Sliding only looks: the piece is still where it was.
        assertFalse(grid.canPlacePiece(at(new BlockShape(), 0, 0)));
    }

    @Test
    public void solidityLimitsTheDirections() {
        Placement bar = at(new I2x0VShape(), 2, 0);
        Placement wall = at(new BlockShape(), 0, 3);
        Grid grid = board(bar, wall);

        assertNull(grid.slide(bar, 4));
        assertEquals(Arrays.asList(CoordinatePair.of(2, 1), CoordinatePair.of(2, 2)), grid.slide(bar, 1));
        assertNull(grid.slide(wall, 4));
    }

    @Test
    public void piecesSlideOverAPickupButAreNotPlacedOnIt() {
        Placement square = at(new Square0Shape(), 0, 2);
        Grid grid = board(square, at(new KeyShape(), 3, 3));

        // The key fills no cell, yet a piece may not be put with a filled cell on it.
        assertFalse(grid.canPlacePiece(at(new Square0Shape(), 3, 2)));
        assertEquals(Arrays.asList(CoordinatePair.of(1, 2), CoordinatePair.of(2, 2), CoordinatePair.of(3, 2)),
                grid.slide(square, 4));
    }

    @Test
    public void aPieceLeavesOnlyFromTheEdgeItCanReach() {
        Placement square = at(new Square0Shape(), 0, 0);
        Grid open = board(square);
        Grid blocked = board(square, at(new BlockShape(), 4, 1));

        assertFalse(open.canMoveRight(square));
        assertTrue(open.canMoveLeft(square));
        assertTrue(open.slideRight(square));
        assertFalse(blocked.slideRight(square));
    }
}
