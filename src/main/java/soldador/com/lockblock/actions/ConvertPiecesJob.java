/*
 * Breaks one random unlocked, solid, unmirrored piece into 1x1 pieces, one for each filled cell of
 * its shape, all under the grid lock. The constructor rejects any configured shape that is not
 * 1x1. When delay is positive, the new pieces and the removed original go to a BlockPlacer,
 * scheduled as a repeating job on the view's other timer.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;
import soldador.com.lockblock.shapes.PieceShape;

import java.util.ArrayList;

/**
 * Selecciona una pieza al azar y la convierte en piezas de 1x1
 * con las formas configuradas.
 */
public class ConvertPiecesJob extends GameTask {

    private ArrayList<PieceShape> shapes;
    private boolean done;
    private boolean uniformShape;
    private int delay;

    /**
     * @param shapes formas de 1x1 en las que se convierte la pieza
     * @param uniformShape si todas las piezas nuevas usan la misma forma
     * @param delay tiempo en segundos con el que se programa un BlockPlacer,
     *              si es cero no se programa
     */
    public ConvertPiecesJob(ArrayList<PieceShape> shapes, boolean uniformShape, int delay) {
        this.shapes = shapes;
        this.uniformShape = uniformShape;
        this.delay = delay;
        for (int i = 0; i < shapes.size(); i++) {
            if(shapes.get(i).getHeight() != 1 || shapes.get(i).getWidth() != 1)
                throw new IllegalArgumentException("Se ha configurado conversion de " +
                        "piezas a pieza que no mide 1x1: " + shapes.get(i).getClass().getName());
        }
    }

    @Override
    public void run() {
        GameView view = getView();
        Grid grid = view.getTable();
        PieceShape newShape;
        synchronized (grid) {
            ArrayList<Placement> selectedPositions = new ArrayList<Placement>();
            for (Placement p : grid.getPlacements()) {
                if (!p.getShape().isLocked() && p.getShape().isSolid() && !p.isMirrored())
                    selectedPositions.add(p);
            }
            // With no eligible piece, done stays false, so isComplete keeps reporting the job as
            // unfinished.
            if (selectedPositions.size() == 0)
                return;
            Placement original = selectedPositions.get(random.nextInt(selectedPositions.size()));
            PieceShape shape = original.getShape();
            int[][] cells = shape.getCells();
            // This first pick serves every cell when uniformShape is true. Otherwise each cell
            // draws a shape again.
            newShape = shapes.get(random.nextInt(shapes.size()));
            // The original leaves the grid before its cells are refilled with the 1x1 pieces.
            grid.remove(original);
            ArrayList<Placement> newPieces = new ArrayList<Placement>();
            // Cell cells[c][i] goes to column + c and row + i: a piece at column 2, row 3 with
            // cells {{1},{1}} becomes pieces at CoordinatePair.of(2, 3) and of(3, 3).
            for (int c = 0; c < shape.getHeight(); c++) {
                for (int i = 0; i < shape.getWidth(); i++) {
                    if (cells[c][i] == 1) {
                        if (!uniformShape) {
                            newShape = shapes.get(random.nextInt(shapes.size()));
                        }
                        Placement piece = new Placement(newShape, false, CoordinatePair.of(original.getColumn() + c, original.getRow() + i));
                        view.placeBlock(piece);
                        newPieces.add(piece);
                    }
                }
            }
            if(delay > 0){
                BlockPlacer placer = new BlockPlacer(newPieces, original);
                view.getOtherTimer().scheduleRepeating(placer, delay);
            }
        }
        done = true;
    }

    @Override
    public boolean isComplete() {
        return done;
    }
}
