/*
 * Checks Level and Grid directly, without play. It covers how a movement event's comma list is
 * split into a TimedPiece, which placements Grid.canPlacePiece refuses on a board 5 columns wide
 * and 4 rows high, and how many letters Grid.toString prints for each piece.
 */
package soldador.com.lockblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;
import soldador.com.lockblock.shapes.BlockShape;
import soldador.com.lockblock.shapes.I8x90Shape;
import soldador.com.lockblock.shapes.KeyShape;
import soldador.com.lockblock.shapes.PieceShape;
import soldador.com.lockblock.shapes.Square0Shape;
import soldador.com.lockblock.shapes.T270Shape;
import soldador.com.lockblock.shapes.T90Shape;
import soldador.com.lockblock.shapes.Z90Shape;

/**
 * What play does not show: the order of a movement event's fields (Level), the pieces a board
 * 5 cells wide and 4 high refuses, and a printed board (Grid).
 */
public class LevelGridTest {

    /**
     * A placement that is never mirrored, anchored at the given cell.
     */
    private static Placement at(PieceShape shape, int column, int row) {
        return new Placement(shape, false, CoordinatePair.of(column, row));
    }

    /**
     * Every piece must be accepted before it is placed, so a board built here holds no overlap.
     */
    private static Grid board(Placement... pieces) {
        Grid grid = new Grid(5, 4);
        for (Placement p : pieces) {
            assertTrue(grid.canPlacePiece(p));
            grid.place(p);
        }
        return grid;
    }

    @Test
    public void eventPiecesKeepMovesRepeatAndInitialDelayInThatOrder() {
        Level level = new Level(1, 1, 5, 4, "0,0,BlockShape,false", 7, 60, 0, false);
        // Read as column 2, row 1, shape, mirrored, then moves 3, repeat true and initial delay 1;
        // swapping any two of the last three fails an assert below.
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
        // The square at (0, 0) fills (0, 0) to (1, 1); the key sits at (3, 3).
        Grid grid = board(at(new Square0Shape(), 0, 0), at(new KeyShape(), 3, 3));

        // (1, 1) lies under the square, and (2, 0) is free. A square at (4, 0) would reach column
        // 5, and one at (0, 3) would reach row 4, both off the board.
        assertFalse(grid.canPlacePiece(at(new BlockShape(), 1, 1)));
        assertTrue(grid.canPlacePiece(at(new BlockShape(), 2, 0)));
        assertFalse(grid.canPlacePiece(at(new Square0Shape(), 4, 0)));
        assertFalse(grid.canPlacePiece(at(new Square0Shape(), 0, 3)));
        // The key fills no cell, yet a piece may not be put with a filled cell on it.
        assertFalse(grid.canPlacePiece(at(new Square0Shape(), 3, 2)));
    }

    @Test
    public void aPrintedBoardShowsEachPieceByItsLetterAndTheLongBarWhole() {
        // The eight-cell bar lies along row 6, the last of seven, and fills the whole width of 8.
        Grid grid = new Grid(8, 7);
        grid.place(at(new T90Shape(), 0, 0));
        grid.place(at(new T270Shape(), 2, 0));
        grid.place(at(new Z90Shape(), 4, 0));
        grid.place(at(new I8x90Shape(), 0, 6));
        String board = grid.toString();
        // Two T pieces and one Z of four cells each, plus eight cells of bar, each cell printed as
        // one letter.
        assertEquals(8, board.chars().filter(c -> c == 'T').count());
        assertEquals(4, board.chars().filter(c -> c == 'Z').count());
        assertEquals(8, board.chars().filter(c -> c == 'I').count());
    }
}
