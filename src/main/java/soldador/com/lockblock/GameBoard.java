/*
 * Computes the on-screen geometry of the game and builds, caches and hands out the bitmaps and
 * sprites drawn on it. The constructor takes the surface size and grid dimensions and builds the
 * layout helpers: a top strip split into proportional partitions, slot ranges and golden-ratio
 * sizes. It then fits a board of whole square cells into 90% of whichever dimension of the play
 * area below that strip limits it. Coordinate methods convert between cells and pixels, with rows
 * counted upward from the board's bottom. Most images are created on first request and kept in
 * fields or maps, so later calls return the same object.
 */
package soldador.com.lockblock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

import soldador.com.lockblock.shapes.PieceShape;
import soldador.com.lockblock.util.ImageUtils;

/**
 * Clase para fijar los margenes del tablero, proporcion,
 * partes, etc.
 */
public class GameBoard {

    private final String tag = this.getClass().getName();
    private Context context;
    private int width;
    private int height;
    /**
     * Both are whole multiples of cellSize and are set once in the constructor.
     */
    private int boardWidth, boardHeight;
    private int cellSize;
    private int columns;
    private int rows;
    /**
     * Read from resources in the constructor and used as fills by several of the image builders.
     */
    public int primaryColor;
    public int darkColor;
    /**
     * Keyed by "levels_theme"; entries are never removed.
     */
    private HashMap<String, Bitmap> backgroundCache = new HashMap<String, Bitmap>();
    /**
     * Keyed by the shape's class name, then "_", then the image type.
     */
    private HashMap<String, FrameSource> spriteCache;
    /**
     * Keyed by the shape's class name, then "_", then the scale step.
     */
    private HashMap<String, Bitmap> imageCache;

    /**
     * Each is built by its getter or loader on first use and then reused for the life of the
     * board.
     */
    private Bitmap solidCell, emptyBoard, nightBackground, nightLight,
                  redSquare, demoHandHorizontal, demoHandVertical, pauseScreen;
    private FrameSource exclamation, squareFire, squareFireBlue;
    private ResourceFrameSource alarmSprite;
    /**
     * About 1.618, used by the golden-size helpers.
     */
    private static final float GOLDEN_RATIO = (float)((1 + Math.sqrt(5)) / 2);
    private Partition partition;
    private CellGrid cellGrid;
    private SlotLayout slotLayout;
    private GoldenSize goldenSize;
    private HalfGoldenSize halfGoldenSize;

    private volatile ResourceFrameSource coinsSprite;
    private volatile ResourceFrameSource movementsSprite;
    private volatile ResourceFrameSource dynamiteSprite;

    private ResourceFrameSource hurryUpSprite;

    /**
     * Divides the full surface width into side-by-side segments sized by proportions, inside a top
     * strip that is 5% of the height thick and starts at y 0.
     */
    class Partition {
        private int[] sizes;
        private int offset;

        /**
         * Sizes are truncated, so a little width is left over: the nine proportions used by the
         * board sum to 1.0, but on a 1080 px width they give only 1076 px of segments.
         */
        public Partition(float... proportions) {

            sizes = new int[proportions.length];
            float total = 0;
            for (int i = 0; i < proportions.length; i++) {
                total += proportions[i];
                sizes[i] = (int) (getTotalWidth() * proportions[i]);
            }
            int coveredSpace = 0;
            for (int i = 0; i < sizes.length; i++) {
                coveredSpace += sizes[i];
            }

            // Half of the leftover shifts every segment right so the row is centered: (1080 -
            // 1076) / 2 = 2.
            offset = (getTotalWidth() - coveredSpace) / 2;
        }

        /**
         * Left x of a segment is the inset plus the offset plus all earlier sizes; with a first
         * size of 102, segment 1 starts at 0 + 2 + 102 = 104.
         */
        public int getStart(int partition) {
            int position = 0;
            for (int i = 0; i < partition; i++) {
                position += sizes[i];
            }
            return getInsetStart() + offset + position;
        }

