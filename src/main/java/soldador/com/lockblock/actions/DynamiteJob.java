package soldador.com.lockblock.actions;

import soldador.com.lockblock.R;
import soldador.com.lockblock.shapes.DynamiteShape;
import soldador.com.lockblock.grid.Placement;

import java.util.ArrayList;

/**
 * Coloca un dinamite cuando los movimientos superan el máximo de movimientos
 * del nivel y da el aviso al jugador.
 */
public class DynamiteJob extends SpreadBlockTask {

    public DynamiteJob() {
        super(new ArrayList<Placement>(), 0);
        this.blocks.add(new Placement(new DynamiteShape(), false, null));
    }

    @Override
    public void run() {
        int maxMovements = getView().getLevel().getMaxMovements();
        // Spreads only once movements exceed the level's movement limit. The message shows only if
        // the spread completed.
        if(getView().getMovements() > maxMovements){
            super.run();
            if(isComplete()){
                getView().getActivity().showMessage(getView().getActivity().getResources().getText(R.string.game_finaldynamite).toString());
            }
        }
    }
}
