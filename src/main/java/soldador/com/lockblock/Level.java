package soldador.com.lockblock;

import android.util.Log;

import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Placement;
import soldador.com.lockblock.shapes.PieceShape;

import java.util.ArrayList;

/**
 * Level configuration built from delimited strings, with entries separated by ";" and fields by
 * ",". Each shape name is appended to the soldador.com.lockblock.shapes package and
 * instantiated reflectively. Apart from that parsing, the fields are plain values behind getters
 * and setters, and no logic here ties a flag to its count or limit.
 */
public class Level {
    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String logTag = this.getClass().getName();
    /**
     * Static and not final, so the value is shared by every Level and can be changed from
     * anywhere, affecting all levels at once.
     */
    public static int initialLevel = 1;
    public static int maxLevel = 100;
    /**
     * Set only by the constructor, with no setter. visible and enabled start false until their
     * setters run.
     */
    private boolean locked;
    private boolean visible;
    private int levelId;
    private int height;
    private int columns;
    private int rows;
    private int width;
    private int maxPieces;
    private int moveLimit;
    /**
     * Filled once by the constructor. No setter replaces it.
     */
    private ArrayList<Placement> pieces;
    private ArrayList<Placement> extraPieces;
    private boolean enabled;
    /**
     * The parsed lists from here on stay null until their setter or adder first runs, so their
     * getters can return null. keyAssociations is the only list created at declaration.
     */
    private ArrayList<Placement> fixedPiecesAtStart;
    private ArrayList<Placement> fixedPiecesAtStartPlaces;
    private ArrayList<TimedPiece> fixedPiecesInFixedPlaces;
    private boolean fixedPiecesInFixedPlacesEnabled;
    private ArrayList<TimedPiece> removeFixedPiecesInFixedPlaces;
    private int moves;
    private int timeLimit;
    private boolean fixedPlaceEnabled;
    private ArrayList<FixedPiece> fixedPiecesInFixedPlaceInFixedTime;
    private boolean removeFixedPlaceEnabled;
    private ArrayList<FixedPiece> removeFixedPiecesInFixedPlaceInFixedTime;
    private boolean fixedPiecesInRandomPlaceEnabled;
    private ArrayList<FixedPiece> fixedPiecesInRandomPlaceInFixedTime;
    private int pieceLimit;
    /**
     * Never null, because it is created here and addKeyAssociations only appends to it.
     */
    private ArrayList<LevelSet> keyAssociations = new ArrayList<>();
    private boolean keyAssociationsEnabled;
    private int removeLimit;
    private ArrayList<TimedPiece> fixedPiecesInRandomPlaces;
    private int removeCount;
    private boolean removeCountEnabled;
    private int totalPieces;
    private boolean changeEnabled;
    private int changeCount;
    /**
     * Stays null until the first addDirectedPiece call.
     */
    private ArrayList<LevelRecord> directedPieces;
    private boolean randomPlacesEnabled;
    private int randomPlacesCount;
    private boolean randomPlacesActive;
    private boolean randomStart;
    private int counter = 0;
    private int pieceTarget;
    private boolean changePiecesEnabled;
    private ArrayList<Integer> changePiecesProblemInFixedTime;
    private boolean changePiecesProblemEnabled;
    private int convertFixedCount;
    private ArrayList<Integer> convertNormalPieceToBlockPieceInFixedTime;
    private boolean convertPeriodicEnabled;
    private int convertPeriodicCount;
    private int convertPeriodicLimit;
    private boolean convertPeriodicTargetEnabled;
    private ArrayList<PieceShape> convertPeriodicTargets;
    private boolean convertFixedTimeEnabled;
    private ArrayList<PieceShape> convertFixedTimeTargets;
    private boolean convertFixedTargetEnabled;
    private int convertFixedTargetCount;
    private boolean convertFixedTargetActive;
    private int convertFixedTargetLimit;
    private boolean roadBlockInPeriodicEnabled;
    private int roadBlockInPeriodicCount;
    private ArrayList<PieceShape> roadBlockInPeriodicTime;
    private boolean roadBlockInPeriodicActive;
    private int roadBlockInPeriodicLimit;
    private ArrayList<PieceShape> roadBlockEaterInPeriodicTime;
    private boolean fixedTimeEnabled;
    private int fixedTimeCount;
    private boolean convertMovementsEnabled;
    private boolean convertMovementsActive;
    private boolean convertMovementsTargetEnabled;
    private ArrayList<PieceShape> convertMovementsTarget;
    private boolean convertMovementsFlag;
    private int convertMovementsCount;
    private boolean convertMovementsLimitEnabled;
    private int convertMovementsLimit;
    private boolean roadBlockInMovementsActive;
    private int roadBlockInMovementsCount;
    private ArrayList<PieceShape> roadBlockInMovements;
    private boolean roadBlockInMovementsFlag;
    private int roadBlockInMovementsLimit;
    private ArrayList<PieceShape> roadBlockEaterInMovements;
    private int roadBlockEaterCount;
    private int roadBlockEaterLimit;
    private int roadBlockEaterTarget;
    private int roadBlockEaterTotal;
    private int roadBlockEaterIndex;
    private int mirrorCount;
    private int cycleCount;
    private int targetCycle;
    private int convertTotal;
    private int convertMovementsRepeats;
    private int fixedWeight;
    private int offset;
    private int movesTotal;
    private int roadBlockTotal;
    private boolean shapeEnabled;
    private PieceShape shape;
    private int phaseCount;
    private boolean phaseEnabled;
    private int phaseLimit;
    private boolean phaseActive;
    private PieceShape secondaryShape;
    private int firstCount;
    private int secondCount;
    private boolean lastShapeEnabled;
    private ArrayList<Placement> fixedPieceList;
    private int fixedPieceCount;
    private boolean fixedPieceEnabled;
    private int fixedPieceLimit;
    private boolean fixedPieceActive;
    private ArrayList<Placement> fixedPieceListTwo;
    private int fixedPieceTwoCount;
    private int fixedPieceTwoLimit;
    private boolean fixedPieceTwoEnabled;
    private int fixedPieceTwoTotal;
    private int fixedPieceTwoIndex;
    private int fixedPieceTwoOffset;
    private boolean lastEnabled;
    private int lastCount;
    private boolean lastActive;
    private int lastLimit;
    private int lastTotal;

    /**
     * Inner (non-static) class, so every instance holds a reference to the Level that built it. It
     * is created only by setFixedPiecesInRandomPlaces, setFixedPiecesInFixedPlaces and
     * setRemoveFixedPiecesInFixedPlaces.
     */
    class TimedPiece {
        private Placement placement;
        private int period;
        private boolean initiallyEnabled;
        private int delay;

        /**
         * The arguments run placement, period, flag, delay. Callers pass parsed fields by
         * position, so swapping the two int arguments still compiles but changes which value each
         * getter returns.
         */
        public TimedPiece(Placement placement, int period, boolean initiallyEnabled, int delay) {
            this.placement = placement;
            this.period = period;
            this.initiallyEnabled = initiallyEnabled;
            this.delay = delay;
        }

        public Placement getPlacement() {
            return placement;
        }

        public int getPeriod() {
            return period;
        }

        public boolean isInitiallyEnabled() {
            return initiallyEnabled;
        }

        public int getDelay() {
            return delay;
        }
    }

    /**
     * Inner class pairing one placement with one int time, built by the three setters whose names
     * end in InFixedTime. This class gives time no unit.
     */
    class FixedPiece {
        private Placement placement;
        private int time;

        public FixedPiece(Placement placement, int time) {
            this.placement = placement;
            this.time = time;
        }

        public Placement getPlacement() {
            return placement;
        }



        public int getTime() {
            return time;
        }
    }