        /**
         * Inclusive last x, hence the minus 1.
         */
        public int getEnd(int partition) {
            return getStart(partition) + sizes[partition] - 1;
        }

        public int getOrigin() {
            return getInsetEnd();
        }

        public int getSize(int partition) {
            return sizes[partition];
        }

        /**
         * The strip's thickness, from which the status icons are sized.
         */
        public int getSpan() {
            return getThickness();
        }

        public int getTotalWidth() {
            return (int)(1.0f * width);
        }

        public int getThickness() {
            return (int)(0.05f * height);
        }

        public int getInsetStart() {
            return 0;
        }

        public int getInsetEnd() {
            return 0;
        }

        /**
         * Last y of the strip, inclusive: a 1920 px height gives thickness 96 and last y 95.
         */
        public int getLastCoord() {
            return getInsetEnd() + getThickness() - 1;
        }

    }

    /**
     * Splits the surface width into count equal columns, with the remainder split as a margin; its
     * top margin, always zero, is subtracted in getPlayHeight.
     */
    class CellGrid {
        private int count;
        private int cellSize;
        private int margin;

        /**
         * A 1080 px width with count 4 gives 270 px columns and a zero margin.
         */
        public CellGrid(int count) {
            this.count = count;
            this.cellSize = getWidth() / count;
            int left = getWidth() % count;
            this.margin = left / 2;
        }

        public int getWidth() {
            return (int)(1.0f * GameBoard.this.width);
        }

        public int getTopMargin() {
            return (int)(0.0f * GameBoard.this.height);
        }
    }

    /**
     * Five horizontal ranges over 85% of the surface width, measured from 0: slots 0 to 2 split
     * the first half into thirds, and slots 3 and 4 split the second half into halves.
     */
    class SlotLayout {
        private final float ratio = 0.85f;
        private int[] starts = new int[5];
        private int[] ends = new int[5];
        private int width;
        private int minimumSize;

        /**
         * For a 1080 px surface: width 918 and half 459. That gives thirds of 153 (0-152, 153-305,
         * 306-458) and halves of 229 (459-687, 688-916).
         */
        public SlotLayout() {
            width = (int)(getWidth() * ratio);
            minimumSize = width;
            int slotSize = minimumSize / 2;
            int partialSize = slotSize / 3;
            int gap = slotSize / 2;
            for (int i = 0; i < 3; i++) {
                starts[i] = 0 + i * partialSize;
                ends[i] = starts[i] + partialSize - 1;
            }

            for (int i = 0; i < 2; i++) {
                starts[3 + i] = slotSize + i * gap;
                ends[3 + i] = starts[3 + i] + gap - 1;
            }
        }

        public int getMinimumSize() {
            return width;
        }

        /**
         * Ends are inclusive, so add 1: slot 3 gives 687 - 459 + 1 = 229.
         */
        public int getFullSize(int slot) {
            return ends[slot] - starts[slot] + 1;
        }

        public int getPartialSize() {
            return minimumSize;
        }

        public int getStart(int slot) {
            return starts[slot];
        }
    }

    /**
     * A rectangle whose width is the surface width divided by the golden ratio and whose height is
     * that width divided again: 1080 gives 667 by 412.
     */
    class GoldenSize {
        private final float inverseGolden = 1.0f / GOLDEN_RATIO;
        private int width, height;

