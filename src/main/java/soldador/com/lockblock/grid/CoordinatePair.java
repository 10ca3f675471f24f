/*
 * Column/row pairs handed out by a static factory that caches one instance per packed index
 * row*256+column, so repeated lookups give the same object; the class also supplies value
 * equality, a hash and an ordering on that index.
 */
package soldador.com.lockblock.grid;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Un par de coordenadas para utilizar como identificativo
 */

public class CoordinatePair implements Serializable , Comparable{

	/**
	 * Posiciones universales de los symbolos
	 */

	public static CoordinatePair UP = new CoordinatePair(255,255);

	/**
	 * Like UP, these markers come from the constructor, not the cache, so of(254,254) returns a
	 * distinct object that is only equal to DOWN.
	 */
	public static CoordinatePair  DOWN = new CoordinatePair(254,254);
	public static CoordinatePair  LEFT = new CoordinatePair(253,253);
	public static CoordinatePair RIGHT = new CoordinatePair(252,252);

	private static HashMap<Integer,CoordinatePair> cache = new HashMap<Integer, CoordinatePair>();
	
	
	public String toString(){
		return "("+column+","+row+")";
	}

	public static CoordinatePair of(int column,int row){
		if(column <0  || row < 0)throw new IllegalArgumentException("No puede instanciarse un CoordinatePair con coordenadas negativas");
		// Negative values are rejected above; for columns below 256 the key is unique, e.g. (3,2)
		// gives 2*256+3=515.
		Integer index = row*256+column;
		CoordinatePair pair = cache.get(index);
		if(pair == null) {
			pair = new CoordinatePair(column,row);
			cache.put(index,pair);
		}
		return pair;
	}
	private CoordinatePair(int column,int row){
		this.column = column;
		this.row = row;
		this.index = row*256+column; 
	}
	private int column;
	public int getColumn(){
		return column;		
	}
	private int row;
	public int getRow(){
		return row;
	}
	public boolean equals(Object obj){
		boolean result = true;
		if(this == obj){
			result = true;
		}else if (!(obj instanceof CoordinatePair )){
			result = false;
		}else{
			CoordinatePair cp = (CoordinatePair )obj;
			if(this.column != cp.column){
				result = false;
			}else if(this.row != cp.row){
				result = false;
			}else{
				result = true;
			}
		}
		return result;
	}
	public int hashCode(){
		return this.column*31+this.row;
	}
	public int compareTo(Object arg0) {
		CoordinatePair pair2 = (CoordinatePair) arg0;
		// Subtracting this index from the other's sorts larger indices first.
		return pair2.index - index;
	}
	private Integer index;
	public Integer getIndex(){
		return index;
	}

}