    /**
     * Only the pieces string is parsed. The numbers are stored as given, and no piece coordinate
     * is compared with rows or columns here. Any parse failure leaves the constructor, so no Level
     * is created.
     */
    public Level(
            int idLevel,
            int width,
            int height,
            int rows,
            String pieces,
            int columns,
            int maxPieces,
            int moveLimit,
            boolean locked
    ) {
        this.pieces = new ArrayList<Placement>();
        this.extraPieces = new ArrayList<Placement>();

        this.levelId = idLevel;
        this.width = width;
        this.height = height;
        this.rows = rows;
        this.columns = columns;
        this.maxPieces = maxPieces;
        this.moveLimit = moveLimit;
        this.locked = locked;

        PieceShape pieceShape;
        String shapePath;
        String[] piecesArray;
        String[] piece;
        int rowField;
        int columnField;
        String enabled;

        // Each entry is "row,column,ShapeName,enabled". For example, "2,3,X,true;0,1,X,no" (X
        // being a class in the shapes package) gives two placements: one at CoordinatePair.of(2,3)
        // and enabled, one at CoordinatePair.of(0,1) and disabled. split drops trailing empty
        // strings, so a final ";" is harmless. An empty string or ";;" yields an empty entry, and
        // its parseInt throws NumberFormatException.
        piecesArray =  pieces.split(";");
        if (piecesArray != null) {
            for (int i = 0; i < piecesArray.length; i++) {
                // Fields after the fourth are ignored. An entry with fewer than four fields throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                piece = piecesArray[i].split(",");
                // Fields are not trimmed. A space around a number makes parseInt throw, and a
                // space around a shape name makes the class lookup fail.
                rowField = Integer.parseInt(piece[0]);
                columnField = Integer.parseInt(piece[1]);
                shapePath = piece[2];

                try {
                    // The shape class needs an accessible no-argument constructor. Only the three
                    // checked reflection exceptions become IllegalArgumentException. A class that
                    // does not implement PieceShape throws ClassCastException, and an exception
                    // thrown by the shape's own constructor propagates as it is.
                    pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath ).newInstance();
                } catch (ClassNotFoundException ex){
                    Log.e(logTag, "Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex, ex);
                    throw new IllegalArgumentException("Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex);
                } catch (IllegalAccessException ex){
                    Log.e(logTag, "Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex, ex);
                    throw new IllegalArgumentException("Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex);
                } catch (InstantiationException ex){
                    Log.e(logTag, "Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex, ex);
                    throw new IllegalArgumentException("Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex);
                }

                // Boolean.valueOf is true only for "true" in any letter case. Any other text,
                // including "1" or "yes", becomes false without throwing.
                enabled = piece[3];

                this.pieces.add(new Placement(
                        pieceShape,
                        Boolean.valueOf(enabled),
                        CoordinatePair.of(rowField,columnField)
                        )
                );
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getMaxPieces() {
        return maxPieces;
    }

    /**
     * Returns the live list, so a caller that changes it changes this level's pieces.
     */
    public ArrayList<Placement> getPieces() {
        return pieces;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Each entry is "ShapeName,enabled", with no coordinates, so each placement gets a null
     * position. The list is replaced before parsing starts, so after a failure the field holds
     * only the entries parsed before the bad one. The exception carries the raw entry text but not
     * the cause, and this method logs nothing.
     */
    public void setFixedPiecesAtStart(String fixedPiecesAtStartData) {
        PieceShape pieceShape;
        Placement piecePlacement;
        String[] piecesArray;
        String[] piece;
        this.fixedPiecesAtStart = new ArrayList<Placement>();

        piecesArray =  fixedPiecesAtStartData.split(";");
        for (int i = 0; i < piecesArray.length; i++) {
            piece = piecesArray[i].split(",");
            try {
                // Every failure inside the try, whether a missing field, an unknown class or a
                // wrong type, ends in the catch below.
                pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + piece[0]).newInstance();
                piecePlacement = new Placement(
                        pieceShape,
                        Boolean.valueOf(piece[1]),
                        null);
                fixedPiecesAtStart.add(piecePlacement);
            } catch (Exception e) {
                throw new IllegalArgumentException("La clase: " + piecesArray[i] +" No ha podido ser instanciada");
            }
        }
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public int getMoves() {
        return moves;
    }

    public ArrayList<Placement> getFixedPiecesAtStart() {
        return fixedPiecesAtStart;
    }

    public boolean isFixedPlaceEnabled() {
        return fixedPlaceEnabled;
    }

    public boolean isRemoveFixedPlaceEnabled() {
        return removeFixedPlaceEnabled;
    }

    public void setFixedPlaceEnabled(boolean fixedPlaceEnabled) {
        this.fixedPlaceEnabled = fixedPlaceEnabled;
    }

    /**
     * Each entry has five fields, "a,b,ShapeName,enabled,time". Fields 0 and 1 reach
     * CoordinatePair.of in that order. For example, "1,4,X,true,30" gives a FixedPiece at
     * CoordinatePair.of(1,4), enabled, with time 30. Any error in any entry, including a short
     * entry or a bad number, becomes one IllegalArgumentException that does not name the entry;
     * the detail and the cause appear only in the log. The list is replaced first, so after a
     * failure it keeps only the entries before the bad one.
     */
    public void setFixedPiecesInFixedPlaceInFixedTime(String fixedPiecesInFixedPlaceInFixedTimeData) {
        String shapePath;
        PieceShape pieceShape;
        int time;
        int column;
        int row;

        Placement piecePlacement;
        FixedPiece fixedPiece;

        String[] timePiecesArray;
        String[] timePiece;

        String enabled;

        this.fixedPiecesInFixedPlaceInFixedTime = new ArrayList<FixedPiece>();

        timePiecesArray = fixedPiecesInFixedPlaceInFixedTimeData.split(";");

        for (int i = 0; i < timePiecesArray.length; i++) {
            try {
                timePiece = timePiecesArray[i].split(",");
                column = Integer.valueOf(timePiece[0]);
                row = Integer.valueOf(timePiece[1]);
                shapePath = timePiece[2];
                enabled = timePiece[3];
                time = Integer.valueOf(timePiece[4]);

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                piecePlacement = new Placement(pieceShape,
                        Boolean.valueOf(enabled),
                        CoordinatePair.of(column,row)
                );

                fixedPiece = new FixedPiece(piecePlacement, time);
                this.fixedPiecesInFixedPlaceInFixedTime.add(fixedPiece);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los fixedPiecesInFixedPlaceInFixedTime " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los fixedPiecesInFixedPlaceInFixedTime" );
            }
        }
    }

    public ArrayList<FixedPiece> getFixedPiecesInFixedPlaceInFixedTime() {
        return fixedPiecesInFixedPlaceInFixedTime;
    }

    public void setRemoveFixedPlaceEnabled(boolean removeFixedPlaceEnabled) {
        this.removeFixedPlaceEnabled = removeFixedPlaceEnabled;
    }

    /**
     * Each entry has four fields, "a,b,ShapeName,time". There is no enabled field, so every
     * placement is built disabled. Failure handling matches setFixedPiecesInFixedPlaceInFixedTime.
     */
    public void setRemoveFixedPiecesInFixedPlaceInFixedTime(String removeFixedPiecesInFixedPlaceInFixedTimeDate) {
        String shapePath;
        PieceShape pieceShape;
        int time;
        int column;
        int row;

        Placement piecePlacement;
        FixedPiece fixedPiece;

        String[] timePiecesArray;
        String[] timePiece;

        this.removeFixedPiecesInFixedPlaceInFixedTime = new ArrayList<FixedPiece>();
        timePiecesArray = removeFixedPiecesInFixedPlaceInFixedTimeDate.split(";");

        for (int i = 0; i < timePiecesArray.length; i++) {
            try {
                timePiece = timePiecesArray[i].split(",");
                column = Integer.valueOf(timePiece[0]);
                row = Integer.valueOf(timePiece[1]);
                shapePath = timePiece[2];
                time = Integer.valueOf(timePiece[3]);

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                piecePlacement = new Placement(pieceShape,
                        false,
                        CoordinatePair.of(column,row)
                );

                fixedPiece = new FixedPiece(piecePlacement, time);
                this.removeFixedPiecesInFixedPlaceInFixedTime.add(fixedPiece);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los removeFixedPiecesInFixedPlaceInFixedTime " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los removeFixedPiecesInFixedPlaceInFixedTime" );
            }
        }
    }

    public ArrayList<FixedPiece> getRemoveFixedPiecesInFixedPlaceInFixedTime() {
        return removeFixedPiecesInFixedPlaceInFixedTime;
    }

    public boolean isFixedPiecesInRandomPlaceEnabled() {
        return fixedPiecesInRandomPlaceEnabled;
    }

    public void setFixedPiecesInRandomPlaceEnabled(boolean fixedPiecesInRandomPlaceEnabled) {
        this.fixedPiecesInRandomPlaceEnabled = fixedPiecesInRandomPlaceEnabled;
    }

    /**
     * Each entry has three fields, "ShapeName,enabled,time". The placement position is null. For
     * example, "X,false,12" gives a disabled placement with time 12.
     */
    public void setFixedPiecesInRandomPlaceInFixedTime(String fixedPiecesInRandomPlaceInFixedTimeData) {
        String shapePath;
        PieceShape pieceShape;
        String enabled;
        int time;

        Placement piecePlacement;
        FixedPiece fixedPiece;

        String[] timePiecesArray;
        String[] timePiece;

        this.fixedPiecesInRandomPlaceInFixedTime = new ArrayList<FixedPiece>();
        timePiecesArray = fixedPiecesInRandomPlaceInFixedTimeData.split(";");

        for (int i = 0; i < timePiecesArray.length; i++) {
            try {
                timePiece = timePiecesArray[i].split(",");
                shapePath = timePiece[0];
                enabled = timePiece[1];
                time = Integer.valueOf(timePiece[2]);

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                piecePlacement = new Placement(pieceShape,
                        Boolean.valueOf(enabled),
                        null
                );

                fixedPiece = new FixedPiece(piecePlacement, time);
                this.fixedPiecesInRandomPlaceInFixedTime.add(fixedPiece);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los fixedPiecesInRandomPlaceInFixedTime " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los fixedPiecesInRandomPlaceInFixedTime" );
            }
        }
    }

    public int getPieceLimit() {
        return pieceLimit;
    }

    public void setPieceLimit(int pieceLimit) {
        this.pieceLimit = pieceLimit;
    }

    public int getRemoveLimit() {
        return removeLimit;
    }

    public void setRemoveLimit(int removeLimit) {
        this.removeLimit = removeLimit;
    }

    public ArrayList<FixedPiece> getFixedPiecesInRandomPlaceInFixedTime() {
        return fixedPiecesInRandomPlaceInFixedTime;
    }

    public boolean isRemoveEnabled() {
        return changeEnabled;
    }

    public void setChangeEnabled(boolean changeEnabled) {
        this.changeEnabled = changeEnabled;
    }

    public void setChangeCount(int changeCount) {
        this.changeCount = changeCount;
    }

    public boolean isChangeEnabled() {
        return changePiecesEnabled;
    }

    public void setChangePiecesEnabled(boolean changePiecesEnabled) {
        this.changePiecesEnabled = changePiecesEnabled;
    }

    /**
     * Each entry is a single integer. For example, "10;20;30" gives [10, 20, 30]. Order and
     * duplicates are kept as written, and nothing is sorted. An empty string or a non-numeric
     * entry throws IllegalArgumentException, and the list keeps only the numbers parsed before it.
     */
    public void setChangePiecesProblemInFixedTime(String changePiecesProblemInFixedTimeData) {
        String intNumber;
        int number;
        String[] numbersArray;

        this.changePiecesProblemInFixedTime = new ArrayList<Integer>();
        numbersArray = changePiecesProblemInFixedTimeData.split(";");

        for (int i = 0; i < numbersArray.length; i++) {
            try {
                intNumber = numbersArray[i];
                number = Integer.valueOf(intNumber);

                this.changePiecesProblemInFixedTime.add(number);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los changePiecesProblemInFixedTime_Data " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los changePiecesProblemInFixedTime_Data" );
            }
        }
    }

    public ArrayList<Integer> getChangePiecesProblemInFixedTime() {
        return changePiecesProblemInFixedTime;
    }

    public int getChangeCount() {
        return changeCount;
    }

    public boolean isChangePiecesProblemEnabled() {
        return changePiecesProblemEnabled;
    }

    public void setConvertFixedCount(int convertFixedCount) {
        this.convertFixedCount = convertFixedCount;
    }

    public int getConvertFixedCount() {
        return convertFixedCount;
    }

    public void setChangePiecesProblemEnabled(boolean changePiecesProblemEnabled) {
        this.changePiecesProblemEnabled = changePiecesProblemEnabled;
    }

    public ArrayList<Integer> getConvertNormalPieceToBlockPieceInFixedTime() {
        return convertNormalPieceToBlockPieceInFixedTime;
    }

    /**
     * Same format and failure behaviour as setChangePiecesProblemInFixedTime.
     */
    public void setConvertNormalPieceToBlockPieceInFixedTime(String convertNormalPieceToBlockPieceInFixedTimeData) {
        String intNumber;
        int number;
        String[] numbersArray;

        convertNormalPieceToBlockPieceInFixedTime = new ArrayList<Integer>();
        numbersArray = convertNormalPieceToBlockPieceInFixedTimeData.split(";");

        for (int i = 0; i < numbersArray.length; i++) {
            try {
                intNumber = numbersArray[i];
                number = Integer.valueOf(intNumber);

                this.convertNormalPieceToBlockPieceInFixedTime.add(number);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los convertNormalPieceToBlockPieceInFixedTime_Data " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los convertNormalPieceToBlockPieceInFixedTime_Data" );
            }
        }
    }

    public boolean isConvertPeriodicEnabled() {
        return convertPeriodicEnabled;
    }

    public void setConvertPeriodicEnabled(boolean convertPeriodicEnabled) {
        this.convertPeriodicEnabled = convertPeriodicEnabled;
    }

    public int getConvertPeriodicCount() {
        return convertPeriodicCount;
    }

    public void setConvertPeriodicCount(int convertPeriodicCount) {
        this.convertPeriodicCount = convertPeriodicCount;
    }

    public int getConvertPeriodicLimit() {
        return convertPeriodicLimit;
    }

    public void setConvertPeriodicLimit(int convertPeriodicLimit) {
        this.convertPeriodicLimit = convertPeriodicLimit;
    }

    public boolean isConvertPeriodicTargetEnabled() {
        return convertPeriodicTargetEnabled;
    }

    public void setConvertPeriodicTargetEnabled(boolean convertPeriodicTargetEnabled) {
        this.convertPeriodicTargetEnabled = convertPeriodicTargetEnabled;
    }

    public ArrayList<PieceShape> getConvertPeriodicTargets() {
        return convertPeriodicTargets;
    }

    /**
     * Each entry is a bare shape name. Every entry creates a new instance, so a repeated name
     * gives separate objects. No size check is made here.
     */
    public void setConvertPeriodicTargets(String convertNormalPieceToBlockPieceInPeriodicTimeTargetData) {
        PieceShape pieceShape;
        String shapePath;
        String[] piecesArray;

        this.convertPeriodicTargets = new ArrayList<PieceShape>();
        piecesArray = convertNormalPieceToBlockPieceInPeriodicTimeTargetData.split(";");

        for (int i = 0; i < piecesArray.length; i++) {
            try {
                shapePath = piecesArray[i];

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                this.convertPeriodicTargets.add(pieceShape);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los ConvertNormalPieceToBlockPieceInPeriodicTimeTarget_Data " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los ConvertNormalPieceToBlockPieceInPeriodicTimeTarget_Data" );
            }
        }
    }

    public boolean isConvertFixedTimeEnabled() {
        return convertFixedTimeEnabled;
    }

    public void setConvertFixedTimeEnabled(boolean convertFixedTimeEnabled) {
        this.convertFixedTimeEnabled = convertFixedTimeEnabled;
    }

    public ArrayList<PieceShape> getConvertFixedTimeTargets() {
        return convertFixedTimeTargets;
    }

    /**
     * Same format as setConvertPeriodicTargets: bare shape names, with no size check.
     */
    public void setConvertFixedTimeTargets(String convertNormalPieceToBlockPieceInFixedTimeTargetData) {
        String[] piecesArray;
        PieceShape pieceShape;
        String shapePath;

        this.convertFixedTimeTargets = new ArrayList<PieceShape>();

        piecesArray = convertNormalPieceToBlockPieceInFixedTimeTargetData.split(";");

        for (int i = 0; i < piecesArray.length; i++) {
            try {
                shapePath = piecesArray[i];

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                this.convertFixedTimeTargets.add(pieceShape);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los ConvertNormalPieceToBlockPieceInFixedTimeTarget_Data " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los ConvertNormalPieceToBlockPieceInFixedTimeTarget_Data" );
            }
        }
    }

    public boolean isConvertFixedTargetEnabled() {
        return convertFixedTargetEnabled;
    }

    public void setConvertFixedTargetEnabled(boolean convertFixedTargetEnabled) {
        this.convertFixedTargetEnabled = convertFixedTargetEnabled;
    }

    public int getConvertFixedTargetCount() {
        return convertFixedTargetCount;
    }

    public void setConvertFixedTargetCount(int convertFixedTargetCount) {
        this.convertFixedTargetCount = convertFixedTargetCount;
    }

    public boolean isConvertFixedTargetActive() {
        return convertFixedTargetActive;
    }

    public void setConvertFixedTargetActive(boolean convertFixedTargetActive) {
        this.convertFixedTargetActive = convertFixedTargetActive;
    }

    public int getConvertFixedTargetLimit() {
        return convertFixedTargetLimit;
    }

    public void setConvertFixedTargetLimit(int convertFixedTargetLimit) {
        this.convertFixedTargetLimit = convertFixedTargetLimit;
    }

    public boolean isRoadBlockInPeriodicEnabled() {
        return roadBlockInPeriodicEnabled;
    }

    public void setRoadBlockInPeriodicEnabled(boolean roadBlockInPeriodicEnabled) {
        this.roadBlockInPeriodicEnabled = roadBlockInPeriodicEnabled;
    }

    public int getRoadBlockInPeriodicCount() {
        return roadBlockInPeriodicCount;
    }

    public void setRoadBlockInPeriodicCount(int roadBlockInPeriodicCount) {
        this.roadBlockInPeriodicCount = roadBlockInPeriodicCount;
    }

    /**
     * Each shape must be exactly 1x1, which is checked only after it is instantiated. The 1x1
     * IllegalArgumentException thrown inside the try is caught below and replaced with the generic
     * message, so only the log says why the entry was rejected.
     */
    public void setRoadBlockInPeriodicTime(String roadBlockInPeriodicTimeTargetData) {
        String[] piecesArray;
        PieceShape pieceShape;
        String shapePath;

        this.roadBlockInPeriodicTime = new ArrayList<PieceShape>();

        piecesArray = roadBlockInPeriodicTimeTargetData.split(";");

        for (int i = 0; i < piecesArray.length; i++) {
            try {
                shapePath = piecesArray[i];

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                if (pieceShape.getHeight() != 1 || pieceShape.getWidth() != 1) {
                    throw new IllegalArgumentException("Definidas piezas para generar mayores de 1x1");
                }

                this.roadBlockInPeriodicTime.add(pieceShape);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los RoadBlockInperiodicTimeTarget_Data " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los RoadBlockInperiodicTimeTarget_Data" );
            }
        }
    }

    public boolean isRoadBlockInPeriodicActive() {
        return roadBlockInPeriodicActive;
    }

    public void setRoadBlockInPeriodicActive(boolean roadBlockInPeriodicActive) {
        this.roadBlockInPeriodicActive = roadBlockInPeriodicActive;
    }

    public int getRoadBlockInPeriodicLimit() {
        return roadBlockInPeriodicLimit;
    }

    public void setRoadBlockInPeriodicLimit(int roadBlockInPeriodicActiveLimit) {
        this.roadBlockInPeriodicLimit = roadBlockInPeriodicActiveLimit;
    }

    /**
     * Same 1x1 rule and failure handling as setRoadBlockInPeriodicTime.
     */
    public void setRoadBlockEaterInPeriodicTime(String roadBlockEaterInPeriodicTimeTargetData) {
        String[] piecesArray;
        PieceShape pieceShape;
        String shapePath;

        this.roadBlockEaterInPeriodicTime = new ArrayList<PieceShape>();

        piecesArray = roadBlockEaterInPeriodicTimeTargetData.split(";");

        for (int i = 0; i < piecesArray.length; i++) {
            try {
                shapePath = piecesArray[i];

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                if (pieceShape.getHeight() != 1 || pieceShape.getWidth() != 1) {
                    throw new IllegalArgumentException("Definidas piezas para generar mayores de 1x1");
                }

                this.roadBlockEaterInPeriodicTime.add(pieceShape);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los RoadBlockEaterInperiodicTimeTarget_Data " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los RoadBlockEaterInperiodicTimeTarget_Data" );
            }
        }
    }

