/*
 * Holds one level's progress for the list adapter: its number, star count, done and unlocked
 * flags, time, movements and points, with plain getters and setters and no checks.
 */
package soldador.com.lockblock;

public class LevelProgress {

	/**
	 * LevelListAdapter draws stars only for 0 to 3.
	 */
	private int stars;
	private int level;

	// Campos Simples
	private boolean done;
	private boolean unlocked;
	/**
	 * Read as seconds: the adapter shows it as minutes and seconds, so 125 displays as 2:05.
	 */
	private int time;
	private int movements;
	private int points;

	
	public boolean isUnlocked() {
		return unlocked;
	}
	
	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public int getStars() {
		return stars;
	}
	
	public void setStars(int stars) {
		this.stars = stars;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
	
	public int getMovements() {
		return movements;
	}

	public void setMovements(int movements) {
		this.movements = movements;
	}	
	
	public int getPoints() {
		return points;
	}

	public void setPoints(int points){
		this.points = points;
	}
}
