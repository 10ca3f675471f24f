/*
 * Holds a GameBoard together with the screen and level dimensions it was made for. Every field is
 * final and set once in the constructor, and the getters return the stored values as they are.
 */
package soldador.com.lockblock;

/**
 * A board built for one screen size and level size, kept by the application for reuse.
 */
public class AppState {

    private final GameBoard board;
    private final int screenWidth, screenHeight;
    private final int levelWidth, levelHeight;

    public AppState(GameBoard board, int screenWidth, int screenHeight, int levelWidth, int levelHeight) {
        this.board = board;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.levelWidth = levelWidth;
        this.levelHeight = levelHeight;
    }

    public GameBoard getBoard() {
        return board;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getLevelWidth() {
        return levelWidth;
    }

    public int getLevelHeight() {
        return levelHeight;
    }
}