        public GoldenSize() {
            // Qualified with GameBoard.this because this class's own getWidth would otherwise be
            // called.
            width = (int) (GameBoard.this.getWidth() * inverseGolden);
            height = (int) (width / GOLDEN_RATIO);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * A square whose side is the surface width over twice the golden ratio. getWidth here resolves
     * to GameBoard's because this class defines none, so 1080 gives 333.
     */
    class HalfGoldenSize {
        private final float inverseGoldenHalf = 1.0f / GOLDEN_RATIO / 2;
        private int width, height;

        public HalfGoldenSize() {
            width = (int) (getWidth() * inverseGoldenHalf);
            height = width;
        }

    }

    /**
     * Order matters: partition and cellGrid must exist before getPlayHeight runs in the proportion
     * test, and partition must exist before the icon sprites are sized from its span.
     */
    public GameBoard(Context context, int widthRef,
                     int heightRef, int columns, int rows) {

        Log.d(tag, "SurfaceGameSize width: " + widthRef);
        Log.d(tag, "SurfaceGameSize height: " + heightRef);

        this.context = context;
        this.width = widthRef;
        this.height = heightRef;
        this.columns = columns;
        this.rows = rows;
        this.darkColor = context.getResources().getColor(R.color.colorPrimaryDark);
        this.primaryColor = context.getResources().getColor(R.color.colorPrimary);

        // These nine proportions add up to 1.0 of the width.
        this.partition = new Partition(0.095f, 0.14f, 0.095f, 0.095f,
                                       0.14f, 0.095f, 0.19f, 0.095f, 0.055f);
        this.cellGrid = new CellGrid(4);
        this.slotLayout = new SlotLayout();
        this.goldenSize = new GoldenSize();
        this.halfGoldenSize = new HalfGoldenSize();
        //Valida la propoción con el ancho y alto
        if (((float)columns / (float)rows) >= ((float)getWidth() / (float)getPlayHeight())) {
            // The grid is relatively wider than the play area, so width limits the board. For 1080
            // by 1920 with 6 columns and 8 rows, play height is 1824 and 0.75 beats 1080 / 1824 ≈
            // 0.59, so boardWidth is 972 and boardHeight is 162 * 8 = 1296.
            boardWidth = (int)(getWidth() * 0.9f);
            boardWidth -= boardWidth % columns; //Quitar las divisiones no validas
            boardHeight = (boardWidth / columns) * rows;
        } else {
            // Here height limits the board: boardHeight is trimmed to a multiple of rows, and the
            // width follows from the resulting cell size.
            boardHeight = (int)(getPlayHeight() * 0.9f);
            boardHeight -= boardHeight % rows;
            boardWidth = (boardHeight / rows) * columns;
        }
        // Both branches make the sides whole multiples of one cell, so this equals boardWidth /
        // columns; in the example, 1296 / 8 = 162.
        cellSize = boardHeight / rows;
        spriteCache = new HashMap<String, FrameSource>();
        imageCache = new HashMap<String, Bitmap>();
        // Status icons are 8 px smaller than the strip thickness each way, 88 px for a 96 px
        // strip, and loop every 1000 ms.
        alarmSprite = new ResourceFrameSource(context, "despertador",
                                              getPartition().getSpan() - 8, getPartition().getSpan() - 8, 1000);
        coinsSprite = new ResourceFrameSource(context, "coins",
                                              getPartition().getSpan() - 8, getPartition().getSpan() - 8, 1000);
        movementsSprite = new ResourceFrameSource(context, "movements",
                                                  getPartition().getSpan() - 8, getPartition().getSpan() - 8, 1000);
        dynamiteSprite = new ResourceFrameSource(context, "dynamite",
                                                 getPartition().getSpan() - 8, getPartition().getSpan() - 8, 1000);
        // 80% of the width wide and 40% of the width tall, looping every 400 ms.
        hurryUpSprite = new ResourceFrameSource(context, "hurry_up",
                                                (int)(getWidth() * 0.8), (int)(getWidth() * 0.5 * 0.8), 400);
    }

    /**
     * Looks up or builds a sprite whose drawable name is the shape's simple class name in lower
     * case, sized in cells from the shape's dimensions. An imageType other than the two handled
     * leaves the result null.
     */
    public FrameSource getShapeSprite(PieceShape shape, String imageType) {
        FrameSource spriteSource = spriteCache.get(shape.getClass().getName() + "_" + imageType);
        String className = shape.getClass().getName();
        String imageName = className.substring(shape.getClass().getName().lastIndexOf(".") + 1).
                           toLowerCase(Locale.ENGLISH);

        if (spriteSource == null) {

            if (imageType.equals("IMAGETYPE_SHAPE_STANDARD")) {
                spriteSource = new ResourceFrameSource(context, imageName, cellSize * shape.getHeight(),
                    cellSize * shape.getWidth(),1500);
            } else
            if (imageType.equals("IMAGETYPE_SHAPE_VARIABLEBRIGHT")) {
                // Three brightness variants (-80, the original, +80) over 1500 ms, 500 ms each.
                spriteSource = new FrameAnimation(context, imageName, cellSize * shape.getHeight(),
                    cellSize * shape.getWidth(),1500, 1, 80);
            }
            // Stored under the same key read above, so later calls for that shape class and type
            // reuse it.
            spriteCache.put(shape.getClass().getName() + "_" + imageType, spriteSource);
        }

        return spriteSource;
    }

    /**
     * Cached per shape class and step, built from the first standard frame.
     */
    public Bitmap getShapeBitmap(PieceShape shape, int step) {

        Bitmap imagenRaw = imageCache.get(shape.getClass().getName() + "_" + step);
        if (imagenRaw == null) {
            FrameSource sprite = getShapeSprite(shape, "IMAGETYPE_SHAPE_STANDARD");
            Bitmap firstFrame = sprite.frameAt(0);
            // Step 2 gives 75% size. A step of 8 or more gives a zero or negative size, which
            // Bitmap.createScaledBitmap rejects, so step must stay below 8.
            float percentaje = 1- (step / 8f);
            int width = (int)(sprite.getWidth() * percentaje);
            int heigth = (int)(sprite.getHeight() * percentaje);
            // Passing false as the filter flag scales without bilinear smoothing.
            imagenRaw = Bitmap.createScaledBitmap(firstFrame, width, heigth, false);
            imageCache.put(shape.getClass().getName() + "_" + step, imagenRaw);
        }
        return imagenRaw;
    }

    /**
     * Definir un método para cuantas columnas necesito en el tablero.
     */
    public int getColumns() {
        return columns;
    }

    /**
     * Definir un método para cuantas filas necesito en el tablero.
     */
    public int getRows() {
        return rows;
    }

    /**
     * Calcular el margen superior del tablero
     * @return (int) El margen superior.
     */
    public int getTopMargin() {
        return (int)(0.0f * height);
    }

    /**
     * Calcula el ancho total del tablero.
     * @return (int) El ancho total del tablero.
     */
    public int getWidth() {
        return width;
    }

    /**
     * El alto del area de juego del tablero.
     * @return (int) El alto del area de juego
     */
    public int getPlayHeight() {
        // Surface height minus both top margins, which are zero, and the strip thickness: 1920 -
        // 96 = 1824.
        return height - getTopMargin() - cellGrid.getTopMargin() - partition.getThickness();
    }

    /**
     * Calcula el ancho del tablero del juego.
     * @return (int) El ancho dado en pixeles.
     */
    public int getBoardWidth() {
        return boardWidth;
    }

    /**
     * Calcula el alto del tablero del juego.
     * @return (int) El alto dado en pixeles.
     */
    public int getBoardHeight() {
        return boardHeight;
    }

    /**
     * Calcula el margen izquierdo del juego.
     * @return (int) El margen izquierdo dado en pixeles.
     */
    public int getBoardX() {
        // Centers the board horizontally: (1080 - 972) / 2 = 54.
        return (getWidth() - getBoardWidth()) / 2;
    }

    /**
     * Calcula el margen superior del juego.
     * @return (int) El margen superior dado en pixeles.
     */
    public int getBoardY() {
        // Centers the board vertically in the play area below the strip: 96 + (1824 - 1296) / 2 =
        // 360.
        return getTopBound() + (getPlayHeight() - getBoardHeight()) / 2;
    }

    /**
     * Calcula el margen derecho del juego.
     * @return (int) El margen derecho dado en pixeles.
     */
    public int getBoardRight() {
        // Inclusive last pixel: 54 + 972 - 1 = 1025.
        return getBoardX() + getBoardWidth() - 1;
    }

    /**
     * Calcula el margen inferior del juego.
     * @return (int) El margen inferior dado en pixeles.
     */
    public int getBoardBottom() {
        return getBoardY() + getBoardHeight() - 1;
    }

    /**
     * Lugar donde inicia el margen del juego a la izquierda
     * @return (in) El margen izquiero.
     */
    public int getMinX() {
        return 0;
    }

    /**
     * El tamaño del tablero donde no se debe dibujar el juego.
     * @return (int) El tamaño en el que no se debe dibujar la app.
     */
    public int getTopBound() {
        // First y below the strip, where the play area begins.
        return partition.getLastCoord() + 1;
    }

    /**
     * Lugar donde termina el ancho del juego
     * @return (int) El margen derecho.
     */
    public int getMaxX() {
        return width - 1;
    }

    /**
     * El tamaño de cada celda.
     * @return (int) El tamaño dado en pixeles.
     */
    public int getCellSize() {
        return cellSize;
    }

    /**
     * La columna donde se detecta la presición
     * @param col (int) Columna donde se detecta la presición.
     * @return (int) Coordenada del area.
     */
    public int getColumnX(int col) {
        // Left edge of a column: column 2 starts at 54 + 162 * 2 = 378.
        return getBoardX() + cellSize * col;
    }

    /**
     * La fila donde se detecta la presición
     * @param row (int) Fila donde se detecta la presición.
     * @return (int) Coordenada del area.
     */
    public int getRowY(int row) {
        // Rows count upward from the board's bottom, and the result is the row's lower boundary.
        // Row 0 gives 360 + 1296 = 1656, and a row's top is the result minus cellSize.
        return getBoardY() + (getBoardHeight() - cellSize * row);
    }

    /**
     * Determina en que columna se toco por valor de posición X
     * @param x (int) Posición marcada.
     * @return (int) Columna seleccionada.
     */
    public int columnAt(int x) {
        x -= getBoardX();
        // Java division truncates toward zero, so positions less than a cell left of the board
        // would give 0; subtracting 1 sends them to -1.
        return x < 0 ? (x / cellSize) - 1 : x / cellSize;
    }

    /**
     * Determina en qué fila se tocó por valor de posición Y.
     * @param y (int) Posición marcada.
     * @return (int) Fila seleccionada.
     */
    public int rowAt(int y) {
        y -= getBoardY();
        // Flips the downward pixel offset into an upward row. With 8 rows of 162 px, offsets 0 to
        // 161 give row 7, offsets 1134 to 1295 give row 0, and a point just above the board gives
        // 8.
        return y < 0 ? rows - (y / cellSize) : rows - (y / cellSize) - 1;
    }

    public Bitmap getSolidCell(int color) {

        // Built once as a strip the size of the top bar; the color of the first call is kept and
        // later colors are ignored.
        if(solidCell == null) {

            solidCell = ImageUtils.createBitmap(this.partition.getTotalWidth(), this.partition.getThickness());
            Canvas canvas = new Canvas(solidCell);

            Paint helperPaint = new Paint();
            helperPaint.setColor(color);
            canvas.drawRect(0, 0, this.partition.getTotalWidth(), this.partition.getThickness(), helperPaint);
        }
        return solidCell;
    }

    /**
     * Regresa la animación fuego de square fire.
     */
    public FrameSource getSquareFire() {
        // Sized to one cell and looped every 800 ms.
        if (squareFire == null) {
            int size = getCellSize();
            squareFire = new ResourceFrameSource(context, "squarefire", size, size, 800);
        }
        return squareFire;
    }


    public FrameSource getSquareFireBlue() {
        if (squareFireBlue == null) {
            int size = getCellSize();
            squareFireBlue = new ResourceFrameSource(context, "squarefireblue", size, size, 800);
        }
        return squareFireBlue;
    }

    /**
     * Regresa la animación del signo de exclamación
     */
    public FrameSource getExclamation() {
        if (exclamation == null) {
            // 15% of the smaller play dimension: min(1080, 1824) * 0.15 = 162.
            int size = (int) (Math.min(getWidth(), getPlayHeight()) * 0.15);
            exclamation = new ResourceFrameSource(context, "exclamacion", size, size, 800);
        }
        return exclamation;
    }

    public Bitmap getPauseScreen() {
        if (pauseScreen == null) {
            // Fills the play area with the primary color and centers the pause image, fitted into
            // a square three quarters of the width on each side.
            pauseScreen = ImageUtils.createBitmap(getWidth(), getPlayHeight());
            Canvas canvas = new Canvas(pauseScreen);
            Paint helperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            helperPaint.setColor(primaryColor);
            canvas.drawRect(0, 0, getWidth(), getPlayHeight(), helperPaint);
            Bitmap pause = ImageUtils.decodeResourceFit(context.getResources(), R.drawable.pause_button_off,
                              (getWidth() / 4) * 3, (getWidth() / 4) * 3);
            canvas.drawBitmap(pause, getWidth()/2 - pause.getWidth()/2,
                             getPlayHeight()/2 - pause.getHeight()/2, null);
        }
        return pauseScreen;
    }

    /**
     * Regresa un cuadro del area de juego relleno con el color oscuro
     */
    public Bitmap getEmptyBoard() {
        if (emptyBoard == null) {
            // Sized to the play area, like the pause screen.
            emptyBoard = ImageUtils.createBitmap(getWidth(), getPlayHeight());
            Canvas canvas = new Canvas(emptyBoard);
            canvas.drawColor(darkColor);
        }
        return emptyBoard;
    }

    /**
     * Obtiene el background adecuado para el tablero.
     * @return Bitmap.
     */
    public Bitmap getBackground(int backgroundLevels, int theme) {

        Bitmap backgroundScaled;
        String background = backgroundLevels + "_" + theme;
        // Cached per level and theme pair.
        backgroundScaled = backgroundCache.get(background);

        if (backgroundScaled != null) {
            return backgroundScaled;
        }

        int boardWidth = getBoardWidth();
        int boardHeigth = getBoardHeight();

        //Dejar una celda de margen por cada lado
        int hitboxWidth = boardWidth - (getCellSize() * 2);
        int hitboxHeight = boardHeigth - (getCellSize() * 2);

        String fondo = "background_screengame_" + backgroundLevels + "_" + theme;
        int resId = context.getResources().getIdentifier(fondo, "drawable", context.getPackageName());

        // getIdentifier returns 0 when no drawable has that name, so a missing themed image falls
        // back to the level-only one.
        if (resId == 0) {
            fondo = "background_screengame_" + backgroundLevels;
            resId = context.getResources().getIdentifier(fondo, "drawable", context.getPackageName());
        }

        // Scaled to the hitbox height, then rescaled to the hitbox width if still too wide, so the
        // image fits inside the board less one cell on each side: a 972 by 1296 board with 162 px
        // cells gives 648 by 972.
        Bitmap fondoBigTmp = ImageUtils.decodeResourceScaledToHeight(context.
                             getResources(), resId, hitboxHeight);

        if(fondoBigTmp.getWidth() > hitboxWidth)
            fondoBigTmp = ImageUtils.decodeResourceScaledToWidth(context.getResources(),
                                                                 resId, hitboxWidth);

        backgroundScaled = ImageUtils.createBitmap(boardWidth, boardHeigth);

        Paint helperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        helperPaint.setColor(primaryColor);

        Canvas canvas = new Canvas(backgroundScaled);
        canvas.drawRect(0, 0, boardWidth, boardHeigth, helperPaint);
        // Drawn centered over a primary-color fill that covers the whole board.
        canvas.drawBitmap(fondoBigTmp, backgroundScaled.getWidth()/2-fondoBigTmp.getWidth()/2,
                backgroundScaled.getHeight()/2-fondoBigTmp.getHeight()/2, null);
        backgroundCache.put(background, backgroundScaled);

        return backgroundScaled;
    }

    public SlotLayout getSlotLayout(){
        return slotLayout;
    }

    public GoldenSize getGoldenSize() {
        return goldenSize;
    }

    public Partition getPartition() {
        return partition;
    }

    public ResourceFrameSource getAlarmSprite() {
        return alarmSprite;
    }

    public ResourceFrameSource getCoinsSprite() {
        return coinsSprite;
    }

    public ResourceFrameSource getMovementsSprite() {
        return movementsSprite;
    }

    public ResourceFrameSource getDynamiteSprite() {
        return dynamiteSprite;
    }

    public FrameSource getHurryUpSprite() {
        return hurryUpSprite;
    }

    private Bitmap loadNightBackground() {
        if (nightBackground == null) {
            nightBackground = ImageUtils.decodeResourceFill(context.getResources(), R.drawable.night, getWidth(), getPlayHeight());
        }
        return nightBackground;
    }

    private Bitmap loadNightLight() {
        float lightTileSize = 3.0f;
        // The light spans three cells each way from its center: 162 px cells give 162 * 3 * 2 =
        // 972 px, and it is decoded only on the first call.
        int size = (int)(getCellSize() * lightTileSize) * 2;
        if (nightLight == null) {
            nightLight = ImageUtils.decodeResourceFill(context.getResources(), R.drawable.night_light, size, size);
        }
        return nightLight;
    }

    public Bitmap getLitBoard(int x, int y) {

        Bitmap result = loadNightBackground();
        // With no light position, the shared cached background itself is returned rather than a
        // copy, so callers must not draw on it.
        if (x == -1 || y == -1)
            return result;

        // A mutable copy keeps the cached background free of the hole and the light drawn below.
        result = result.copy(result.getConfig(), true);
        Bitmap light = loadNightLight();
        int lightInset = 10;
        // The cleared circle's radius is 10 px less than half the light image, 476 px for a 972 px
        // light, so the light image covers the circle's rim.
        int lightRadius = light.getHeight()/2 - lightInset;
        Canvas canvas = new Canvas(result);

        Paint helperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        helperPaint.setColor(Color.TRANSPARENT);
        // CLEAR erases the circle to transparent pixels instead of painting a color.
        helperPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(x, y, lightRadius, helperPaint);
        // The light image is centered on x, y over the cleared circle.
        canvas.drawBitmap(light, x - (light.getHeight()/2), y - (light.getHeight()/2), null);
        return result;
    }

    public Bitmap getRedSquare() {
        if (redSquare == null) {
            // A one-cell red square, built once.
            redSquare = ImageUtils.createBitmap(getCellSize(), getCellSize());
            Canvas canvas = new Canvas(redSquare);
            Paint helperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            helperPaint.setColor(Color.RED);
            canvas.drawRect(0, 0, getCellSize() - 1, getCellSize() - 1, helperPaint);
        }
        return redSquare;
    }

    public Bitmap getDemoHandHorizontal() {
        // The hand image is fitted into one cell and decoded on first use.
        if(demoHandHorizontal == null)
            demoHandHorizontal = ImageUtils.decodeResourceFit(context.getResources(),
                                    R.drawable.demohand_horizontal, getCellSize(), getCellSize());
        return demoHandHorizontal;
    }

    public Bitmap getDemoHandVertical() {
        if(demoHandVertical == null)
            demoHandVertical = ImageUtils.decodeResourceFit(context.getResources(),
                    R.drawable.demohand_vertical, getCellSize(), getCellSize());
        return demoHandVertical;
    }

}
