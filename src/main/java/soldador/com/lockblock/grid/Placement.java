/*
 * Binds a piece shape to a board position and a mirror flag; Grid keeps these in a TreeSet, so
 * compareTo decides which placements count as distinct there, and serialize writes the comma
 * record that Grid's string constructor parses back.
 */
package soldador.com.lockblock.grid;

import soldador.com.lockblock.FrameSource;
import soldador.com.lockblock.shapes.PieceShape;

import java.io.Serializable;

/**
  representa una ficha relacionada con el tablero
  y la posicion que ocupa  en el
*/

public class Placement implements Serializable,Comparable {
  /**Tablero de esta ficha*/
  private transient FrameSource board;
  
  private PieceShape shape;
  private CoordinatePair position;
  private boolean mirrored;
  /**
   * Shape and position are stored as given, not copied.
   */
  public Placement(PieceShape shape,boolean mirrored,CoordinatePair position){
    this.shape=shape;
    this.position =position;
    this.mirrored = mirrored;
  }
  
  public int getColumn(){
    return position.getColumn();
  }
  public int getRow(){
    return position.getRow();
  }
  public CoordinatePair getPosition(){
    return position;
  }
  public PieceShape getShape(){

    return shape;
  }
  public Placement copy(){
    // The copy takes its shape from shape.rotate() and its position from the factory cache, and
    // keeps the same board reference.
    Placement p = new Placement(this.shape.rotate(),this.isMirrored(),CoordinatePair.of(this.position.getColumn(),this.position.getRow()));
    p.setBoard(board);
    return p;
  }
  public boolean equals(Object obj){
    boolean result=true;
    if(this==obj){
      result=true;
    }else if (obj==null || getClass()!=obj.getClass()){
      result=false;
    }else{
      Placement p = (Placement)obj;
      if(mirrored != p.mirrored){
        result=false;
      }else if (!position.equals(p.position)){
        result=false;//usa el equals de CoordinatePair
      }else if (!shape.equals(p.shape)){
         result=false;//por el equals de pieceshape
      }
    }
    return result;
  }
  public int hashCode(){
    int result=position.hashCode();
    result = 31*result +shape.hashCode();
    result = 31*result + ((mirrored ) ? 1:0);
      
    return result;
  }

  public boolean isMirrored() {
    return mirrored;
  }
public FrameSource getBoard() {
	return board;
}
public void setBoard(FrameSource board) {
	this.board = board;
}
public int compareTo(Object o) {
	Placement target =(Placement)o;
	// Position outweighs shape type by a factor of 1000: with the same type and flag, this at
	// index 3 and target at 5 give (5-3)*1000=2000, so this sorts after; equal type, flag and
	// position give 0, which a TreeSet treats as a duplicate.
	return (target.getShape().getType() + (target.isMirrored()?256:0)) - (getShape().getType() + (isMirrored()?256:0)) + ((target.getPosition().getIndex()-getPosition().getIndex())*1000) ;
}
public String serialize(){
	StringBuffer bf = new StringBuffer(32);
	// Output looks like column,row,SimpleClassName,false.
	bf.append(this.getColumn()).append(",").append(this.getRow());
	String className = this.getShape().getClass().getName();
	bf.append(",").append(className.substring(className.lastIndexOf(".")+1));
	bf.append(",").append(this.isMirrored()+"");
	return bf.toString();
}

}