    public ArrayList<PieceShape> getRoadBlockEaterInPeriodicTime() {
        return roadBlockEaterInPeriodicTime;
    }

    public ArrayList<PieceShape> getRoadBlockInPeriodicTime() {
        return roadBlockInPeriodicTime;
    }

    public ArrayList<LevelSet> getKeyAssociations() {
        return keyAssociations;
    }

    /**
     * key is "a,b": its fields 0 and 1 become the LevelSet's current-level pair, and any further
     * fields are ignored. Each entry of keyAssociations is "a,b,ShapeName". A fourth field is
     * ignored, and every placement is built disabled. Each call appends a new LevelSet, even when
     * the same key was already added.
     */
    public void addKeyAssociations(String key, String keyAssociations) {
        int row;
        int column;
        String enabled;
        CoordinatePair coordinatePair;
        String shapePath;
        String[] keyData_Piece;

        PieceShape pieceShape;

        Placement piecePlacement;

        String[] keyData = key.split(",");

        String[] alterationsData = keyAssociations.split(";");
        ArrayList<Placement> piecePlacements = new ArrayList<>();

        for (int i = 0; i < alterationsData.length; i++) {
            keyData_Piece = alterationsData[i].split(",");

            // The numbers are parsed outside the try, so a bad number throws NumberFormatException
            // directly rather than IllegalArgumentException.
            row = Integer.valueOf(keyData_Piece[0]);
            column = Integer.valueOf(keyData_Piece[1]);
            shapePath = keyData_Piece[2];
            enabled = "false";
            coordinatePair = CoordinatePair.of(row,column);

            try {
                pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                piecePlacement = new Placement(pieceShape,
                        Boolean.valueOf(enabled),
                        coordinatePair
                );
                piecePlacements.add(piecePlacement);

            } catch (Exception ex) {
                Log.e(logTag, "Error al instanciar el Shape: " + shapePath + " en addKeyAssociations " + ex, ex);
                throw new IllegalArgumentException("Error al instanciar el Shape: " + shapePath + " en addKeyAssociations");
            }
        }

        // The LevelSet is added only after every entry has parsed, so a failing call leaves
        // keyAssociations unchanged. The key's own numbers are parsed last, after all the entries.
        LevelSet levelSet = new LevelSet();

        levelSet.setCurrentLevel(CoordinatePair.of(Integer.valueOf(keyData[0]),
                Integer.valueOf(keyData[1])
        ));

        levelSet.setLevels(piecePlacements);
        this.keyAssociations.add(levelSet);
    }

