/*
 * Holds one level's settings: board size, move and time limits, the starting pieces, and many
 * optional effects. Most effects are a flag plus plain ints, a list of shapes, or a list of
 * placements. Text reaches the object through the constructor and through setters that split it on
 * ";" and ",". Each shape name is turned into a PieceShape and wrapped in a Placement, TimedPiece,
 * FixedPiece, KeyAssociation or DemoMovement. Getters return those stored objects as they are. No
 * call order is enforced, but a list getter returns null until its setter has run, except
 * getPieces, filled by the constructor, and getKeyAssociations, which starts empty.
 */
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
     * getClass() is resolved on the running object, so a subclass instance would log under the
     * subclass's name rather than Level's. Every Log.e call in this class uses this tag. Being an
     * instance field initialiser, it is set before the constructor body starts parsing.
     */
    private final String logTag = this.getClass().getName();
    /**
     * Static and not final, so a write from any code changes the value every reader of
     * Level.initialLevel sees, across all instances; maxLevel on the next line behaves the same
     * way.
     */
    public static int initialLevel = 1;
    public static int maxLevel = 100;
    /**
     * Set only by the constructor, with no setter. demo and slugBlockEaterInMovementsEnabled start
     * false until their setters run.
     */
    private boolean night;
    private boolean demo;
    /**
     * phase, height, maxMovements, level, width, maxTime and difficulty are written only by the
     * constructor and have getters but no setters, so a Level's size and limits stay as built.
     * Their int defaults of 0 never show, since the constructor always assigns them.
     */
    private int phase;
    private int height;
    private int maxMovements;
    private int level;
    private int width;
    private int maxTime;
    private int difficulty;
    /**
     * Built by the constructor in the order the entries appear in its pieces string. getPieces
     * returns this list object itself, so additions or removals by a caller are seen by every
     * later caller of getPieces.
     */
    private ArrayList<Placement> pieces;
    private ArrayList<Placement> extraPieces;
    private boolean slugBlockEaterInMovementsEnabled;
    /**
     * Null until setRandomPiecesInRandomPlaceInMovementsData runs. Its placements, like those in
     * randomPiecesInRandomPlaceInPeriodicTime below, carry a null position.
     */
    private ArrayList<Placement> randomPiecesInRandomPlaceInMovements;
    private ArrayList<Placement> randomPiecesInRandomPlaceInPeriodicTime;
    /**
     * Lists of TimedPiece, each pairing a Placement with a move count, a repeat flag and an
     * initial delay. This one and removeFixedPiecesInFixedPlaceInMovements hold positioned
     * placements, while fixedPiecesInRandomPlaceInMovements holds placements with a null position.
     * All three stay null until their data setters run.
     */
    private ArrayList<TimedPiece> fixedPiecesInFixedPlaceInMovements;
    private boolean fixedPiecesInFixedPlaceInMovementsEnabled;
    private ArrayList<TimedPiece> removeFixedPiecesInFixedPlaceInMovements;
    private int changePiecesProblemInMovementsMoves;
    private int changePiecesProblemInPeriodicTimeSeconds;
    private boolean fixedPiecesInFixedPlaceInFixedTimeEnabled;
    /**
     * Lists of FixedPiece, each a Placement plus one int time. This list and
     * removeFixedPiecesInFixedPlaceInFixedTime hold positioned placements, and
     * fixedPiecesInRandomPlaceInFixedTime holds placements with a null position.
     */
    private ArrayList<FixedPiece> fixedPiecesInFixedPlaceInFixedTime;
    private boolean removeFixedPiecesInFixedPlaceInFixedTimeEnabled;
    private ArrayList<FixedPiece> removeFixedPiecesInFixedPlaceInFixedTime;
    private boolean fixedPiecesInRandomPlaceInFixedTimeEnabled;
    private ArrayList<FixedPiece> fixedPiecesInRandomPlaceInFixedTime;
    private int fixedPiecesInRandomPlaceInFixedTimeUndoTime;
    /**
     * The only list field initialised at declaration, so getKeyAssociations returns an empty list
     * rather than null before any addKeyAssociations call. Entries are only appended, in call
     * order; nothing in this class removes or replaces them.
     */
    private ArrayList<KeyAssociation> keyAssociations = new ArrayList<>();
    private boolean fixedPiecesInRandomPlaceInMovementsEnabled;
    private int fixedPiecesInRandomPlaceInMovementsUndoTime;
    private ArrayList<TimedPiece> fixedPiecesInRandomPlaceInMovements;
    private int changePiecesProblemInMovementsInitialDelay;
    private boolean removeFixedPiecesInFixedPlaceInMovementsEnabled;
    private int changePiecesProblemInPeriodicTimeInitialDelay;
    private boolean slugBlockEaterInPeriodicTimeEnabled;
    private int randomPiecesInRandomPlaceInMovementsUndoTime;
    /**
     * Stays null until the first addDemoMovement call.
     */
    private ArrayList<DemoMovement> directedPieces;
    private boolean randomPiecesInRandomPlaceInMovementsEnabled;
    private int randomPiecesInRandomPlaceInMovementsMoves;
    private boolean randomPiecesInRandomPlaceInMovementsRepeat;
    private boolean randomPiecesInRandomPlaceInPeriodicTimeEnabled;
    private int counter = 0;
    private int randomPiecesInRandomPlaceInMovementsInitialDelay;
    private boolean changePiecesProblemInPeriodicTimeEnabled;
    /**
     * Filled by setChangePiecesProblemInFixedTimeSeconds with one Integer per ";"-separated
     * number, kept in the given order; null until that call.
     */
    private ArrayList<Integer> changePiecesProblemInFixedTime;
    private boolean changePiecesProblemInMovementsEnabled;
    /**
     * Several convert fields use shorter names than their accessors. This one is read and written
     * only through get/setConvertNormalPieceToBlockPieceInFixedTimeUndoTime, and the
     * convertPeriodic, convertFixedTime and convertMovements fields map the same way to the
     * ConvertNormalPieceToBlockPiece methods. A search by field name alone misses the public API.
     */
    private int convertFixedTimeUndoTime;
    private ArrayList<Integer> convertNormalPieceToBlockPieceInFixedTime;
    private boolean convertPeriodicEnabled;
    private int convertPeriodicSeconds;
    private int convertPeriodicInitialDelay;
    private boolean convertPeriodicWhole;
    /**
     * Shape lists for the convert features. Their setters take bare shape names and apply no size
     * check, unlike the road-block shape lists.
     */
    private ArrayList<PieceShape> convertPeriodicTargets;
    private boolean convertFixedTimeEnabled;
    private ArrayList<PieceShape> convertFixedTimeTargets;
    private boolean convertFixedTimeWhole;
    private int randomPiecesInRandomPlaceInPeriodicTimeSeconds;
    private boolean changePiecesProblemInMovementsRepeat;
    private int randomPiecesInRandomPlaceInPeriodicTimeInitialDelay;
    private boolean roadBlockInPeriodicEnabled;
    private int roadBlockInPeriodicSeconds;
    /**
     * The four road-block shape lists (this one, roadBlockEaterInPeriodicTime,
     * roadBlockInMovements and roadBlockEaterInMovements) are filled only by setters that reject
     * any shape whose height or width is not 1.
     */
    private ArrayList<PieceShape> roadBlockInPeriodicTime;
    private boolean roadBlockEaterInPeriodicEnabled;
    private int roadBlockInPeriodicInitialDelay;
    private ArrayList<PieceShape> roadBlockEaterInPeriodicTime;
    private boolean changePiecesProblemInFixedTimeEnabled;
    private int slugBlockEaterInPeriodicTimeInitialDelay;
    private boolean convertMovementsEnabled;
    private boolean convertMovementsRepeat;
    private boolean convertMovementsWhole;
    private ArrayList<PieceShape> convertMovementsTarget;
    private boolean slugBlockInMovementsEnabled;
    private int convertMovementsMoves;
    private boolean slugBlockInPeriodicTimeEnabled;
    private int convertMovementsInitialDelay;
    private boolean roadBlockInMovementsEnabled;
    private int roadBlockInMovementsMoves;
    private ArrayList<PieceShape> roadBlockInMovements;
    private boolean roadBlockEaterInMovementsEnabled;
    private int roadBlockInMovementsInitialDelay;
    private ArrayList<PieceShape> roadBlockEaterInMovements;
    private int roadBlockEaterInMovementsMoves;
    private int roadBlockEaterInMovementsInitialDelay;
    private int roadBlockEaterInPeriodicSeconds;
    private int roadBlockEaterInPeriodicInitialDelay;
    private int randomPiecesInRandomPlaceInPeriodicTimeUndoTime;
    private int slugBlockInMovementsMoves;
    private int slugBlockInMovementsInitialDelay;
    private int slugBlockInPeriodicTimeSeconds;
    private int convertPeriodicUndoTime;
    private int convertMovementsUndoTime;
    private int slugBlockInPeriodicTimeInitialDelay;
    private int slugBlockEaterInMovementsMoves;
    private int slugBlockEaterInMovementsInitialDelay;
    private int slugBlockEaterInPeriodicTimeSeconds;
    private boolean changeBorderPiecesInMovementsEnabled;
    /**
     * A single shape, not a list, set from one bare name by setChangeBorderPiecesInMovementsShape
     * and null until then. changeBorderPiecesInPeriodicTimeShape works the same way.
     */
    private PieceShape changeBorderPiecesInMovementsShape;
    private int changeBorderPiecesInMovementsMoves;
    private boolean makeNightInMovementsEnabled;
    private int changeBorderPiecesInMovementsInitialDelay;
    private boolean makeNightInMovementsRepeat;
    private PieceShape changeBorderPiecesInPeriodicTimeShape;
    private int changeBorderPiecesInPeriodicTimeSeconds;
    private int changeBorderPiecesInPeriodicTimeInitialDelay;
    private boolean changeBorderPiecesInPeriodicTimeEnabled;
    /**
     * Positioned placement lists parsed by setChangePiecesInMovementsData and
     * setChangePiecesInPeriodicTimeData, both in the constructor's four-field format; null until
     * set.
     */
    private ArrayList<Placement> changePiecesInMovements;
    private int changePiecesInMovementsMoves;
    private boolean changePiecesInMovementsEnabled;
    private int changePiecesInMovementsInitialDelay;
    private boolean changePiecesInMovementsRepeat;
    private ArrayList<Placement> changePiecesInPeriodicTime;
    private int changePiecesInPeriodicTimeSeconds;
    private int changePiecesInPeriodicTimeInitialDelay;
    private boolean changePiecesInPeriodicTimeEnabled;
    private int makeNightInMovementsMoves;
    private int makeNightInMovementsInitialDelay;
    private int makeNightInMovementsUndoTime;
    private boolean makeNightInPeriodicTimeEnabled;
    private int makeNightInPeriodicTimeSeconds;
    private boolean changeBorderPiecesInMovementsRepeat;
    private int makeNightInPeriodicTimeInitialDelay;
    private int makeNightInPeriodicTimeUndoTime;

    /**
     * Inner (non-static) class, so every instance holds a reference to the Level that built it. It
     * is created only by setFixedPiecesInRandomPlaceInMovementsData,
     * setFixedPiecesInFixedPlaceInMovementsData and
     * setRemoveFixedPiecesInFixedPlaceInMovementsData.
     */
    class TimedPiece {
        /**
         * All four fields are set once in the constructor and have no setters, so a TimedPiece's
         * numbers do not change after it is built. getPiece hands back the Placement object
         * itself, so that object can still be altered by whoever reads it.
         */
        private Placement placement;
        private int moves;
        private boolean repeat;
        private int initialDelay;

        /**
         * The arguments run placement, moves, repeat, initialDelay. Callers pass parsed fields by
         * position, so swapping the two int arguments still compiles but changes which value each
         * getter returns.
         */
        public TimedPiece(Placement placement, int moves, boolean repeat, int initialDelay) {
            this.placement = placement;
            this.moves = moves;
            this.repeat = repeat;
            this.initialDelay = initialDelay;
        }

        public Placement getPiece() {
            return placement;
        }

        public int getMoves() {
            return moves;
        }

        public boolean isRepeat() {
            return repeat;
        }

        public int getInitialDelay() {
            return initialDelay;
        }
    }

    /**
     * Inner class pairing one placement with one int time, built by the three setters whose names
     * end in InFixedTimeData. This class gives time no unit.
     */
    class FixedPiece {
        /**
         * Both fields are set only in the constructor, with no setters. getPiece returns the
         * stored Placement object itself rather than a copy.
         */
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

        // String.split takes a regular expression, but ";" is not special in one, so this splits
        // at each semicolon. Trailing empty strings are dropped, so a trailing ";" adds no entry.
        // An empty entry in the middle, as in "1,1,X,true;;2,2,X,true", yields one empty field,
        // and Integer.parseInt throws on it. A null pieces string throws NullPointerException
        // here.
        piecesArray =  pieces.split(";");
        if (piecesArray != null) {
            for (int i = 0; i < piecesArray.length; i++) {
                piece = piecesArray[i].split(",");
                // Field order is row, column, shape name, enabled. For example, "2,3,X,true" gives
                // rowField 2, columnField 3 and the class soldador.com.lockblock.shapes.X, making
                // an enabled placement at CoordinatePair.of(2,3). Integer.parseInt rejects
                // surrounding spaces, so "2, 3" fails. Number and missing-field errors happen
                // outside the try below. They leave the constructor as NumberFormatException or
                // ArrayIndexOutOfBoundsException, neither logged nor wrapped.
                rowField = Integer.parseInt(piece[0]);
                columnField = Integer.parseInt(piece[1]);
                shapePath = piece[2];

                try {
                    // Class.forName loads the class by its fully qualified name, and newInstance
                    // calls its accessible no-argument constructor, so every shape named in level
                    // data needs one. The name is used exactly as written, letter case and spaces
                    // included. A class that exists but is not a PieceShape fails the cast with
                    // ClassCastException, which none of the three catches handles. An exception
                    // thrown by the shape's own constructor also passes through unwrapped.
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

                // Boolean.valueOf(String) is true only for "true" in any letter case. Any other
                // text, including "1", "yes" or a misspelling, gives false rather than an error.
                // Fields after the fourth are ignored.
                enabled = piece[3];

                // There is no check for duplicate or overlapping cells: two entries naming the
                // same position both end up in the list, in input order.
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
     * Returns the live list built by the constructor, not a copy; adding or removing through it
     * changes this Level for every later reader.
     */
    public ArrayList<Placement> getPieces() {
        return pieces;
    }

    public boolean isSlugBlockEaterInMovements() {
        return slugBlockEaterInMovementsEnabled;
    }

    /**
     * Only stores the flag. Like every enable method in this class, it neither requires nor checks
     * that the related numbers were set first. Enabling a feature whose moves or delay were never
     * set leaves those at 0.
     */
    public void enableSlugBlockEaterInMovements(boolean slugBlockEaterInMovementsEnabled) {
        this.slugBlockEaterInMovementsEnabled = slugBlockEaterInMovementsEnabled;
    }

    /**
     * Each ";"-separated entry is "ShapeName,enabled", and fields after the second are ignored.
     * For example, "X,true;Y,false" gives two placements, the first enabled and the second not,
     * both with a null position. Unlike most parsers here, this one throws without logging, and
     * the IllegalArgumentException carries only the raw entry text, not the cause.
     */
    public void setRandomPiecesInRandomPlaceInMovementsData(String randomPiecesInRandomPlaceInMovementsData) {
        PieceShape pieceShape;
        Placement piecePlacement;
        String[] piecesArray;
        String[] piece;
        // The field is replaced with a new list before parsing. If an entry fails, the field keeps
        // the new list holding only the entries before it, and the previous contents are gone
        // either way. Every other list-parsing setter in this class replaces its field in the same
        // way.
        this.randomPiecesInRandomPlaceInMovements = new ArrayList<Placement>();

        piecesArray =  randomPiecesInRandomPlaceInMovementsData.split(";");
        for (int i = 0; i < piecesArray.length; i++) {
            piece = piecesArray[i].split(",");
            try {
                pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + piece[0]).newInstance();
                piecePlacement = new Placement(
                        pieceShape,
                        Boolean.valueOf(piece[1]),
                        null);
                randomPiecesInRandomPlaceInMovements.add(piecePlacement);
            } catch (Exception e) {
                throw new IllegalArgumentException("La clase: " + piecesArray[i] +" No ha podido ser instanciada");
            }
        }
    }

    /**
     * Stored as given. No plain int setter in this class checks range, so zero or negative values
     * are kept.
     */
    public void setChangePiecesProblemInPeriodicTimeSeconds(int changePiecesProblemInPeriodicTimeSeconds) {
        this.changePiecesProblemInPeriodicTimeSeconds = changePiecesProblemInPeriodicTimeSeconds;
    }

    public int getChangePiecesProblemInPeriodicTimeSeconds() {
        return changePiecesProblemInPeriodicTimeSeconds;
    }

    public void setChangePiecesProblemInMovementsMoves(int changePiecesProblemInMovementsMoves) {
        this.changePiecesProblemInMovementsMoves = changePiecesProblemInMovementsMoves;
    }

    public int getChangePiecesProblemInMovementsMoves() {
        return changePiecesProblemInMovementsMoves;
    }

    /**
     * Returns null until setRandomPiecesInRandomPlaceInMovementsData has run, and afterwards the
     * live list, not a copy.
     */
    public ArrayList<Placement> getRandomPiecesInRandomPlaceInMovementsPieces() {
        return randomPiecesInRandomPlaceInMovements;
    }

    public boolean isFixedPiecesInFixedPlaceInFixedTime() {
        return fixedPiecesInFixedPlaceInFixedTimeEnabled;
    }

    public boolean isRemoveFixedPiecesInFixedPlaceInFixedTime() {
        return removeFixedPiecesInFixedPlaceInFixedTimeEnabled;
    }

    public void enableFixedPiecesInFixedPlaceInFixedTime(boolean fixedPiecesInFixedPlaceInFixedTimeEnabled) {
        this.fixedPiecesInFixedPlaceInFixedTimeEnabled = fixedPiecesInFixedPlaceInFixedTimeEnabled;
    }

    /**
     * Each entry has five fields, "a,b,ShapeName,enabled,time". Fields 0 and 1 go to
     * CoordinatePair.of in that order, whatever the local names column and row suggest, so field 0
     * is passed first exactly as in the constructor. For example, "1,4,X,true,30" gives an enabled
     * placement at CoordinatePair.of(1,4), wrapped in a FixedPiece with time 30.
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

        // The split and every parse sit inside the try. A bad number, a missing field or a failed
        // shape is therefore logged with its cause and rethrown as the same
        // IllegalArgumentException, whose message does not say which entry failed.
        for (int i = 0; i < timePiecesArray.length; i++) {
            try {
                timePiece = timePiecesArray[i].split(",");
                // Integer.valueOf, like parseInt, rejects surrounding spaces, so "1, 4,X,true,30"
                // fails on the second field.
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

    public void enableRemoveFixedPiecesInFixedPlaceInFixedTime(boolean removeFixedPiecesInFixedPlaceInFixedTimeEnabled) {
        this.removeFixedPiecesInFixedPlaceInFixedTimeEnabled = removeFixedPiecesInFixedPlaceInFixedTimeEnabled;
    }

    /**
     * Each entry has four fields, "a,b,ShapeName,time". There is no enabled field, so every
     * placement is built disabled. Failure handling matches
     * setFixedPiecesInFixedPlaceInFixedTimeData.
     */
    public void setRemoveFixedPiecesInFixedPlaceInFixedTimeData(String removeFixedPiecesInFixedPlaceInFixedTimeData) {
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
        timePiecesArray = removeFixedPiecesInFixedPlaceInFixedTimeData.split(";");

        for (int i = 0; i < timePiecesArray.length; i++) {
            try {
                timePiece = timePiecesArray[i].split(",");
                column = Integer.valueOf(timePiece[0]);
                row = Integer.valueOf(timePiece[1]);
                shapePath = timePiece[2];
                // Time is field 3 here, one place earlier than in
                // setFixedPiecesInFixedPlaceInFixedTimeData, because there is no enabled field.
                // Passing a five-field entry such as "0,0,X,true,5" makes this line parse "true"
                // as a number, which fails and is rethrown as IllegalArgumentException.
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
        return fixedPiecesInRandomPlaceInFixedTimeEnabled;
    }

    public void enableFixedPiecesInRandomPlaceInFixedTime(boolean fixedPiecesInRandomPlaceInFixedTimeEnabled) {
        this.fixedPiecesInRandomPlaceInFixedTimeEnabled = fixedPiecesInRandomPlaceInFixedTimeEnabled;
    }

    /**
     * Each entry has three fields, "ShapeName,enabled,time", with no position, and extra fields
     * are ignored. For example, "X,false,12" gives a disabled placement with a null position and
     * time 12. Failures are logged and rethrown as in setFixedPiecesInFixedPlaceInFixedTimeData.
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
        return fixedPiecesInRandomPlaceInFixedTimeUndoTime;
    }

    /**
     * Stored as given, like the other undo-time setters. Nothing here ties it to the FixedPiece
     * times or checks its sign.
     */
    public void setFixedPiecesInRandomPlaceInFixedTimeUndoTime(int fixedPiecesInRandomPlaceInFixedTimeUndoTime) {
        this.fixedPiecesInRandomPlaceInFixedTimeUndoTime = fixedPiecesInRandomPlaceInFixedTimeUndoTime;
    }

    public int getFixedPiecesInRandomPlaceInMovementsUndoTime() {
        return fixedPiecesInRandomPlaceInMovementsUndoTime;
    }

    public void setFixedPiecesInRandomPlaceInMovementsUndoTime(int fixedPiecesInRandomPlaceInMovementsUndoTime) {
        this.fixedPiecesInRandomPlaceInMovementsUndoTime = fixedPiecesInRandomPlaceInMovementsUndoTime;
    }

    public ArrayList<FixedPiece> getFixedPiecesInRandomPlaceInFixedTimePieces() {
        return fixedPiecesInRandomPlaceInFixedTime;
    }

    public boolean isSlugBlockEaterInPeriodicTime() {
        return slugBlockEaterInPeriodicTimeEnabled;
    }

    public void enableSlugBlockEaterInPeriodicTime(boolean slugBlockEaterInPeriodicTimeEnabled) {
        this.slugBlockEaterInPeriodicTimeEnabled = slugBlockEaterInPeriodicTimeEnabled;
    }

    public void setRandomPiecesInRandomPlaceInMovementsUndoTime(int randomPiecesInRandomPlaceInMovementsUndoTime) {
        this.randomPiecesInRandomPlaceInMovementsUndoTime = randomPiecesInRandomPlaceInMovementsUndoTime;
    }

    public boolean isChangePiecesProblemInPeriodicTime() {
        return changePiecesProblemInPeriodicTimeEnabled;
    }

    public void enableChangePiecesProblemInPeriodicTime(boolean changePiecesProblemInPeriodicTimeEnabled) {
        this.changePiecesProblemInPeriodicTimeEnabled = changePiecesProblemInPeriodicTimeEnabled;
    }

    /**
     * Despite the name ending in Seconds, this takes a String of ";"-separated integers and fills
     * changePiecesProblemInFixedTime. For example, "10;25;40" gives [10, 25, 40] in that order,
     * with no sorting, duplicate removal or sign check. An entry with spaces, as in "10; 25",
     * fails Integer.valueOf, is logged and rethrown as IllegalArgumentException, and leaves the
     * values before it in the list.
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
                // Integer.valueOf accepts an optional leading sign and values within the int
                // range; text beyond Integer.MAX_VALUE throws NumberFormatException and takes the
                // catch path below.
                number = Integer.valueOf(intNumber);

                this.changePiecesProblemInFixedTime.add(number);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los changePiecesProblemInFixedTime_Data " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los changePiecesProblemInFixedTime_Data" );
            }
        }
    }

    /**
     * Null until setChangePiecesProblemInFixedTimeSeconds runs; afterwards the live list in input
     * order.
     */
    public ArrayList<Integer> getChangePiecesProblemInFixedTimeTimes() {
        return changePiecesProblemInFixedTime;
    }

    public int getRandomPiecesInRandomPlaceInMovementsUndoTime() {
        return randomPiecesInRandomPlaceInMovementsUndoTime;
    }

    public boolean isChangePiecesProblemInMovements() {
        return changePiecesProblemInMovementsEnabled;
    }

    public void setConvertNormalPieceToBlockPieceInFixedTimeUndoTime(int convertFixedTimeUndoTime) {
        this.convertFixedTimeUndoTime = convertFixedTimeUndoTime;
    }

    public int getConvertNormalPieceToBlockPieceInFixedTimeUndoTime() {
        return convertFixedTimeUndoTime;
    }

    public void enableChangePiecesProblemInMovements(boolean changePiecesProblemInMovementsEnabled) {
        this.changePiecesProblemInMovementsEnabled = changePiecesProblemInMovementsEnabled;
    }

    /**
     * Returns the list filled by setConvertNormalPieceToBlockPieceInFixedTimeSeconds, or null
     * before that call.
     */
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
        return convertPeriodicSeconds;
    }

    /**
     * Period and initial delay are kept as separate plain ints. Nothing here checks that the
     * period is positive or that the delay fits within maxTime.
     */
    public void setConvertNormalPieceToBlockPieceInPeriodicTimeSeconds(int convertPeriodicSeconds) {
        this.convertPeriodicSeconds = convertPeriodicSeconds;
    }

    public int getConvertNormalPieceToBlockPieceInPeriodicTimeInitialDelay() {
        return convertPeriodicInitialDelay;
    }

    public void setConvertNormalPieceToBlockPieceInPeriodicTimeInitialDelay(int convertPeriodicInitialDelay) {
        this.convertPeriodicInitialDelay = convertPeriodicInitialDelay;
    }

    public boolean isConvertNormalPieceToBlockPieceInPeriodicTimeWhole() {
        return convertPeriodicWhole;
    }

    public void setConvertNormalPieceToBlockPieceInPeriodicTimeWhole(boolean convertPeriodicWhole) {
        this.convertPeriodicWhole = convertPeriodicWhole;
    }

    public ArrayList<PieceShape> getConvertNormalPieceToBlockPieceInPeriodicTimeTarget() {
        return convertPeriodicTargets;
    }

    /**
     * Each ";"-separated part is a bare shape name with no other fields; for example, "X;Y" gives
     * two shapes in that order. No size check is made here, unlike the road-block target setters.
     * Names are used as written, so "X; Y" looks up a class name that starts with a space, fails,
     * and is logged and rethrown as IllegalArgumentException.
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

                // A fresh instance is created for each entry, so a name listed twice gives two
                // distinct objects in the list.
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
        return convertFixedTimeWhole;
    }

    public void setConvertNormalPieceToBlockPieceInFixedTimeWhole(boolean convertFixedTimeWhole) {
        this.convertFixedTimeWhole = convertFixedTimeWhole;
    }

    public int getRandomPiecesInRandomPlaceInPeriodicTimeSeconds() {
        return randomPiecesInRandomPlaceInPeriodicTimeSeconds;
    }

    public void setRandomPiecesInRandomPlaceInPeriodicTimeSeconds(int randomPiecesInRandomPlaceInPeriodicTimeSeconds) {
        this.randomPiecesInRandomPlaceInPeriodicTimeSeconds = randomPiecesInRandomPlaceInPeriodicTimeSeconds;
    }

    public boolean isChangePiecesProblemInMovementsRepeat() {
        return changePiecesProblemInMovementsRepeat;
    }

    public void setChangePiecesProblemInMovementsRepeat(boolean changePiecesProblemInMovementsRepeat) {
        this.changePiecesProblemInMovementsRepeat = changePiecesProblemInMovementsRepeat;
    }

    public int getRandomPiecesInRandomPlaceInPeriodicTimeInitialDelay() {
        return randomPiecesInRandomPlaceInPeriodicTimeInitialDelay;
    }

    public void setRandomPiecesInRandomPlaceInPeriodicTimeInitialDelay(int randomPiecesInRandomPlaceInPeriodicTimeInitialDelay) {
        this.randomPiecesInRandomPlaceInPeriodicTimeInitialDelay = randomPiecesInRandomPlaceInPeriodicTimeInitialDelay;
    }

    public boolean isRoadBlockInPeriodicTime() {
        return roadBlockInPeriodicEnabled;
    }

    public void enableRoadBlockInPeriodicTime(boolean roadBlockInPeriodicEnabled) {
        this.roadBlockInPeriodicEnabled = roadBlockInPeriodicEnabled;
    }

    public int getRoadBlockInPeriodicTimeSeconds() {
        return roadBlockInPeriodicSeconds;
    }

    public void setRoadBlockInPeriodicTimeSeconds(int roadBlockInPeriodicSeconds) {
        this.roadBlockInPeriodicSeconds = roadBlockInPeriodicSeconds;
    }

    /**
     * Same bare-name format as the convert target setters, but every shape must be exactly 1x1.
     * For example, "A;B" succeeds only if both classes report height 1 and width 1. The first
     * larger shape stops parsing and leaves the shapes accepted before it in
     * roadBlockInPeriodicTime.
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
                // The size check runs on the freshly built instance. Its IllegalArgumentException
                // is thrown inside the try, so the catch below catches it too: the size reason
                // goes to the log, and the caller sees only the generic message.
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
        return roadBlockEaterInPeriodicEnabled;
    }

    public void enableRoadBlockEaterInPeriodicTime(boolean roadBlockEaterInPeriodicEnabled) {
        this.roadBlockEaterInPeriodicEnabled = roadBlockEaterInPeriodicEnabled;
    }

    public int getRoadBlockInPeriodicTimeInitialDelay() {
        return roadBlockInPeriodicInitialDelay;
    }

    public void setRoadBlockInPeriodicTimeInitialDelay(int roadBlockInPeriodicInitialDelay) {
        this.roadBlockInPeriodicInitialDelay = roadBlockInPeriodicInitialDelay;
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

    /**
     * Null until setRoadBlockEaterInPeriodicTimeTarget runs; afterwards the live list of 1x1
     * shapes.
     */
    public ArrayList<PieceShape> getRoadBlockEaterInPeriodicTimeTarget() {
        return roadBlockEaterInPeriodicTime;
    }

    public ArrayList<PieceShape> getRoadBlockInPeriodicTimeTarget() {
        return roadBlockInPeriodicTime;
    }

    /**
     * Never null, since the field starts as an empty list. It returns the live list, so changes
     * made through it affect this Level.
     */
    public ArrayList<KeyAssociation> getKeyAssociations() {
        return keyAssociations;
    }

    /**
     * key is "a,b": its fields 0 and 1 become the KeyAssociation's key position, and any further
     * fields are ignored. Each entry of keyAssociations is "a,b,ShapeName". A fourth field is
     * ignored, and every placement is built disabled. Each call appends a new KeyAssociation, even when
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

        // Each ";"-separated entry becomes one disabled placement in piecePlacements, in input
        // order; entries naming the same cell are all kept.
        for (int i = 0; i < alterationsData.length; i++) {
            keyData_Piece = alterationsData[i].split(",");

            // Row, column and shape name are read outside the try, so a non-numeric or missing
            // field throws NumberFormatException or ArrayIndexOutOfBoundsException directly,
            // without logging. Only shape-creation failures are logged and wrapped. For example,
            // key "3,3" with "0,1,X" adds one KeyAssociation at CoordinatePair.of(3,3) holding a
            // disabled placement at CoordinatePair.of(0,1).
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

        // The KeyAssociation is added only after every entry has parsed, so a failing call leaves
        // keyAssociations unchanged. The key's own numbers are parsed last, after all the entries.
        KeyAssociation keyAssociation = new KeyAssociation();

        // Faulty key text shows up only here, as NumberFormatException, or as
        // ArrayIndexOutOfBoundsException when the key has fewer than two fields; neither is logged
        // or wrapped.
        keyAssociation.setKeyPosition(CoordinatePair.of(Integer.valueOf(keyData[0]),
                Integer.valueOf(keyData[1])
        ));

        keyAssociation.setPieces(piecePlacements);
        this.keyAssociations.add(keyAssociation);
    }

    public boolean isFixedPiecesInRandomPlaceInMovements() {
        return fixedPiecesInRandomPlaceInMovementsEnabled;
    }

    public void enableFixedPiecesInRandomPlaceInMovements(boolean fixedPiecesInRandomPlaceInMovementsEnabled) {
        this.fixedPiecesInRandomPlaceInMovementsEnabled = fixedPiecesInRandomPlaceInMovementsEnabled;
    }

    /**
     * Each entry has five fields, "ShapeName,enabled,p,flag,d". Field 2 becomes
     * TimedPiece.getMoves, field 3 becomes isRepeat and field 4 becomes getInitialDelay. For
     * example, "X,true,5,false,2" gives an enabled placement with a null position, moves 5, no
     * repeat, and initial delay 2.
     */
    public void setFixedPiecesInRandomPlaceInMovementsData(String fixedPiecesInRandomPlaceInMovementsData) {
        String shapePath;
        PieceShape pieceShape;
        String enabled;

        Placement piecePlacement;
        TimedPiece fixedPiece;

        String[] timePiecesArray;
        String[] timePiece;
        String activationData;
        boolean repeat;
        int moves;
        int initialDelay;

        this.fixedPiecesInRandomPlaceInMovements = new ArrayList<TimedPiece>();

        timePiecesArray = fixedPiecesInRandomPlaceInMovementsData.split(";");

        // All reads are inside the try. A missing field, bad number or failed shape is logged and
        // rethrown as the same IllegalArgumentException, and the list keeps the entries before the
        // failing one.
        for (int i = 0; i < timePiecesArray.length; i++) {
            try {
                timePiece = timePiecesArray[i].split(",");
                shapePath = timePiece[0];
                enabled = timePiece[1];
                moves = Integer.valueOf(timePiece[2]);
                activationData = timePiece[3];
                initialDelay = Integer.valueOf(timePiece[4]);

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                piecePlacement = new Placement(pieceShape,
                        Boolean.valueOf(enabled),
                        null
                );

                // Boolean.valueOf makes the repeat flag true only for "true" in any letter case;
                // "1" or "yes" mean no repeat, with no error.
                repeat = Boolean.valueOf(activationData);

                fixedPiece = new TimedPiece(piecePlacement, moves, repeat, initialDelay);

                this.fixedPiecesInRandomPlaceInMovements.add(fixedPiece);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los fixedPiecesInRandomPlaceInFixedTime " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los fixedPiecesInRandomPlaceInFixedTime" );
            }
        }
    }

    public ArrayList<TimedPiece> getFixedPiecesInRandomPlaceInMovementsPieces() {
        return fixedPiecesInRandomPlaceInMovements;
    }

    public boolean isRandomPiecesInRandomPlaceInMovements() {
        return randomPiecesInRandomPlaceInMovementsEnabled;
    }

    public void enableRandomPiecesInRandomPlaceInMovements(boolean randomPiecesInRandomPlaceInMovementsEnabled) {
        this.randomPiecesInRandomPlaceInMovementsEnabled = randomPiecesInRandomPlaceInMovementsEnabled;
    }

    public int getRandomPiecesInRandomPlaceInMovementsMoves() {
        return randomPiecesInRandomPlaceInMovementsMoves;
    }

    public void setRandomPiecesInRandomPlaceInMovementsMoves(int randomPiecesInRandomPlaceInMovementsMoves) {
        this.randomPiecesInRandomPlaceInMovementsMoves = randomPiecesInRandomPlaceInMovementsMoves;
    }

    public boolean isRandomPiecesInRandomPlaceInMovementsRepeat() {
        return randomPiecesInRandomPlaceInMovementsRepeat;
    }

    public void setRandomPiecesInRandomPlaceInMovementsRepeat(boolean randomPiecesInRandomPlaceInMovementsRepeat) {
        this.randomPiecesInRandomPlaceInMovementsRepeat = randomPiecesInRandomPlaceInMovementsRepeat;
    }

    /**
     * Null until setRandomPiecesInRandomPlaceInPeriodicTimeData runs; every placement in it has a
     * null position.
     */
    public ArrayList<Placement> getRandomPiecesInRandomPlaceInPeriodicTimePieces() {
        return randomPiecesInRandomPlaceInPeriodicTime;
    }

    /**
     * Same format as setRandomPiecesInRandomPlaceInMovementsData ("ShapeName,enabled", with a null
     * position), but this method also logs the cause before throwing.
     */
    public void setRandomPiecesInRandomPlaceInPeriodicTimeData(String randomPiecesInRandomPlaceInPeriodicTimeData) {
        PieceShape pieceShape;
        Placement piecePlacement;
        String[] piecesArray;
        String[] piece;
        this.randomPiecesInRandomPlaceInPeriodicTime = new ArrayList<Placement>();

        piecesArray =  randomPiecesInRandomPlaceInPeriodicTimeData.split(";");
        for (int i = 0; i < piecesArray.length; i++) {
            // A missing enabled field raises ArrayIndexOutOfBoundsException at piece[1] inside the
            // try. It is logged and rethrown with the same message as a shape failure, naming the
            // raw entry.
            piece = piecesArray[i].split(",");
            try {
                pieceShape = (PieceShape) Class.forName("soldador.com.lockblock.shapes." + piece[0]).newInstance();
                piecePlacement = new Placement(pieceShape,
                        Boolean.valueOf(piece[1]),
                        null);
                randomPiecesInRandomPlaceInPeriodicTime.add(piecePlacement);
            } catch (Exception e) {
                Log.e(logTag, "La clase: " + piecesArray[i] +" No ha podido ser instanciada " + e, e);
                throw new IllegalArgumentException("La clase: " + piecesArray[i] +" No ha podido ser instanciada");
            }
        }
    }

    public boolean isRandomPiecesInRandomPlaceInPeriodicTime() {
        return randomPiecesInRandomPlaceInPeriodicTimeEnabled;
    }

    public void enableRandomPiecesInRandomPlaceInPeriodicTime(boolean randomPiecesInRandomPlaceInPeriodicTimeEnabled) {
        this.randomPiecesInRandomPlaceInPeriodicTimeEnabled = randomPiecesInRandomPlaceInPeriodicTimeEnabled;
    }

    /**
     * Each entry has seven fields, "a,b,ShapeName,enabled,p,flag,d". Fields 0 and 1 go to
     * CoordinatePair.of in order; field 4 becomes getMoves, field 5 isRepeat and field
     * 6 getInitialDelay. For example, "0,2,X,false,3,true,1" gives a disabled placement at
     * CoordinatePair.of(0,2), moves 3, repeat, initial delay 1.
     */
    public void setFixedPiecesInFixedPlaceInMovementsData(String fixedPiecesInFixedPlaceInMovementsData) {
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
        boolean repeat;
        int moves;
        int initialDelay;

        this.fixedPiecesInFixedPlaceInMovements = new ArrayList<TimedPiece>();

        timePiecesArray = fixedPiecesInFixedPlaceInMovementsData.split(";");

        for (int i = 0; i < timePiecesArray.length; i++) {
            try {
                timePiece = timePiecesArray[i].split(",");
                column = Integer.valueOf(timePiece[0]);
                row = Integer.valueOf(timePiece[1]);
                shapePath = timePiece[2];
                enabled = timePiece[3];
                moves = Integer.valueOf(timePiece[4]);
                activationData = timePiece[5];
                // initialDelay is field 6, so an entry needs all seven fields. A six-field entry
                // fails here with ArrayIndexOutOfBoundsException, which the catch logs and
                // rethrows, leaving earlier entries in the list.
                initialDelay = Integer.valueOf(timePiece[6]);

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                piecePlacement = new Placement(pieceShape,
                        Boolean.valueOf(enabled),
                        CoordinatePair.of(column,row)
                );

                repeat = Boolean.valueOf(activationData);

                fixedPiece = new TimedPiece(piecePlacement, moves, repeat, initialDelay);

                this.fixedPiecesInFixedPlaceInMovements.add(fixedPiece);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los fixedPiecesInFixedPlaces " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los fixedPiecesInFixedPlaces" );
            }
        }
    }

    public ArrayList<TimedPiece> getFixedPiecesInFixedPlaceInMovementsPieces() {
        return fixedPiecesInFixedPlaceInMovements;
    }

    public boolean isFixedPiecesInFixedPlaceInMovements() {
        return fixedPiecesInFixedPlaceInMovementsEnabled;
    }

    public void enableFixedPiecesInFixedPlaceInMovements(boolean fixedPiecesInFixedPlaceInMovementsEnabled) {
        this.fixedPiecesInFixedPlaceInMovementsEnabled = fixedPiecesInFixedPlaceInMovementsEnabled;
    }

    /**
     * Each entry has six fields, "a,b,ShapeName,p,flag,d". There is no enabled field, so every
     * placement is built disabled. Field 3 becomes getMoves, field 4 isRepeat and field
     * 5 getInitialDelay.
     */
    public void setRemoveFixedPiecesInFixedPlaceInMovementsData(String removeFixedPiecesInFixedPlaceInMovementsData) {
        String shapePath;
        PieceShape pieceShape;
        int column;
        int row;

        Placement piecePlacement;
        TimedPiece fixedPiece;

        String[] timePiecesArray;
        String[] timePiece;
        String activationData;
        boolean repeat;
        int moves;
        int initialDelay;

        removeFixedPiecesInFixedPlaceInMovements = new ArrayList<TimedPiece>();

        timePiecesArray = removeFixedPiecesInFixedPlaceInMovementsData.split(";");

        for (int i = 0; i < timePiecesArray.length; i++) {
            try {
                timePiece = timePiecesArray[i].split(",");
                column = Integer.valueOf(timePiece[0]);
                row = Integer.valueOf(timePiece[1]);
                shapePath = timePiece[2];
                // Moves, repeat and delay each sit one place earlier than in
                // setFixedPiecesInFixedPlaceInMovementsData, because there is no enabled field. A
                // seven-field entry such as "0,0,X,true,3,false,1" makes this line parse "true" as
                // moves, which fails and is rethrown as IllegalArgumentException.
                moves = Integer.valueOf(timePiece[3]);
                activationData = timePiece[4];
                initialDelay = Integer.valueOf(timePiece[5]);

                pieceShape = (PieceShape)Class.forName("soldador.com.lockblock.shapes." + shapePath).newInstance();
                piecePlacement = new Placement(pieceShape,
                        false,
                        CoordinatePair.of(column,row)
                );

                repeat = Boolean.valueOf(activationData);

                fixedPiece = new TimedPiece(piecePlacement, moves, repeat, initialDelay);

                removeFixedPiecesInFixedPlaceInMovements.add(fixedPiece);

            } catch(Exception ex) {
                Log.e(logTag,"Error al obtener los removeFixedPiecesInFixedPlaces " + ex, ex);
                throw new IllegalArgumentException("Error al obtener los removeFixedPiecesInFixedPlaces" );
            }
        }
    }

    public ArrayList<TimedPiece> getRemoveFixedPiecesInFixedPlaceInMovementsPieces() {
        return removeFixedPiecesInFixedPlaceInMovements;
    }

    public boolean isRemoveFixedPiecesInFixedPlaceInMovements() {
        return removeFixedPiecesInFixedPlaceInMovementsEnabled;
    }

    public void enableRemoveFixedPiecesInFixedPlaceInMovements(boolean removeFixedPiecesInFixedPlaceInMovementsEnabled) {
        this.removeFixedPiecesInFixedPlaceInMovementsEnabled = removeFixedPiecesInFixedPlaceInMovementsEnabled;
    }

    public int getChangePiecesProblemInMovementsInitialDelay() {
        return changePiecesProblemInMovementsInitialDelay;
    }

    public void setChangePiecesProblemInMovementsInitialDelay(int changePiecesProblemInMovementsInitialDelay) {
        this.changePiecesProblemInMovementsInitialDelay = changePiecesProblemInMovementsInitialDelay;
    }

    public boolean isChangePiecesProblemInFixedTime() {
        return changePiecesProblemInFixedTimeEnabled;
    }

    public void enableChangePiecesProblemInFixedTime(boolean changePiecesProblemInFixedTimeEnabled) {
        this.changePiecesProblemInFixedTimeEnabled = changePiecesProblemInFixedTimeEnabled;
    }

    public boolean isConvertNormalPieceToBlockPieceInMovements() {
        return convertMovementsEnabled;
    }

    public void enableConvertNormalPieceToBlockPieceInMovements(boolean convertMovementsEnabled) {
        this.convertMovementsEnabled = convertMovementsEnabled;
    }

    public boolean isConvertNormalPieceToBlockPieceInMovementsRepeat() {
        return convertMovementsRepeat;
    }

    public void setConvertNormalPieceToBlockPieceInMovementsRepeat(boolean convertMovementsRepeat) {
        this.convertMovementsRepeat = convertMovementsRepeat;
    }

    public boolean isConvertNormalPieceToBlockPieceInMovementsWhole() {
        return convertMovementsWhole;
    }

    public void setConvertNormalPieceToBlockPieceInMovementsWhole(boolean convertMovementsWhole) {
        this.convertMovementsWhole = convertMovementsWhole;
    }

    public ArrayList<PieceShape> getConvertNormalPieceToBlockPieceInMovementsTarget() {
        return convertMovementsTarget;
    }

    /**
     * Bare shape names with no size check, as in the other convert target setters; for example,
     * "X;X" gives two separate X instances. A failing name is logged and rethrown as
     * IllegalArgumentException, and the shapes before it stay in convertMovementsTarget.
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
        return slugBlockEaterInPeriodicTimeInitialDelay;
    }

    public void setSlugBlockEaterInPeriodicTimeInitialDelay(int slugBlockEaterInPeriodicTimeInitialDelay) {
        this.slugBlockEaterInPeriodicTimeInitialDelay = slugBlockEaterInPeriodicTimeInitialDelay;
    }

    public boolean isSlugBlockInMovements() {
        return slugBlockInMovementsEnabled;
    }

    public void enableSlugBlockInMovements(boolean slugBlockInMovementsEnabled) {
        this.slugBlockInMovementsEnabled = slugBlockInMovementsEnabled;
    }

    public int getConvertNormalPieceToBlockPieceInMovementsMoves() {
        return convertMovementsMoves;
    }

    public void setConvertNormalPieceToBlockPieceInMovementsMoves(int convertMovementsMoves) {
        this.convertMovementsMoves = convertMovementsMoves;
    }

    public boolean isSlugBlockInPeriodicTime() {
        return slugBlockInPeriodicTimeEnabled;
    }

    public void enableSlugBlockInPeriodicTime(boolean slugBlockInPeriodicTimeEnabled) {
        this.slugBlockInPeriodicTimeEnabled = slugBlockInPeriodicTimeEnabled;
    }

    public int getConvertNormalPieceToBlockPieceInMovementsInitialDelay() {
        return convertMovementsInitialDelay;
    }

    public void setConvertNormalPieceToBlockPieceInMovementsInitialDelay(int convertMovementsInitialDelay) {
        this.convertMovementsInitialDelay = convertMovementsInitialDelay;
    }

    public boolean isRoadBlockInMovements() {
        return roadBlockInMovementsEnabled;
    }

    public void enableRoadBlockInMovements(boolean roadBlockInMovementsEnabled) {
        this.roadBlockInMovementsEnabled = roadBlockInMovementsEnabled;
    }

    public int getRoadBlockInMovementsMoves() {
        return roadBlockInMovementsMoves;
    }

    public void setRoadBlockInMovementsMoves(int roadBlockInMovementsMoves) {
        this.roadBlockInMovementsMoves = roadBlockInMovementsMoves;
    }

    /**
     * Null until setRoadBlockInMovementsTarget runs; afterwards the live list of 1x1 shapes.
     */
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
                // Both getHeight and getWidth must return exactly 1, so a 1x2, 2x1 or zero-sized
                // shape is rejected and parsing stops at that entry.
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
        return roadBlockEaterInMovementsEnabled;
    }

    public void enableRoadBlockEaterInMovements(boolean roadBlockEaterInMovementsEnabled) {
        this.roadBlockEaterInMovementsEnabled = roadBlockEaterInMovementsEnabled;
    }

    public int getRoadBlockInMovementsInitialDelay() {
        return roadBlockInMovementsInitialDelay;
    }

    public void setRoadBlockInMovementsInitialDelay(int roadBlockInMovementsInitialDelay) {
        this.roadBlockInMovementsInitialDelay = roadBlockInMovementsInitialDelay;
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
        return randomPiecesInRandomPlaceInMovementsInitialDelay;
    }

    public void setRandomPiecesInRandomPlaceInMovementsInitialDelay(int randomPiecesInRandomPlaceInMovementsInitialDelay) {
        this.randomPiecesInRandomPlaceInMovementsInitialDelay = randomPiecesInRandomPlaceInMovementsInitialDelay;
    }

    public int getRoadBlockEaterInMovementsMoves() {
        return roadBlockEaterInMovementsMoves;
    }

    public void setRoadBlockEaterInMovementsMoves(int roadBlockEaterInMovementsMoves) {
        this.roadBlockEaterInMovementsMoves = roadBlockEaterInMovementsMoves;
    }

    public int getRoadBlockEaterInMovementsInitialDelay() {
        return roadBlockEaterInMovementsInitialDelay;
    }

    public void setRoadBlockEaterInMovementsInitialDelay(int roadBlockEaterInMovementsInitialDelay) {
        this.roadBlockEaterInMovementsInitialDelay = roadBlockEaterInMovementsInitialDelay;
    }

    public int getRoadBlockEaterInPeriodicTimeSeconds() {
        return roadBlockEaterInPeriodicSeconds;
    }

    public void setRoadBlockEaterInPeriodicTimeSeconds(int roadBlockEaterInPeriodicSeconds) {
        this.roadBlockEaterInPeriodicSeconds = roadBlockEaterInPeriodicSeconds;
    }

    public int getRoadBlockEaterInPeriodicTimeInitialDelay() {
        return roadBlockEaterInPeriodicInitialDelay;
    }

    public void setRoadBlockEaterInPeriodicTimeInitialDelay(int roadBlockEaterInPeriodicInitialDelay) {
        this.roadBlockEaterInPeriodicInitialDelay = roadBlockEaterInPeriodicInitialDelay;
    }

    public int getRandomPiecesInRandomPlaceInPeriodicTimeUndoTime() {
        return randomPiecesInRandomPlaceInPeriodicTimeUndoTime;
    }

    public void setRandomPiecesInRandomPlaceInPeriodicTimeUndoTime(int randomPiecesInRandomPlaceInPeriodicTimeUndoTime) {
        this.randomPiecesInRandomPlaceInPeriodicTimeUndoTime = randomPiecesInRandomPlaceInPeriodicTimeUndoTime;
    }

    public int getSlugBlockInMovementsMoves() {
        return slugBlockInMovementsMoves;
    }

    public void setSlugBlockInMovementsMoves(int slugBlockInMovementsMoves) {
        this.slugBlockInMovementsMoves = slugBlockInMovementsMoves;
    }

    public int getSlugBlockInMovementsInitialDelay() {
        return slugBlockInMovementsInitialDelay;
    }

    public void setSlugBlockInMovementsInitialDelay(int slugBlockInMovementsInitialDelay) {
        this.slugBlockInMovementsInitialDelay = slugBlockInMovementsInitialDelay;
    }

    public int getSlugBlockInPeriodicTimeSeconds() {
        return slugBlockInPeriodicTimeSeconds;
    }

    public void setSlugBlockInPeriodicTimeSeconds(int slugBlockInPeriodicTimeSeconds) {
        this.slugBlockInPeriodicTimeSeconds = slugBlockInPeriodicTimeSeconds;
    }

    public int getChangePiecesProblemInPeriodicTimeInitialDelay() {
        return changePiecesProblemInPeriodicTimeInitialDelay;
    }

    public void setChangePiecesProblemInPeriodicTimeInitialDelay(int changePiecesProblemInPeriodicTimeInitialDelay) {
        this.changePiecesProblemInPeriodicTimeInitialDelay = changePiecesProblemInPeriodicTimeInitialDelay;
    }

    public int getConvertNormalPieceToBlockPieceInMovementsUndoTime() {
        return convertMovementsUndoTime;
    }

    public void setConvertNormalPieceToBlockPieceInMovementsUndoTime(int convertMovementsUndoTime) {
        this.convertMovementsUndoTime = convertMovementsUndoTime;
    }

    public int getSlugBlockInPeriodicTimeInitialDelay() {
        return slugBlockInPeriodicTimeInitialDelay;
    }

    public void setSlugBlockInPeriodicTimeInitialDelay(int slugBlockInPeriodicTimeInitialDelay) {
        this.slugBlockInPeriodicTimeInitialDelay = slugBlockInPeriodicTimeInitialDelay;
    }

    public int getSlugBlockEaterInMovementsMoves() {
        return slugBlockEaterInMovementsMoves;
    }

    public void setSlugBlockEaterInMovementsMoves(int slugBlockEaterInMovementsMoves) {
        this.slugBlockEaterInMovementsMoves = slugBlockEaterInMovementsMoves;
    }

    public int getSlugBlockEaterInMovementsInitialDelay() {
        return slugBlockEaterInMovementsInitialDelay;
    }

    public void setSlugBlockEaterInMovementsInitialDelay(int slugBlockEaterInMovementsInitialDelay) {
        this.slugBlockEaterInMovementsInitialDelay = slugBlockEaterInMovementsInitialDelay;
    }

    public int getConvertNormalPieceToBlockPieceInPeriodicTimeUndoTime() {
        return convertPeriodicUndoTime;
    }

    public void setConvertNormalPieceToBlockPieceInPeriodicTimeUndoTime(int convertPeriodicUndoTime) {
        this.convertPeriodicUndoTime = convertPeriodicUndoTime;
    }

    public int getSlugBlockEaterInPeriodicTimeSeconds() {
        return slugBlockEaterInPeriodicTimeSeconds;
    }

    public void setSlugBlockEaterInPeriodicTimeSeconds(int slugBlockEaterInPeriodicTimeSeconds) {
        this.slugBlockEaterInPeriodicTimeSeconds = slugBlockEaterInPeriodicTimeSeconds;
    }

    public int getPhase() {
        return phase;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public boolean isChangeBorderPiecesInMovements() {
        return changeBorderPiecesInMovementsEnabled;
    }

    public void enableChangeBorderPiecesInMovements(boolean changeBorderPiecesInMovementsEnabled) {
        this.changeBorderPiecesInMovementsEnabled = changeBorderPiecesInMovementsEnabled;
    }

    public PieceShape getChangeBorderPiecesInMovementsShape() {
        return changeBorderPiecesInMovementsShape;
    }

    /**
     * Takes one bare shape name, not a list, and makes no size check. The field is assigned only
     * after the instance is created, so on any failure the previous shape, or null if none, is
     * kept. Only the three reflective exceptions are logged and wrapped. A ClassCastException for
     * a class that is not a PieceShape, or an exception from the shape's constructor, passes
     * through unlogged.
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

        this.changeBorderPiecesInMovementsShape = pieceShape;
    }

    public int getChangeBorderPiecesInMovementsMoves() {
        return changeBorderPiecesInMovementsMoves;
    }

    public void setChangeBorderPiecesInMovementsMoves(int changeBorderPiecesInMovementsMoves) {
        this.changeBorderPiecesInMovementsMoves = changeBorderPiecesInMovementsMoves;
    }

    public boolean isMakeNightInMovements() {
        return makeNightInMovementsEnabled;
    }

    public void enableMakeNightInMovements(boolean makeNightInMovementsEnabled) {
        this.makeNightInMovementsEnabled = makeNightInMovementsEnabled;
    }

    public int getChangeBorderPiecesInMovementsInitialDelay() {
        return changeBorderPiecesInMovementsInitialDelay;
    }

    public void setChangeBorderPiecesInMovementsInitialDelay(int changeBorderPiecesInMovementsInitialDelay) {
        this.changeBorderPiecesInMovementsInitialDelay = changeBorderPiecesInMovementsInitialDelay;
    }

    public boolean isMakeNightInMovementsRepeat() {
        return makeNightInMovementsRepeat;
    }

    public void setMakeNightInMovementsRepeat(boolean makeNightInMovementsRepeat) {
        this.makeNightInMovementsRepeat = makeNightInMovementsRepeat;
    }

    public PieceShape getChangeBorderPiecesInPeriodicTimeShape() {
        return changeBorderPiecesInPeriodicTimeShape;
    }

    /**
     * Same behaviour as setChangeBorderPiecesInMovementsShape: on failure the previous
     * changeBorderPiecesInPeriodicTimeShape is kept.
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

        this.changeBorderPiecesInPeriodicTimeShape = pieceShape;
    }

    public int getChangeBorderPiecesInPeriodicTimeSeconds() {
        return changeBorderPiecesInPeriodicTimeSeconds;
    }

    public void setChangeBorderPiecesInPeriodicTimeSeconds(int changeBorderPiecesInPeriodicTimeSeconds) {
        this.changeBorderPiecesInPeriodicTimeSeconds = changeBorderPiecesInPeriodicTimeSeconds;
    }

    public int getChangeBorderPiecesInPeriodicTimeInitialDelay() {
        return changeBorderPiecesInPeriodicTimeInitialDelay;
    }

    public void setChangeBorderPiecesInPeriodicTimeInitialDelay(int changeBorderPiecesInPeriodicTimeInitialDelay) {
        this.changeBorderPiecesInPeriodicTimeInitialDelay = changeBorderPiecesInPeriodicTimeInitialDelay;
    }

    public boolean isChangeBorderPiecesInPeriodicTime() {
        return changeBorderPiecesInPeriodicTimeEnabled;
    }

    public void enableChangeBorderPiecesInPeriodicTime(boolean changeBorderPiecesInPeriodicTimeEnabled) {
        this.changeBorderPiecesInPeriodicTimeEnabled = changeBorderPiecesInPeriodicTimeEnabled;
    }

    public ArrayList<Placement> getChangePiecesInMovementsData() {
        return changePiecesInMovements;
    }

    /**
     * Each entry is "a,b,ShapeName,enabled", the constructor's format; for example, "0,1,X,true"
     * gives an enabled placement at CoordinatePair.of(0,1). Unlike in the constructor, number and
     * missing-field errors fall inside the try. They are logged and come out as
     * IllegalArgumentException whose message quotes the whole raw entry, whatever the cause.
     */
    public void setChangePiecesInMovementsData(String changePiecesInMovementsData) {
        PieceShape pieceShape;
        Placement piecePlacement;
        String[] piecesArray;
        String[] piece;
        String shapePath;
        String enabled;

        int row;
        int column;

        this.changePiecesInMovements = new ArrayList<Placement>();

        piecesArray =  changePiecesInMovementsData.split(";");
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
                // Entries are added in input order. Duplicates and repeated cells are kept, and no
                // coordinate is compared with width or height.
                changePiecesInMovements.add(piecePlacement);
            } catch (Exception e) {
                Log.e(logTag,"La clase: " + piecesArray[i] +" No ha podido ser instanciada " + e, e);
                throw new IllegalArgumentException("La clase: " + piecesArray[i] +" No ha podido ser instanciada");
            }
        }
    }

    public int getChangePiecesInMovementsMoves() {
        return changePiecesInMovementsMoves;
    }

    public void setChangePiecesInMovementsMoves(int changePiecesInMovementsMoves) {
        this.changePiecesInMovementsMoves = changePiecesInMovementsMoves;
    }

    public boolean isChangePiecesInMovements() {
        return changePiecesInMovementsEnabled;
    }

    public void enableChangePiecesInMovements(boolean changePiecesInMovementsEnabled) {
        this.changePiecesInMovementsEnabled = changePiecesInMovementsEnabled;
    }

    public int getChangePiecesInMovementsInitialDelay() {
        return changePiecesInMovementsInitialDelay;
    }

    public void setChangePiecesInMovementsInitialDelay(int changePiecesInMovementsInitialDelay) {
        this.changePiecesInMovementsInitialDelay = changePiecesInMovementsInitialDelay;
    }

    public boolean isChangePiecesInMovementsRepeat() {
        return changePiecesInMovementsRepeat;
    }

    public void setChangePiecesInMovementsRepeat(boolean changePiecesInMovementsRepeat) {
        this.changePiecesInMovementsRepeat = changePiecesInMovementsRepeat;
    }

    /**
     * Null until setChangePiecesInPeriodicTimeData runs; afterwards the live list.
     */
    public ArrayList<Placement> getChangePiecesInPeriodicTimeData() {
        return changePiecesInPeriodicTime;
    }

    /**
     * Same format and failure behaviour as setChangePiecesInMovementsData, but it fills
     * changePiecesInPeriodicTime.
     */
    public void setChangePiecesInPeriodicTimeData(String changePiecesInPeriodicTimeData) {
        PieceShape pieceShape;
        Placement piecePlacement;
        String[] piecesArray;
        String[] piece;
        String shapePath;
        String enabled;

        int row;
        int column;

        this.changePiecesInPeriodicTime = new ArrayList<Placement>();

        piecesArray =  changePiecesInPeriodicTimeData.split(";");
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
                changePiecesInPeriodicTime.add(piecePlacement);
            } catch (Exception e) {
                Log.e(logTag,"La clase: " + piecesArray[i] +" No ha podido ser instanciada " + e, e);
                throw new IllegalArgumentException("La clase: " + piecesArray[i] +" No ha podido ser instanciada");
            }
        }
    }

    public int getChangePiecesInPeriodicTimeSeconds() {
        return changePiecesInPeriodicTimeSeconds;
    }

    public void setChangePiecesInPeriodicTimeSeconds(int changePiecesInPeriodicTimeSeconds) {
        this.changePiecesInPeriodicTimeSeconds = changePiecesInPeriodicTimeSeconds;
    }

    public int getChangePiecesInPeriodicTimeInitialDelay() {
        return changePiecesInPeriodicTimeInitialDelay;
    }

    public void setChangePiecesInPeriodicTimeInitialDelay(int changePiecesInPeriodicTimeInitialDelay) {
        this.changePiecesInPeriodicTimeInitialDelay = changePiecesInPeriodicTimeInitialDelay;
    }

    public boolean isChangePiecesInPeriodicTime() {
        return changePiecesInPeriodicTimeEnabled;
    }

    public void enableChangePiecesInPeriodicTime(boolean changePiecesInPeriodicTimeEnabled) {
        this.changePiecesInPeriodicTimeEnabled = changePiecesInPeriodicTimeEnabled;
    }

    public int getMakeNightInMovementsMoves() {
        return makeNightInMovementsMoves;
    }

    public void setMakeNightInMovementsMoves(int makeNightInMovementsMoves) {
        this.makeNightInMovementsMoves = makeNightInMovementsMoves;
    }

    public int getMakeNightInMovementsInitialDelay() {
        return makeNightInMovementsInitialDelay;
    }

    public void setMakeNightInMovementsInitialDelay(int makeNightInMovementsInitialDelay) {
        this.makeNightInMovementsInitialDelay = makeNightInMovementsInitialDelay;
    }

    public int getMakeNightInMovementsUndoTime() {
        return makeNightInMovementsUndoTime;
    }

    public void setMakeNightInMovementsUndoTime(int makeNightInMovementsUndoTime) {
        this.makeNightInMovementsUndoTime = makeNightInMovementsUndoTime;
    }

    public boolean isMakeNightInPeriodicTime() {
        return makeNightInPeriodicTimeEnabled;
    }

    public void enableMakeNightInPeriodicTime(boolean makeNightInPeriodicTimeEnabled) {
        this.makeNightInPeriodicTimeEnabled = makeNightInPeriodicTimeEnabled;
    }

    public int getMakeNightInPeriodicTimeSeconds() {
        return makeNightInPeriodicTimeSeconds;
    }

    public void setMakeNightInPeriodicTimeSeconds(int makeNightInPeriodicTimeSeconds) {
        this.makeNightInPeriodicTimeSeconds = makeNightInPeriodicTimeSeconds;
    }

    public boolean isChangeBorderPiecesInMovementsRepeat() {
        return changeBorderPiecesInMovementsRepeat;
    }

    public void setChangeBorderPiecesInMovementsRepeat(boolean changeBorderPiecesInMovementsRepeat) {
        this.changeBorderPiecesInMovementsRepeat = changeBorderPiecesInMovementsRepeat;
    }

    public int getMakeNightInPeriodicTimeInitialDelay() {
        return makeNightInPeriodicTimeInitialDelay;
    }

    public void setMakeNightInPeriodicTimeInitialDelay(int makeNightInPeriodicTimeInitialDelay) {
        this.makeNightInPeriodicTimeInitialDelay = makeNightInPeriodicTimeInitialDelay;
    }

    public int getMakeNightInPeriodicTimeUndoTime() {
        return makeNightInPeriodicTimeUndoTime;
    }

    public void setMakeNightInPeriodicTimeUndoTime(int makeNightInPeriodicTimeUndoTime) {
        this.makeNightInPeriodicTimeUndoTime = makeNightInPeriodicTimeUndoTime;
    }

    public boolean isNight() {
        return night;
    }

    public boolean isDemo() {
        return demo;
    }

    /**
     * Only stores the flag. It does not require addDemoMovement to have been called, so isDemo can
     * be true while getDirectedPieces still returns null.
     */
    public void enableDemo(boolean demo) {
        this.demo = demo;
    }

    /**
     * Returns null until the first addDemoMovement call, and afterwards the live list in call
     * order.
     */
    public ArrayList<DemoMovement> getDirectedPieces() {
        return directedPieces;
    }

    /**
     * startData is "row,column,ShapeName,enabled;endRow,endColumn". Anything after the second
     * ";"-part is ignored. message is stored unparsed in the DemoMovement. For example,
     * "1,2,X,true;4,2" gives an enabled placement at CoordinatePair.of(1,2) with end
     * CoordinatePair.of(4,2). The numbers are parsed before the shape is created, so a bad number
     * or a missing field throws NumberFormatException or ArrayIndexOutOfBoundsException without
     * being wrapped, and nothing is added.
     */
    public void addDemoMovement(String startData, String message) {
        String[] startPiece;
        String[] positions;

        PieceShape pieceShape;
        String shapeName;

        String endRow;
        String endColumn;

        CoordinatePair endPositionCP;

        Placement startPlacement;
        DemoMovement piece;
        // A null startData throws NullPointerException here, before anything is read.
        positions = startData.split(";");
        startPiece = positions[0].split(",");
        // The second part is split once for each field, and only its first two fields are read, so
        // "4,2,9" still ends at CoordinatePair.of(4,2).
        endRow = positions[1].split(",")[0];
        endColumn = positions[1].split(",")[1];

        shapeName = startPiece[2];
        int row = Integer.parseInt(startPiece[0]);
        int column = Integer.parseInt(startPiece[1]);
        int endRowInt = Integer.parseInt(endRow);
        int endColumnInt = Integer.parseInt(endColumn);

        // Boolean.parseBoolean matches the Boolean.valueOf rule used elsewhere in this class: only
        // "true" in any letter case gives true, and any other text gives false with no error.
        boolean enabled = Boolean.parseBoolean(startPiece[3]);

        // Only the three reflective exceptions are logged and wrapped. A class that is not a
        // PieceShape fails the cast with ClassCastException, which passes through unlogged and
        // leaves directedPieces unchanged.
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

        piece = new DemoMovement(
                startPlacement,
                endPositionCP,
                message
        );

        if (directedPieces == null) {
            directedPieces = new ArrayList<>();
        }

        // Appended in call order with no duplicate check, so two calls with the same data add two
        // separate DemoMovement objects.
        directedPieces.add(piece);
    }
}
