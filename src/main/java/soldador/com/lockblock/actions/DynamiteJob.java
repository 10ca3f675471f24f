package soldador.com.lockblock.actions;

import soldador.com.lockblock.R;
import soldador.com.lockblock.shapes.DynamiteShape;
import soldador.com.lockblock.grid.Placement;

import java.util.ArrayList;

/**
 * Coloca un dinamite cuando los movimientos superan el numero de columnas
 * del nivel y da el aviso al jugador.
 */
public class DynamiteJob extends SpreadBlockTask {

    public DynamiteJob() {
        super(new ArrayList<Placement>(), 0);
        this.blocks.add(new Placement(new DynamiteShape(), false, null));
    }

    @Override
    public void run() {
        int columns = getView().getLevel().getColumns();
        // Spreads only once movements exceed the level's column count. The message shows only if
        // the spread completed.
        if(getView().getMovements() > columns){
            super.run();
            if(isComplete()){
                getView().getActivity().showMessage(getView().getActivity().getResources().getText(R.string.game_finaldynamite).toString());
            }
        }
    }
}