    public boolean isKeyAssociationsEnabled() {
        return keyAssociationsEnabled;
    }

    public void setKeyAssociationsEnabled(boolean keyAssociationsEnabled) {
        this.keyAssociationsEnabled = keyAssociationsEnabled;
    }

    /**
     * Each entry has five fields, "ShapeName,enabled,p,flag,d". Field 2 becomes
     * TimedPiece.getPeriod, field 3 becomes isInitiallyEnabled and field 4 becomes getDelay. For
     * example, "X,true,5,false,2" gives an enabled placement with a null position, period 5, not
     * initially enabled, and delay 2.
     */
    public void setFixedPiecesInRandomPlaces(String fixedPiecesInRandomPlacesData) {
        String shapePath;
        PieceShape pieceShape;
        String enabled;

        Placement piecePlacement;
        TimedPiece fixedPiece;

        String[] timePiecesArray;
        String[] timePiece;
        String activationData;
        boolean periodicActive;
        int initialPeriod;
        int period;

        this.fixedPiecesInRandomPlaces = new ArrayList<TimedPiece>();

        timePiecesArray = fixedPiecesInRandomPlacesData.split(";");

        for (int i = 0; i < timePiecesArray.length; i++) {
            try {
                timePiece = timePiecesArray[i].split(",");
                shapePath = timePiece[0];
                enabled = timePiece[1];
                initialPeriod = Integer.valueOf(timePiece[2]);
                activationData = timePiece[3];
                period = Integer.valueOf(timePiece[4]);

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                piecePlacement = new Placement(pieceShape,
                        Boolean.valueOf(enabled),
                        null
                );

                periodicActive = Boolean.valueOf(activationData);

                fixedPiece = new TimedPiece(piecePlacement, initialPeriod, periodicActive, period);

                this.fixedPiecesInRandomPlaces.add(fixedPiece);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los fixedPiecesInRandomPlaceInFixedTime " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los fixedPiecesInRandomPlaceInFixedTime" );
            }
        }
    }

    public ArrayList<TimedPiece> getFixedPiecesInRandomPlaces() {
        return fixedPiecesInRandomPlaces;
    }

    public boolean isRandomPlacesEnabled() {
        return randomPlacesEnabled;
    }

    public void setRandomPlacesEnabled(boolean randomPlacesEnabled) {
        this.randomPlacesEnabled = randomPlacesEnabled;
    }

    public int getRandomPlacesCount() {
        return randomPlacesCount;
    }

    public void setRandomPlacesCount(int randomPlacesCount) {
        this.randomPlacesCount = randomPlacesCount;
    }

    public boolean isRandomPlacesActive() {
        return randomPlacesActive;
    }

    public void setRandomPlacesActive(boolean randomPlacesActive) {
        this.randomPlacesActive = randomPlacesActive;
    }

    public ArrayList<Placement> getFixedPiecesAtStartPlaces() {
        return fixedPiecesAtStartPlaces;
    }

    /**
     * Same format as setFixedPiecesAtStart ("ShapeName,enabled", with a null position), but this
     * method also logs the cause before throwing.
     */
    public void setFixedPiecesAtStartPlaces(String fixedPiecesAtStartPlacesData) {
        PieceShape pieceShape;
        Placement piecePlacement;
        String[] piecesArray;
        String[] piece;
        this.fixedPiecesAtStartPlaces = new ArrayList<Placement>();

        piecesArray =  fixedPiecesAtStartPlacesData.split(";");
        for (int i = 0; i < piecesArray.length; i++) {
            piece = piecesArray[i].split(",");
            try {
                pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + piece[0]).newInstance();
                piecePlacement = new Placement(pieceShape,
                        Boolean.valueOf(piece[1]),
                        null);
                fixedPiecesAtStartPlaces.add(piecePlacement);
            } catch (Exception e) {
                Log.e(logTag, "La clase: " + piecesArray[i] +" No ha podido ser instanciada " + e, e);
                throw new IllegalArgumentException("La clase: " + piecesArray[i] +" No ha podido ser instanciada");
            }
        }
    }

    public boolean isRandomStart() {
        return randomStart;
    }

    public void setRandomStart(boolean randomStart) {
        this.randomStart = randomStart;
    }

    /**
     * Each entry has seven fields, "a,b,ShapeName,enabled,p,flag,d". Fields 0 and 1 go to
     * CoordinatePair.of in order; field 4 becomes getPeriod, field 5 isInitiallyEnabled and field
     * 6 getDelay. For example, "0,2,X,false,3,true,1" gives a disabled placement at
     * CoordinatePair.of(0,2), period 3, initially enabled, delay 1.
     */
    public void setFixedPiecesInFixedPlaces(String fixedPiecesInFixedPlacesData) {
        String shapePath;
        PieceShape pieceShape;
        String enabled;
        int column;
        int row;

        Placement piecePlacement;
        TimedPiece fixedPiece;

        String[] timePiecesArray;
        String[] timePiece;
        String activationData;
        boolean periodicActive;
        int initialPeriod;
        int period;

        this.fixedPiecesInFixedPlaces = new ArrayList<TimedPiece>();

        timePiecesArray = fixedPiecesInFixedPlacesData.split(";");

        for (int i = 0; i < timePiecesArray.length; i++) {
            try {
                timePiece = timePiecesArray[i].split(",");
                column = Integer.valueOf(timePiece[0]);
                row = Integer.valueOf(timePiece[1]);
                shapePath = timePiece[2];
                enabled = timePiece[3];
                initialPeriod = Integer.valueOf(timePiece[4]);
                activationData = timePiece[5];
                period = Integer.valueOf(timePiece[6]);

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                piecePlacement = new Placement(pieceShape,
                        Boolean.valueOf(enabled),
                        CoordinatePair.of(column,row)
                );

                periodicActive = Boolean.valueOf(activationData);

                fixedPiece = new TimedPiece(piecePlacement, initialPeriod, periodicActive, period);

                this.fixedPiecesInFixedPlaces.add(fixedPiece);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los fixedPiecesInFixedPlaces " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los fixedPiecesInFixedPlaces" );
            }
        }
    }

    public ArrayList<TimedPiece> getFixedPiecesInFixedPlaces() {
        return fixedPiecesInFixedPlaces;
    }

    public boolean isFixedPiecesInFixedPlacesEnabled() {
        return fixedPiecesInFixedPlacesEnabled;
    }

    public void setFixedPiecesInFixedPlacesEnabled(boolean fixedPiecesInFixedPlacesEnabled) {
        this.fixedPiecesInFixedPlacesEnabled = fixedPiecesInFixedPlacesEnabled;
    }

    /**
     * Each entry has six fields, "a,b,ShapeName,p,flag,d". There is no enabled field, so every
     * placement is built disabled. Field 3 becomes getPeriod, field 4 isInitiallyEnabled and field
     * 5 getDelay.
     */
    public void setRemoveFixedPiecesInFixedPlaces(String removeFixedPiecesInFixedPlacesData) {
        String shapePath;
        PieceShape pieceShape;
        int column;
        int row;

        Placement piecePlacement;
        TimedPiece fixedPiece;

        String[] timePiecesArray;
        String[] timePiece;
        String activationData;
        boolean periodicActive;
        int initialPeriod;
        int period;

        removeFixedPiecesInFixedPlaces = new ArrayList<TimedPiece>();

        timePiecesArray = removeFixedPiecesInFixedPlacesData.split(";");

        for (int i = 0; i < timePiecesArray.length; i++) {
            try {
                timePiece = timePiecesArray[i].split(",");
                column = Integer.valueOf(timePiece[0]);
                row = Integer.valueOf(timePiece[1]);
                shapePath = timePiece[2];
                initialPeriod = Integer.valueOf(timePiece[3]);
                activationData = timePiece[4];
                period = Integer.valueOf(timePiece[5]);

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                piecePlacement = new Placement(pieceShape,
                        false,
                        CoordinatePair.of(column,row)
                );

                periodicActive = Boolean.valueOf(activationData);

                fixedPiece = new TimedPiece(piecePlacement, initialPeriod, periodicActive, period);

                removeFixedPiecesInFixedPlaces.add(fixedPiece);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los removeFixedPiecesInFixedPlaces " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los removeFixedPiecesInFixedPlaces" );
            }
        }
    }

    public ArrayList<TimedPiece> getRemoveFixedPiecesInFixedPlaces() {
        return removeFixedPiecesInFixedPlaces;
    }

    public boolean isRemoveCountEnabled() {
        return removeCountEnabled;
    }

    public void setRemoveCountEnabled(boolean removeCountEnabled) {
        this.removeCountEnabled = removeCountEnabled;
    }

    public int getRemoveCount() {
        return removeCount;
    }

    public void setRemoveCount(int removeCount) {
        this.removeCount = removeCount;
    }

    public boolean isFixedTimeEnabled() {
        return fixedTimeEnabled;
    }

    public void setFixedTimeEnabled(boolean fixedTimeEnabled) {
        this.fixedTimeEnabled = fixedTimeEnabled;
    }

    public boolean isConvertMovementsEnabled() {
        return convertMovementsEnabled;
    }

    public void setConvertMovementsEnabled(boolean convertMovementsEnabled) {
        this.convertMovementsEnabled = convertMovementsEnabled;
    }

    public boolean isConvertMovementsActive() {
        return convertMovementsActive;
    }

    public void setConvertMovementsActive(boolean convertMovementsActive) {
        this.convertMovementsActive = convertMovementsActive;
    }

    public boolean isConvertMovementsTargetEnabled() {
        return convertMovementsTargetEnabled;
    }

    public void setConvertMovementsTargetEnabled(boolean convertMovementsTargetEnabled) {
        this.convertMovementsTargetEnabled = convertMovementsTargetEnabled;
    }

    public ArrayList<PieceShape> getConvertMovementsTarget() {
        return convertMovementsTarget;
    }

    /**
     * Bare shape names. Unlike the road block setters, shapes of any size are accepted.
     */
    public void setConvertMovementsTarget(String convertNormalPieceToBlockPieceInMovementsTargetData) {
        String shapePath;
        PieceShape pieceShape;
        String[] piecesArray;

        this.convertMovementsTarget = new ArrayList<PieceShape>();
        piecesArray = convertNormalPieceToBlockPieceInMovementsTargetData.split(";");

        for (int i = 0; i < piecesArray.length; i++) {
            try {
                shapePath = piecesArray[i];

                pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                this.convertMovementsTarget.add(pieceShape);


            } catch (Exception ex) {
                Log.e(logTag, "Error al obtener los ConvertNormalPieceToBlockPieceInMovementsTarget_Data " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los ConvertNormalPieceToBlockPieceInMovementsTarget_Data");
            }
        }
    }

    public int getFixedTimeCount() {
        return fixedTimeCount;
    }

    public void setFixedTimeCount(int fixedTimeCount) {
        this.fixedTimeCount = fixedTimeCount;
    }

    public boolean isConvertMovementsFlag() {
        return convertMovementsFlag;
    }

    public void setConvertMovementsFlag(boolean convertMovementsFlag) {
        this.convertMovementsFlag = convertMovementsFlag;
    }

    public int getConvertMovementsCount() {
        return convertMovementsCount;
    }

    public void setConvertMovementsCount(int convertMovementsCount) {
        this.convertMovementsCount = convertMovementsCount;
    }

    public boolean isConvertMovementsLimitEnabled() {
        return convertMovementsLimitEnabled;
    }

    public void setConvertMovementsLimitEnabled(boolean convertMovementsLimitEnabled) {
        this.convertMovementsLimitEnabled = convertMovementsLimitEnabled;
    }

    public int getConvertMovementsLimit() {
        return convertMovementsLimit;
    }

    public void setConvertMovementsLimit(int convertMovementsLimit) {
        this.convertMovementsLimit = convertMovementsLimit;
    }

    public boolean isRoadBlockInMovementsActive() {
        return roadBlockInMovementsActive;
    }

    public void setRoadBlockInMovementsActive(boolean roadBlockInMovementsActive) {
        this.roadBlockInMovementsActive = roadBlockInMovementsActive;
    }

    public int getRoadBlockInMovementsCount() {
        return roadBlockInMovementsCount;
    }

    public void setRoadBlockInMovementsCount(int roadBlockInMovementsCount) {
        this.roadBlockInMovementsCount = roadBlockInMovementsCount;
    }

    public ArrayList<PieceShape> getRoadBlockInMovements() {
        return roadBlockInMovements;
    }

    /**
     * Same 1x1 rule as setRoadBlockInPeriodicTime. The specific reason for a rejection appears
     * only in the log.
     */
    public void setRoadBlockInMovements(String roadBlockInMovementsTargetData) {
        String[] piecesArray;
        PieceShape pieceShape;
        String shapePath;

        roadBlockInMovements = new ArrayList<PieceShape>();
        piecesArray = roadBlockInMovementsTargetData.split(";");

        for (int i = 0; i < piecesArray.length; i++) {
            try {
                shapePath = piecesArray[i];

                pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                if (pieceShape.getHeight() != 1 || pieceShape.getWidth() != 1) {
                    throw new IllegalArgumentException("Definidas piezas para generar mayores de 1x1");
                }

                this.roadBlockInMovements.add(pieceShape);
            } catch (Exception ex) {
                Log.e(logTag, "Error al obtener los RoadBlockInMovementsTarget_Data " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los RoadBlockInMovementsTarget_Data");
            }
        }
    }

    public boolean isRoadBlockInMovementsFlag() {
        return roadBlockInMovementsFlag;
    }

    public void setRoadBlockInMovementsFlag(boolean roadBlockInMovementsFlag) {
        this.roadBlockInMovementsFlag = roadBlockInMovementsFlag;
    }

    public int getRoadBlockInMovementsLimit() {
        return roadBlockInMovementsLimit;
    }

    public void setRoadBlockInMovementsLimit(int roadBlockInMovementsLimit) {
        this.roadBlockInMovementsLimit = roadBlockInMovementsLimit;
    }

    /**
     * Same 1x1 rule and failure handling as setRoadBlockInMovements.
     */
    public void setRoadBlockEaterInMovements(String roadBlockEaterInMovementsTargetData) {
        String[] piecesArray;
        PieceShape pieceShape;
        String shapePath;

        roadBlockEaterInMovements = new ArrayList<PieceShape>();
        piecesArray = roadBlockEaterInMovementsTargetData.split(";");

        for (int i = 0; i < piecesArray.length; i++) {
            try {
                shapePath = piecesArray[i];

                pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                if (pieceShape.getHeight() != 1 || pieceShape.getWidth() != 1) {
                    throw new IllegalArgumentException("Definidas piezas para generar mayores de 1x1");
                }

                this.roadBlockEaterInMovements.add(pieceShape);
            } catch (Exception ex) {
                Log.e(logTag, "Error al obtener los RoadBlockEaterInMovementsTarget_Data " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los RoadBlockEaterInMovementsTarget_Data");
            }
        }
    }

    public ArrayList<PieceShape> getRoadBlockEaterInMovements() {
        return roadBlockEaterInMovements;
    }

    public int getPieceTarget() {
        return pieceTarget;
    }

    public void setPieceTarget(int pieceTarget) {
        this.pieceTarget = pieceTarget;
    }

    public int getRoadBlockEaterCount() {
        return roadBlockEaterCount;
    }

    public void setRoadBlockEaterCount(int roadBlockEaterCount) {
        this.roadBlockEaterCount = roadBlockEaterCount;
    }

    public int getRoadBlockEaterLimit() {
        return roadBlockEaterLimit;
    }

    public void setRoadBlockEaterLimit(int roadBlockEaterLimit) {
        this.roadBlockEaterLimit = roadBlockEaterLimit;
    }

    public int getRoadBlockEaterTarget() {
        return roadBlockEaterTarget;
    }

    public void setRoadBlockEaterTarget(int roadBlockEaterTarget) {
        this.roadBlockEaterTarget = roadBlockEaterTarget;
    }

    public int getRoadBlockEaterTotal() {
        return roadBlockEaterTotal;
    }

    public void setRoadBlockEaterTotal(int roadBlockEaterTotal) {
        this.roadBlockEaterTotal = roadBlockEaterTotal;
    }

    public int getRoadBlockEaterIndex() {
        return roadBlockEaterIndex;
    }

    public void setRoadBlockEaterIndex(int roadBlockEaterIndex) {
        this.roadBlockEaterIndex = roadBlockEaterIndex;
    }

    public int getMirrorCount() {
        return mirrorCount;
    }

    public void setMirrorCount(int mirrorCount) {
        this.mirrorCount = mirrorCount;
    }

    public int getCycleCount() {
        return cycleCount;
    }

    public void setCycleCount(int cycleCount) {
        this.cycleCount = cycleCount;
    }

    public int getTargetCycle() {
        return targetCycle;
    }

    public void setTargetCycle(int targetCycle) {
        this.targetCycle = targetCycle;
    }

    public int getTotalPieces() {
        return totalPieces;
    }

    public void setTotalPieces(int totalPieces) {
        this.totalPieces = totalPieces;
    }

    public int getConvertMovementsRepeats() {
        return convertMovementsRepeats;
    }

    public void setConvertMovementsRepeats(int convertMovementsRepeats) {
        this.convertMovementsRepeats = convertMovementsRepeats;
    }

    public int getFixedWeight() {
        return fixedWeight;
    }

    public void setFixedWeight(int fixedWeight) {
        this.fixedWeight = fixedWeight;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getMovesTotal() {
        return movesTotal;
    }

    public void setMovesTotal(int movesTotal) {
        this.movesTotal = movesTotal;
    }

    public int getConvertTotal() {
        return convertTotal;
    }

    public void setConvertTotal(int convertTotal) {
        this.convertTotal = convertTotal;
    }

    public int getRoadBlockTotal() {
        return roadBlockTotal;
    }

    public void setRoadBlockTotal(int roadBlockTotal) {
        this.roadBlockTotal = roadBlockTotal;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getMoveLimit() {
        return moveLimit;
    }

    public boolean isShapeEnabled() {
        return shapeEnabled;
    }

    public void setShapeEnabled(boolean shapeEnabled) {
        this.shapeEnabled = shapeEnabled;
    }

    public PieceShape getShape() {
        return shape;
    }

    /**
     * The field is assigned only after instantiation succeeds, so a failed call keeps the previous
     * shape. A class that does not implement PieceShape throws ClassCastException without being
     * wrapped.
     */
    public void setShape(String shapePath) {
        PieceShape pieceShape;

        try {
            pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
        } catch (ClassNotFoundException ex){
            Log.e(logTag, "Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex, ex);
            throw new IllegalArgumentException("Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex);
        } catch (IllegalAccessException ex){
            Log.e(logTag, "Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex, ex);
            throw new IllegalArgumentException("Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex);
        } catch (InstantiationException ex){
            Log.e(logTag, "Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex, ex);
            throw new IllegalArgumentException("Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex);
        }

        this.shape = pieceShape;
    }

    public int getPhaseCount() {
        return phaseCount;
    }

    public void setPhaseCount(int phaseCount) {
        this.phaseCount = phaseCount;
    }

    public boolean isPhaseEnabled() {
        return phaseEnabled;
    }

    public void setPhaseEnabled(boolean phaseEnabled) {
        this.phaseEnabled = phaseEnabled;
    }

    public int getPhaseLimit() {
        return phaseLimit;
    }

    public void setPhaseLimit(int phaseLimit) {
        this.phaseLimit = phaseLimit;
    }

    public boolean isPhaseActive() {
        return phaseActive;
    }

    public void setPhaseActive(boolean phaseActive) {
        this.phaseActive = phaseActive;
    }

    public PieceShape getSecondaryShape() {
        return secondaryShape;
    }

    /**
     * Same behaviour as setShape: on failure the previous secondaryShape is kept.
     */
    public void setSecondaryShape(String shapePath) {
        PieceShape pieceShape;

        try {
            pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
        } catch (ClassNotFoundException ex){
            Log.e(logTag, "Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex, ex);
            throw new IllegalArgumentException("Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex);
        } catch (IllegalAccessException ex){
            Log.e(logTag, "Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex, ex);
            throw new IllegalArgumentException("Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex);
        } catch (InstantiationException ex){
            Log.e(logTag, "Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex, ex);
            throw new IllegalArgumentException("Error al instanciar la clase: soldador.com.lockblock.shapes." + shapePath + " " + ex);
        }

        this.secondaryShape = pieceShape;
    }

    public int getFirstCount() {
        return firstCount;
    }

    public void setFirstCount(int phaseCount) {
        this.firstCount = phaseCount;
    }

    public int getSecondCount() {
        return secondCount;
    }

    public void setSecondCount(int secondCount) {
        this.secondCount = secondCount;
    }

    public boolean isLastShapeEnabled() {
        return lastShapeEnabled;
    }

    public void setLastShapeEnabled(boolean lastShapeEnabled) {
        this.lastShapeEnabled = lastShapeEnabled;
    }

    public ArrayList<Placement> getFixedPieceList() {
        return fixedPieceList;
    }

    /**
     * Each entry is "a,b,ShapeName,enabled", and fields 0 and 1 go to CoordinatePair.of in order.
     * Unlike the constructor, every error, including a bad number or a short entry, is wrapped in
     * IllegalArgumentException with the raw entry text. The list is replaced first, so after a
     * failure it keeps only the entries before the bad one.
     */
    public void setFixedPieceList(String fixedPieceListData) {
        PieceShape pieceShape;
        Placement piecePlacement;
        String[] piecesArray;
        String[] piece;
        String shapePath;
        String enabled;

        int row;
        int column;

        this.fixedPieceList = new ArrayList<Placement>();

        piecesArray =  fixedPieceListData.split(";");
        for (int i = 0; i < piecesArray.length; i++) {
            piece = piecesArray[i].split(",");

            try {
                column = Integer.parseInt(piece[0]);
                row = Integer.parseInt(piece[1]);
                shapePath = piece[2];
                enabled = piece[3];

                pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                piecePlacement = new Placement(pieceShape,
                        Boolean.valueOf(enabled),
                        CoordinatePair.of(column,row));
                fixedPieceList.add(piecePlacement);
            } catch (Exception e) {
                Log.e(logTag,"La clase: " + piecesArray[i] +" No ha podido ser instanciada " + e, e);
                throw new IllegalArgumentException("La clase: " + piecesArray[i] +" No ha podido ser instanciada");
            }
        }
    }

    public int getFixedPieceCount() {
        return fixedPieceCount;
    }

    public void setFixedPieceCount(int fixedPieceCount) {
        this.fixedPieceCount = fixedPieceCount;
    }

    public boolean isFixedPieceEnabled() {
        return fixedPieceEnabled;
    }

    public void setFixedPieceEnabled(boolean fixedPieceEnabled) {
        this.fixedPieceEnabled = fixedPieceEnabled;
    }

    public int getFixedPieceLimit() {
        return fixedPieceLimit;
    }

    public void setFixedPieceLimit(int fixedPieceLimit) {
        this.fixedPieceLimit = fixedPieceLimit;
    }

    public boolean isFixedPieceActive() {
        return fixedPieceActive;
    }

    public void setFixedPieceActive(boolean fixedPieceActive) {
        this.fixedPieceActive = fixedPieceActive;
    }

    public ArrayList<Placement> getFixedPieceListTwo() {
        return fixedPieceListTwo;
    }

    /**
     * Same format and failure behaviour as setFixedPieceList, but it fills fixedPieceListTwo.
     */
    public void setFixedPieceListTwo(String fixedPieceListData) {
        PieceShape pieceShape;
        Placement piecePlacement;
        String[] piecesArray;
        String[] piece;
        String shapePath;
        String enabled;

        int row;
        int column;

        this.fixedPieceListTwo = new ArrayList<Placement>();

        piecesArray =  fixedPieceListData.split(";");
        for (int i = 0; i < piecesArray.length; i++) {
            piece = piecesArray[i].split(",");

            try {
                column = Integer.parseInt(piece[0]);
                row = Integer.parseInt(piece[1]);
                shapePath = piece[2];
                enabled = piece[3];

                pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                piecePlacement = new Placement(pieceShape,
                        Boolean.valueOf(enabled),
                        CoordinatePair.of(column,row));
                fixedPieceListTwo.add(piecePlacement);
            } catch (Exception e) {
                Log.e(logTag,"La clase: " + piecesArray[i] +" No ha podido ser instanciada " + e, e);
                throw new IllegalArgumentException("La clase: " + piecesArray[i] +" No ha podido ser instanciada");
            }
        }
    }

    public int getFixedPieceTwoCount() {
        return fixedPieceTwoCount;
    }

    public void setFixedPieceTwoCount(int fixedPieceTwoCount) {
        this.fixedPieceTwoCount = fixedPieceTwoCount;
    }

    public int getFixedPieceTwoLimit() {
        return fixedPieceTwoLimit;
    }

    public void setFixedPieceTwoLimit(int fixedPieceTwoLimit) {
        this.fixedPieceTwoLimit = fixedPieceTwoLimit;
    }

    public boolean isFixedPieceTwoEnabled() {
        return fixedPieceTwoEnabled;
    }

    public void setFixedPieceTwoEnabled(boolean fixedPieceTwoEnabled) {
        this.fixedPieceTwoEnabled = fixedPieceTwoEnabled;
    }

    public int getFixedPieceTwoTotal() {
        return fixedPieceTwoTotal;
    }

    public void setFixedPieceTwoTotal(int fixedPieceTwoTotal) {
        this.fixedPieceTwoTotal = fixedPieceTwoTotal;
    }

    public int getFixedPieceTwoIndex() {
        return fixedPieceTwoIndex;
    }

    public void setFixedPieceTwoIndex(int fixedPieceTwoIndex) {
        this.fixedPieceTwoIndex = fixedPieceTwoIndex;
    }

    public int getFixedPieceTwoOffset() {
        return fixedPieceTwoOffset;
    }

    public void setFixedPieceTwoOffset(int fixedPieceTwoOffset) {
        this.fixedPieceTwoOffset = fixedPieceTwoOffset;
    }

    public boolean isLastEnabled() {
        return lastEnabled;
    }

    public void setLastEnabled(boolean lastEnabled) {
        this.lastEnabled = lastEnabled;
    }

    public int getLastCount() {
        return lastCount;
    }

    public void setLastCount(int lastCount) {
        this.lastCount = lastCount;
    }

    public boolean isLastActive() {
        return lastActive;
    }

    public void setLastActive(boolean lastActive) {
        this.lastActive = lastActive;
    }

    public int getLastLimit() {
        return lastLimit;
    }

    public void setLastLimit(int lastLimit) {
        this.lastLimit = lastLimit;
    }

    public int getLastTotal() {
        return lastTotal;
    }

    public void setLastTotal(int lastTotal) {
        this.lastTotal = lastTotal;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ArrayList<LevelRecord> getDirectedPieces() {
        return directedPieces;
    }

    /**
     * startData is "row,column,ShapeName,enabled;endRow,endColumn". Anything after the second
     * ";"-part is ignored. endPosition is stored unparsed in the LevelRecord. For example,
     * "1,2,X,true;4,2" gives an enabled placement at CoordinatePair.of(1,2) with end
     * CoordinatePair.of(4,2). The numbers are parsed before the shape is created, so a bad number
     * or a missing field throws NumberFormatException or ArrayIndexOutOfBoundsException without
     * being wrapped, and nothing is added.
     */
    public void addDirectedPiece(String startData, String endPosition) {
        String[] startPiece;
        String[] positions;

        PieceShape pieceShape;
        String shapeName;

        String endRow;
        String endColumn;

        CoordinatePair endPositionCP;

        Placement startPlacement;
        LevelRecord piece;
        positions = startData.split(";");
        startPiece = positions[0].split(",");
        endRow = positions[1].split(",")[0];
        endColumn = positions[1].split(",")[1];

        shapeName = startPiece[2];
        int row = Integer.parseInt(startPiece[0]);
        int column = Integer.parseInt(startPiece[1]);
        int endRowInt = Integer.parseInt(endRow);
        int endColumnInt = Integer.parseInt(endColumn);

        // parseBoolean follows the same rule as Boolean.valueOf: only "true" in any letter case
        // gives true.
        boolean enabled = Boolean.parseBoolean(startPiece[3]);

        try {
            pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + shapeName).newInstance();
        } catch (ClassNotFoundException ex){
            Log.e(logTag, "Error al instanciar la clase: soldador.com.lockblock.shapes." + shapeName + " " + ex, ex);
            throw new IllegalArgumentException("Error al instanciar la clase: soldador.com.lockblock.shapes." + shapeName + " " + ex);
        } catch (IllegalAccessException ex){
            Log.e(logTag, "Error al instanciar la clase: soldador.com.lockblock.shapes." + shapeName + " " + ex, ex);
            throw new IllegalArgumentException("Error al instanciar la clase: soldador.com.lockblock.shapes." + shapeName + " " + ex);
        } catch (InstantiationException ex){
            Log.e(logTag, "Error al instanciar la clase: soldador.com.lockblock.shapes." + shapeName + " " + ex, ex);
            throw new IllegalArgumentException("Error al instanciar la clase: soldador.com.lockblock.shapes." + shapeName + " " + ex);
        }

        startPlacement = new Placement(
                pieceShape,
                enabled,
                CoordinatePair.of(row, column)
        );

        endPositionCP = CoordinatePair.of(endRowInt,endColumnInt);

        piece = new LevelRecord(
                startPlacement,
                endPositionCP,
                endPosition
        );

        // The list is created on first use, so getDirectedPieces returns null until this method
        // has run once.
        if (directedPieces == null) {
            directedPieces = new ArrayList<>();
        }

        directedPieces.add(piece);
    }
}
