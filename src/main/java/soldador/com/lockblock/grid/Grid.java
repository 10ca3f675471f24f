/*
 * Holds a puzzle board as an int matrix plus a TreeSet of placements and keeps the two in step:
 * place, placeShape and restore OR a shape's cells into the matrix and record it, while detach and
 * remove clear its filled cells and drop it. The matrix's first index is a placement's column and
 * the second its row. fits, canPlace and canPlaceAt test a shape against the matrix and against
 * locked placements, and slide and canMove probe moves by detaching a placement, testing, and
 * restoring it. equals and hashCode compare a cached key built from solid placements, rebuilt
 * whenever the dirty flag is set.
 */
package soldador.com.lockblock.grid;

import android.util.Log;

import soldador.com.lockblock.shapes.PieceShape;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public class Grid  {

    private final String tag = this.getClass().getName();

    /**
     * Cached text key of the solid placements and its String hash; valid only while dirty is
     * false.
     */
    private String stateKey;
    private int stateHash;
    /**
     * Delegates to copy(), so callers get independent cells and placement copies.
     */
    public Object clone(){
        return copy();
    }
    /**
     * Ordered by Placement.compareTo, so membership tests and removals match on shape type, mirror
     * flag and position rather than on equals.
     */
    private TreeSet<Placement> placements =null;
    /**
     * Indexed by placement column, then row; stamp ORs shape cells in, detach writes 0 back, and
     * findPieceCovering treats 1 as occupied.
     */
    private int[][] cells;
    /**
     * se actualiza cuando se hacen algun cambio
     */
    private boolean dirty;
    /**
     * The array is kept, not copied, so later writes by the caller change the board; rows and
     * columns come from its outer and first inner length, and an empty outer array throws.
     */
    public Grid(int[][] cells){

        this.cells=cells;
        placements = new TreeSet<Placement>();
        rows = cells.length;
        columns= cells[0].length;
        dirty = true;

    }
    private Grid(){

    }
    public Grid(int rows,int columns,String placementsEnc){
        this(rows,columns);
        /* formato x,y,pieza,mirrored ; x,y,pieza,mirrored ; ...
        pieza representada por su clase sin el nombre de package*/
        if(placementsEnc!=null && !placementsEnc.trim().equals("")){
            // Blank input leaves an empty board; a non-number or a missing field throws
            // NumberFormatException or ArrayIndexOutOfBoundsException from the parsing below.
            String[] placements = placementsEnc.split(";");
            for(int i =0 ; i < placements.length;i++){
                String[] placement = placements[i].split(",");
                int x = Integer.parseInt(placement[0]);
                int y = Integer.parseInt(placement[1]);
                PieceShape shape;
                try {
                    // The class name is resolved inside the shapes package and built through its
                    // no-argument constructor; any failure is logged and rethrown as
                    // IllegalArgumentException.
                    shape = (PieceShape) Class.forName("soldador.com.lockblock.shapes."+placement[2]).newInstance();
                } catch (Exception e) {
                    Log.e(tag, "No se ha podido crear el Shape: soldador.com.lockblock.shapes." + placement[2]+ " " + e,e);
                    throw new IllegalArgumentException("No se ha podido crear el Shape: soldador.com.lockblock.shapes."+placement[2]);
                }
                // Anything other than a case-insensitive "true" parses as false.
                boolean mirrored = Boolean.parseBoolean(placement[3]);
                // place does not test fit, so overlapping entries are simply ORed together in the
                // matrix.
                this.place(new Placement(shape,mirrored,CoordinatePair.of(x, y)));
                
            }
        }
    }

    public Grid(int rows,int columns){

        // Array.newInstance gives a zero-filled rows x columns matrix, i.e. an empty board.
        this((int[][]) Array.newInstance(int.class,rows,columns));


    }
    /**
     * Builds a new Grid through the private no-argument constructor and fills every field, copying
     * the cell rows and each placement via Placement.copy so the two grids share no matrix or
     * placement objects; stateKey and dirty are carried over so the cached key stays consistent.
     */
    public Grid copy(){
        int[][] copyCell = cloneCells();
        TreeSet<Placement>  clonePlacements = new TreeSet<Placement>();
        Iterator<Placement> iterator = placements.iterator();
        while(iterator.hasNext()){
            clonePlacements.add(iterator.next().copy());
        }
        Grid cp = new Grid();
        cp.cells=copyCell;
        cp.dirty=dirty;
        cp.stateKey=stateKey;
        cp.stateHash=stateHash;
        cp.rows=rows;
        cp.columns=columns;
        cp.placements = clonePlacements;      
        return cp;
    }

    private synchronized int[][] cloneCells(){
        // Assumes a rectangular matrix: every row is copied with the length of row 0.
        int[] dimensions = new int[]{cells.length,cells[0].length};

        int[][] result = (int[][]) Array.newInstance(int.class, dimensions);
        for(int i=0;i< cells.length;i++){
            System.arraycopy(cells[i],0,result[i],0,cells[0].length);
        }
        return result;
    }
    /**
     * true si se puede poner
     */
    public synchronized boolean canPlace(PieceShape piece, int y, int x){
        // Checks only the matrix; canPlaceAt adds the rules about locked placements' origins.
        return fits(piece,cells,y,x);
    }
    
    public static boolean fits(PieceShape piece,int[][] aCells,int y,int x){
        boolean result=false;
        // Returns false when the shape's box would leave the board, e.g. y=3 with height 2 on a
        // 4-row matrix needs index 4.
        if(y < 0 
                || x < 0
                || y+piece.getHeight() > aCells.length 
                || x+piece.getWidth() > aCells[0].length){
            return result;
        }
        if(piece.isLocked()){
            // una pieza bloqueada necesita todo su rectangulo libre
            for(int ly=0;ly< piece.getHeight();ly++){
                for(int lx=0;lx< piece.getWidth();lx++){
                    if( aCells[y+ly][x+lx]!=0){
                        return result;
                    }
                }
            }
        }
        int[][] pieceCells = piece.getCells();
        for(int ly=0;ly< piece.getHeight();ly++){
            for(int lx=0;lx< piece.getWidth();lx++){
                // A product is nonzero only when both the board cell and the shape cell are set,
                // so empty cells of the shape may lie over occupied board cells.
                if(aCells[y+ly][x+lx]*pieceCells[ly][lx]!=0){
                    return result;
                }
            }
        }
        result=true;
        
        return result;
    }

    /**
     * sella una placement seria usar el placement.getshape()
     */
    public static void stamp(PieceShape piece,int[][] targetBoard,int y,int x){
        // ORing keeps existing board bits: a 1 already there stays 1 even where the shape cell is
        // 0.
        int[][] pieceCells = piece.getCells();
        for(int ly=0;ly< piece.getHeight();ly++){
            for(int lx=0;lx< piece.getWidth();lx++){                
                targetBoard[y+ly][x+lx] = targetBoard[y+ly][x+lx] | pieceCells[ly][lx];
            }
        }
    }

    /**
     * Stamps at (column,row) without a fit check, so call canPlace or canPlaceAt first; unlike
     * placeShape and restore, this marks the key dirty.
     */
    public synchronized void place(Placement placement){
        stamp(placement.getShape(),cells,placement.getColumn(),placement.getRow());
        // track the placement so we can undo it:
        this.placements.add(placement);
        this.dirty=true;
    }
    
    /**
     * Stamps at first index x and second index y and records a new placement there; the cached key
     * is left as it was.
     */
    public synchronized void placeShape(PieceShape piece,int x,int y,boolean mirrored){
    // place the pieceshape
        stamp(piece,cells,x,y);

        Placement placement = new Placement(piece,
                mirrored,
                CoordinatePair.of(x,y));
        this.placements.add(placement);
    }
    /**
     * Re-stamps and re-records a placement taken off by detach, leaving the dirty flag alone;
     * slide and the slide* methods use it to put a detached placement back.
     */
    public synchronized void restore(Placement original) {
    	stamp(original.getShape(),cells,original.getColumn(),original.getRow());
        // track the placement so we can undo it:
        this.placements.add(original);
	}
    public synchronized Placement findPiece(Placement original){
    	// contains uses compareTo, so an object with the same type, mirror flag and position
    	// counts as present, and the argument, not the stored object, is returned.
    	if(!this.placements.contains(original) ) return null;
    	return original;
    	
    }
    public synchronized Placement findPieceCovering(int cellx, int celly){
        
        // Only cells holding exactly 1 can be covered by a recorded shape; anything else returns
        // null at once.
        if(cells[cellx][celly]!=1){
            return null;
        }
        Iterator<Placement> placementList = placements.iterator();
        while(placementList.hasNext()){
            Placement placement = placementList.next();
            PieceShape shape = placement.getShape();
            // Skips placements whose box, spanning height along the first index and width along
            // the second, does not contain the cell; otherwise the shape cell at the offset must
            // be 1.
            if(placement.getColumn()+shape.getHeight()-1<cellx ||
                    placement.getRow()+shape.getWidth()-1<celly || 
            placement.getColumn() > cellx || 
            placement.getRow() > celly){
                continue;
            }else if(shape.getCells()[cellx-placement.getColumn()][celly-placement.getRow()]==1){
                return placement;
            }
        }
       return null;
    }

    /**
     * borra
     */
    public synchronized Placement remove( Placement placement){
    	// Only a successful detach marks the key dirty.
    	Placement result=detach(placement );
    	if(result!=null){
           
           dirty = true;
           
    		}
        
        return result;
    }
    public synchronized Placement detach(Placement placement ){
        // A placement not found by compareTo becomes null, so nothing is cleared and null is
        // returned.
        if(!this.placements.remove(placement) ) placement = null;
        if(placement!=null){
            int x=placement.getColumn();
            int y=placement.getRow();
            int[][] pcells = placement.getShape().getCells();
            for (int i = 0; i < placement.getShape().getHeight(); i++) {
                for (int j = 0; j < placement.getShape().getWidth(); j++) {
                    // Only the shape's 1-cells are zeroed; board cells under its 0-cells keep
                    // whatever other pieces set.
                    if(pcells[i][j]==1){
                        this.cells[x+i][y+j]=0;
                    }
                }
            }
        }
        
        
        return placement;
    }



    public String toString(){
        // Draws the board as characters, labels covered cells with each shape's symbol, then
        // transposes and prints the last line first so the second index grows upward on screen.
        char[][] charBoard = new char[rows][columns];
        for(int y=0;y<this.rows;y++){
            for(int x=0;x< this.columns;x++){
                // Cells 0 and 1 both start as '0' so placements can write their symbol there; any
                // other value stays '_'.
                if(cells[y][x]==0){
                    charBoard[y][x]='0';
                }else if(cells[y][x]==1){
                    charBoard[y][x]='0';
                }else{
                    charBoard[y][x]='_';
                }
            }
        }
        // fill in the pieces the values:
        Iterator<Placement> i = placements.iterator();
        while(i.hasNext()){
            Placement placement = i.next();
            PieceShape pieceShape = placement.getShape();
            int x=placement.getColumn();
            int y=placement.getRow();
            int[][] pieceCells = pieceShape.getCells();
            for (int py = 0; py < pieceShape.getHeight(); py++) {
                for (int px = 0; px < pieceShape.getWidth(); px++) {
                    // The first placement in TreeSet order to claim a cell wins, since later ones
                    // only write where the char is still '0'.
                    if(charBoard[x+py][y+px]=='0'){
                        if(charBoard[x+py][y+px]=='0' && pieceCells[py][px]==0){
                            charBoard[x+py][y+px]='0';
                        }else{
                            charBoard[x+py][y+px]=pieceShape.getSymbol();
                        }
                    }


                }

            }

        }


        StringBuffer result =new StringBuffer(charBoard.length*charBoard[0].length+20);
        char[][] xcharBoard = transpose(charBoard);
        int rows = xcharBoard.length;
        int cols = xcharBoard[0].length;
        for(int row=0 ; row< rows;row++){
            for(int col =0 ; col < cols ; col++){
                // Reading xcharBoard[rows-row-1] prints the highest second index on the first
                // output line.
                result.append(xcharBoard[rows-row-1][col]).append(' ');
            }
            result.append("\n");
        }
        return result.toString();

    }
    private int rows;
    private int columns;
    public int getRows(){
    	return rows;
    }
    public int getColumns(){
    	return columns;
    }
    /**
     * Returns a new cols x rows array with result[c][r] = chars[r][c]; needs at least one row.
     */
    public static char[][] transpose(char[][] chars){
        char[][] result = (char[][]) Array.newInstance(char.class, chars[0].length,chars.length);
        int rows = chars.length;
        int cols = chars[0].length;
        for(int col=0;col < cols ;col++){
            for(int row =0;row < rows;row++){
                result[col][row]=chars[row][col];
            }
        }
        return result;
    }
   /**
    * direcciones: 1 arriba, 2 abajo, 3 izquierda, 4 derecha.
    * Solidez 2 impide moverse a los lados, solidez 3 impide subir o bajar.
    */
   public ArrayList<CoordinatePair> slide(Placement placement, int direction ){
    	// Returns the positions one step, two steps and so on away in the given direction where
    	// the shape fits, stopping at the first blocked step; null when the shape is not solid,
    	// its solidity forbids the direction, or no step fits.
    	ArrayList<CoordinatePair> positions =null;
    	ArrayList<CoordinatePair> result =new ArrayList<CoordinatePair>();
    	PieceShape shape = placement.getShape();
    	if(shape.isSolid() && 
    			!((direction==4 || direction==3 ) 
    					&& shape.getSolidity()==2) && 
    					!((direction==1 || direction==2 ) 
    							&& shape.getSolidity()== 3)){
    		// The placement is taken off the board first so it does not collide with its own
    		// cells, and restore puts it back before returning.
    		detach(placement );
        	 if(direction == 4){//derecha 
        		 int xpos = 1;
                 // Direction 4 raises the first index, e.g. column 2, height 2, 6 rows: steps 1
                 // and 2 fit, step 3 needs 5+2=7>6, giving (3,r) and (4,r) if nothing blocks.
                 while(xpos < rows ){
                     if( canPlace(placement.getShape(), placement.getColumn()+xpos, placement.getRow())){
                         result.add(CoordinatePair.of(placement.getColumn()+xpos, placement.getRow()));
                         xpos++;
                     }else{
                         break;
                     }
                 }
             }else if(direction == 3){//izquierda
            	 int xpos = 1;
                 while(xpos < rows ){
                     if( canPlace(placement.getShape(), placement.getColumn()-xpos, placement.getRow())){
                         result.add(CoordinatePair.of(placement.getColumn()-xpos, placement.getRow()));
                         xpos++;
                     }else{
                         break;
                     }
                 }

             }else if(direction == 1){//arriba
             	 int ypos = 1;
             	     // Directions 1 and 2 move along the second index, bounded by columns.
             	     while(ypos < columns ){
             	         if( canPlace(placement.getShape(), placement.getColumn(), placement.getRow()+ypos)){
             	             result.add(CoordinatePair.of(placement.getColumn(), placement.getRow()+ypos));
             	             ypos++;
             	         }else{
             	             break;
             	         }
             	     }

             }else if(direction == 2){//abajo
            	 int ypos = 1;
            	     while(ypos < columns ){
            	         if( canPlace(placement.getShape(), placement.getColumn(), placement.getRow()-ypos)){
            	             result.add(CoordinatePair.of(placement.getColumn(), placement.getRow()-ypos));
            	             ypos++;
            	         }else{
            	             break;
            	         }
            	     }

            }
             this.restore(placement);
            if(result.size()!=0)positions = result;
    	} 
    		return positions;
    }
   public synchronized boolean canMoveUp(Placement placement){
	   return canMove(placement,1);
   }
   public synchronized boolean canMoveDown(Placement placement){
	   return canMove(placement,2);
   }
   public synchronized boolean canMoveLeft(Placement placement){
	   return canMove(placement,3);
   }
   public synchronized boolean canMoveRight(Placement placement){
	   return canMove(placement,4);
   }
   
   /**
    * determina si puede mover en la direccion dada
    */
   public synchronized boolean canMove(Placement placement, int dir){
	   boolean result = false;
	   // Same solidity gate as slide; an unknown direction throws only when the gate passes,
	   // otherwise the result is false.
	   if(placement.getShape().isSolid() && 
	            !((dir==4 || dir==3 ) 
	                    && placement.getShape().getSolidity()==2) && 
	                    !((dir==1 || dir==2 ) 
	                            && placement.getShape().getSolidity()== 3)){
		   switch (dir) {
		   case 1:// up
			   // Up is possible only when the box reaches the last second index; then, in each
			   // first-index line, the board cells from the box's far side inward up to the
			   // shape's first 1-cell must all be free of 1.
			   if(placement.getRow()+placement.getShape().getWidth()>=columns){
				   PieceShape shape = placement.getShape();
				   for(int i = 0 ; i < shape.getHeight(); i++){
					   for(int j = shape.getWidth()-1 ; j >=0; j--){
						   if(shape.getCells()[i][j]== 1)break;
						   if(cells[placement.getColumn()+i][placement.getRow()+j]==1) return result;
					   }
				   }
				   result = true;
			   }

			   break;
		   case 2:// down
			   // Down requires row 0 and scans each line from the low edge until the shape's first
			   // 1-cell.
			   if(placement.getRow()==0){
				   PieceShape shape = placement.getShape();
				   for(int i = 0 ; i < shape.getHeight(); i++){
					   for(int j = 0 ; j < shape.getWidth(); j++){
						   if(shape.getCells()[i][j]== 1)break;
						   if(cells[placement.getColumn()+i][placement.getRow()+j]==1) return result;
					   }
				   }
				   result = true;
			   }

			   break ;
		   case 3:// left
			   // Left requires column 0 and scans each second-index line from the low first-index
			   // edge.
			   if(placement.getColumn()==0){
				   PieceShape shape = placement.getShape();
				   for(int j = 0 ; j < shape.getWidth(); j++){
					   for(int i = 0 ; i < shape.getHeight(); i++){
						   if(shape.getCells()[i][j]== 1)break;
						   if(cells[placement.getColumn()+i][placement.getRow()+j]==1) return result;
					   }
				   }
				   result = true;
			   }
			   break;
		   case 4:// right
			   // Right requires the box to reach the last first index and scans from that edge
			   // inward.
			   if(placement.getColumn()+placement.getShape().getHeight()>=rows){
				   PieceShape shape = placement.getShape();
				   for(int j = 0 ; j < shape.getWidth(); j++){
					   for(int i = shape.getHeight()-1 ; i >=0; i--){
						   if(shape.getCells()[i][j]== 1)break;
						   if(cells[placement.getColumn()+i][placement.getRow()+j]==1) return result;
					   }
				   }
				   result = true;
			   }

			   break;
		   default:
			   throw new IllegalArgumentException("Se ha elegio una direccion que no existe (top,bottom,left,rigth");

		   }
	   }
	   return result;
   }

/**
 *                clave general pieceId_typePiece
 *
 */
public void updateStateKey(){
    // Builds the key from solid placements only, in TreeSet order, appending column+rows*row, '_'
    // and the shape type; e.g. rows 6, column 2, row 1, type 3 gives "8_3". Clears dirty
    // afterwards.
    Iterator i = placements.iterator();
    StringBuffer key =new StringBuffer(256);
    while(i.hasNext()){
        Placement placement = (Placement)i.next();
        CoordinatePair position = placement.getPosition();
        PieceShape shape = placement.getShape();
        if(!(shape.isSolid())) continue;
        int x = position.getColumn();
        key.append(x+rows*position.getRow()).append("_").append(shape.getType());

    }
    this.stateKey = key.toString();
    this.stateHash = this.stateKey.hashCode();
    this.dirty = false;
}
public int hashCode(){
    // Rebuilds the key lazily, so the hash tracks the placements as of the last change that set
    // dirty.
    if(dirty) updateStateKey();
    return this.stateHash;
}
public boolean equals(Object obj){
    boolean result;
    if(this==obj){
        result=true;
    }else if(obj==null || getClass()!=obj.getClass()){
        result=false;
    }else{
        Grid p = (Grid) obj;
        // Both sides may be rebuilt, so equals can change the other grid's cached key; cells and
        // non-solid placements play no part in the comparison.
        if(dirty){
            this.updateStateKey();
        }
        if(p.dirty){
            p.updateStateKey();
        }
        result=this.stateKey.equals(p.stateKey);
    }
    return result;
}
public synchronized TreeSet<Placement> getPlacements(){
	// New set holding the same placement objects; adding to or removing from it does not touch
	// this grid.
	TreeSet<Placement> copy = new TreeSet<Placement>();
	copy.addAll(this.placements);
	return copy;
}
public boolean slideUp(Placement placement) {
	boolean result;
	// True when the placement can move up from where it is, or when after sliding to the farthest
	// free spot upward it could; the original placement is put back at the end.
	if(canMoveUp(placement)){
		result=true;
	}else{
		result =false;
		ArrayList<CoordinatePair> positions = slide(placement,1);
		if(positions!=null && positions.size()>0){
			// The last entry of slide's list is the farthest reachable position.
			CoordinatePair newPosition = positions.get(positions.size()-1);
			detach(placement );
			// The shape is temporarily placed there so canMoveUp sees the board as it would be,
			// then that temporary placement is detached and the original restored.
			placeShape(placement.getShape(),newPosition.getColumn(),newPosition.getRow(),placement.isMirrored());
			CoordinatePair dir = null;
			if(canMoveUp(new Placement(placement.getShape(),placement.isMirrored(), newPosition))) dir =CoordinatePair.UP;
			detach(new Placement(placement.getShape(),placement.isMirrored(), newPosition));
			restore(placement);
			if(dir!=null) result=true;
		}
	}
	
	return result;
}
public boolean slideDown(Placement placement) {
	boolean result;
	// Same probe as slideUp with direction 2 and canMoveDown.
	if(canMoveDown(placement)){
		result=true;
	}else{
		result =false;
		ArrayList<CoordinatePair> positions = slide(placement,2);
		if(positions!=null && positions.size()>0){
			CoordinatePair newPosition = positions.get(positions.size()-1);
			detach(placement );
			placeShape(placement.getShape(),newPosition.getColumn(),newPosition.getRow(),placement.isMirrored());
			CoordinatePair dir = null;
			if(canMoveDown(new Placement(placement.getShape(),placement.isMirrored(), newPosition))) dir =CoordinatePair.DOWN;
			detach(new Placement(placement.getShape(),placement.isMirrored(), newPosition));
			restore(placement);
			if(dir!=null) result=true;
		}
	}
	
	return result;
}
public boolean slideLeft(Placement placement) {
	boolean result;
	// Same probe with direction 3 and canMoveLeft.
	if(canMoveLeft(placement)){
		result=true;
	}else{
		result =false;
		ArrayList<CoordinatePair> positions = slide(placement,3);
		if(positions!=null && positions.size()>0){
			CoordinatePair newPosition = positions.get(positions.size()-1);
			detach(placement );
			placeShape(placement.getShape(),newPosition.getColumn(),newPosition.getRow(),placement.isMirrored());
			CoordinatePair dir = null;
			if(canMoveLeft(new Placement(placement.getShape(),placement.isMirrored(), newPosition))) dir =CoordinatePair.LEFT;
			detach(new Placement(placement.getShape(),placement.isMirrored(), newPosition));
			restore(placement);
			if(dir!=null) result=true;
		}
	}
	
	return result;
}
public boolean slideRight(Placement placement) {
	boolean result;
	// Same probe with direction 4 and canMoveRight.
	if(canMoveRight(placement)){
		result=true;
	}else{
		result =false;
		ArrayList<CoordinatePair> positions = slide(placement,4);
		if(positions!=null && positions.size()>0){
			CoordinatePair newPosition = positions.get(positions.size()-1);
			detach(placement );
			placeShape(placement.getShape(),newPosition.getColumn(),newPosition.getRow(),placement.isMirrored());
			CoordinatePair dir = null;
			if(canMoveRight(new Placement(placement.getShape(),placement.isMirrored(), newPosition))) dir =CoordinatePair.RIGHT;
			detach(new Placement(placement.getShape(),placement.isMirrored(), newPosition));
			restore(placement);
			if(dir!=null) result=true;
		}
	}
	
	return result;
}
public ArrayList<CoordinatePair> positionsFor(PieceShape shape) {
	   // Tries every cell as the shape's origin with canPlaceAt and lists those that pass; null
	   // rather than an empty list when none do.
	   ArrayList<CoordinatePair> result=null;
	   for(int i=0; i <getRows();i++){
			for(int j=0;j < getColumns();j++){
				if(canPlaceAt(shape, i, j)){
					if(result==null) result = new ArrayList<CoordinatePair>();
					result.add(CoordinatePair.of(i, j));
				}
			}
		}
	return result;
	
}
/**
 * usa para recuperar pieces retraibles
 * @return null o AL de placements
 */
public ArrayList<Placement> getMovablePieces(){
	
	// Collects placements whose shape reports isLocked, in TreeSet order; returns null instead of
	// an empty list, and the callers below test for null.
	Iterator<Placement> i = placements.iterator();
	ArrayList<Placement> result= new ArrayList<Placement>();
	while(i.hasNext()){
		Placement p = i.next();
		if(p.getShape().isLocked() ) result.add(p);
	}
	return result.size()==0?null:result;
}
public HashSet<Placement> piecesInRow(int iniciox, int acabax, int y) {
	HashSet<Placement> selected=null;
	ArrayList<Placement> targets  = getMovablePieces();
	if(targets!=null){
		// Endpoints may come in either order; the range is inclusive and matches only placements
		// whose origin lies on row y, not ones merely covering it.
		int fromx = Math.min(iniciox, acabax);
		int tox = Math.max(iniciox, acabax);
		for(int i =fromx; i <= tox;i++){
			for(int j=0; j < targets.size();j++){
				if(targets.get(j).getRow()==y && targets.get(j).getColumn()==i ){
					if(selected==null) selected= new HashSet<Placement>();
					selected.add(targets.get(j));
				}
			}
		}
	}
	return selected;
}
public HashSet<Placement> piecesInColumn(int inicioy, int acabay, int x) {
	HashSet<Placement> selected=null;
	ArrayList<Placement> targets  = getMovablePieces();
	if(targets!=null){
		// Same as piecesInRow with the roles swapped: origins on column x with row in the
		// inclusive range.
		int fromy = Math.min(inicioy, acabay);
		int toy = Math.max(inicioy, acabay);
		for(int i =fromy; i <= toy;i++){
			for(int j=0; j < targets.size();j++){
				if(targets.get(j).getColumn()==x && targets.get(j).getRow()==i ){
					if(selected==null) selected= new HashSet<Placement>();
					selected.add(targets.get(j));
				}
			}
		}
	}
	return selected;
}
public Placement findPieceAt(int iniciox,int inicioy){
	Placement selected=null;
	ArrayList<Placement> targets  = getMovablePieces();
	if(targets!=null){
		// First looks for a locked placement whose origin is exactly this cell, then falls back to
		// any recorded shape covering it.
		outerloop:for(int j=0; j < targets.size();j++){
			if(targets.get(j).getColumn()==iniciox && targets.get(j).getRow()==inicioy ){
				selected =targets.get(j);
				break outerloop;
				}
			
		}
	}
	if(selected==null) selected =this.findPieceCovering(iniciox, inicioy);
	return selected;
}

public boolean canPlacePiece(Placement placement){
	// Tests the placement's shape at its own column and row.
	return canPlaceAt(placement.getShape(),placement.getColumn(),placement.getRow());
}
public boolean canPlaceAt(PieceShape piece, int y, int x){
    boolean result=false;
    if(canPlace(piece,y,x)){
    	ArrayList<Placement> sellados = this.getMovablePieces();
        // With no locked placements the matrix test alone decides.
        if(sellados==null || sellados.size()==0)return true;
        // una pieza bloqueada no puede ocupar el origen de otra pieza movible
        if(piece.isLocked()){
            for(int j=0; j < sellados.size();j++){
                if(sellados.get(j).getColumn()==y && sellados.get(j).getRow()==x ) return result;
            }
        }
        // No 1-cell of the candidate may sit on the origin of a locked placement, e.g. a locked
        // piece at (2,3) rejects any shape whose filled cell lands on (2,3).
        int[][] pcells = piece.getCells();
        for (int i = 0; i < piece.getHeight(); i++) {
            for (int j = 0; j < piece.getWidth(); j++) {
                if(pcells[i][j]==1){
                    for(int k=0; k < sellados.size();k++){
                        if(sellados.get(k).getColumn()==y+i && sellados.get(k).getRow()==x+j ){
                            return result;
                        }
                    }
                }
            }
        }
        result=true;
    }
    return result;
}
public Placement findMovableAt(int iniciox,int inicioy){
	// Like findPieceAt without the covering fallback: only an exact origin match counts.
	Placement selected=null;
	ArrayList<Placement> targets  = getMovablePieces();
	if(targets!=null){
		outerloop:for(int j=0; j < targets.size();j++){
			if(targets.get(j).getColumn()==iniciox && targets.get(j).getRow()==inicioy ){
				selected =targets.get(j);
				break outerloop;
				}
			
		}
	}
	return selected;
}
public String serialize(){
	// Joins each placement's record with ';' in TreeSet order, producing the string the
	// three-argument constructor reads back; an empty board gives "".
	StringBuffer bf = new StringBuffer(1024);		
		if(placements!=null){
			Iterator<Placement> placements = this.placements.iterator();
			boolean first = true;
			while(placements.hasNext()){
				if(!first){
					bf.append(";");
				}else{
					first=false;
				}
				bf.append(placements.next().serialize());
			}
		}

	return bf.toString();
}
}
