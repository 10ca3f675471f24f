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
    private boolean night;
    private boolean visible;
    private int phase;
    private int height;
    private int maxMovements;
    private int level;
    private int width;
    private int maxTime;
    private int difficulty;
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
     * Stays null until the first addDemoMovement call.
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
     * is created only by setFixedPiecesInRandomPlaceInMovementsData,
     * setFixedPiecesInFixedPlaceInMovementsData and
     * setRemoveFixedPiecesInFixedPlaceInMovementsData.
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

        public Placement getPiece() {
            return placement;
        }

        public int getMoves() {
            return period;
        }

        public boolean isRepeat() {
            return initiallyEnabled;
        }

        public int getInitialDelay() {
            return delay;
        }
    }

    /**
     * Inner class pairing one placement with one int time, built by the three setters whose names
     * end in InFixedTimeData. This class gives time no unit.
     */
    class FixedPiece {
        private Placement placement;
        private int time;

        public FixedPiece(Placement placement, int time) {
            this.placement = placement;
            this.time = time;
        }

        public Placement getPiece() {
            return placement;
        }



        public int getTime() {
            return time;
        }
    }

    /**
     * Only the pieces string is parsed. The numbers are stored as given, and no piece coordinate
     * is compared with width or height here. Any parse failure leaves the constructor, so no Level
     * is created.
     */
    public Level(
            int phase,
            int level,
            int width,
            int height,
            String pieces,
            int maxMovements,
            int maxTime,
            int difficulty,
            boolean night
    ) {
        this.pieces = new ArrayList<Placement>();
        this.extraPieces = new ArrayList<Placement>();

        this.phase = phase;
        this.level = level;
        this.width = width;
        this.height = height;
        this.maxMovements = maxMovements;
        this.maxTime = maxTime;
        this.difficulty = difficulty;
        this.night = night;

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

    public int getLevel() {
        return level;
    }

    public int getMaxMovements() {
        return maxMovements;
    }

    public int getMaxTime() {
        return maxTime;
    }

    /**
     * Returns the live list, so a caller that changes it changes this level's pieces.
     */
    public ArrayList<Placement> getPieces() {
        return pieces;
    }

    public boolean isSlugBlockEaterInMovements() {
        return enabled;
    }

    public void enableSlugBlockEaterInMovements(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Each entry is "ShapeName,enabled", with no coordinates, so each placement gets a null
     * position. The list is replaced before parsing starts, so after a failure the field holds
     * only the entries parsed before the bad one. The exception carries the raw entry text but not
     * the cause, and this method logs nothing.
     */
    public void setRandomPiecesInRandomPlaceInMovementsData(String fixedPiecesAtStartData) {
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

    public void setChangePiecesProblemInPeriodicTimeSeconds(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getChangePiecesProblemInPeriodicTimeSeconds() {
        return timeLimit;
    }

    public void setChangePiecesProblemInMovementsMoves(int moves) {
        this.moves = moves;
    }

    public int getChangePiecesProblemInMovementsMoves() {
        return moves;
    }

    public ArrayList<Placement> getRandomPiecesInRandomPlaceInMovementsPieces() {
        return fixedPiecesAtStart;
    }

    public boolean isFixedPiecesInFixedPlaceInFixedTime() {
        return fixedPlaceEnabled;
    }

    public boolean isRemoveFixedPiecesInFixedPlaceInFixedTime() {
        return removeFixedPlaceEnabled;
    }

    public void enableFixedPiecesInFixedPlaceInFixedTime(boolean fixedPlaceEnabled) {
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
    public void setFixedPiecesInFixedPlaceInFixedTimeData(String fixedPiecesInFixedPlaceInFixedTimeData) {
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

    public ArrayList<FixedPiece> getFixedPiecesInFixedPlaceInFixedTimePieces() {
        return fixedPiecesInFixedPlaceInFixedTime;
    }

    public void enableRemoveFixedPiecesInFixedPlaceInFixedTime(boolean removeFixedPlaceEnabled) {
        this.removeFixedPlaceEnabled = removeFixedPlaceEnabled;
    }

    /**
     * Each entry has four fields, "a,b,ShapeName,time". There is no enabled field, so every
     * placement is built disabled. Failure handling matches
     * setFixedPiecesInFixedPlaceInFixedTimeData.
     */
    public void setRemoveFixedPiecesInFixedPlaceInFixedTimeData(String removeFixedPiecesInFixedPlaceInFixedTimeDate) {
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

    public ArrayList<FixedPiece> getRemoveFixedPiecesInFixedPlaceInFixedTimePieces() {
        return removeFixedPiecesInFixedPlaceInFixedTime;
    }

    public boolean isFixedPiecesInRandomPlaceInFixedTime() {
        return fixedPiecesInRandomPlaceEnabled;
    }

    public void enableFixedPiecesInRandomPlaceInFixedTime(boolean fixedPiecesInRandomPlaceEnabled) {
        this.fixedPiecesInRandomPlaceEnabled = fixedPiecesInRandomPlaceEnabled;
    }

    /**
     * Each entry has three fields, "ShapeName,enabled,time". The placement position is null. For
     * example, "X,false,12" gives a disabled placement with time 12.
     */
    public void setFixedPiecesInRandomPlaceInFixedTimeData(String fixedPiecesInRandomPlaceInFixedTimeData) {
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

    public int getFixedPiecesInRandomPlaceInFixedTimeUndoTime() {
        return pieceLimit;
    }

    public void setFixedPiecesInRandomPlaceInFixedTimeUndoTime(int pieceLimit) {
        this.pieceLimit = pieceLimit;
    }

    public int getFixedPiecesInRandomPlaceInMovementsUndoTime() {
        return removeLimit;
    }

    public void setFixedPiecesInRandomPlaceInMovementsUndoTime(int removeLimit) {
        this.removeLimit = removeLimit;
    }

    public ArrayList<FixedPiece> getFixedPiecesInRandomPlaceInFixedTimePieces() {
        return fixedPiecesInRandomPlaceInFixedTime;
    }

    public boolean isSlugBlockEaterInPeriodicTime() {
        return changeEnabled;
    }

    public void enableSlugBlockEaterInPeriodicTime(boolean changeEnabled) {
        this.changeEnabled = changeEnabled;
    }

    public void setRandomPiecesInRandomPlaceInMovementsUndoTime(int changeCount) {
        this.changeCount = changeCount;
    }

    public boolean isChangePiecesProblemInPeriodicTime() {
        return changePiecesEnabled;
    }

    public void enableChangePiecesProblemInPeriodicTime(boolean changePiecesEnabled) {
        this.changePiecesEnabled = changePiecesEnabled;
    }

    /**
     * Each entry is a single integer. For example, "10;20;30" gives [10, 20, 30]. Order and
     * duplicates are kept as written, and nothing is sorted. An empty string or a non-numeric
     * entry throws IllegalArgumentException, and the list keeps only the numbers parsed before it.
     */
    public void setChangePiecesProblemInFixedTimeSeconds(String changePiecesProblemInFixedTimeData) {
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

    public ArrayList<Integer> getChangePiecesProblemInFixedTimeTimes() {
        return changePiecesProblemInFixedTime;
    }

    public int getRandomPiecesInRandomPlaceInMovementsUndoTime() {
        return changeCount;
    }

    public boolean isChangePiecesProblemInMovements() {
        return changePiecesProblemEnabled;
    }

    public void setConvertNormalPieceToBlockPieceInFixedTimeUndoTime(int convertFixedCount) {
        this.convertFixedCount = convertFixedCount;
    }

    public int getConvertNormalPieceToBlockPieceInFixedTimeUndoTime() {
        return convertFixedCount;
    }

    public void enableChangePiecesProblemInMovements(boolean changePiecesProblemEnabled) {
        this.changePiecesProblemEnabled = changePiecesProblemEnabled;
    }

    public ArrayList<Integer> getConvertNormalPieceToBlockPieceInFixedTimeTimes() {
        return convertNormalPieceToBlockPieceInFixedTime;
    }

    /**
     * Same format and failure behaviour as setChangePiecesProblemInFixedTimeSeconds.
     */
    public void setConvertNormalPieceToBlockPieceInFixedTimeSeconds(String convertNormalPieceToBlockPieceInFixedTimeData) {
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

    public boolean isConvertNormalPieceToBlockPieceInPeriodicTime() {
        return convertPeriodicEnabled;
    }

    public void enableConvertNormalPieceToBlockPieceInPeriodicTime(boolean convertPeriodicEnabled) {
        this.convertPeriodicEnabled = convertPeriodicEnabled;
    }

    public int getConvertNormalPieceToBlockPieceInPeriodicTimeSeconds() {
        return convertPeriodicCount;
    }

    public void setConvertNormalPieceToBlockPieceInPeriodicTimeSeconds(int convertPeriodicCount) {
        this.convertPeriodicCount = convertPeriodicCount;
    }

    public int getConvertNormalPieceToBlockPieceInPeriodicTimeInitialDelay() {
        return convertPeriodicLimit;
    }

    public void setConvertNormalPieceToBlockPieceInPeriodicTimeInitialDelay(int convertPeriodicLimit) {
        this.convertPeriodicLimit = convertPeriodicLimit;
    }

    public boolean isConvertNormalPieceToBlockPieceInPeriodicTimeWhole() {
        return convertPeriodicTargetEnabled;
    }

    public void setConvertNormalPieceToBlockPieceInPeriodicTimeWhole(boolean convertPeriodicTargetEnabled) {
        this.convertPeriodicTargetEnabled = convertPeriodicTargetEnabled;
    }

    public ArrayList<PieceShape> getConvertNormalPieceToBlockPieceInPeriodicTimeTarget() {
        return convertPeriodicTargets;
    }

    /**
     * Each entry is a bare shape name. Every entry creates a new instance, so a repeated name
     * gives separate objects. No size check is made here.
     */
    public void setConvertNormalPieceToBlockPieceInPeriodicTimeTarget(String convertNormalPieceToBlockPieceInPeriodicTimeTargetData) {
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

    public boolean isConvertNormalPieceToBlockPieceInFixedTime() {
        return convertFixedTimeEnabled;
    }

    public void enableConvertNormalPieceToBlockPieceInFixedTime(boolean convertFixedTimeEnabled) {
        this.convertFixedTimeEnabled = convertFixedTimeEnabled;
    }

    public ArrayList<PieceShape> getConvertNormalPieceToBlockPieceInFixedTimeTarget() {
        return convertFixedTimeTargets;
    }

    /**
     * Same format as setConvertNormalPieceToBlockPieceInPeriodicTimeTarget: bare shape names, with
     * no size check.
     */
    public void setConvertNormalPieceToBlockPieceInFixedTimeTarget(String convertNormalPieceToBlockPieceInFixedTimeTargetData) {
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

    public boolean isConvertNormalPieceToBlockPieceInFixedTimeWhole() {
        return convertFixedTargetEnabled;
    }

    public void setConvertNormalPieceToBlockPieceInFixedTimeWhole(boolean convertFixedTargetEnabled) {
        this.convertFixedTargetEnabled = convertFixedTargetEnabled;
    }

    public int getRandomPiecesInRandomPlaceInPeriodicTimeSeconds() {
        return convertFixedTargetCount;
    }

    public void setRandomPiecesInRandomPlaceInPeriodicTimeSeconds(int convertFixedTargetCount) {
        this.convertFixedTargetCount = convertFixedTargetCount;
    }

    public boolean isChangePiecesProblemInMovementsRepeat() {
        return convertFixedTargetActive;
    }

    public void setChangePiecesProblemInMovementsRepeat(boolean convertFixedTargetActive) {
        this.convertFixedTargetActive = convertFixedTargetActive;
    }

    public int getRandomPiecesInRandomPlaceInPeriodicTimeInitialDelay() {
        return convertFixedTargetLimit;
    }

    public void setRandomPiecesInRandomPlaceInPeriodicTimeInitialDelay(int convertFixedTargetLimit) {
        this.convertFixedTargetLimit = convertFixedTargetLimit;
    }

    public boolean isRoadBlockInPeriodicTime() {
        return roadBlockInPeriodicEnabled;
    }

    public void enableRoadBlockInPeriodicTime(boolean roadBlockInPeriodicEnabled) {
        this.roadBlockInPeriodicEnabled = roadBlockInPeriodicEnabled;
    }

    public int getRoadBlockInPeriodicTimeSeconds() {
        return roadBlockInPeriodicCount;
    }

    public void setRoadBlockInPeriodicTimeSeconds(int roadBlockInPeriodicCount) {
        this.roadBlockInPeriodicCount = roadBlockInPeriodicCount;
    }

    /**
     * Each shape must be exactly 1x1, which is checked only after it is instantiated. The 1x1
     * IllegalArgumentException thrown inside the try is caught below and replaced with the generic
     * message, so only the log says why the entry was rejected.
     */
    public void setRoadBlockInPeriodicTimeTarget(String roadBlockInPeriodicTimeTargetData) {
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

    public boolean isRoadBlockEaterInPeriodicTime() {
        return roadBlockInPeriodicActive;
    }

    public void enableRoadBlockEaterInPeriodicTime(boolean roadBlockInPeriodicActive) {
        this.roadBlockInPeriodicActive = roadBlockInPeriodicActive;
    }

    public int getRoadBlockInPeriodicTimeInitialDelay() {
        return roadBlockInPeriodicLimit;
    }

    public void setRoadBlockInPeriodicTimeInitialDelay(int roadBlockInPeriodicActiveLimit) {
        this.roadBlockInPeriodicLimit = roadBlockInPeriodicActiveLimit;
    }

    /**
     * Same 1x1 rule and failure handling as setRoadBlockInPeriodicTimeTarget.
     */
    public void setRoadBlockEaterInPeriodicTimeTarget(String roadBlockEaterInPeriodicTimeTargetData) {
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

    public ArrayList<PieceShape> getRoadBlockEaterInPeriodicTimeTarget() {
        return roadBlockEaterInPeriodicTime;
    }

    public ArrayList<PieceShape> getRoadBlockInPeriodicTimeTarget() {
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

    public boolean isFixedPiecesInRandomPlaceInMovements() {
        return keyAssociationsEnabled;
    }

    public void enableFixedPiecesInRandomPlaceInMovements(boolean keyAssociationsEnabled) {
        this.keyAssociationsEnabled = keyAssociationsEnabled;
    }

    /**
     * Each entry has five fields, "ShapeName,enabled,p,flag,d". Field 2 becomes
     * TimedPiece.getMoves, field 3 becomes isRepeat and field 4 becomes getInitialDelay. For
     * example, "X,true,5,false,2" gives an enabled placement with a null position, period 5, not
     * initially enabled, and delay 2.
     */
    public void setFixedPiecesInRandomPlaceInMovementsData(String fixedPiecesInRandomPlacesData) {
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

    public ArrayList<TimedPiece> getFixedPiecesInRandomPlaceInMovementsPieces() {
        return fixedPiecesInRandomPlaces;
    }

    public boolean isRandomPiecesInRandomPlaceInMovements() {
        return randomPlacesEnabled;
    }

    public void enableRandomPiecesInRandomPlaceInMovements(boolean randomPlacesEnabled) {
        this.randomPlacesEnabled = randomPlacesEnabled;
    }

    public int getRandomPiecesInRandomPlaceInMovementsMoves() {
        return randomPlacesCount;
    }

    public void setRandomPiecesInRandomPlaceInMovementsMoves(int randomPlacesCount) {
        this.randomPlacesCount = randomPlacesCount;
    }

    public boolean isRandomPiecesInRandomPlaceInMovementsRepeat() {
        return randomPlacesActive;
    }

    public void setRandomPiecesInRandomPlaceInMovementsRepeat(boolean randomPlacesActive) {
        this.randomPlacesActive = randomPlacesActive;
    }

    public ArrayList<Placement> getRandomPiecesInRandomPlaceInPeriodicTimePieces() {
        return fixedPiecesAtStartPlaces;
    }

    /**
     * Same format as setRandomPiecesInRandomPlaceInMovementsData ("ShapeName,enabled", with a null
     * position), but this method also logs the cause before throwing.
     */
    public void setRandomPiecesInRandomPlaceInPeriodicTimeData(String fixedPiecesAtStartPlacesData) {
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

    public boolean isRandomPiecesInRandomPlaceInPeriodicTime() {
        return randomStart;
    }

    public void enableRandomPiecesInRandomPlaceInPeriodicTime(boolean randomStart) {
        this.randomStart = randomStart;
    }

    /**
     * Each entry has seven fields, "a,b,ShapeName,enabled,p,flag,d". Fields 0 and 1 go to
     * CoordinatePair.of in order; field 4 becomes getMoves, field 5 isRepeat and field
     * 6 getInitialDelay. For example, "0,2,X,false,3,true,1" gives a disabled placement at
     * CoordinatePair.of(0,2), period 3, initially enabled, delay 1.
     */
    public void setFixedPiecesInFixedPlaceInMovementsData(String fixedPiecesInFixedPlacesData) {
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

    public ArrayList<TimedPiece> getFixedPiecesInFixedPlaceInMovementsPieces() {
        return fixedPiecesInFixedPlaces;
    }

    public boolean isFixedPiecesInFixedPlaceInMovements() {
        return fixedPiecesInFixedPlacesEnabled;
    }

    public void enableFixedPiecesInFixedPlaceInMovements(boolean fixedPiecesInFixedPlacesEnabled) {
        this.fixedPiecesInFixedPlacesEnabled = fixedPiecesInFixedPlacesEnabled;
    }

    /**
     * Each entry has six fields, "a,b,ShapeName,p,flag,d". There is no enabled field, so every
     * placement is built disabled. Field 3 becomes getMoves, field 4 isRepeat and field
     * 5 getInitialDelay.
     */
    public void setRemoveFixedPiecesInFixedPlaceInMovementsData(String removeFixedPiecesInFixedPlacesData) {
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

    public ArrayList<TimedPiece> getRemoveFixedPiecesInFixedPlaceInMovementsPieces() {
        return removeFixedPiecesInFixedPlaces;
    }

    public boolean isRemoveFixedPiecesInFixedPlaceInMovements() {
        return removeCountEnabled;
    }

    public void enableRemoveFixedPiecesInFixedPlaceInMovements(boolean removeCountEnabled) {
        this.removeCountEnabled = removeCountEnabled;
    }

    public int getChangePiecesProblemInMovementsInitialDelay() {
        return removeCount;
    }

    public void setChangePiecesProblemInMovementsInitialDelay(int removeCount) {
        this.removeCount = removeCount;
    }

    public boolean isChangePiecesProblemInFixedTime() {
        return fixedTimeEnabled;
    }

    public void enableChangePiecesProblemInFixedTime(boolean fixedTimeEnabled) {
        this.fixedTimeEnabled = fixedTimeEnabled;
    }

    public boolean isConvertNormalPieceToBlockPieceInMovements() {
        return convertMovementsEnabled;
    }

    public void enableConvertNormalPieceToBlockPieceInMovements(boolean convertMovementsEnabled) {
        this.convertMovementsEnabled = convertMovementsEnabled;
    }

    public boolean isConvertNormalPieceToBlockPieceInMovementsRepeat() {
        return convertMovementsActive;
    }

    public void setConvertNormalPieceToBlockPieceInMovementsRepeat(boolean convertMovementsActive) {
        this.convertMovementsActive = convertMovementsActive;
    }

    public boolean isConvertNormalPieceToBlockPieceInMovementsWhole() {
        return convertMovementsTargetEnabled;
    }

    public void setConvertNormalPieceToBlockPieceInMovementsWhole(boolean convertMovementsTargetEnabled) {
        this.convertMovementsTargetEnabled = convertMovementsTargetEnabled;
    }

    public ArrayList<PieceShape> getConvertNormalPieceToBlockPieceInMovementsTarget() {
        return convertMovementsTarget;
    }

    /**
     * Bare shape names. Unlike the road block setters, shapes of any size are accepted.
     */
    public void setConvertNormalPieceToBlockPieceInMovementsTarget(String convertNormalPieceToBlockPieceInMovementsTargetData) {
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

    public int getSlugBlockEaterInPeriodicTimeInitialDelay() {
        return fixedTimeCount;
    }

    public void setSlugBlockEaterInPeriodicTimeInitialDelay(int fixedTimeCount) {
        this.fixedTimeCount = fixedTimeCount;
    }

    public boolean isSlugBlockInMovements() {
        return convertMovementsFlag;
    }

    public void enableSlugBlockInMovements(boolean convertMovementsFlag) {
        this.convertMovementsFlag = convertMovementsFlag;
    }

    public int getConvertNormalPieceToBlockPieceInMovementsMoves() {
        return convertMovementsCount;
    }

    public void setConvertNormalPieceToBlockPieceInMovementsMoves(int convertMovementsCount) {
        this.convertMovementsCount = convertMovementsCount;
    }

    public boolean isSlugBlockInPeriodicTime() {
        return convertMovementsLimitEnabled;
    }

    public void enableSlugBlockInPeriodicTime(boolean convertMovementsLimitEnabled) {
        this.convertMovementsLimitEnabled = convertMovementsLimitEnabled;
    }

    public int getConvertNormalPieceToBlockPieceInMovementsInitialDelay() {
        return convertMovementsLimit;
    }

    public void setConvertNormalPieceToBlockPieceInMovementsInitialDelay(int convertMovementsLimit) {
        this.convertMovementsLimit = convertMovementsLimit;
    }

    public boolean isRoadBlockInMovements() {
        return roadBlockInMovementsActive;
    }

    public void enableRoadBlockInMovements(boolean roadBlockInMovementsActive) {
        this.roadBlockInMovementsActive = roadBlockInMovementsActive;
    }

    public int getRoadBlockInMovementsMoves() {
        return roadBlockInMovementsCount;
    }

    public void setRoadBlockInMovementsMoves(int roadBlockInMovementsCount) {
        this.roadBlockInMovementsCount = roadBlockInMovementsCount;
    }

    public ArrayList<PieceShape> getRoadBlockInMovementsTarget() {
        return roadBlockInMovements;
    }

    /**
     * Same 1x1 rule as setRoadBlockInPeriodicTimeTarget. The specific reason for a rejection
     * appears only in the log.
     */
    public void setRoadBlockInMovementsTarget(String roadBlockInMovementsTargetData) {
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

    public boolean isRoadBlockEaterInMovements() {
        return roadBlockInMovementsFlag;
    }

    public void enableRoadBlockEaterInMovements(boolean roadBlockInMovementsFlag) {
        this.roadBlockInMovementsFlag = roadBlockInMovementsFlag;
    }

    public int getRoadBlockInMovementsInitialDelay() {
        return roadBlockInMovementsLimit;
    }

    public void setRoadBlockInMovementsInitialDelay(int roadBlockInMovementsLimit) {
        this.roadBlockInMovementsLimit = roadBlockInMovementsLimit;
    }

    /**
     * Same 1x1 rule and failure handling as setRoadBlockInMovementsTarget.
     */
    public void setRoadBlockEaterInMovementsTarget(String roadBlockEaterInMovementsTargetData) {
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

    public ArrayList<PieceShape> getRoadBlockEaterInMovementsTarget() {
        return roadBlockEaterInMovements;
    }

    public int getRandomPiecesInRandomPlaceInMovementsInitialDelay() {
        return pieceTarget;
    }

    public void setRandomPiecesInRandomPlaceInMovementsInitialDelay(int pieceTarget) {
        this.pieceTarget = pieceTarget;
    }

    public int getRoadBlockEaterInMovementsMoves() {
        return roadBlockEaterCount;
    }

    public void setRoadBlockEaterInMovementsMoves(int roadBlockEaterCount) {
        this.roadBlockEaterCount = roadBlockEaterCount;
    }

    public int getRoadBlockEaterInMovementsInitialDelay() {
        return roadBlockEaterLimit;
    }

    public void setRoadBlockEaterInMovementsInitialDelay(int roadBlockEaterLimit) {
        this.roadBlockEaterLimit = roadBlockEaterLimit;
    }

    public int getRoadBlockEaterInPeriodicTimeSeconds() {
        return roadBlockEaterTarget;
    }

    public void setRoadBlockEaterInPeriodicTimeSeconds(int roadBlockEaterTarget) {
        this.roadBlockEaterTarget = roadBlockEaterTarget;
    }

    public int getRoadBlockEaterInPeriodicTimeInitialDelay() {
        return roadBlockEaterTotal;
    }

    public void setRoadBlockEaterInPeriodicTimeInitialDelay(int roadBlockEaterTotal) {
        this.roadBlockEaterTotal = roadBlockEaterTotal;
    }

    public int getRandomPiecesInRandomPlaceInPeriodicTimeUndoTime() {
        return roadBlockEaterIndex;
    }

    public void setRandomPiecesInRandomPlaceInPeriodicTimeUndoTime(int roadBlockEaterIndex) {
        this.roadBlockEaterIndex = roadBlockEaterIndex;
    }

    public int getSlugBlockInMovementsMoves() {
        return mirrorCount;
    }

    public void setSlugBlockInMovementsMoves(int mirrorCount) {
        this.mirrorCount = mirrorCount;
    }

    public int getSlugBlockInMovementsInitialDelay() {
        return cycleCount;
    }

    public void setSlugBlockInMovementsInitialDelay(int cycleCount) {
        this.cycleCount = cycleCount;
    }

    public int getSlugBlockInPeriodicTimeSeconds() {
        return targetCycle;
    }

    public void setSlugBlockInPeriodicTimeSeconds(int targetCycle) {
        this.targetCycle = targetCycle;
    }

    public int getChangePiecesProblemInPeriodicTimeInitialDelay() {
        return totalPieces;
    }

    public void setChangePiecesProblemInPeriodicTimeInitialDelay(int totalPieces) {
        this.totalPieces = totalPieces;
    }

    public int getConvertNormalPieceToBlockPieceInMovementsUndoTime() {
        return convertMovementsRepeats;
    }

    public void setConvertNormalPieceToBlockPieceInMovementsUndoTime(int convertMovementsRepeats) {
        this.convertMovementsRepeats = convertMovementsRepeats;
    }

    public int getSlugBlockInPeriodicTimeInitialDelay() {
        return fixedWeight;
    }

    public void setSlugBlockInPeriodicTimeInitialDelay(int fixedWeight) {
        this.fixedWeight = fixedWeight;
    }

    public int getSlugBlockEaterInMovementsMoves() {
        return offset;
    }

    public void setSlugBlockEaterInMovementsMoves(int offset) {
        this.offset = offset;
    }

    public int getSlugBlockEaterInMovementsInitialDelay() {
        return movesTotal;
    }

    public void setSlugBlockEaterInMovementsInitialDelay(int movesTotal) {
        this.movesTotal = movesTotal;
    }

    public int getConvertNormalPieceToBlockPieceInPeriodicTimeUndoTime() {
        return convertTotal;
    }

    public void setConvertNormalPieceToBlockPieceInPeriodicTimeUndoTime(int convertTotal) {
        this.convertTotal = convertTotal;
    }

    public int getSlugBlockEaterInPeriodicTimeSeconds() {
        return roadBlockTotal;
    }

    public void setSlugBlockEaterInPeriodicTimeSeconds(int roadBlockTotal) {
        this.roadBlockTotal = roadBlockTotal;
    }

    public int getPhase() {
        return phase;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public boolean isChangeBorderPiecesInMovements() {
        return shapeEnabled;
    }

    public void enableChangeBorderPiecesInMovements(boolean shapeEnabled) {
        this.shapeEnabled = shapeEnabled;
    }

    public PieceShape getChangeBorderPiecesInMovementsShape() {
        return shape;
    }

    /**
     * The field is assigned only after instantiation succeeds, so a failed call keeps the previous
     * shape. A class that does not implement PieceShape throws ClassCastException without being
     * wrapped.
     */
    public void setChangeBorderPiecesInMovementsShape(String shapePath) {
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

    public int getChangeBorderPiecesInMovementsMoves() {
        return phaseCount;
    }

    public void setChangeBorderPiecesInMovementsMoves(int phaseCount) {
        this.phaseCount = phaseCount;
    }

    public boolean isMakeNightInMovements() {
        return phaseEnabled;
    }

    public void enableMakeNightInMovements(boolean phaseEnabled) {
        this.phaseEnabled = phaseEnabled;
    }

    public int getChangeBorderPiecesInMovementsInitialDelay() {
        return phaseLimit;
    }

    public void setChangeBorderPiecesInMovementsInitialDelay(int phaseLimit) {
        this.phaseLimit = phaseLimit;
    }

    public boolean isMakeNightInMovementsRepeat() {
        return phaseActive;
    }

    public void setMakeNightInMovementsRepeat(boolean phaseActive) {
        this.phaseActive = phaseActive;
    }

    public PieceShape getChangeBorderPiecesInPeriodicTimeShape() {
        return secondaryShape;
    }

    /**
     * Same behaviour as setChangeBorderPiecesInMovementsShape: on failure the previous
     * secondaryShape is kept.
     */
    public void setChangeBorderPiecesInPeriodicTimeShape(String shapePath) {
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

    public int getChangeBorderPiecesInPeriodicTimeSeconds() {
        return firstCount;
    }

    public void setChangeBorderPiecesInPeriodicTimeSeconds(int phaseCount) {
        this.firstCount = phaseCount;
    }

    public int getChangeBorderPiecesInPeriodicTimeInitialDelay() {
        return secondCount;
    }

    public void setChangeBorderPiecesInPeriodicTimeInitialDelay(int secondCount) {
        this.secondCount = secondCount;
    }

    public boolean isChangeBorderPiecesInPeriodicTime() {
        return lastShapeEnabled;
    }

    public void enableChangeBorderPiecesInPeriodicTime(boolean lastShapeEnabled) {
        this.lastShapeEnabled = lastShapeEnabled;
    }

    public ArrayList<Placement> getChangePiecesInMovementsData() {
        return fixedPieceList;
    }

    /**
     * Each entry is "a,b,ShapeName,enabled", and fields 0 and 1 go to CoordinatePair.of in order.
     * Unlike the constructor, every error, including a bad number or a short entry, is wrapped in
     * IllegalArgumentException with the raw entry text. The list is replaced first, so after a
     * failure it keeps only the entries before the bad one.
     */
    public void setChangePiecesInMovementsData(String fixedPieceListData) {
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

    public int getChangePiecesInMovementsMoves() {
        return fixedPieceCount;
    }

    public void setChangePiecesInMovementsMoves(int fixedPieceCount) {
        this.fixedPieceCount = fixedPieceCount;
    }

    public boolean isChangePiecesInMovements() {
        return fixedPieceEnabled;
    }

    public void enableChangePiecesInMovements(boolean fixedPieceEnabled) {
        this.fixedPieceEnabled = fixedPieceEnabled;
    }

    public int getChangePiecesInMovementsInitialDelay() {
        return fixedPieceLimit;
    }

    public void setChangePiecesInMovementsInitialDelay(int fixedPieceLimit) {
        this.fixedPieceLimit = fixedPieceLimit;
    }

    public boolean isChangePiecesInMovementsRepeat() {
        return fixedPieceActive;
    }

    public void setChangePiecesInMovementsRepeat(boolean fixedPieceActive) {
        this.fixedPieceActive = fixedPieceActive;
    }

    public ArrayList<Placement> getChangePiecesInPeriodicTimeData() {
        return fixedPieceListTwo;
    }

    /**
     * Same format and failure behaviour as setChangePiecesInMovementsData, but it fills
     * fixedPieceListTwo.
     */
    public void setChangePiecesInPeriodicTimeData(String fixedPieceListData) {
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

    public int getChangePiecesInPeriodicTimeSeconds() {
        return fixedPieceTwoCount;
    }

    public void setChangePiecesInPeriodicTimeSeconds(int fixedPieceTwoCount) {
        this.fixedPieceTwoCount = fixedPieceTwoCount;
    }

    public int getChangePiecesInPeriodicTimeInitialDelay() {
        return fixedPieceTwoLimit;
    }

    public void setChangePiecesInPeriodicTimeInitialDelay(int fixedPieceTwoLimit) {
        this.fixedPieceTwoLimit = fixedPieceTwoLimit;
    }

    public boolean isChangePiecesInPeriodicTime() {
        return fixedPieceTwoEnabled;
    }

    public void enableChangePiecesInPeriodicTime(boolean fixedPieceTwoEnabled) {
        this.fixedPieceTwoEnabled = fixedPieceTwoEnabled;
    }

    public int getMakeNightInMovementsMoves() {
        return fixedPieceTwoTotal;
    }

    public void setMakeNightInMovementsMoves(int fixedPieceTwoTotal) {
        this.fixedPieceTwoTotal = fixedPieceTwoTotal;
    }

    public int getMakeNightInMovementsInitialDelay() {
        return fixedPieceTwoIndex;
    }

    public void setMakeNightInMovementsInitialDelay(int fixedPieceTwoIndex) {
        this.fixedPieceTwoIndex = fixedPieceTwoIndex;
    }

    public int getMakeNightInMovementsUndoTime() {
        return fixedPieceTwoOffset;
    }

    public void setMakeNightInMovementsUndoTime(int fixedPieceTwoOffset) {
        this.fixedPieceTwoOffset = fixedPieceTwoOffset;
    }

    public boolean isMakeNightInPeriodicTime() {
        return lastEnabled;
    }

    public void enableMakeNightInPeriodicTime(boolean lastEnabled) {
        this.lastEnabled = lastEnabled;
    }

    public int getMakeNightInPeriodicTimeSeconds() {
        return lastCount;
    }

    public void setMakeNightInPeriodicTimeSeconds(int lastCount) {
        this.lastCount = lastCount;
    }

    public boolean isChangeBorderPiecesInMovementsRepeat() {
        return lastActive;
    }

    public void setChangeBorderPiecesInMovementsRepeat(boolean lastActive) {
        this.lastActive = lastActive;
    }

    public int getMakeNightInPeriodicTimeInitialDelay() {
        return lastLimit;
    }

    public void setMakeNightInPeriodicTimeInitialDelay(int lastLimit) {
        this.lastLimit = lastLimit;
    }

    public int getMakeNightInPeriodicTimeUndoTime() {
        return lastTotal;
    }

    public void setMakeNightInPeriodicTimeUndoTime(int lastTotal) {
        this.lastTotal = lastTotal;
    }

    public boolean isNight() {
        return night;
    }

    public boolean isDemo() {
        return visible;
    }

    public void enableDemo(boolean visible) {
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
    public void addDemoMovement(String startData, String endPosition) {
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
