/*
 * Runs one level of a sliding-block puzzle on a SurfaceView. It reads a level's properties into a
 * Level, builds a Grid of Placements and connects movement listeners plus two schedulers that fire
 * move-driven, periodic and fixed-time jobs. Touches become picks, one-axis drags, drops, exits
 * through an edge or dynamite blasts, and the table object serves as the lock around those changes
 * and around state saving. A RenderThread redraws the board, info bar, demo hints and overlays at
 * a slow or fast pace. Winning or losing writes progress to shared preferences, scores and
 * analytics before an end dialog or the next screen. The activity must call attachActivity before
 * initGame.
 */
package soldador.com.lockblock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import soldador.com.lockblock.actions.ConvertPiecesJob;
import soldador.com.lockblock.actions.CountdownJob;
import soldador.com.lockblock.actions.ImpactHandler;
import soldador.com.lockblock.actions.MakeNightTask;
import soldador.com.lockblock.actions.RebalancePiecesJob;
import soldador.com.lockblock.actions.RemoveBlockTask;
import soldador.com.lockblock.actions.RoadBlockEaterTask;
import soldador.com.lockblock.actions.RoadMover;
import soldador.com.lockblock.actions.SelectPieceJob;
import soldador.com.lockblock.actions.ShuffleBlocksTask;
import soldador.com.lockblock.actions.SlugEaterMover;
import soldador.com.lockblock.actions.SlugMover;
import soldador.com.lockblock.actions.ChangeBorderPiecesJob;
import soldador.com.lockblock.actions.SpreadBlockTask;
import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;
import soldador.com.lockblock.shapes.DynamiteShape;
import soldador.com.lockblock.shapes.KeyShape;
import soldador.com.lockblock.shapes.MetalBlockShape;
import soldador.com.lockblock.shapes.PieceShape;
import soldador.com.lockblock.shapes.RoadBlockEaterShape;
import soldador.com.lockblock.shapes.RoadBlockShape;
import soldador.com.lockblock.shapes.SlugBlockEaterShape;
import soldador.com.lockblock.shapes.SlugBlockShape;
import soldador.com.lockblock.util.ImageUtils;
import soldador.com.lockblock.util.PropertiesLoader;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Properties;

/**
 * As the holder callback, surfaceCreated starts a fresh RenderThread, surfaceChanged sizes the
 * board to the surface, and surfaceDestroyed stops and joins the thread before the surface goes
 * away.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    private final String TAG = this.getClass().getName();
    private Context context;
    /**
     * Set by attachActivity and dereferenced by loading, scoring, sounds, dialogs and navigation,
     * so it has to be attached before initGame or any touch reaches the view.
     */
    private GameActivity activity;

    //Indica si el modo noche está activado
    private volatile boolean nightActive = false;
    /**
     * The warning icon flag and the code of the caller that raised it; the render thread reads the
     * flag every frame to decide whether to draw the exclamation sprite.
     */
    private volatile boolean showWarning = false;
    private volatile int warningCode = 0;
    /**
     * Last finger position on the board, reset to -1 on release; the night overlay is lit around
     * this point, so it is volatile for the render thread.
     */
    private volatile int lastTouchX = -1, lastTouchY = -1;
    //Indica cada cuantos cuadros se creará uno
    private volatile int frameRate = 5;
    //Lleva el recuento de cuadros que se les debe de aplicar un tiempo menor que el habitual
    private volatile int frameCounter = 0;
    //Bloquea el tratamiento de los toques del usuario
    private volatile boolean touchLocked = false;
    //Indica si se ha pausado el juego
    private volatile boolean pauseRequested = false;

    //Capa para los efectos que se superponen al resto de objetos
    private volatile ArrayList<Sprite> overlays = new ArrayList<>();
    /**
     * onTouchEvent stores these before handleTouch runs, so during a MOVE the move pair already
     * holds the current point, while during an UP it still holds the last move point, which is
     * what the axis choice on drop compares against.
     */
    private int downX = 0, downY = 0, upX = 0, upY = 0, moveX = 0, moveY = 0;

    /**
     * Built once in initGame and only read by the render thread afterwards.
     */
    private Paint backgroundPaint, borderPaint, linePaint, ghostPaint;
    /**
     * Built in loadBoardImages because their text sizes depend on the board partition of the
     * current screen size; volatile because the render thread reads them.
     */
    private volatile Paint pointsPaint, timerPaint, dynamitesPaint, movementsPaint, coinsPaint;
    /**
     * Resource colours read in initGame; accentColor is also the timer colour restored once more
     * than 30 seconds remain in the last minute.
     */
    private int accentColor, primaryColor, darkGrayBackground;

    //Tabla donde se colocarán los shapes que se posicionen sobre el tablero
    private volatile Grid table;

    //Indica qué bloque está siendo usado o seleccionado
    private volatile ShapeLayout selectedBlock;

    /**
     * Screen geometry plus cached bitmaps for the current surface size; null until the first
     * surfaceChanged with a level, and both handleTouch and the render loop do nothing while it is
     * null.
     */
    private GameBoard boardLayout;

    //Thread en ejecución que se encarga de refrescar las imágenes
    private RenderThread renderThread;

    /**
     * Código identificador del reto. 0 si no se está jugando un reto.
     */
    private int challengeCode;

    /**
     * While set through setDragging, a touch down on the board spends a dynamite on the touched
     * cell instead of starting a drag.
     */
    private volatile boolean dragging;

    /**
     * For a challenge the phase is 0 and the level number is the challenge code itself, which is
     * how the challenge's properties file name is built.
     */
    private volatile int currentPhase, currentLevel;

    /**
     * Dynamites in hand; a blast removes one before anything else is checked, and initCounters
     * starts it at 0 in production and 10 otherwise.
     */
    private int dynamites;

    /**
     * Counts down the level's maximum time; its remaining seconds feed the clock in the info bar
     * and the time bonus in win.
     */
    private WarningTimer timerLeft;
    /**
     * Starts at Long.MAX_VALUE so the time played can be derived from how much has run down.
     */
    private NullTimer timerAll;

    //Lista de eventos de movimientos
    private volatile ArrayList<GameListener> movementEvents;

    /**
     * Holds the repeating jobs, the countdown and every periodic-time level feature; rebuilt by
     * setupMovementEvents or restoreState and started on the first resumeGame.
     */
    private TaskScheduler productionScheduler;
    /**
     * Holds one-shot jobs fired at fixed times of the level; like productionScheduler it is
     * replaced, not reset, when a game is set up or restored.
     */
    private TimedScheduler timer;

    /**
     * Set by win, lose and the leave or quit confirmations; once true, onStart sends the user to
     * another screen instead of resuming, and onStop only pauses.
     */
    private volatile boolean gameOver;

    //Indica el movimiento siguiente a realizar en el modo demo
    private volatile int demoMovement;

    //Mensaje de la demo a mostrar
    private volatile String demoMessage;

    /**
     * totalPoints is the stored user total shown in the info bar, coins are collected in this
     * level, and movements counts drops onto a new cell or out of the board.
     */
    private int totalPoints, coins, movements;
    /**
     * Only carried through saveState and restoreState and exposed by accessors here.
     */
    private boolean finalDynamite;

    private volatile Level level;

    /**
     * Muestra los mensajes de demo
     */
    private volatile DemoToastTimer demoToastTimer;
    /**
     * Sirve para mostrar una animación de traslación de una posición a otra
     */
    private volatile PositionAnimation positionAnimation;

    /**
     * The end dialog currently on screen, so onDestroy can dismiss it; each end dialog stores
     * itself here in its constructor and clears it on its first touch.
     */
    private Dialog dialog;
    /**
     * Whether the alarm sprite is drawn in the middle of the board; setAlarm uses its previous
     * value to play the sound only on an off-to-on change.
     */
    private boolean alarmOn;

    /**
     * Looping background music, created once by startMusic and released in onDestroy; null when no
     * music file could be opened.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True while the music should be started by the next resumeGame; initGame sets it right after
     * preparing the player so music begins only on resume.
     */
    private boolean musicPaused;

    /**
     * Set only for a freshly started game, so the first onStart resumes it; a restored game stays
     * paused behind the pause screen until onResume.
     */
    private boolean resumeOnStart;
    /**
     * Size the board was last built for; surfaceChanged skips the rebuild when a new size matches.
     */
    private int screenWidth, screenHeight;
    /**
     * Also serves as the lock shared by the board rebuild in surfaceChanged and the drawing step
     * of the render loop.
     */
    private volatile SurfaceHolder surfaceHolder;

    /**
     * Only registers for surface callbacks; nothing of the game exists until attachActivity and
     * initGame run.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "GameView: Instancia creada");
        this.context = context;
        // Without this callback the render thread would never start and the board would never be
        // sized.
        getHolder().addCallback(this);
        setFocusable(true);
    }

    /**
     * Builds a Level from level_<phase>_<level>.properties and assigns this.level only at the very
     * end. A read failure throws for normal levels, while for a challenge it shows the
     * download-failure dialog and returns, leaving level as it was so later null checks stop the
     * game from starting.
     */
    public void loadLevel(int phaseNumber, int levelNumber) {
        // Demo movements are numbered from 1 in the file, so the counter starts there.
        int movementCounter = 1;
        PropertiesLoader propertiesLoader = new PropertiesLoader(context);
        Properties p = null;
        try {
            //Si no es un reto leemos de los assets, sino del almacenamiento interno
            if (challengeCode == 0) {
                // Normal levels come from the app assets through PropertiesLoader.
                p = propertiesLoader.loadProperties(
                        "level_" + phaseNumber + "_" + levelNumber + ".properties"
                );
            } else {
                p = new Properties();
                // Challenges are files in the app's private files directory, named the same way
                // with phase 0 and the challenge code as level.
                FileInputStream in = new FileInputStream(new File(activity.getFilesDir(),
                        "level_" + phaseNumber + "_" + levelNumber + ".properties"
                ));
                // The finally block closes the stream whether or not load succeeds, so a corrupt
                // file does not leak it.
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception x) {
            // The exception is logged with its stack trace before deciding between throwing and
            // showing the dialog.
            Log.e(TAG,
                    "Error al cargar el fichero de propiedades level_" + phaseNumber
                            + "_" + levelNumber + ".properties " + x, x
            );
            // A broken bundled level is a packaging error, so it stops the game with an exception
            // instead of a dialog.
            if (challengeCode == 0) {
                throw new IllegalArgumentException(
                        "Error al cargar las propiedades, " +
                                "revise los ficheros."
                );
            }
            // The dialog comes from the activity, and the early return keeps level unchanged so
            // initGame sees null and returns.
            activity.showErrorDialog(R.string.menu_download_fail);
            return;
        }
        // The five base keys are required: a missing key gives null and trim throws
        // NullPointerException, a non-number throws NumberFormatException, and neither is caught
        // here.
        String tableData = p.getProperty("tabledata").trim();
        int levelWidth = Integer.parseInt(p.getProperty("width").trim());
        int levelHeight = Integer.parseInt(p.getProperty("height").trim());
        int maxmovements = Integer.parseInt(p.getProperty("maxmovements").trim());
        int maxtime = Integer.parseInt(p.getProperty("maxtimeinseconds").trim());

        // Difficulty is optional: a missing or unparsable value is swallowed and stays 0, which
        // gives no difficulty points in win.
        int difficult = 0;
        try {
            difficult = Integer.parseInt(p.getProperty("difficult").trim());
        } catch (Exception ex) {
        }
        // Boolean.parseBoolean returns false for null and for anything but a case-insensitive
        // true, so a missing night key simply means day.
        boolean night = false;
        try {
            night = Boolean.parseBoolean(p.getProperty("night"));
        } catch (Exception ex) {
        }

        //Creamos el objeto level con la información de los datos de propiedades
        Level level = new Level(
                phaseNumber,
                levelNumber,
                levelWidth,
                levelHeight,
                tableData,
                maxmovements,
                maxtime,
                difficult,
                night
        );

        //Leemos las keys indexándolas a partir del número 1 mientras existan
        int keyIndex = 0;
        String keypos;
        // Keys are read as key.1, key.2 and so on until the first missing index; for example with
        // key.1 and key.2 present and key.3 absent, two associations are added and the loop ends
        // with keyIndex at 3.
        while ((keypos = p.getProperty("key." + (++keyIndex))) != null) {
            // Each key.N needs a matching key.destroy.N, because trim on a missing value throws
            // NullPointerException and aborts loading.
            String keydestroy = p.getProperty("key.destroy." + keyIndex);
            level.addKeyAssociations(keypos.trim(), keydestroy.trim());
        }

        //Reparto de piezas en lugares aleatorios sincronizado por movimientos
        String sboolean = p.getProperty("randompiecesinrandomplaceinmovements");
        // Every optional feature follows this pattern: it is switched on only when its flag
        // exists, is not blank and Boolean.valueOf reads true; otherwise none of its sub-keys are
        // read. In an enabled block the numeric sub-keys are required, since Integer.valueOf
        // throws on null, while a missing repeat reads as false.
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableRandomPiecesInRandomPlaceInMovements(true);
            level.setRandomPiecesInRandomPlaceInMovementsData(
                    p.getProperty("randompiecesinrandomplaceinmovements.data")
            );
            level.setRandomPiecesInRandomPlaceInMovementsMoves(
                    Integer.valueOf(p.getProperty("randompiecesinrandomplaceinmovements.moves"))
            );
            level.setRandomPiecesInRandomPlaceInMovementsRepeat(
                    Boolean.valueOf(p.getProperty("randompiecesinrandomplaceinmovements.repeat"))
            );
            level.setRandomPiecesInRandomPlaceInMovementsInitialDelay(
                    Integer.valueOf(p.getProperty("randompiecesinrandomplaceinmovements.initialdelay"))
            );
            // The undo time is optional; when absent the setter is not called, so the Level keeps
            // its own value for it.
            String undoTime = p.getProperty("randompiecesinrandomplaceinmovements.undotime");
            if (undoTime != null) {
                level.setRandomPiecesInRandomPlaceInMovementsUndoTime(Integer.parseInt(undoTime));
            }
        }

        //Reparto de piezas en lugares aleatorios sincronizado por tiempo
        sboolean = p.getProperty("randompiecesinrandomplaceinperiodictime");
        // The time-synchronised variant has the same data but a period in seconds instead of a
        // move count, and no repeat flag.
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableRandomPiecesInRandomPlaceInPeriodicTime(true);
            level.setRandomPiecesInRandomPlaceInPeriodicTimeData(
                    p.getProperty("randompiecesinrandomplaceinperiodictime.data")
            );
            level.setRandomPiecesInRandomPlaceInPeriodicTimeSeconds(
                    Integer.valueOf(p.getProperty("randompiecesinrandomplaceinperiodictime.timeinseconds"))
            );
            level.setRandomPiecesInRandomPlaceInPeriodicTimeInitialDelay(
                    Integer.valueOf(p.getProperty("randompiecesinrandomplaceinperiodictime.initialdelay"))
            );
            String undoTime = p.getProperty("randompiecesinrandomplaceinperiodictime.undotime");
            if (undoTime != null) {
                level.setRandomPiecesInRandomPlaceInPeriodicTimeUndoTime(Integer.parseInt(undoTime));
            }
        }

        //Reparto de piezas fijas en lugares aleatorios en instantes fijos de tiempo
        sboolean = p.getProperty("fixedpiecesinrandomplaceinfixedtime");
        // Fixed pieces at fixed times read only their data string and an optional undo time; the
        // schedule times come from the data.
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableFixedPiecesInRandomPlaceInFixedTime(true);
            level.setFixedPiecesInRandomPlaceInFixedTimeData(
                    p.getProperty("fixedpiecesinrandomplaceinfixedtime.data")
            );
            String undoTime = p.getProperty("fixedpiecesinrandomplaceinfixedtime.undotime");
            if (undoTime != null) {
                level.setFixedPiecesInRandomPlaceInFixedTimeUndoTime(Integer.parseInt(undoTime));
            }
        }

        //Reparto de piezas fijas en lugares aleatorios sincronizado por movimientos
        sboolean = p.getProperty("fixedpiecesinrandomplaceinmovements");
        // Same shape of block as the fixed-time variant above; move counts, repeat and delays per
        // piece come from the data string.
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableFixedPiecesInRandomPlaceInMovements(true);
            level.setFixedPiecesInRandomPlaceInMovementsData(
                    p.getProperty("fixedpiecesinrandomplaceinmovements.data")
            );
            String undoTime = p.getProperty("fixedpiecesinrandomplaceinmovements.undotime");
            if (undoTime != null) {
                level.setFixedPiecesInRandomPlaceInMovementsUndoTime(Integer.parseInt(undoTime));
            }
        }

        //Reparto de piezas fijas en lugares fijos sincronizado por movimientos
        sboolean = p.getProperty("fixedpiecesinfixedplaceinmovements");
        // Fixed pieces in fixed places by movements take only a data string; this family has no
        // undo time.
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableFixedPiecesInFixedPlaceInMovements(true);
            level.setFixedPiecesInFixedPlaceInMovementsData(
                    p.getProperty("fixedpiecesinfixedplaceinmovements.data")
            );
        }

        //Borrado de piezas en lugares fijos sincronizado por movimientos
        sboolean = p.getProperty("removefixedpiecesinfixedplaceinmovements");
        // Removal of fixed pieces by movements mirrors the placement block above and feeds
        // RemoveBlockTask in setupMovementEvents.
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableRemoveFixedPiecesInFixedPlaceInMovements(true);
            level.setRemoveFixedPiecesInFixedPlaceInMovementsData(
                    p.getProperty("removefixedpiecesinfixedplaceinmovements.data")
            );
        }

        //Reparto de piezas fijas en lugares fijos en instantes fijos de tiempo
        sboolean = p.getProperty("fixedpiecesinfixedplaceinfixedtime");
        // Fixed pieces in fixed places at fixed times; setupMovementEvents schedules one job per
        // listed piece on the one-shot scheduler.
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableFixedPiecesInFixedPlaceInFixedTime(true);
            level.setFixedPiecesInFixedPlaceInFixedTimeData(
                    p.getProperty("fixedpiecesinfixedplaceinfixedtime.data")
            );
        }

        //Borrado de piezas en lugares fijos en instantes fijos de tiempo
        sboolean = p.getProperty("removefixedpiecesinfixedplaceinfixedtime");
        // Removal at fixed times, scheduled later as one RemoveBlockTask per listed piece.
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableRemoveFixedPiecesInFixedPlaceInFixedTime(true);
            level.setRemoveFixedPiecesInFixedPlaceInFixedTimeData(
                    p.getProperty("removefixedpiecesinfixedplaceinfixedtime.data")
            );
        }

        // These move-driven settings become a RebalancePiecesJob on the TaskRunner in
        // setupMovementEvents.
        sboolean = p.getProperty("changepiecesprobleminmovements");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableChangePiecesProblemInMovements(true);
            level.setChangePiecesProblemInMovementsMoves(
                    Integer.valueOf(p.getProperty("changepiecesprobleminmovements.moves"))
            );
            level.setChangePiecesProblemInMovementsRepeat(
                    Boolean.valueOf(p.getProperty("changepiecesprobleminmovements.repeat"))
            );
            level.setChangePiecesProblemInMovementsInitialDelay(
                    Integer.valueOf(p.getProperty("changepiecesprobleminmovements.initialdelay"))
            );
        }

        // The periodic variant of the same job goes to the repeating scheduler with its period and
        // initial delay.
        sboolean = p.getProperty("changepiecesprobleminperiodictime");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableChangePiecesProblemInPeriodicTime(true);
            level.setChangePiecesProblemInPeriodicTimeSeconds(Integer.valueOf(p.getProperty(
                    "changepiecesprobleminperiodictime.timeinseconds"
            )));
            level.setChangePiecesProblemInPeriodicTimeInitialDelay(Integer.valueOf(p.getProperty(
                    "changepiecesprobleminperiodictime.initialdelay"
            )));
        }

        // The fixed-time variant keeps the raw string; setupMovementEvents later reads it back as
        // a list of times through getChangePiecesProblemInFixedTimeTimes.
        sboolean = p.getProperty("changepiecesprobleminfixedtime");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableChangePiecesProblemInFixedTime(true);
            // No parsing happens here, so a malformed time list surfaces only when the Level turns
            // it into numbers.
            level.setChangePiecesProblemInFixedTimeSeconds(
                    p.getProperty("changepiecesprobleminfixedtime.timeinseconds")
            );
        }

        // Conversion of normal pieces into block pieces at fixed times; target and whole are
        // passed on unchanged to each ConvertPiecesJob.
        sboolean = p.getProperty("convertnormalpiecetoblockpieceinfixedtime");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableConvertNormalPieceToBlockPieceInFixedTime(true);
            level.setConvertNormalPieceToBlockPieceInFixedTimeSeconds(
                    p.getProperty("convertnormalpiecetoblockpieceinfixedtime.timeinseconds")
            );
            // The target string is stored as given; its format is interpreted by Level and
            // ConvertPiecesJob.
            level.setConvertNormalPieceToBlockPieceInFixedTimeTarget(
                    p.getProperty("convertnormalpiecetoblockpieceinfixedtime.target")
            );
            // Boolean.valueOf on a missing whole key gives false.
            level.setConvertNormalPieceToBlockPieceInFixedTimeWhole(Boolean.valueOf(p.getProperty(
                    "convertnormalpiecetoblockpieceinfixedtime.whole"
            )));
            String undoTime = p.getProperty("convertnormalpiecetoblockpieceinfixedtime.undotime");
            if (undoTime != null) {
                level.setConvertNormalPieceToBlockPieceInFixedTimeUndoTime(Integer.parseInt(undoTime));
            }
        }

        sboolean = p.getProperty("convertnormalpiecetoblockpieceinmovements");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableConvertNormalPieceToBlockPieceInMovements(true);
            level.setConvertNormalPieceToBlockPieceInMovementsMoves(Integer.valueOf(p.getProperty(
                    "convertnormalpiecetoblockpieceinmovements.moves"
            )));
            level.setConvertNormalPieceToBlockPieceInMovementsTarget(p.getProperty(
                    "convertnormalpiecetoblockpieceinmovements.target"
            ));
            level.setConvertNormalPieceToBlockPieceInMovementsWhole(Boolean.valueOf(p.getProperty(
                    "convertnormalpiecetoblockpieceinmovements.whole"
            )));
            level.setConvertNormalPieceToBlockPieceInMovementsRepeat(Boolean.valueOf(p.getProperty(
                    "convertnormalpiecetoblockpieceinmovements.repeat"
            )));
            level.setConvertNormalPieceToBlockPieceInMovementsInitialDelay(Integer.valueOf(p.getProperty(
                    "convertnormalpiecetoblockpieceinmovements.initialdelay"
            )));
            String undoTime = p.getProperty("convertnormalpiecetoblockpieceinmovements.undotime");
            if (undoTime != null) {
                level.setConvertNormalPieceToBlockPieceInMovementsUndoTime(Integer.parseInt(undoTime));
            }
        }

        sboolean = p.getProperty("convertnormalpiecetoblockpieceinperiodictime");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableConvertNormalPieceToBlockPieceInPeriodicTime(true);
            level.setConvertNormalPieceToBlockPieceInPeriodicTimeSeconds(Integer.valueOf(p.getProperty(
                    "convertnormalpiecetoblockpieceinperiodictime.timeinseconds"
            )));
            level.setConvertNormalPieceToBlockPieceInPeriodicTimeTarget(p.getProperty(
                    "convertnormalpiecetoblockpieceinperiodictime.target"
            ));
            level.setConvertNormalPieceToBlockPieceInPeriodicTimeWhole(Boolean.valueOf(p.getProperty(
                    "convertnormalpiecetoblockpieceinperiodictime.whole"
            )));
            level.setConvertNormalPieceToBlockPieceInPeriodicTimeInitialDelay(Integer.valueOf(p.getProperty(
                    "convertnormalpiecetoblockpieceinperiodictime.initialdelay"
            )));
            String undoTime = p.getProperty("convertnormalpiecetoblockpieceinperiodictime.undotime");
            if (undoTime != null) {
                level.setConvertNormalPieceToBlockPieceInPeriodicTimeUndoTime(Integer.parseInt(undoTime));
            }
        }

        // Slug blocks by movements read no repeat key; setupMovementEvents always registers the
        // SlugMover as repeating.
        sboolean = p.getProperty("slugblockinmovements");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableSlugBlockInMovements(true);
            level.setSlugBlockInMovementsMoves(Integer.valueOf(p.getProperty("slugblockinmovements.moves")));
            level.setSlugBlockInMovementsInitialDelay(
                    Integer.valueOf(p.getProperty("slugblockinmovements.initialdelay"))
            );
        }

        sboolean = p.getProperty("slugblockinperiodictime");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableSlugBlockInPeriodicTime(true);
            level.setSlugBlockInPeriodicTimeSeconds(
                    Integer.valueOf(p.getProperty("slugblockinperiodictime.timeinseconds"))
            );
            level.setSlugBlockInPeriodicTimeInitialDelay(
                    Integer.valueOf(p.getProperty("slugblockinperiodictime.initialdelay"))
            );
        }

        // Slug eaters by movements, likewise always registered as repeating.
        sboolean = p.getProperty("slugblockeaterinmovements");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableSlugBlockEaterInMovements(true);
            level.setSlugBlockEaterInMovementsMoves(
                    Integer.valueOf(p.getProperty("slugblockeaterinmovements.moves"))
            );
            level.setSlugBlockEaterInMovementsInitialDelay(
                    Integer.valueOf(p.getProperty("slugblockeaterinmovements.initialdelay"))
            );
        }

        sboolean = p.getProperty("slugblockeaterinperiodictime");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableSlugBlockEaterInPeriodicTime(true);
            level.setSlugBlockEaterInPeriodicTimeSeconds(
                    Integer.valueOf(p.getProperty("slugblockeaterinperiodictime.timeinseconds"))
            );
            level.setSlugBlockEaterInPeriodicTimeInitialDelay(
                    Integer.valueOf(p.getProperty("slugblockeaterinperiodictime.initialdelay"))
            );
        }

        // Road blocks carry a target string that is handed to RoadMover.
        sboolean = p.getProperty("roadblockinmovements");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableRoadBlockInMovements(true);
            level.setRoadBlockInMovementsMoves(Integer.valueOf(p.getProperty("roadblockinmovements.moves")));
            level.setRoadBlockInMovementsTarget(p.getProperty("roadblockinmovements.target"));
            level.setRoadBlockInMovementsInitialDelay(
                    Integer.valueOf(p.getProperty("roadblockinmovements.initialdelay"))
            );
        }

        // Periodic road blocks use the same target key family with a period in seconds.
        sboolean = p.getProperty("roadblockinperiodictime");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableRoadBlockInPeriodicTime(true);
            level.setRoadBlockInPeriodicTimeSeconds(
                    Integer.valueOf(p.getProperty("roadblockinperiodictime.timeinseconds"))
            );
            level.setRoadBlockInPeriodicTimeTarget(p.getProperty("roadblockinperiodictime.target"));
            level.setRoadBlockInPeriodicTimeInitialDelay(
                    Integer.valueOf(p.getProperty("roadblockinperiodictime.initialdelay"))
            );
        }

        // Road block eaters by movements; the target goes to RoadBlockEaterTask, always repeating.
        sboolean = p.getProperty("roadblockeaterinmovements");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableRoadBlockEaterInMovements(true);
            level.setRoadBlockEaterInMovementsMoves(
                    Integer.valueOf(p.getProperty("roadblockeaterinmovements.moves"))
            );
            level.setRoadBlockEaterInMovementsTarget(p.getProperty("roadblockeaterinmovements.target"));
            level.setRoadBlockEaterInMovementsInitialDelay(
                    Integer.valueOf(p.getProperty("roadblockeaterinmovements.initialdelay"))
            );
        }

        sboolean = p.getProperty("roadblockeaterinperiodictime");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableRoadBlockEaterInPeriodicTime(true);
            level.setRoadBlockEaterInPeriodicTimeSeconds(
                    Integer.valueOf(p.getProperty("roadblockeaterinperiodictime.timeinseconds"))
            );
            level.setRoadBlockEaterInPeriodicTimeTarget(p.getProperty("roadblockeaterinperiodictime.target"));
            level.setRoadBlockEaterInPeriodicTimeInitialDelay(
                    Integer.valueOf(p.getProperty("roadblockeaterinperiodictime.initialdelay"))
            );
        }

        // Border piece changes carry a shape string passed to ChangeBorderPiecesJob.
        sboolean = p.getProperty("changeborderpiecesinmovements");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableChangeBorderPiecesInMovements(true);
            level.setChangeBorderPiecesInMovementsShape(p.getProperty("changeborderpiecesinmovements.shape"));
            level.setChangeBorderPiecesInMovementsMoves(
                    Integer.valueOf(p.getProperty("changeborderpiecesinmovements.moves"))
            );
            level.setChangeBorderPiecesInMovementsRepeat(
                    Boolean.valueOf(p.getProperty("changeborderpiecesinmovements.repeat"))
            );
            level.setChangeBorderPiecesInMovementsInitialDelay(
                    Integer.valueOf(p.getProperty("changeborderpiecesinmovements.initialdelay"))
            );
        }

        // Periodic border changes read the shape, period and initial delay, with no repeat flag.
        sboolean = p.getProperty("changeborderpiecesinperiodictime");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableChangeBorderPiecesInPeriodicTime(true);
            level.setChangeBorderPiecesInPeriodicTimeShape(p.getProperty("changeborderpiecesinperiodictime.shape"));
            level.setChangeBorderPiecesInPeriodicTimeSeconds(
                    Integer.valueOf(p.getProperty("changeborderpiecesinperiodictime.timeinseconds"))
            );
            level.setChangeBorderPiecesInPeriodicTimeInitialDelay(
                    Integer.valueOf(p.getProperty("changeborderpiecesinperiodictime.initialdelay"))
            );
        }

        // Piece changes by movements carry a data string handed to ShuffleBlocksTask.
        sboolean = p.getProperty("changepiecesinmovements");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableChangePiecesInMovements(true);
            level.setChangePiecesInMovementsData(p.getProperty("changepiecesinmovements.data"));
            level.setChangePiecesInMovementsMoves(Integer.valueOf(p.getProperty("changepiecesinmovements.moves")));
            level.setChangePiecesInMovementsRepeat(Boolean.valueOf(p.getProperty("changepiecesinmovements.repeat")));
            level.setChangePiecesInMovementsInitialDelay(
                    Integer.valueOf(p.getProperty("changepiecesinmovements.initialdelay"))
            );
        }

        // Periodic piece changes use the same data with a period in seconds.
        sboolean = p.getProperty("changepiecesinperiodictime");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableChangePiecesInPeriodicTime(true);
            level.setChangePiecesInPeriodicTimeData(p.getProperty("changepiecesinperiodictime.data"));
            level.setChangePiecesInPeriodicTimeSeconds(
                    Integer.valueOf(p.getProperty("changepiecesinperiodictime.timeinseconds"))
            );
            level.setChangePiecesInPeriodicTimeInitialDelay(
                    Integer.valueOf(p.getProperty("changepiecesinperiodictime.initialdelay"))
            );
        }

        // Night mode by time; an optional undo time is handed to MakeNightTask.
        sboolean = p.getProperty("makenightinperiodictime");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableMakeNightInPeriodicTime(true);
            level.setMakeNightInPeriodicTimeSeconds(
                    Integer.valueOf(p.getProperty("makenightinperiodictime.timeinseconds"))
            );
            level.setMakeNightInPeriodicTimeInitialDelay(
                    Integer.valueOf(p.getProperty("makenightinperiodictime.initialdelay"))
            );
            // Without an undo time the Level's own value is kept.
            String undoTime = p.getProperty("makenightinperiodictime.undotime");
            if (undoTime != null) {
                level.setMakeNightInPeriodicTimeUndoTime(Integer.parseInt(undoTime));
            }
        }

        // Night mode by movements, with a repeat flag and an optional undo time.
        sboolean = p.getProperty("makenightinmovements");
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableMakeNightInMovements(true);
            level.setMakeNightInMovementsMoves(Integer.valueOf(p.getProperty("makenightinmovements.moves")));
            level.setMakeNightInMovementsRepeat(Boolean.valueOf(p.getProperty("makenightinmovements.repeat")));
            level.setMakeNightInMovementsInitialDelay(
                    Integer.valueOf(p.getProperty("makenightinmovements.initialdelay"))
            );
            String undoTime = p.getProperty("makenightinmovements.undotime");
            if (undoTime != null) {
                level.setMakeNightInMovementsUndoTime(Integer.parseInt(undoTime));
            }
        }

        //Indica si está activado el modo DEMO
        sboolean = p.getProperty("demo");
        // Demo levels list directed movements that the player must follow one at a time.
        if (sboolean != null && !sboolean.trim().equals("") && Boolean.valueOf(sboolean)) {
            level.enableDemo(true);
            //Obtenemos el código del idioma
            String language = activity.getString(R.string.language_prefix);
            //Leemos los movimientos uno a uno mientras estén definidos
            while (true) {
                // Reading stops at the first missing or blank movement, so with movement.1 and
                // movement.2 defined and movement.3 absent, exactly two demo movements are added.
                String movement = p.getProperty("movement." + movementCounter);
                String message = p.getProperty(
                        "movement.message." + language + "." + movementCounter
                );
                // A blank message becomes null so that step shows no toast.
                if (message != null && message.trim().equals("")) {
                    message = null;
                }
                // This check comes after the message lookup, but a missing movement still ends the
                // loop before anything is added.
                if (movement == null || movement.trim().equals("")) {
                    break;
                }
                level.addDemoMovement(movement, message);
                movementCounter++;
            }
        }

        // Assigned last so that a level is visible to the rest of the view only once it is
        // complete.
        this.level = level;
    }

    public Grid getTable() {
        return table;
    }

    /**
     * Read by the render thread each frame to draw the exclamation sprite.
     */
    public boolean isWarningShown() {
        return showWarning;
    }

    /**
     * The code is overwritten on every call, so only the most recent caller can later hide the
     * warning.
     */
    public void showWarning(int code) {
        this.warningCode = code;
        showWarning = true;
    }

    /**
     * A caller can only hide its own warning; a mismatched code leaves a newer warning visible.
     */
    public void hideWarning(int code) {
        // For example a warning raised with code 2 is not hidden by hideWarning(1).
        if (this.warningCode == code) {
            showWarning = false;
        }
    }

    private void onPreTouch(MotionEvent event) {
    }

    private void onPostTouch(MotionEvent event) {
    }

    //Método que recibe el evento táctil del usuario
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are recorded for every action before delegating, so handleTouch reads them
        // through the fields as well as from the event.
        int action = event.getAction();
        int x = (int) event.getX(), y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:
                upX = x;
                upY = y;
                // Clearing the light spot on release makes the night overlay stop following the
                // finger.
                lastTouchX = -1;
                lastTouchY = -1;
                // On release the render thread keeps 30 more fast frames before returning to the
                // slow pace.
                stopFastFrames();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = x;
                moveY = y;
                break;
            default:
                break;
        }

        // Together with onPostTouch this wraps every delegated touch, and both run even while
        // touches are locked.
        onPreTouch(event);
        // pauseGame sets the lock and resumeGame clears it, so while paused the coordinates are
        // still recorded but no piece moves.
        if (!touchLocked) {
            handleTouch(event);
        }
        onPostTouch(event);
        // Returning true keeps the view receiving the rest of the gesture after the first down
        // event.
        return true;
    }

    /**
     * Trabaja sobre una copia de la tabla para averiguar hacia qué direcciones puede moverse la
     * pieza seleccionada y, si puede moverse, la retira de la tabla y crea el bloque seleccionado.
     */
    private ShapeLayout pickBlock(int col, int row, int localX, int localY) {
        // findPieceAt gives null on an empty cell, and only solid shapes can be picked up.
        Placement piece = table.findPieceAt(col, row);
        // A null or non-solid piece ends the pick with no sound and nothing removed.
        if (piece == null || !piece.getShape().isSolid()) {
            return null;
        }

        // In a demo only the source piece of the current step may be picked; any other plays the
        // fail sound.
        if (level.isDemo() && !piece.equals(level.getDirectedPieces().get(demoMovement).getSource())) {
            //En la demo se ha pulsado una pieza que no es la indicada
            sendTakeFailEvent();
            return null;
        }

        // Each limit ends up as the direction constant itself, as the last cell of a slide path,
        // or null when the piece cannot go that way; ShapeLayout clamps the drag with these four
        // values.
        CoordinatePair upLimit = null, rightLimit = null, leftLimit = null, downLimit;

        //Hacemos una copia de la tabla para poder operar con ella
        Grid tableCopy = table.copy();
        // The drag vector is measured from the down point; for example down at (100,200) and move
        // at (130,210) gives modX 30, modY 10 and the direction RIGHT.
        int modX = localX - downX;
        int modY = localY - downY;
        CoordinatePair direction = null;
        // A purely horizontal or vertical vector, with one component zero, leaves the direction
        // null and nothing is picked on this move.
        if (modX != 0 && modY != 0) {
            // When both offsets have equal size the vertical branch decides.
            if (Math.abs(modX) > Math.abs(modY)) {
                if (modX > 0) {
                    direction = CoordinatePair.RIGHT;
                } else if (modX < 0) {
                    direction = CoordinatePair.LEFT;
                }
            } else {
                if (modY > 0) {
                    direction = CoordinatePair.DOWN;
                } else if (modY < 0) {
                    direction = CoordinatePair.UP;
                }
            }
        }
        // Without a direction the remaining probes are skipped entirely.
        if (direction == null) {
            return null;
        }

        //Hacia arriba
        if (tableCopy.canMoveUp(piece)) {
            upLimit = CoordinatePair.UP;
        } else {
            // The slide codes used here are 1 for up, 2 for down, 4 for right and 3 for left,
            // matching the calls below.
            ArrayList<CoordinatePair> upPath = tableCopy.slide(piece, 1);
            if (upPath != null && upPath.size() > 0) {
                tableCopy.detach(piece);
                // The piece is moved to the end of its path in the copy to test whether it could
                // keep going in the same direction from there.
                tableCopy.placeShape(piece.getShape(), upPath.get(upPath.size() - 1).getColumn(), upPath.get(upPath.size() - 1).getRow(), piece.isMirrored());
                if (tableCopy.canMoveUp(new Placement(piece.getShape(), piece.isMirrored(), upPath.get(upPath.size() - 1)))) {
                    upLimit = CoordinatePair.UP;
                }
                //Volvemos a dejar la pieza como estaba
                tableCopy.detach(new Placement(piece.getShape(), piece.isMirrored(), upPath.get(upPath.size() - 1)));
                // Putting the piece back at its original cell in the copy makes every following
                // probe start from the same layout.
                tableCopy.placeShape(piece.getShape(), piece.getColumn(), piece.getRow(), piece.isMirrored());
                // When the piece cannot continue past the path end, the limit becomes that end
                // cell.
                if (upLimit == null) {
                    upLimit = upPath.get(upPath.size() - 1);
                }
            } else {
                upLimit = null;
            }
        }
        // Only the requested direction must be reachable; the other limits may stay null and
        // simply block the drag that way.
        if (direction.equals(CoordinatePair.UP) && upLimit == null) {
            return null;
        }

        //Hacia abajo
        if (tableCopy.canMoveDown(piece)) {
            // The down probe mirrors the up probe with slide code 2.
            downLimit = CoordinatePair.DOWN;
        } else {
            ArrayList<CoordinatePair> downPath = tableCopy.slide(piece, 2);
            if (downPath != null && downPath.size() > 0) {
                tableCopy.detach(piece);
                tableCopy.placeShape(piece.getShape(), downPath.get(downPath.size() - 1).getColumn(), downPath.get(downPath.size() - 1).getRow(), piece.isMirrored());
                if (tableCopy.canMoveDown(new Placement(piece.getShape(), piece.isMirrored(), downPath.get(downPath.size() - 1)))) {
                    downLimit = CoordinatePair.DOWN;
                } else {
                    downLimit = null;
                }
                tableCopy.detach(new Placement(piece.getShape(), piece.isMirrored(), downPath.get(downPath.size() - 1)));
                tableCopy.placeShape(piece.getShape(), piece.getColumn(), piece.getRow(), piece.isMirrored());
                if (downLimit == null) {
                    downLimit = downPath.get(downPath.size() - 1);
                }
            } else {
                downLimit = null;
            }
        }
        // A blocked down direction ends the pick when the gesture points down.
        if (direction.equals(CoordinatePair.DOWN) && downLimit == null) {
            return null;
        }

        //Hacia la derecha
        if (tableCopy.canMoveRight(piece)) {
            // The right probe uses slide code 4; if the slide path is empty the limit stays null
            // from its declaration.
            rightLimit = CoordinatePair.RIGHT;
        } else {
            ArrayList<CoordinatePair> rightPath = tableCopy.slide(piece, 4);
            if (rightPath != null && rightPath.size() > 0) {
                tableCopy.detach(piece);
                tableCopy.placeShape(piece.getShape(), rightPath.get(rightPath.size() - 1).getColumn(), rightPath.get(rightPath.size() - 1).getRow(), piece.isMirrored());
                if (tableCopy.canMoveRight(new Placement(piece.getShape(), piece.isMirrored(), rightPath.get(rightPath.size() - 1)))) {
                    rightLimit = CoordinatePair.RIGHT;
                } else {
                    rightLimit = null;
                }
                tableCopy.detach(new Placement(piece.getShape(), piece.isMirrored(), rightPath.get(rightPath.size() - 1)));
                tableCopy.placeShape(piece.getShape(), piece.getColumn(), piece.getRow(), piece.isMirrored());
                if (rightLimit == null) {
                    rightLimit = rightPath.get(rightPath.size() - 1);
                }
            }
        }
        // A blocked right direction ends the pick when the gesture points right.
        if (direction.equals(CoordinatePair.RIGHT) && rightLimit == null) {
            return null;
        }

        //Hacia la izquierda
        if (tableCopy.canMoveLeft(piece)) {
            // The left probe uses slide code 3 and follows the same steps.
            leftLimit = CoordinatePair.LEFT;
        } else {
            ArrayList<CoordinatePair> leftPath = tableCopy.slide(piece, 3);
            if (leftPath != null && leftPath.size() > 0) {
                tableCopy.detach(piece);
                tableCopy.placeShape(piece.getShape(), leftPath.get(leftPath.size() - 1).getColumn(), leftPath.get(leftPath.size() - 1).getRow(), piece.isMirrored());
                if (tableCopy.canMoveLeft(new Placement(piece.getShape(), piece.isMirrored(), leftPath.get(leftPath.size() - 1)))) {
                    leftLimit = CoordinatePair.LEFT;
                } else {
                    leftLimit = null;
                }
                tableCopy.detach(new Placement(piece.getShape(), piece.isMirrored(), leftPath.get(leftPath.size() - 1)));
                tableCopy.placeShape(piece.getShape(), piece.getColumn(), piece.getRow(), piece.isMirrored());
                if (leftLimit == null) {
                    leftLimit = leftPath.get(leftPath.size() - 1);
                }
            }
        }
        if (direction.equals(CoordinatePair.LEFT) && leftLimit == null) {
            return null;
        }

        //Ninguna opción era válida
        if (upLimit == null && downLimit == null && leftLimit == null && rightLimit == null) {
            return null;
        }

        // The take sound is played only once a pick has succeeded.
        sendTakeShapeEvent();
        //Eliminamos la pieza del tablero antes de crear el bloque
        table.remove(piece);
        tableCopy.remove(piece);
        // From here until the drop the piece is off the table, so every path that ends a drag
        // (drop, demo refusal, pause, save) must place it back.
        return new ShapeLayout(piece, localX, localY, upLimit, downLimit, rightLimit, leftLimit, boardLayout);
    }

    //Se ocupa de que la pieza se mueva bien por la tabla
    public boolean handleTouch(MotionEvent event) {
        // Nothing happens before the first surfaceChanged has built the board.
        if (boardLayout != null) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // A single read of the volatile field, so all steps below work with the same block
            // even if another thread replaces it.
            ShapeLayout b = selectedBlock;
            // Snapshots of the raw positions; for an UP, oldMoveX and oldMoveY are the last move
            // point, used to choose the drag axis.
            int oldMoveX = moveX, oldMoveY = moveY,
                    oldDownX = downX, oldDownY = downY,
                    oldUpX = upX, oldUpY = upY;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    //Comprobamos que se está pulsando sobre el área de la tabla
                    if (x >= boardLayout.getBoardX() && x <= boardLayout.getBoardRight() &&
                            y >= boardLayout.getBoardY() && y <= boardLayout.getBoardBottom()) {
                        // Touching the board switches the render thread to fast frames.
                        startFastFrames();
                        lastTouchX = x;
                        lastTouchY = y;
                        // The down point stored by onTouchEvent is this same event's position,
                        // turned into a board cell.
                        int col = boardLayout.columnAt(oldDownX);
                        int row = boardLayout.rowAt(oldDownY);

                        // A blast needs the armed state and at least one dynamite; the count drops
                        // before the cell is checked, so a blast on an empty cell still costs one.
                        if (isDragging() && getDynamites() > 0) {
                            synchronized (table) {
                                // The decrement happens inside the table lock, together with the
                                // removals below.
                                setDynamites(getDynamites() - 1);
                                //Casillas afectadas por la explosión
                                ArrayList<CoordinatePair> pairs = new ArrayList<>();
                                // Both offset loops run once with h and u at 0, so pairs holds at
                                // most the touched cell.
                                for (int h = 0; h <= 0; h++) {
                                    for (int u = 0; u <= 0; u++) {
                                        int blastCol = col + h, blastRow = row + u;
                                        // Cells outside the grid are dropped from the list; a
                                        // touch inside the board rectangle normally maps to a
                                        // valid cell.
                                        if (blastCol >= 0 && blastRow >= 0 &&
                                                blastCol <= table.getRows() - 1 && blastRow <= table.getColumns() - 1) {
                                            pairs.add(CoordinatePair.of(blastCol, blastRow));
                                        }
                                    }
                                }
                                // The destroy sound plays once per blast, before the cells are
                                // handled.
                                sendDestroyShapeEvent();
                                boolean keySelected = false;
                                for (int i = 0; i < pairs.size(); i++) {
                                    Placement piece = table.findPieceAt(pairs.get(i).getColumn(), pairs.get(i).getRow());
                                    if (piece != null) {
                                        // Metal, road, road-eater, slug and slug-eater shapes
                                        // survive a blast and only get a fire sprite.
                                        if (!(piece.getShape() instanceof MetalBlockShape)
                                                && !(piece.getShape() instanceof RoadBlockShape)
                                                && !(piece.getShape() instanceof RoadBlockEaterShape)
                                                && !(piece.getShape() instanceof SlugBlockShape)
                                                && !(piece.getShape() instanceof SlugBlockEaterShape)) {
                                            // Blowing up a mirrored placement marks the game as
                                            // lost once every cell has been handled.
                                            if (piece.isMirrored()) {
                                                //Hemos alcanzado una pieza que indica perder el juego
                                                keySelected = true;
                                            }
                                            // The removal happens before the effect so the next
                                            // frame draws the fire over an empty cell.
                                            table.remove(piece);
                                            // Locked shapes get a single fire sprite on the hit
                                            // cell; other shapes get fire on every cell they
                                            // occupy through addDestroyEffect.
                                            if (piece.getShape().isLocked()) {
                                                // Pieces are drawn with their bottom at getRowY, so
                                                // the one-cell fire sprite is lifted by a cell size
                                                // to cover the cell.
                                                addOverlay(new FrameSprite(boardLayout.getSquareFire(), 1000,
                                                        boardLayout.getColumnX(pairs.get(i).getColumn()),
                                                        boardLayout.getRowY(pairs.get(i).getRow()) - boardLayout.getCellSize(),
                                                        false));
                                            } else {
                                                addDestroyEffect(piece);
                                            }
                                        } else {
                                            //No es destructible
                                            addOverlay(new FrameSprite(boardLayout.getSquareFire(), 1000,
                                                    boardLayout.getColumnX(pairs.get(i).getColumn()),
                                                    boardLayout.getRowY(pairs.get(i).getRow()) - boardLayout.getCellSize(),
                                                    false));
                                        }
                                    } else {
                                        //El hueco está libre
                                        addOverlay(new FrameSprite(boardLayout.getSquareFire(), 1000,
                                                boardLayout.getColumnX(pairs.get(i).getColumn()),
                                                boardLayout.getRowY(pairs.get(i).getRow()) - boardLayout.getCellSize(),
                                                false));
                                    }
                                }
                                // lose runs inside the lock and the break leaves the switch, so
                                // disarmDynamites is not called after a losing blast.
                                if (keySelected) {
                                    lose();
                                    break;
                                }
                                // After a blast that does not end the game, the activity is told
                                // to leave the armed state.
                                activity.disarmDynamites();
                            }
                        }
                    }
                    break;

                // The whole drop runs under the table lock so scheduled jobs cannot change the
                // grid halfway.
                case MotionEvent.ACTION_UP:
                    synchronized (table) {
                        // b is the block as of the last MOVE; after a tap or a drag that never
                        // picked anything it is null and the release does nothing.
                        if (b != null) {
                            // The copy keeps the published block unchanged while its position is
                            // adjusted.
                            ShapeLayout block = b.copy();
                            //Solo se permite el movimiento en el eje en el que más se ha desplazado
                            if (Math.abs(block.getOriginX() - oldMoveX) > Math.abs(block.getOriginY() - oldMoveY)) {
                                y = block.getOriginY();
                            } else {
                                x = block.getOriginX();
                            }
                            // Positions are clamped into the left-right and top-bottom range that
                            // ShapeLayout derived from the four limits.
                            if (x <= block.getRight() && x >= block.getLeft()) {
                                block.setX(x);
                            } else if (x > block.getRight()) {
                                block.setX(block.getRight());
                            } else if (x < block.getLeft()) {
                                block.setX(block.getLeft());
                            }
                            if (y <= block.getBottom() && y >= block.getTop()) {
                                block.setY(y);
                            } else if (y > block.getBottom()) {
                                block.setY(block.getBottom());
                            } else if (y < block.getTop()) {
                                block.setY(block.getTop());
                            }
                            // Left edge plus half a cell samples the centre of the block's first
                            // column.
                            int col = boardLayout.columnAt(block.getX() - block.getOffsetX() + boardLayout.getCellSize() / 2);
                            // Top edge plus frame height gives the bottom, and minus half a cell
                            // gives the centre of the bottom row, matching the bottom-up rows of
                            // getRowY.
                            int row = boardLayout.rowAt(block.getY() + (block.getShape().getBoard().getHeight() - block.getOffsetY()) - boardLayout.getCellSize() / 2);
                            // A shape's height spans columns and its width spans rows here, the
                            // same convention used by addDestroyEffect.
                            if (col >= 0 && row >= 0
                                    && block.getShape().getShape().getHeight() + col <= boardLayout.getColumns()
                                    && block.getShape().getShape().getWidth() + row <= boardLayout.getRows()) {
                                //La pieza está dentro del tablero
                                if (table.canPlace(block.getShape().getShape(), col, row)) {
                                    Placement bk = block.getShape();
                                    // Dropping back on the original cell neither counts a movement
                                    // nor notifies the listeners.
                                    if (bk.getColumn() == col && bk.getRow() == row) {
                                        //La pieza vuelve a su sitio
                                        Placement dropped = new Placement(bk.getShape(), bk.isMirrored(),
                                                CoordinatePair.of(col, row));
                                        // Reusing the picked placement's sprite avoids a new
                                        // lookup in the board cache.
                                        dropped.setBoard(bk.getBoard());
                                        table.place(dropped);
                                    } else {
                                        // A demo drop elsewhere than the step's target puts the
                                        // piece back at its original place, and the break leaves
                                        // the switch.
                                        if (level.isDemo() && !level.getDirectedPieces().get(demoMovement).getTarget()
                                                .equals(CoordinatePair.of(col, row))) {
                                            //En la demo no se ha seleccionado el cuadro correcto
                                            sendTakeFailEvent();
                                            table.place(block.getShape());
                                            selectedBlock = null;
                                            break;
                                        }
                                        // Listeners get onEvent before the movement counter is
                                        // incremented and before the piece is placed, so they see
                                        // the table without it. onUpdate below runs after
                                        // placement.
                                        for (int n = 0; n < movementEvents.size(); n++) {
                                            // Listeners run in the order setupMovementEvents
                                            // registered them.
                                            movementEvents.get(n).onEvent(block, CoordinatePair.of(col, row));
                                        }
                                        // Incremented after onEvent and before placement, so
                                        // onUpdate below sees the new count.
                                        movements++;
                                        Placement dropped = new Placement(bk.getShape(), bk.isMirrored(),
                                                CoordinatePair.of(col, row));
                                        dropped.setBoard(bk.getBoard());
                                        table.place(dropped);
                                        // The demo step advances on every counted drop; outside a
                                        // demo updateDemoMessage only finds no message.
                                        demoMovement++;
                                        updateDemoMessage();
                                        if (level.isDemo()) {
                                            updateDemoShape();
                                        }
                                        // A locked block is destroyed right after landing, and
                                        // losing a mirrored one ends the game at once.
                                        if (block.isLocked()) {
                                            table.remove(dropped);
                                            sendDestroyShapeEvent();
                                            addDestroyEffect(dropped);
                                            // The mirrored check reads the dragged placement,
                                            // which has the same flags as the dropped copy.
                                            if (block.getShape().isMirrored()) {
                                                //Se ha destruido la llave
                                                selectedBlock = null;
                                                lose();
                                                break;
                                            }
                                        }
                                        // The move sound is played only when the block was not
                                        // lost.
                                        sendMoveInTableEvent();
                                        selectedBlock = null;
                                        // onUpdate runs after placement, so listeners see the
                                        // block in its new cell.
                                        for (int n = 0; n < movementEvents.size(); n++) {
                                            movementEvents.get(n).onUpdate(block, CoordinatePair.of(col, row));
                                        }
                                    }
                                } else {
                                    //La pieza se queda donde estaba
                                    table.place(block.getShape());
                                }
                            } else {
                                //La pieza se ha soltado fuera del tablero
                                Grid copy = table.copy();
                                // The dragged piece was removed from the table when it was picked.
                                // The copy puts it back at its original cell so the slide checks
                                // see it where it started.
                                copy.place(block.getShape());
                                // The exit checks run in the order left, right, down, up, so a
                                // later match replaces an earlier one.
                                CoordinatePair exit = col < 0 && copy.slideLeft(block.getShape())
                                        ? CoordinatePair.LEFT : null;
                                // Beyond the right edge means the block's column span, its shape
                                // height, passes the last column.
                                if (col + block.getShape().getShape().getHeight() > boardLayout.getColumns()
                                        && copy.slideRight(block.getShape())) {
                                    exit = CoordinatePair.RIGHT;
                                }
                                // Rows count from the bottom, so a negative row is an exit
                                // downward.
                                if (row < 0 && copy.slideDown(block.getShape())) {
                                    exit = CoordinatePair.DOWN;
                                }
                                // Past the top row is an exit upward.
                                if (block.getShape().getShape().getWidth() + row > boardLayout.getRows()
                                        && copy.slideUp(block.getShape())) {
                                    exit = CoordinatePair.UP;
                                }
                                // Without any slide that clears an edge the piece goes back to its
                                // original place.
                                if (exit != null) {
                                    // In a demo the expected target for an exit is the direction
                                    // constant itself.
                                    if (level.isDemo() && !level.getDirectedPieces().get(demoMovement).getTarget().equals(exit)) {
                                        sendTakeFailEvent();
                                        table.place(block.getShape());
                                        selectedBlock = null;
                                        break;
                                    }
                                    // In an exit, movements is incremented before onEvent is
                                    // called, so listeners here see the new count.
                                    movements++;
                                    for (int n = 0; n < movementEvents.size(); n++) {
                                        movementEvents.get(n).onEvent(block, exit);
                                    }
                                    // A locked block that leaves is destroyed instead of animated;
                                    // a mirrored one ends the game.
                                    if (block.isLocked()) {
                                        Placement bk = block.getShape();
                                        sendDestroyShapeEvent();
                                        addDestroyEffect(bk);
                                        if (bk.isMirrored()) {
                                            selectedBlock = null;
                                            lose();
                                            break;
                                        }
                                    } else {
                                        // Only non-locked exits play the exit sound, fly out as an
                                        // overlay and advance the demo step.
                                        sendMoveOutEvent();
                                        // The animation starts from where the block was drawn, its
                                        // position minus the grab offset.
                                        addOverlay(new AnimatedBlock(block.getShape().getShape(),
                                                block.getX() - block.getOffsetX(), block.getY() - block.getOffsetY(),
                                                800, boardLayout));
                                        demoMovement++;
                                        updateDemoMessage();
                                        if (level.isDemo()) {
                                            updateDemoShape();
                                        }
                                    }
                                    selectedBlock = null;
                                    for (int n = 0; n < movementEvents.size(); n++) {
                                        movementEvents.get(n).onUpdate(block, exit);
                                    }
                                    // The level is won when no mirrored placement is left on the
                                    // table after an exit.
                                    if (countMirroredPieces() == 0) {
                                        //No quedan llaves en el tablero
                                        win();
                                        selectedBlock = null;
                                        break;
                                    }
                                } else {
                                    // The piece returns to its original place when no edge could
                                    // be cleared.
                                    table.place(block.getShape());
                                }
                                // Clearing the selection here covers the paths that did not leave
                                // the switch early.
                                selectedBlock = null;
                            }
                            selectedBlock = null;
                        }
                        break;
                    }

                // Any movement switches to fast frames and moves the night light spot, even with
                // no block selected.
                case MotionEvent.ACTION_MOVE:
                    // The fast rate stays until the release brings it back down.
                    startFastFrames();
                    lastTouchX = x;
                    lastTouchY = y;
                    if (b != null) {
                        // Each move works on a fresh copy and publishes it whole, so the renderer
                        // sees either the old block or the updated one.
                        b = b.copy();
                    }
                    if (b != null) {
                        //Solo se permite el movimiento en el eje en el que más se ha desplazado
                        if (Math.abs(b.getOriginX() - oldMoveX) > Math.abs(b.getOriginY() - oldMoveY)) {
                            // The same one-axis rule as on release keeps the preview consistent
                            // with where the block will land.
                            y = b.getOriginY();
                        } else {
                            x = b.getOriginX();
                        }
                        // Clamping uses the same bounds as the drop, so the preview never shows a
                        // position the drop could not reach.
                        if (x <= b.getRight() && x >= b.getLeft()) {
                            b.setX(x);
                        } else if (x > b.getRight()) {
                            b.setX(b.getRight());
                        } else if (x < b.getLeft()) {
                            b.setX(b.getLeft());
                        }
                        if (y <= b.getBottom() && y >= b.getTop()) {
                            b.setY(y);
                        } else if (y > b.getBottom()) {
                            b.setY(b.getBottom());
                        } else if (y < b.getTop()) {
                            b.setY(b.getTop());
                        }
                        // These are the same sample points as the drop, so the highlight matches
                        // the drop outcome.
                        int col = boardLayout.columnAt(b.getX() - b.getOffsetX() + boardLayout.getCellSize() / 2);
                        int row = boardLayout.rowAt(b.getY() + (b.getShape().getBoard().getHeight() - b.getOffsetY()) - boardLayout.getCellSize() / 2);
                        //Indicamos si la pieza está fuera del tablero
                        if (col >= 0 && row >= 0 && col + b.getShape().getShape().getHeight() <= boardLayout.getColumns()
                                && b.getShape().getShape().getWidth() + row <= boardLayout.getRows()) {
                            // Inside the board the block is drawn with its normal frame.
                            b.setHighlighted(false);
                        } else {
                            b.setHighlighted(true);
                        }
                        // Publishing the moved block and breaking keeps a dragged block from being
                        // replaced by a new pick.
                        selectedBlock = b;
                        break;
                    }
                    // A new pick is only tried when nothing is selected and the finger is over the
                    // board.
                    if (x >= boardLayout.getBoardX() && x <= boardLayout.getBoardRight() &&
                            y >= boardLayout.getBoardY() && y <= boardLayout.getBoardBottom()) {
                        synchronized (table) {
                            // pickBlock compares this point with the down point to find the
                            // gesture direction.
                            ShapeLayout picked = pickBlock(boardLayout.columnAt(oldMoveX), boardLayout.rowAt(oldMoveY),
                                    oldMoveX, oldMoveY);
                            // A failed pick leaves any current selection as it is.
                            if (picked != null) {
                                selectedBlock = picked;
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Reuses the GameBoard cached in the application when the screen and level sizes match,
     * otherwise builds and caches a new one; then sizes the text paints and refreshes the sprites
     * of placements already on the table.
     */
    private void loadBoardImages(int levelWidth, int levelHeight) {
        // The application keeps the board across view instances, so an activity restart at the
        // same size skips rebuilding the bitmaps.
        LockBlockApplication app = (LockBlockApplication) activity.getApplication();
        GameBoard board;
        // All four sizes must match; any difference builds and caches a new board.
        if (app.getAppState() != null && app.getAppState().getScreenWidth() == screenWidth &&
                app.getAppState().getScreenHeight() == screenHeight && app.getAppState().getLevelWidth() == levelWidth &&
                app.getAppState().getLevelHeight() == levelHeight) {
            board = app.getAppState().getBoard();
        } else {
            board = new GameBoard(context, screenWidth, screenHeight, levelWidth, levelHeight);
            app.setAppState(new AppState(board, screenWidth, screenHeight, levelWidth, levelHeight));
        }

        // These paints are recreated on every size change because their text sizes depend on the
        // partition.
        pointsPaint = new Paint();
        pointsPaint.setAntiAlias(true);
        pointsPaint.setColor(accentColor);
        // Each paint is sized so its sample text fills the width of its partition slot.
        ImageUtils.setTextSizeToWidth(pointsPaint, board.getPartition().getSize(4), "056780");

        timerPaint = new Paint();
        timerPaint.setAntiAlias(true);
        timerPaint.setColor(accentColor);
        // The clock text is sized against a sample of the same width as the clock shows.
        ImageUtils.setTextSizeToWidth(timerPaint, board.getPartition().getSize(4), "40:23");

        dynamitesPaint = new Paint();
        dynamitesPaint.setAntiAlias(true);
        dynamitesPaint.setColor(accentColor);
        // Dynamite and coin counts are sized by height, half the bar thickness.
        ImageUtils.setTextSizeToHeight(dynamitesPaint, board.getPartition().getThickness() * 0.5f, "10");

        coinsPaint = new Paint();
        coinsPaint.setAntiAlias(true);
        coinsPaint.setColor(accentColor);
        ImageUtils.setTextSizeToHeight(coinsPaint, board.getPartition().getThickness() * 0.5f, "10");

        movementsPaint = new Paint();
        movementsPaint.setAntiAlias(true);
        movementsPaint.setColor(accentColor);
        // The movements slot has to hold the moves and the maximum.
        ImageUtils.setTextSizeToWidth(movementsPaint, board.getPartition().getSize(6), "999/99");

        // On a first load the table may not exist yet; placements placed later get sprites through
        // placeBlock or restoreState.
        if (table != null) {
            for (Placement placement : table.getPlacements()) {
                // Mirrored placements use the variable-brightness sprite, others the standard one,
                // the same rule as placeBlock.
                if (placement.isMirrored()) {
                    placement.setBoard(board.getShapeSprite(placement.getShape(), "IMAGETYPE_SHAPE_VARIABLEBRIGHT"));
                    continue;
                }
                placement.setBoard(board.getShapeSprite(placement.getShape(), "IMAGETYPE_SHAPE_STANDARD"));
            }
        }

        // Assigned last so the render thread and handleTouch see the board only after the paints
        // exist.
        boardLayout = board;
    }

    /**
     * Rebuilds the board only when there is a level and the size really changed, then warms up
     * piece bitmaps in the background and shows one-time hints.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "Empieza surfaceChanged screenwidth=" + width + " screenheight=" + height);

        // Stored first so the render thread has a holder even when the rest is skipped.
        surfaceHolder = holder;

        // Without a level no game was started (a challenge that could not be read)
        if (level == null) {
            return;
        }

        // Repeated callbacks with the same size do nothing further.
        if (screenWidth == width && screenHeight == height) {
            //Las dimensiones de la pantalla siguen siendo las mismas
            return;
        }

        screenWidth = width;
        screenHeight = height;

        // The rebuild holds the same lock the render loop takes around drawing, so no frame is
        // drawn from a half-built board.
        synchronized (surfaceHolder) {
            loadBoardImages(level.getWidth(), level.getHeight());
        }

        // The first demo hand animation is created once the board geometry is known; later steps
        // reuse it.
        if (level.isDemo() && positionAnimation == null) {
            updateDemoShape();
        }

        // Everything below needs a table, which exists after initGame or a successful restore.
        if (table != null) {
            //Cargamos en segundo plano las imágenes de los shapes que hay en la tabla
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Each solid, unlocked piece gets all 8 step bitmaps and its scaled frames
                    // prepared off the UI thread.
                    for (Placement placement : table.getPlacements()) {
                        if (placement.getShape().isSolid() && !placement.getShape().isLocked()) {
                            // The steps are numbered 0 to 7.
                            for (int step = 0; step < 8; step++) {
                                boardLayout.getShapeBitmap(placement.getShape(), step);
                            }
                            placement.getBoard().prepareScaledFrames();
                        }
                    }
                    return null;
                }
            }.execute();

            // Dynamite and key pieces on the board each trigger a hint the first time they are
            // ever seen.
            ArrayList<Placement> pieces = table.getMovablePieces();
            boolean dynamiteAppears = false, keyAppears = false;
            if (pieces != null) {
                for (int i = 0; i < pieces.size(); i++) {
                    if (pieces.get(i).getShape() instanceof DynamiteShape) {
                        dynamiteAppears = true;
                    }
                    if (pieces.get(i).getShape() instanceof KeyShape) {
                        keyAppears = true;
                    }
                }
            }

            // The preference flag is cleared before showing, so each hint appears once per
            // installation.
            if (dynamiteAppears) {
                SharedPreferences prefs = context.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
                // A missing flag reads as true, so a new install shows the hint.
                if (prefs.getBoolean("soldador.com.lockblock.firsttimedynamite", true)) {
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("soldador.com.lockblock.firsttimedynamite", false);
                    ed.apply();
                    activity.showMessage(getResources().getString(R.string.first_time_dynamite));
                }
            }

            if (keyAppears) {
                SharedPreferences prefs = context.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
                if (prefs.getBoolean("soldador.com.lockblock.firsttimekey", true)) {
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("soldador.com.lockblock.firsttimekey", false);
                    ed.apply();
                    activity.showMessage(getResources().getString(R.string.first_time_key));
                }
            }
        }

        LockBlockApplication app = (LockBlockApplication) activity.getApplication();
        // The loading toast is hidden only once the board has been sized.
        app.hideLoadingToast();
    }

    //Inicializa las variables necesarias para una nueva partida
    private void initCounters() {
        // A new game starts with no coins and no movements.
        coins = 0;
        movements = 0;
        // Production builds start with no dynamites, other builds with 10.
        if (((LockBlockApplication) activity.getApplication()).isProduction()) {
            setDynamites(0);
        } else {
            //En pruebas tendremos 10 dinamitas
            setDynamites(10);
        }
        SharedPreferences prefs = context.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
        // The info bar shows the stored total points, read once at the start.
        totalPoints = prefs.getInt("soldador.com.lockblock.userpoints", 0);
    }

    /**
     * Places the level's pieces in list order on a fresh grid; any overlap throws
     * IllegalArgumentException naming the piece and its cell, so a level file with overlapping
     * pieces fails at start.
     */
    private Grid buildTable() {
        // The grid is sized from the level's width and height.
        Grid tmpTable = new Grid(this.level.getWidth(), this.level.getHeight());
        ArrayList<Placement> al = this.level.getPieces();
        for (int i = 0; al != null && i < al.size(); i++) {
            // canPlacePiece checks against pieces already placed, so the second of two overlapping
            // pieces is the one reported.
            if (!tmpTable.canPlacePiece(al.get(i))) {
                Log.e(TAG, "Error!!!! La pieza: " + al.get(i).getShape() + " (" + al.get(i).getColumn() + "," + al.get(i).getRow() + ") No puede insertarse por existir otras!!!!");
                throw new IllegalArgumentException("Error!!!! La pieza: " + al.get(i).getShape() + " (" + al.get(i).getColumn() + "," + al.get(i).getRow() + ") No puede insertarse por existir otras!!!!");
            }
            // A null piece list leaves the grid empty.
            tmpTable.place(al.get(i));
        }
        return tmpTable;
    }

    /**
     * Prepara todos los eventos y tareas programadas del nivel
     */
    private void setupMovementEvents() {
        // ImpactHandler gets the key associations read by loadLevel and is registered first, so it
        // hears each drop before the TaskRunner.
        ArrayList<KeyAssociation> list = this.level.getKeyAssociations();
        // The handler reaches the game through this view.
        ImpactHandler impactHandler = new ImpactHandler(this);
        impactHandler.setHotspots(list);
        movementEvents = new ArrayList<>();
        movementEvents.add(impactHandler);

        // Old schedulers are cancelled before being replaced, so a restarted level does not keep
        // firing the old jobs.
        if (productionScheduler != null) {
            productionScheduler.cancel();
        }
        // The new schedulers are only started on the first resumeGame.
        productionScheduler = new TaskScheduler(this);
        if (timer != null) {
            timer.cancel();
        }
        // The one-shot scheduler is rebuilt in the same way.
        timer = new TimedScheduler(this);

        //Tareas sincronizadas por movimientos
        TaskRunner taskRunner = new TaskRunner(this);
        // Move-driven jobs go to the TaskRunner, periodic jobs and the always-present countdown to
        // productionScheduler, and fixed-time jobs to timer.
        movementEvents.add(taskRunner);

        //Cuenta atrás
        productionScheduler.scheduleRepeating(new CountdownJob(10, 60), 1, 1);

        // Move-driven spreading uses the level's move count, repeat flag and initial delay.
        if (level.isRandomPiecesInRandomPlaceInMovements()) {
            taskRunner.addTask(new SpreadBlockTask(level.getRandomPiecesInRandomPlaceInMovementsPieces(),
                            level.getRandomPiecesInRandomPlaceInMovementsUndoTime()),
                    level.getRandomPiecesInRandomPlaceInMovementsMoves(),
                    level.isRandomPiecesInRandomPlaceInMovementsRepeat(),
                    level.getRandomPiecesInRandomPlaceInMovementsInitialDelay());
        }
        // Periodic spreading uses a period in seconds and an initial delay.
        if (level.isRandomPiecesInRandomPlaceInPeriodicTime()) {
            SpreadBlockTask job = new SpreadBlockTask(level.getRandomPiecesInRandomPlaceInPeriodicTimePieces(),
                    level.getRandomPiecesInRandomPlaceInPeriodicTimeUndoTime());
            productionScheduler.schedule(job, level.getRandomPiecesInRandomPlaceInPeriodicTimeSeconds(),
                    level.getRandomPiecesInRandomPlaceInPeriodicTimeInitialDelay());
        }
        // Each fixed piece has its own move count, repeat flag and delay.
        if (level.isFixedPiecesInFixedPlaceInMovements()) {
            ArrayList<Level.TimedPiece> timedPieces = level.getFixedPiecesInFixedPlaceInMovementsPieces();
            for (int i = 0; i < timedPieces.size(); i++) {
                taskRunner.addTask(new SelectPieceJob(timedPieces.get(i).getPiece()), timedPieces.get(i).getMoves(), timedPieces.get(i).isRepeat(),
                        timedPieces.get(i).getInitialDelay());
            }
        }
        if (level.isRemoveFixedPiecesInFixedPlaceInMovements()) {
            ArrayList<Level.TimedPiece> timedPieces = level.getRemoveFixedPiecesInFixedPlaceInMovementsPieces();
            for (int i = 0; i < timedPieces.size(); i++) {
                taskRunner.addTask(new RemoveBlockTask(timedPieces.get(i).getPiece()), timedPieces.get(i).getMoves(), timedPieces.get(i).isRepeat(),
                        timedPieces.get(i).getInitialDelay());
            }
        }
        // Each fixed piece is a separate one-shot job at its own time.
        if (level.isFixedPiecesInFixedPlaceInFixedTime()) {
            ArrayList<Level.FixedPiece> fixedPieces = level.getFixedPiecesInFixedPlaceInFixedTimePieces();
            for (int i = 0; i < fixedPieces.size(); i++) {
                SelectPieceJob job = new SelectPieceJob(fixedPieces.get(i).getPiece());
                timer.schedule(job, fixedPieces.get(i).getTime());
            }
        }
        if (level.isRemoveFixedPiecesInFixedPlaceInFixedTime()) {
            ArrayList<Level.FixedPiece> fixedPieces = level.getRemoveFixedPiecesInFixedPlaceInFixedTimePieces();
            for (int i = 0; i < fixedPieces.size(); i++) {
                RemoveBlockTask job = new RemoveBlockTask(fixedPieces.get(i).getPiece());
                timer.schedule(job, fixedPieces.get(i).getTime());
            }
        }
        // Each piece is wrapped in a one-element list so it spreads on its own schedule.
        if (level.isFixedPiecesInRandomPlaceInMovements()) {
            ArrayList<Level.TimedPiece> timedPieces = level.getFixedPiecesInRandomPlaceInMovementsPieces();
            for (int i = 0; i < timedPieces.size(); i++) {
                // A new list per piece keeps the jobs independent of each other.
                ArrayList<Placement> pieces = new ArrayList<>();
                pieces.add(timedPieces.get(i).getPiece());
                taskRunner.addTask(new SpreadBlockTask(pieces, level.getFixedPiecesInRandomPlaceInMovementsUndoTime()),
                        timedPieces.get(i).getMoves(), timedPieces.get(i).isRepeat(), timedPieces.get(i).getInitialDelay());
            }
        }
        if (level.isFixedPiecesInRandomPlaceInFixedTime()) {
            ArrayList<Level.FixedPiece> fixedPieces = level.getFixedPiecesInRandomPlaceInFixedTimePieces();
            for (int i = 0; i < fixedPieces.size(); i++) {
                ArrayList<Placement> pieces = new ArrayList<>();
                pieces.add(fixedPieces.get(i).getPiece());
                SpreadBlockTask job = new SpreadBlockTask(pieces, level.getFixedPiecesInRandomPlaceInFixedTimeUndoTime());
                timer.schedule(job, fixedPieces.get(i).getTime());
            }
        }
        // Rebalancing by movements follows the level's move count and repeat flag.
        if (level.isChangePiecesProblemInMovements()) {
            taskRunner.addTask(new RebalancePiecesJob(), level.getChangePiecesProblemInMovementsMoves(),
                    level.isChangePiecesProblemInMovementsRepeat(),
                    level.getChangePiecesProblemInMovementsInitialDelay());
        }
        if (level.isChangePiecesProblemInPeriodicTime()) {
            RebalancePiecesJob job = new RebalancePiecesJob();
            productionScheduler.schedule(job, level.getChangePiecesProblemInPeriodicTimeSeconds(),
                    level.getChangePiecesProblemInPeriodicTimeInitialDelay());
        }
        // One rebalance job is scheduled for each listed time.
        if (level.isChangePiecesProblemInFixedTime()) {
            ArrayList<Integer> times = level.getChangePiecesProblemInFixedTimeTimes();
            for (int q = 0; q < times.size(); q++) {
                RebalancePiecesJob job = new RebalancePiecesJob();
                timer.schedule(job, times.get(q));
            }
        }
        // One conversion job is scheduled for each listed time, all with the same target and
        // settings.
        if (level.isConvertNormalPieceToBlockPieceInFixedTime()) {
            ArrayList<Integer> times = level.getConvertNormalPieceToBlockPieceInFixedTimeTimes();
            for (int q = 0; q < times.size(); q++) {
                ConvertPiecesJob job = new ConvertPiecesJob(
                        level.getConvertNormalPieceToBlockPieceInFixedTimeTarget(),
                        level.isConvertNormalPieceToBlockPieceInFixedTimeWhole(),
                        level.getConvertNormalPieceToBlockPieceInFixedTimeUndoTime()
                );
                timer.schedule(job, times.get(q));
            }
        }
        if (level.isConvertNormalPieceToBlockPieceInMovements()) {
            taskRunner.addTask(new ConvertPiecesJob(
                            level.getConvertNormalPieceToBlockPieceInMovementsTarget(),
                            level.isConvertNormalPieceToBlockPieceInMovementsWhole(),
                            level.getConvertNormalPieceToBlockPieceInMovementsUndoTime()),
                    level.getConvertNormalPieceToBlockPieceInMovementsMoves(),
                    level.isConvertNormalPieceToBlockPieceInMovementsRepeat(),
                    level.getConvertNormalPieceToBlockPieceInMovementsInitialDelay());
        }
        if (level.isConvertNormalPieceToBlockPieceInPeriodicTime()) {
            ConvertPiecesJob job = new ConvertPiecesJob(
                    level.getConvertNormalPieceToBlockPieceInPeriodicTimeTarget(),
                    level.isConvertNormalPieceToBlockPieceInPeriodicTimeWhole(),
                    level.getConvertNormalPieceToBlockPieceInPeriodicTimeUndoTime()
            );
            productionScheduler.schedule(job, level.getConvertNormalPieceToBlockPieceInPeriodicTimeSeconds(),
                    level.getConvertNormalPieceToBlockPieceInPeriodicTimeInitialDelay());
        }
        // Slug, slug-eater, road and road-eater movers by movements are always registered as
        // repeating.
        if (level.isSlugBlockInMovements()) {
            // The level's move count sets how often the slug moves.
            taskRunner.addTask(new SlugMover(), level.getSlugBlockInMovementsMoves(), true,
                    level.getSlugBlockInMovementsInitialDelay());
        }
        if (level.isSlugBlockInPeriodicTime()) {
            SlugMover job = new SlugMover();
            productionScheduler.schedule(job, level.getSlugBlockInPeriodicTimeSeconds(),
                    level.getSlugBlockInPeriodicTimeInitialDelay());
        }
        if (level.isSlugBlockEaterInMovements()) {
            taskRunner.addTask(new SlugEaterMover(), level.getSlugBlockEaterInMovementsMoves(), true,
                    level.getSlugBlockEaterInMovementsInitialDelay());
        }
        if (level.isSlugBlockEaterInPeriodicTime()) {
            SlugEaterMover job = new SlugEaterMover();
            productionScheduler.schedule(job, level.getSlugBlockEaterInPeriodicTimeSeconds(),
                    level.getSlugBlockEaterInPeriodicTimeInitialDelay());
        }
        // Road movers carry the target string from the level file.
        if (level.isRoadBlockInMovements()) {
            taskRunner.addTask(new RoadMover(level.getRoadBlockInMovementsTarget()), level.getRoadBlockInMovementsMoves(),
                    true, level.getRoadBlockInMovementsInitialDelay());
        }
        if (level.isRoadBlockInPeriodicTime()) {
            RoadMover job = new RoadMover(level.getRoadBlockInPeriodicTimeTarget());
            productionScheduler.schedule(job, level.getRoadBlockInPeriodicTimeSeconds(),
                    level.getRoadBlockInPeriodicTimeInitialDelay());
        }
        if (level.isRoadBlockEaterInMovements()) {
            taskRunner.addTask(new RoadBlockEaterTask(level.getRoadBlockEaterInMovementsTarget()),
                    level.getRoadBlockEaterInMovementsMoves(), true,
                    level.getRoadBlockEaterInMovementsInitialDelay());
        }
        if (level.isRoadBlockEaterInPeriodicTime()) {
            RoadBlockEaterTask job = new RoadBlockEaterTask(level.getRoadBlockEaterInPeriodicTimeTarget());
            productionScheduler.schedule(job, level.getRoadBlockEaterInPeriodicTimeSeconds(),
                    level.getRoadBlockEaterInPeriodicTimeInitialDelay());
        }
        // Border changes by movements honour the level's repeat flag.
        if (level.isChangeBorderPiecesInMovements()) {
            taskRunner.addTask(new ChangeBorderPiecesJob(level.getChangeBorderPiecesInMovementsShape()),
                    level.getChangeBorderPiecesInMovementsMoves(),
                    level.isChangeBorderPiecesInMovementsRepeat(),
                    level.getChangeBorderPiecesInMovementsInitialDelay());
        }
        if (level.isChangeBorderPiecesInPeriodicTime()) {
            ChangeBorderPiecesJob job = new ChangeBorderPiecesJob(level.getChangeBorderPiecesInPeriodicTimeShape());
            productionScheduler.schedule(job, level.getChangeBorderPiecesInPeriodicTimeSeconds(),
                    level.getChangeBorderPiecesInPeriodicTimeInitialDelay());
        }
        // Shuffles use the data string read by loadLevel.
        if (level.isChangePiecesInMovements()) {
            taskRunner.addTask(new ShuffleBlocksTask(level.getChangePiecesInMovementsData()),
                    level.getChangePiecesInMovementsMoves(),
                    level.isChangePiecesInMovementsRepeat(),
                    level.getChangePiecesInMovementsInitialDelay());
        }
        if (level.isChangePiecesInPeriodicTime()) {
            ShuffleBlocksTask job = new ShuffleBlocksTask(level.getChangePiecesInPeriodicTimeData());
            productionScheduler.schedule(job, level.getChangePiecesInPeriodicTimeSeconds(),
                    level.getChangePiecesInPeriodicTimeInitialDelay());
        }
        // Night by time uses the optional undo time read by loadLevel.
        if (level.isMakeNightInPeriodicTime()) {
            MakeNightTask job = new MakeNightTask(level.getMakeNightInPeriodicTimeUndoTime());
            productionScheduler.schedule(job, level.getMakeNightInPeriodicTimeSeconds(),
                    level.getMakeNightInPeriodicTimeInitialDelay());
        }
        // Night by movements follows the move count and repeat flag.
        if (level.isMakeNightInMovements()) {
            taskRunner.addTask(new MakeNightTask(level.getMakeNightInMovementsUndoTime()),
                    level.getMakeNightInMovementsMoves(),
                    level.isMakeNightInMovementsRepeat(),
                    level.getMakeNightInMovementsInitialDelay());
        }
    }

    /**
     * A new RenderThread is made every time the surface is created, since a finished thread cannot
     * be started again.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "GameView: surfaceCreated()");
        System.currentTimeMillis();
        // Stored before the thread starts, because the thread draws through this holder.
        surfaceHolder = holder;
        // The new thread starts unpaused.
        renderThread = new RenderThread();
        renderThread.setRunning(true);
        // A freshly made thread is always in NEW state, so it is started here.
        if (renderThread.getState() == Thread.State.NEW) {
            renderThread.start();
        }
    }

    /**
     * Stops the render loop and waits for it before the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "GameView: surfaceDestroyed()");
        // Clearing paused as well lets a paused thread leave its sleep loop and see that it must
        // stop.
        renderThread.setRunning(false);
        renderThread.setPaused(false);
        boolean retry = true;
        // The join is retried after interruptions, so this method only returns once the thread has
        // ended and no longer touches the canvas.
        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * Añade un sprite a la capa que se dibuja sobre el resto de objetos.
     */
    public void addOverlay(Sprite s) {
        // Locked because the render loop removes finished sprites from the same list.
        synchronized (overlays) {
            overlays.add(s);
        }
    }

    //Coloca una pieza en la tabla si hay espacio libre para ella
    public boolean placeBlock(Placement p) {
        // The sprite is chosen before taking the lock, by the same mirrored rule as
        // loadBoardImages.
        if (p.isMirrored()) {
            p.setBoard(boardLayout.getShapeSprite(p.getShape(), "IMAGETYPE_SHAPE_VARIABLEBRIGHT"));
        } else {
            p.setBoard(boardLayout.getShapeSprite(p.getShape(), "IMAGETYPE_SHAPE_STANDARD"));
        }
        // The table lock keeps this placement from interleaving with a drop or a save.
        synchronized (table) {
            // Returns false without changes when the cells are taken; on success the appear sound
            // plays.
            if (table.canPlace(p.getShape(), p.getColumn(), p.getRow())) {
                table.place(p);
                sendShapeAppearsEvent();
                return true;
            }
            // A refused placement plays no sound.
            return false;
        }
    }

    /**
     * Pauses the game, draws the result card, computes stars and points, stores progress, unlocks
     * the next phase, submits scores and achievements, sends analytics, then shows the card or
     * leaves the screen.
     */
    private void win() {
        // Pausing first puts a dragged piece back and stops timers, so the numbers below no longer
        // change.
        pauseGame();
        gameOver = true;

        // The card background is decoded to the slot layout's sizes.
        Bitmap b = ImageUtils.decodeResourceFill(context.getResources(),
                R.drawable.success, boardLayout.getSlotLayout().getMinimumSize(),
                boardLayout.getSlotLayout().getPartialSize()
        );

        // One black paint is reused for the divider and every number on the card.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.BLACK);

        // Everything is drawn straight onto the decoded bitmap.
        Canvas c = new Canvas(b);

        //Estrellas
        c.drawBitmap(ImageUtils.decodeResourceFill(context.getResources(), R.drawable.star,
                        boardLayout.getSlotLayout().getFullSize(0), boardLayout.getSlotLayout().getFullSize(0)),
                boardLayout.getSlotLayout().getMinimumSize() / 7, boardLayout.getSlotLayout().getStart(0), null);
        //Movimientos
        c.drawBitmap(ImageUtils.decodeResourceFill(context.getResources(), R.drawable.hand,
                        boardLayout.getSlotLayout().getFullSize(1), boardLayout.getSlotLayout().getFullSize(1)),
                boardLayout.getSlotLayout().getMinimumSize() / 7, boardLayout.getSlotLayout().getStart(1), null);
        //Monedas
        c.drawBitmap(ImageUtils.decodeResourceFill(context.getResources(), R.drawable.coinpile,
                        boardLayout.getSlotLayout().getFullSize(2), boardLayout.getSlotLayout().getFullSize(2)),
                boardLayout.getSlotLayout().getMinimumSize() / 7, boardLayout.getSlotLayout().getStart(2), null);
        //Estrellas acumuladas
        c.drawBitmap(ImageUtils.decodeResourceFill(context.getResources(), R.drawable.stars,
                        boardLayout.getSlotLayout().getFullSize(3), boardLayout.getSlotLayout().getFullSize(3)),
                boardLayout.getSlotLayout().getMinimumSize() / 7, boardLayout.getSlotLayout().getStart(3), null);
        //Puntuación total
        c.drawBitmap(ImageUtils.decodeResourceFill(context.getResources(), R.drawable.medals,
                        boardLayout.getSlotLayout().getFullSize(4), boardLayout.getSlotLayout().getFullSize(4)),
                boardLayout.getSlotLayout().getMinimumSize() / 7, boardLayout.getSlotLayout().getStart(4), null);

        //Separación entre las estrellas totales y la puntuación
        c.drawRect(boardLayout.getSlotLayout().getMinimumSize() / 6,
                boardLayout.getSlotLayout().getStart(3),
                boardLayout.getSlotLayout().getMinimumSize() / 5 * 4,
                boardLayout.getSlotLayout().getStart(3) + 3,
                p
        );

        // Reused to measure each number before it is right-aligned.
        Rect textBounds = new Rect();

        // One star for finishing, two with time left, one more within the move limit; for example
        // 12 seconds left and 9 moves against a maximum of 10 give 3 stars.
        int stars = 1;
        //Segundos que han quedado en el reloj
        int timeBonus = (int) (timerLeft.getMillisLeft() / 1000L);
        // The whole-game timer counts down from Long.MAX_VALUE; a restored one starts from the
        // saved remaining time, so the time played is what is gone from Long.MAX_VALUE.
        int time = (int) ((Long.MAX_VALUE - timerAll.getMillisLeft()) / 1000L);
        // Any time left, even one second, counts for the time star.
        if (timeBonus > 0) {
            stars = 2;
            trackTimeWin(currentPhase, currentLevel);
        }
        // Equal to the maximum still counts as within the limit.
        if (movements <= level.getMaxMovements()) {
            stars++;
            trackMovementsWin(currentPhase, currentLevel);
        }
        // For example difficulty 3, 12 seconds left and one coin give 30 + 60 + 50 = 140 before
        // the movement bonus.
        int points = level.getDifficulty() * 10 + timeBonus * 5 + coins * 50;
        // Within the limit each unused move plus one adds 10; with a maximum of 10 and 9 moves
        // that is 20 more, 160 in total.
        if (movements <= level.getMaxMovements()) {
            points += (level.getMaxMovements() - movements + 1) * 10;
        }

        // Stars and user points stay 0 for challenges, and the card then shows 0 for the phase
        // stars.
        SharedPreferences prefs = context.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
        int starsphase = 0;
        int userPoints = 0;
        SharedPreferences.Editor ed = prefs.edit();
        // Both normal levels and challenges are marked finished and not failed.
        ed.putBoolean("soldador.com.lockblock.userfinishedlevel_" + currentPhase + "_" + currentLevel, true);
        ed.putBoolean("soldador.com.lockblock.userunsuccesslevel_" + currentPhase + "_" + currentLevel, false);

        // Only normal levels store per-level results and add to the phase and user totals; each
        // win adds this level's stars and points again.
        if (challengeCode == 0) {
            ed.putInt("soldador.com.lockblock.userleveltime_" + currentPhase + "_" + currentLevel, time);
            ed.putInt("soldador.com.lockblock.userlevelmovements_" + currentPhase + "_" + currentLevel, movements);
            ed.putInt("soldador.com.lockblock.userlevelstars_" + currentPhase + "_" + currentLevel, stars);

            // Phase stars include this win, which is what the unlock check below compares against.
            starsphase = prefs.getInt("soldador.com.lockblock.userphasestars_" + currentPhase, 0) + stars;
            ed.putInt("soldador.com.lockblock.userphasestars_" + currentPhase, starsphase);
            ed.putInt("soldador.com.lockblock.userstars",
                    prefs.getInt("soldador.com.lockblock.userstars", 0) + stars);

            ed.putInt("soldador.com.lockblock.userlevelpoints_" + currentPhase + "_" + currentLevel, points);
            int phasePoints = prefs.getInt("soldador.com.lockblock.userphasepoints_" + currentPhase, 0) + points;
            ed.putInt("soldador.com.lockblock.userphasepoints_" + currentPhase, phasePoints);

            // The new user total is also what the card shows at the bottom.
            userPoints = prefs.getInt("soldador.com.lockblock.userpoints", 0) + points;
            ed.putInt("soldador.com.lockblock.userpoints", userPoints);

            //Propiedades de la siguiente fase, si existe
            PropertiesLoader propertiesLoader = new PropertiesLoader(context);
            Properties proper;
            // The next phase file is only read when this is not the last phase; a read failure
            // leaves null and skips the unlock.
            if (currentPhase != ((LockBlockApplication) activity.getApplication()).getPhaseCount()) {
                proper = null;
                try {
                    proper = propertiesLoader.loadProperties("phase_" + (currentPhase + 1) + ".properties");
                } catch (Exception ex) {
                }
            } else {
                proper = null;
            }

            //Número de niveles de la fase actual
            PropertiesLoader propertiesLoader1 = new PropertiesLoader(context);
            Properties properLevels = null;
            try {
                // A read failure here leaves null, and the levels lookup below then throws.
                properLevels = propertiesLoader1.loadProperties("phase_" + currentPhase + ".properties");
            } catch (Exception ex) {
            }
            // The number of levels in this phase decides whether the phase achievement is earned.
            int levels = Integer.parseInt(properLevels.getProperty("levels"));

            boolean isUnlocked;
            // Unlocks when the next phase is still locked and its needed stars minus any stored
            // reduction is at most the phase stars; for example 20 needed, 5 subtracted and 15
            // earned unlocks it.
            if (proper != null
                    && !prefs.getBoolean("soldador.com.lockblock.userunlockphase_" + (currentPhase + 1), false)
                    && Integer.parseInt(proper.getProperty("neededstars"))
                    - prefs.getInt("soldador.com.lockblock.phasesubstractstars_" + (currentPhase + 1), 0) <= starsphase) {
                //Se ha cumplido el número mínimo de estrellas para desbloquear la fase
                ed.putBoolean("soldador.com.lockblock.userunlockphase_" + (currentPhase + 1), true);
                isUnlocked = true;
            } else {
                isUnlocked = false;
            }
            // apply writes the in-memory preferences at once, so the lookups below already see
            // this win.
            ed.apply();
            if (isUnlocked) {
                activity.showMessage(getResources().getString(R.string.phase_unlocked));
                sendTakeKeyEvent();
                trackPhaseUnlocked(currentPhase, currentLevel);
            }

            // The leaderboard id is looked up by resource name for this phase and gets the phase
            // point total.
            String leaderId = ImageUtils.getStringResource(activity, "leaderboard_id_phase_" + currentPhase);
            ((LockBlockApplication) activity.getApplication()).submitScore(leaderId, phasePoints);

            //Contamos los niveles superados de la fase
            int success = 0;
            // Counts finished levels of this phase by scanning every key with this phase's prefix;
            // the trailing underscore keeps phase 1 from matching phase 10.
            for (String key1 : prefs.getAll().keySet()) {
                if (key1.startsWith("soldador.com.lockblock.userfinishedlevel_" + currentPhase + "_")
                        && prefs.getBoolean(key1, false)) {
                    success++;
                }
            }
            // The phase achievement needs every level of the phase finished; the message and sound
            // only appear when unlockAchievement returns true.
            if (success == levels) {
                String achiId = ImageUtils.getStringResource(activity, "achievement_id_phase_" + currentPhase);
                if (((LockBlockApplication) activity.getApplication()).unlockAchievement(achiId)) {
                    activity.showMessage(getResources().getString(R.string.achievement_completed) + " "
                            + ImageUtils.getStringResource(activity, "achievement_name_phase_" + currentPhase));
                    sendTakeKeyEvent();
                    trackAchievement(achiId);
                }
            }
        } else {
            // Challenges still need the finished flags applied before countConsecutiveDays reads
            // them.
            ed.apply();
        }

        // A challenge's last digit picks which leaderboard and achievements it counts toward: 1 or
        // 2, anything else throws.
        if (challengeCode != 0) {
            //El último dígito del código del reto indica su dificultad
            char type = ("" + challengeCode).charAt(("" + challengeCode).length() - 1);
            // The flags were applied above, so the current challenge already counts as finished in
            // the streak.
            int days = countConsecutiveDays();
            // Both branches follow the same steps with their own leaderboard and achievement ids.
            if (type == '1') {
                // Counts finished phase-0 keys whose last character is 1, the number of challenges
                // of this type finished so far.
                int total = 0;
                for (String key : prefs.getAll().keySet()) {
                    if (key.startsWith("soldador.com.lockblock.userfinishedlevel_" + currentPhase + "_")
                            && prefs.getBoolean(key, false) && key.charAt(key.length() - 1) == '1') {
                        total++;
                    }
                }
                ((LockBlockApplication) activity.getApplication()).submitScore(
                        activity.getString(R.string.leaderboard_num_challenges_medium_id), total);
                String achiId = activity.getString(R.string.achievement_challenge_medium_id);
                if (((LockBlockApplication) activity.getApplication()).unlockAchievement(achiId)) {
                    activity.showMessage(getResources().getString(R.string.achievement_completed) + " "
                            + getResources().getString(R.string.achievement_challenge_medium_name));
                    sendTakeKeyEvent();
                    trackAchievement(achiId);
                }
                // A streak of at least 7 days earns the weekly achievement; 30 earns the monthly
                // one as well.
                if (days >= 7) {
                    achiId = getResources().getString(R.string.achievement_challenge_week_medium_id);
                    if (((LockBlockApplication) activity.getApplication()).unlockAchievement(achiId)) {
                        activity.showMessage(getResources().getString(R.string.achievement_completed) + " "
                                + getResources().getString(R.string.achievement_challenge_week_medium_name));
                        sendTakeKeyEvent();
                        trackAchievement(achiId);
                    }
                }
                if (days >= 30) {
                    achiId = getResources().getString(R.string.achievement_challenge_month_medium_id);
                    if (((LockBlockApplication) activity.getApplication()).unlockAchievement(achiId)) {
                        activity.showMessage(getResources().getString(R.string.achievement_completed) + " "
                                + getResources().getString(R.string.achievement_challenge_month_medium_name));
                        sendTakeKeyEvent();
                        trackAchievement(achiId);
                    }
                }
            } else {
                // Only 1 and 2 are accepted; any other last digit throws IllegalArgumentException.
                if (type != '2') {
                    throw new IllegalArgumentException("Se ha detectado un challenge id que no termina ni en 1 ni en 2");
                }
                // The same count for keys ending in 2.
                int total = 0;
                for (String key : prefs.getAll().keySet()) {
                    if (key.startsWith("soldador.com.lockblock.userfinishedlevel_" + currentPhase + "_")
                            && prefs.getBoolean(key, false) && key.charAt(key.length() - 1) == '2') {
                        total++;
                    }
                }
                ((LockBlockApplication) activity.getApplication()).submitScore(
                        activity.getString(R.string.leaderboard_num_challenges_hard_id), total);
                String achiId = activity.getString(R.string.achievement_challenge_hard_id);
                if (((LockBlockApplication) activity.getApplication()).unlockAchievement(achiId)) {
                    activity.showMessage(getResources().getString(R.string.achievement_completed) + " "
                            + getResources().getString(R.string.achievement_challenge_hard_name));
                    sendTakeKeyEvent();
                    trackAchievement(achiId);
                }
                if (days >= 7) {
                    achiId = getResources().getString(R.string.achievement_challenge_week_hard_id);
                    if (((LockBlockApplication) activity.getApplication()).unlockAchievement(achiId)) {
                        activity.showMessage(getResources().getString(R.string.achievement_completed) + " "
                                + getResources().getString(R.string.achievement_challenge_week_hard_name));
                        sendTakeKeyEvent();
                        trackAchievement(achiId);
                    }
                }
                if (days >= 30) {
                    achiId = getResources().getString(R.string.achievement_challenge_month_hard_id);
                    if (((LockBlockApplication) activity.getApplication()).unlockAchievement(achiId)) {
                        activity.showMessage(getResources().getString(R.string.achievement_completed) + " "
                                + getResources().getString(R.string.achievement_challenge_month_hard_name));
                        sendTakeKeyEvent();
                        trackAchievement(achiId);
                    }
                }
            }
        }

        // Sends the result events with the values computed above; for challenges the phase stars
        // and user points are 0.
        trackLevelCompleted(currentPhase, currentLevel, movements, time,
                stars, points, starsphase, userPoints);

        //Estrellas del nivel
        ImageUtils.setTextSizeToHeight(p, boardLayout.getSlotLayout().getFullSize(0) / 2, "" + stars);
        // Each number is right-aligned at five sixths of the card width and centred on its slot;
        // for example a slot starting at 200 with size 80 and text 30 high puts the baseline at
        // 200 + 40 + 15 = 255.
        p.getTextBounds("" + stars, 0, ("" + stars).length(), textBounds);
        int anchura = textBounds.width(), altura = textBounds.height();
        // The text size set for the stars is kept for the moves, coins and phase stars below.
        c.drawText("" + stars,
                boardLayout.getSlotLayout().getMinimumSize() / 6 * 5 - anchura,
                altura / 2 + (boardLayout.getSlotLayout().getStart(0) + boardLayout.getSlotLayout().getFullSize(0) / 2),
                p
        );
        //Movimientos
        p.getTextBounds("" + movements, 0, ("" + movements).length(), textBounds);
        anchura = textBounds.width();
        altura = textBounds.height();
        c.drawText("" + movements,
                boardLayout.getSlotLayout().getMinimumSize() / 6 * 5 - anchura,
                altura / 2 + (boardLayout.getSlotLayout().getStart(1) + boardLayout.getSlotLayout().getFullSize(1) / 2),
                p
        );
        //Monedas
        p.getTextBounds("" + coins, 0, ("" + coins).length(), textBounds);
        anchura = textBounds.width();
        altura = textBounds.height();
        c.drawText("" + coins,
                boardLayout.getSlotLayout().getMinimumSize() / 6 * 5 - anchura,
                altura / 2 + (boardLayout.getSlotLayout().getStart(2) + boardLayout.getSlotLayout().getFullSize(2) / 2),
                p
        );
        //Estrellas de la fase
        p.getTextBounds("" + starsphase, 0, ("" + starsphase).length(), textBounds);
        anchura = textBounds.width();
        altura = textBounds.height();
        c.drawText("" + starsphase,
                boardLayout.getSlotLayout().getMinimumSize() / 6 * 5 - anchura,
                altura / 2 + (boardLayout.getSlotLayout().getStart(3) + boardLayout.getSlotLayout().getFullSize(3) / 2),
                p
        );
        //Puntuación total
        if (userPoints > 999999) {
            ImageUtils.setTextSizeToHeight(p, boardLayout.getSlotLayout().getFullSize(4) / 4, "" + userPoints);
        } else {
            ImageUtils.setTextSizeToHeight(p, boardLayout.getSlotLayout().getFullSize(4) / 3, "" + userPoints);
        }
        // The total is drawn with grouping separators, so 1234567 appears with separators between
        // the thousands.
        String formatted = new DecimalFormat("#,###,###").format(userPoints);
        p.getTextBounds(formatted, 0, formatted.length(), textBounds);
        anchura = textBounds.width();
        altura = textBounds.height();
        c.drawText(formatted,
                boardLayout.getSlotLayout().getMinimumSize() / 6 * 5 - anchura,
                altura / 2 + (boardLayout.getSlotLayout().getStart(4) + boardLayout.getSlotLayout().getFullSize(4) / 2),
                p
        );

        // pauseGame is called again; it only pauses players and schedulers and puts back a
        // selected block if one exists.
        pauseGame();
        sendEndGameSuccessEvent();

        // The card is only shown while the activity is alive; otherwise the user goes straight to
        // the level list or, for a challenge, the menu.
        if (!activity.isFinishing()) {
            new EndGameDialog(b).show();
        } else if (challengeCode == 0) {
            startLevelActivity();
        } else {
            startMenuActivity();
        }
    }

    /**
     * Ends the game as lost: stores where the player is, marks the level failed, pauses, plays the
     * fail sound, sends analytics and shows the fail dialog.
     */
    public void lose() {
        gameOver = true;
        SharedPreferences.Editor ed = context.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE).edit();
        // Only normal levels remember the current phase and level for the level screen.
        if (challengeCode == 0) {
            ed.putInt("soldador.com.lockblock.usercurrentphase", currentPhase);
            ed.putInt("soldador.com.lockblock.usercurrentlevel", currentLevel);
        }
        // A loss clears the finished flag even if the level was finished before.
        ed.putBoolean("soldador.com.lockblock.userfinishedlevel_" + currentPhase + "_" + currentLevel, false);
        ed.putBoolean("soldador.com.lockblock.userunsuccesslevel_" + currentPhase + "_" + currentLevel, true);
        ed.apply();
        // Pausing puts a dragged block back and stops timers before the dialog appears.
        pauseGame();
        sendEndGameFailEvent();
        trackLevelFailed(currentPhase, currentLevel);
        // A finishing activity skips the dialog and goes straight to the level list.
        if (!activity.isFinishing()) {
            new FailDialog().show();
        } else {
            startLevelActivity();
        }
    }

    //Cuenta los días seguidos en los que se ha superado un reto del mismo tipo
    private int countConsecutiveDays() {
        // The last digit of the code is the challenge type, matched against the keys of
        // neighbouring days.
        String last = "" + challengeCode;
        char type = last.charAt(last.length() - 1);
        SharedPreferences prefs = context.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
        // Returns 0 unless the current challenge is recorded as finished.
        if (prefs.getBoolean("soldador.com.lockblock.userfinishedlevel_" + currentPhase + "_" + challengeCode, false)) {
            // The code's first eight digits are read as year, month (zero-based for the calendar)
            // and day, at 12:00.
            GregorianCalendar calBefore = new GregorianCalendar(
                    Integer.parseInt(("" + challengeCode).substring(0, 4)),
                    Integer.parseInt(("" + challengeCode).substring(4, 6)) - 1,
                    Integer.parseInt(("" + challengeCode).substring(6, 8)), 12, 0
            );
            // Counts finished challenges of the same type on the days right before this one.
            int before = 0;
            while (true) {
                // Each step moves one day back and builds the key from that date in yyyyMMdd form
                // plus the type digit.
                calBefore.add(Calendar.DATE, -1);
                String dayBefore = DateFormat.format("yyyyMMdd", calBefore.getTime()).toString();
                // At the first missing day the backward count stops and the forward count begins
                // from the challenge date.
                if (!prefs.getBoolean("soldador.com.lockblock.userfinishedlevel_" + currentPhase + "_"
                        + dayBefore + type, false)) {
                    GregorianCalendar calAfter = new GregorianCalendar(
                            Integer.parseInt(("" + challengeCode).substring(0, 4)),
                            Integer.parseInt(("" + challengeCode).substring(4, 6)) - 1,
                            Integer.parseInt(("" + challengeCode).substring(6, 8)), 12, 0
                    );
                    // Counts finished days right after the challenge date in the same way.
                    int after = 0;
                    while (true) {
                        calAfter.add(Calendar.DATE, 1);
                        String dayAfter = DateFormat.format("yyyyMMdd", calAfter.getTime()).toString();
                        if (!prefs.getBoolean("soldador.com.lockblock.userfinishedlevel_" + currentPhase + "_"
                                + dayAfter + type, false)) {
                            //Contamos también el propio día
                            return before + after + 1;
                        }
                        after++;
                    }
                }
                // Reached only while the day before was finished.
                before++;
            }
        }
        // Also the result when the current challenge has not been finished.
        return 0;
    }

    /**
     * Must run before initGame, because loading, counters and music all read the activity.
     */
    public void attachActivity(GameActivity activity) {
        this.activity = activity;
    }

    /**
     * Resumes everything, then clears pauseRequested so the pause screen stops being drawn.
     */
    public void onResume() {
        this.resumeGame();
        // Cleared after resumeGame, so the pause screen stays up until everything is running
        // again.
        pauseRequested = false;
    }

    /**
     * Restarts what pauseGame stopped; the schedulers are started on the first call and only
     * resumed after that, and touches are unlocked last.
     */
    private void resumeGame() {
        // Music only restarts when pauseGame or initGame marked it paused.
        if (musicPaused && mediaPlayer != null) {
            mediaPlayer.start();
            musicPaused = false;
        }
        timerLeft.resume();
        timerAll.resume();
        if (demoToastTimer != null) {
            demoToastTimer.resume();
        }
        if (positionAnimation != null) {
            positionAnimation.resume();
        }
        // The first resume of a fresh game starts scheduling; restored schedulers arrive already
        // started.
        if (!timer.isStarted()) {
            timer.startScheduling();
        }
        timer.resume();
        if (!productionScheduler.isStarted()) {
            productionScheduler.startScheduling();
        }
        productionScheduler.resume();
        // Unlocking last means no touch can act on timers or schedulers that are still paused.
        touchLocked = false;
    }

    /**
     * Stops music, timers, the demo toast, the hand animation and both schedulers, and locks
     * touches.
     */
    private void pauseGame() {
        // The flag records that this pause stopped the music, so the next resume starts it again.
        if (!musicPaused && mediaPlayer != null) {
            mediaPlayer.pause();
            musicPaused = true;
        }
        // A block being dragged is off the table since it was picked, so it is put back before
        // anything else can look at the table.
        if (selectedBlock != null) {
            //Devolvemos a la tabla la pieza seleccionada
            table.place(selectedBlock.getShape());
            selectedBlock = null;
        }
        // Both game timers stop together, so the time bonus and the played time do not advance
        // while paused.
        timerLeft.pause();
        timerAll.pause();
        if (demoToastTimer != null) {
            demoToastTimer.pause();
        }
        if (positionAnimation != null) {
            positionAnimation.pause();
        }
        timer.pause();
        productionScheduler.pause();
        // Touches are locked after everything else has stopped.
        touchLocked = true;
    }

    /**
     * A user-visible pause: besides pauseGame it sets pauseRequested, which draws the pause screen
     * over the board.
     */
    public void onPause() {
        this.pauseGame();
        pauseRequested = true;
    }

    //Crea el efecto de destrucción sobre cada casilla ocupada por la pieza
    public void addDestroyEffect(Placement piece) {
        // The outer index runs over the shape height as a column offset and the inner over the
        // width as a row offset.
        for (int i = 0; i < piece.getShape().getHeight(); i++) {
            for (int j = 0; j < piece.getShape().getWidth(); j++) {
                // One fire sprite per occupied cell; for example cells [[1],[1]] at column 3, row
                // 5 put fire on columns 3 and 4 of row 5.
                if (piece.getShape().getCells()[i][j] == 1) {
                    // The sprite is lifted by one cell size because pieces are drawn with their
                    // bottom at getRowY.
                    addOverlay(new FrameSprite(boardLayout.getSquareFire(), 1000,
                            boardLayout.getColumnX(piece.getColumn() + i),
                            boardLayout.getRowY(piece.getRow() + j) - boardLayout.getCellSize(), false));
                }
            }
        }
    }

    /**
     * Counts mirrored placements on the table; win is triggered when this reaches zero after an
     * exit.
     */
    private int countMirroredPieces() {
        int counter = 0;
        for (Placement p : table.getPlacements()) {
            if (p.isMirrored()) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * After game over it leaves the screen; otherwise it unpauses the render thread and resumes a
     * fresh game once.
     */
    public void onStart() {
        System.currentTimeMillis();
        // A game that ended while the activity was away goes straight to the level list or, for a
        // challenge, the menu.
        if (gameOver) {
            if (challengeCode == 0) {
                startLevelActivity();
            } else {
                startMenuActivity();
            }
        } else {
            // The render thread may not exist yet when onStart comes before the surface is
            // created.
            if (renderThread != null) {
                renderThread.setPaused(false);
            }
            // Only the first onStart of a fresh game resumes it; later starts wait for onResume.
            if (resumeOnStart) {
                this.resumeGame();
                resumeOnStart = false;
            }
        }
    }

    /**
     * Pauses the render thread and the game when the activity stops, unless no game was ever
     * started.
     */
    public void onStop() {
        // Without a table no game was started (a challenge that could not be read)
        if (table == null) {
            return;
        }
        // Drawing stops while the activity is not visible.
        if (renderThread != null) {
            renderThread.setPaused(true);
        }
        // A running game is paused through onPause once, so the pause screen shows when the user
        // returns.
        if (!gameOver) {
            if (!this.isPauseRequested()) {
                this.onPause();
            }
        } else {
            this.pauseGame();
        }
    }

    /**
     * Rebuilds a game from a saved Bundle and returns false on any exception, letting initGame
     * start a new game instead; a restored game stays touch-locked and behind the pause screen
     * until onResume.
     */
    public boolean restoreState(Bundle savedInstanceState) {
        Log.d(TAG, "Entrando en onCreateFromSavedInstanceState");
        try {
            // The challenge code is restored first because loadLevel reads it to choose between
            // assets and the files directory.
            challengeCode = savedInstanceState.getInt("soldador.com.lockblock.storedata.challengecode", 0);
            currentPhase = savedInstanceState.getInt("soldador.com.lockblock.storedata.currentphase");
            currentLevel = savedInstanceState.getInt("soldador.com.lockblock.storedata.currentlevel");
            // Reloads the level definition from its file; the saved table replaces its starting
            // pieces further down.
            loadLevel(currentPhase, currentLevel);
            coins = savedInstanceState.getInt("soldador.com.lockblock.storedata.coinscounter");
            dynamites = savedInstanceState.getInt("soldador.com.lockblock.storedata.dynamitescounter");
            totalPoints = savedInstanceState.getInt("soldador.com.lockblock.storedata.totalpointscounter");
            movements = savedInstanceState.getInt("soldador.com.lockblock.storedata.movementscounter");
            nightActive = savedInstanceState.getBoolean("soldador.com.lockblock.storedata.nightactive");
            showWarning = savedInstanceState.getBoolean("soldador.com.lockblock.storedata.showwarning");
            warningCode = savedInstanceState.getInt("soldador.com.lockblock.storedata.warningcode");
            // The listener list comes back through Java serialization and is cast unchecked.
            movementEvents = (ArrayList<GameListener>) savedInstanceState.getSerializable(
                    "soldador.com.lockblock.storedata.movementevents"
            );
            demoMovement = savedInstanceState.getInt("soldador.com.lockblock.storedata.demomovement");
            finalDynamite = savedInstanceState.getBoolean("soldador.com.lockblock.storedata.finaldynamite");
            // Each restored listener is attached to this view again before anything can call it.
            if (movementEvents != null) {
                for (int a = 0; a < movementEvents.size(); a++) {
                    movementEvents.get(a).attachView(this);
                }
            }
            // The saved repeating jobs, absent when none were saved, are given this view before
            // the scheduler is rebuilt.
            ArrayList<ScheduledTask> productionTasks = (ArrayList<ScheduledTask>) savedInstanceState.getSerializable(
                    "soldador.com.lockblock.storedata.pswp.jobs"
            );
            if (productionTasks != null) {
                for (int a = 0; a < productionTasks.size(); a++) {
                    productionTasks.get(a).getJob().setView(this);
                }
            }
            // The scheduler resumes from its saved elapsed time with the saved jobs and is started
            // right away.
            productionScheduler = (TaskScheduler) new TaskScheduler(this,
                    savedInstanceState.getLong("soldador.com.lockblock.storedata.pswp.timeelapsed", 0L),
                    productionTasks).start();
            productionScheduler.setId(savedInstanceState.getInt("soldador.com.lockblock.storedata.pswp.warningcode"));

            ArrayList<TaskRecord> timerTasks = (ArrayList<TaskRecord>) savedInstanceState.getSerializable(
                    "soldador.com.lockblock.storedata.otsp.jobs"
            );
            if (timerTasks != null) {
                for (int a = 0; a < timerTasks.size(); a++) {
                    timerTasks.get(a).getTask().setView(this);
                }
            }
            // The one-shot scheduler is rebuilt the same way from its own keys.
            timer = (TimedScheduler) new TimedScheduler(this,
                    savedInstanceState.getLong("soldador.com.lockblock.storedata.otsp.timeelapsed", 0L),
                    timerTasks).start();
            timer.setId(savedInstanceState.getInt("soldador.com.lockblock.storedata.otsp.warningcode"));

            // The clock resumes from the saved remaining milliseconds.
            timerLeft = (WarningTimer) new WarningTimer(activity,
                    savedInstanceState.getLong("soldador.com.lockblock.storedata.timeleft")).start();
            timerAll = (NullTimer) new NullTimer(
                    savedInstanceState.getLong("soldador.com.lockblock.storedata.timeleftall")).start();
            // A game saved after it ended is restored as ended, so onStart then leaves the screen.
            gameOver = savedInstanceState.getBoolean("soldador.com.lockblock.storedata.killgame");

            int sizeh = savedInstanceState.getInt("soldador.com.lockblock.storedata.table.width");
            int sizev = savedInstanceState.getInt("soldador.com.lockblock.storedata.table.height");
            String serialTable = savedInstanceState.getString("soldador.com.lockblock.storedata.table.data");
            // The table is rebuilt from its serialized form and the saved size.
            table = new Grid(sizeh, sizev, serialTable);

            //Forzamos el bloqueo del estado cuando se restaura
            touchLocked = true;
            // Both flags are forced so the player resumes through onResume, with the pause screen
            // shown meanwhile.
            pauseRequested = true;

            demoMessage = savedInstanceState.getString("soldador.com.lockblock.storedata.demomessage");
            // The demo toast restarts here, while the hand animation is recreated by
            // surfaceChanged once the board exists.
            if (level.isDemo()) {
                demoToastTimer = (DemoToastTimer) new DemoToastTimer().start();
            }
        } catch (Exception x) {
            Log.w(TAG, "Error cargando el estado desde el savedInstanceState. Cargamos el nuevo: " + x, x);
            // Any failure falls back to a new game, with the error logged.
            return false;
        }
        return true;
    }

    /**
     * Builds the paints, chooses the phase and level, prepares music, tries to restore a saved
     * game and otherwise starts a fresh one.
     */
    public void initGame(Bundle savedInstanceState) {
        accentColor = getResources().getColor(R.color.colorAccent);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        darkGrayBackground = getResources().getColor(R.color.darkGrayBackground);

        // These paints do not depend on the screen size, so they are built once here.
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(darkGrayBackground);
        backgroundPaint.setAlpha(170);

        borderPaint = new Paint();
        borderPaint.setColor(accentColor);
        borderPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2.0f);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setAlpha(100);

        ghostPaint = new Paint();
        ghostPaint.setAntiAlias(true);
        ghostPaint.setAlpha(40);

        // Needed further down for analytics.
        LockBlockApplication app = (LockBlockApplication) activity.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);

        // Normal levels continue from the stored phase and level, phase 1 level 1 by default.
        if (challengeCode == 0) {
            currentPhase = prefs.getInt("soldador.com.lockblock.usercurrentphase", 1);
            currentLevel = prefs.getInt("soldador.com.lockblock.usercurrentlevel", 1);
        } else {
            // A challenge uses phase 0 and its code as level, which builds the challenge file name
            // in loadLevel.
            currentPhase = 0;
            currentLevel = challengeCode;
        }

        //Si se ha descargado la música la preparamos
        if (prefs.getBoolean("soldador.com.lockblock.musicdownloaded", false)) {
            // Music is prepared but marked paused, so resumeGame is what starts it.
            startMusic(currentPhase);
            musicPaused = true;
        }

        // A successful restore skips the rest; a failed one continues with a new game.
        if (savedInstanceState != null) {
            Log.d(TAG, "llamamos a onCreateFromSavedInstanceState()");
            // restoreState loads the level itself, so the fresh-game load below is skipped on
            // success.
            if (restoreState(savedInstanceState)) {
                return;
            }
        }
        Log.d(TAG, "llamamos a onCreate() normal");

        // A fresh game always reloads the level from its file.
        this.loadLevel(currentPhase, currentLevel);
        // A challenge that could not be read shows its error dialog and starts no game
        if (level == null) {
            return;
        }

        // Lets the coming onStart resume the new game without waiting for onResume.
        resumeOnStart = true;

        // The level's night flag sets the starting state of the night overlay.
        this.nightActive = level.isNight();

        // The screen name is the activity's simple class name with phase and level appended.
        AnalyticsHelper tracker = app.getAnalytics();
        tracker.sendScreen(activity.getClass().getName().substring(
                activity.getClass().getName().lastIndexOf(".") + 1
        ) + "_" + currentPhase + "_" + currentLevel);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The start event is sent before any counters are reset.
        trackLevelStart(currentPhase, currentLevel);
        // Counters are reset before the table is built and the timers started.
        initCounters();
        // Built into a local first, so a throw from overlapping pieces leaves any previous table
        // untouched.
        Grid tmpTable = buildTable();

        if (timerLeft != null) {
            timerLeft.cancel();
        }
        // The level's maximum time in seconds becomes milliseconds for the clock.
        timerLeft = new WarningTimer(activity, level.getMaxTime() * 1000L);
        timerLeft.start();

        if (timerAll != null) {
            timerAll.cancel();
        }
        //Tiempo de toda la partida
        timerAll = new NullTimer(Long.MAX_VALUE);
        // Started together with the clock; both are paused right away if the activity pauses.
        timerAll.start();

        // Any demo toast and hand animation left from before are cancelled before new ones are
        // made.
        if (demoToastTimer != null) {
            demoToastTimer.cancel();
        }
        if (positionAnimation != null) {
            positionAnimation.cancel();
        }
        // Only demo levels get the toast timer that shows step messages.
        if (this.level.isDemo()) {
            demoToastTimer = new DemoToastTimer();
            demoToastTimer.start();
        }

        // The table is published only after timers exist.
        table = tmpTable;
        // Needs the level and table in place, and builds fresh schedulers that resumeGame will
        // start.
        setupMovementEvents();
    }

    /**
     * Dismisses the end dialog, stops and releases the music player and cancels every timer; each
     * step swallows its own failure so the rest still runs.
     */
    public void onDestroy() {
        // A dialog still on screen while the activity is destroyed is dismissed here.
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignore) {
            }
        }
        //Paramos la música si está inicializada
        if (mediaPlayer != null) {
            // stop and release are guarded separately, so a failed stop still releases the player.
            try {
                mediaPlayer.stop();
            } catch (Exception ignore) {
            }
            try {
                mediaPlayer.release();
            } catch (Exception ignore) {
            }
            mediaPlayer = null;
        }
        // Cancels timers and schedulers and drops the references.
        releaseResources();
    }

    /**
     * Writes everything needed to rebuild the game into the Bundle, under the table lock; nothing
     * is saved when no game was started.
     */
    public void saveState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState se ha llamado");
        // No table means no game was started, so nothing is written and a later restore falls back
        // to a new game.
        if (table != null) {
            synchronized (table) {
                // A dragged block is put back first so the serialized table includes it.
                if (selectedBlock != null) {
                    //Devolvemos a la tabla la pieza seleccionada
                    table.place(selectedBlock.getShape());
                    selectedBlock = null;
                }
                outState.putInt("soldador.com.lockblock.storedata.challengecode", challengeCode);
                // The table is stored as a string together with its size.
                outState.putString("soldador.com.lockblock.storedata.table.data", table.serialize());
                outState.putInt("soldador.com.lockblock.storedata.table.width", table.getRows());
                outState.putInt("soldador.com.lockblock.storedata.table.height", table.getColumns());
                outState.putInt("soldador.com.lockblock.storedata.currentphase", currentPhase);
                outState.putInt("soldador.com.lockblock.storedata.currentlevel", currentLevel);
                outState.putInt("soldador.com.lockblock.storedata.coinscounter", coins);
                outState.putInt("soldador.com.lockblock.storedata.dynamitescounter", dynamites);
                outState.putInt("soldador.com.lockblock.storedata.totalpointscounter", totalPoints);
                outState.putInt("soldador.com.lockblock.storedata.movementscounter", movements);
                outState.putBoolean("soldador.com.lockblock.storedata.nightactive", nightActive);
                outState.putBoolean("soldador.com.lockblock.storedata.showwarning", showWarning);
                outState.putInt("soldador.com.lockblock.storedata.warningcode", warningCode);
                // Listeners go in through Java serialization and come back in restoreState with
                // the view reattached.
                outState.putSerializable("soldador.com.lockblock.storedata.movementevents", movementEvents);
                outState.putInt("soldador.com.lockblock.storedata.demomovement", demoMovement);
                outState.putString("soldador.com.lockblock.storedata.demomessage", demoMessage);
                outState.putBoolean("soldador.com.lockblock.storedata.finaldynamite", finalDynamite);

                // Job lists are only stored when non-empty; restoreState then gets null and passes
                // it to the scheduler.
                ArrayList<ScheduledTask> prodList = productionScheduler.getTasks();
                // Elapsed time and id are stored even when no jobs remain.
                if (prodList != null && prodList.size() != 0) {
                    outState.putSerializable("soldador.com.lockblock.storedata.pswp.jobs", prodList);
                }
                outState.putLong("soldador.com.lockblock.storedata.pswp.timeelapsed",
                        productionScheduler.getElapsedTime());
                outState.putInt("soldador.com.lockblock.storedata.pswp.warningcode", productionScheduler.getId());

                // The one-shot scheduler is saved the same way.
                ArrayList<TaskRecord> timerTasks = timer.getTasks();
                if (timerTasks != null && timerTasks.size() != 0) {
                    outState.putSerializable("soldador.com.lockblock.storedata.otsp.jobs", timerTasks);
                }
                outState.putLong("soldador.com.lockblock.storedata.otsp.timeelapsed", timer.getElapsedTime());
                outState.putInt("soldador.com.lockblock.storedata.otsp.warningcode", timer.getId());

                // Both timers are saved as remaining milliseconds and restarted from those values.
                outState.putLong("soldador.com.lockblock.storedata.timeleft", timerLeft.getMillisLeft());
                outState.putLong("soldador.com.lockblock.storedata.timeleftall", timerAll.getMillisLeft());
                outState.putBoolean("soldador.com.lockblock.storedata.killgame", gameOver);
            }
        }
    }

    /**
     * Each of these plays one named sound through the application's sound player.
     */
    public void sendMoveInTableEvent() {
        ((LockBlockApplication) activity.getApplication()).playSound("move_shape_in_table");
    }

    public void sendMoveOutEvent() {
        ((LockBlockApplication) activity.getApplication()).playSound("move_shape_out");
    }

    public void sendDestroyShapeEvent() {
        ((LockBlockApplication) activity.getApplication()).playSound("destroy_shape");
    }

    public void sendTakeCoinEvent() {
        ((LockBlockApplication) activity.getApplication()).playSound("take_coin");
    }

    public void sendTakeKeyEvent() {
        ((LockBlockApplication) activity.getApplication()).playSound("take_key");
    }

    public void sendTakeFailEvent() {
        ((LockBlockApplication) activity.getApplication()).playSound("take_fail");
    }

    public void sendTakeShapeEvent() {
        ((LockBlockApplication) activity.getApplication()).playSound("take_shape");
    }

    public void sendAlarmEvent() {
        ((LockBlockApplication) activity.getApplication()).playSound("alarm");
    }

    public void sendEndGameSuccessEvent() {
        ((LockBlockApplication) activity.getApplication()).playSound("end_game_success");
    }

    public void sendEndGameFailEvent() {
        ((LockBlockApplication) activity.getApplication()).playSound("end_game_fail");
    }

    public void sendShapeAppearsEvent() {
        ((LockBlockApplication) activity.getApplication()).playSound("shape_appears");
    }

    /**
     * Goes to the level list, passing the challenge code when playing a challenge, and finishes
     * this activity.
     */
    private void startLevelActivity() {
        Intent intent = new Intent(context, LevelActivity.class);
        // The code is only added for challenges; normal levels send no extra.
        if (this.challengeCode != 0) {
            intent.putExtra("soldador.com.lockblock.challengecode", challengeCode);
        }
        context.startActivity(intent);
        // Finishing after starting the next activity keeps the game out of the back stack.
        activity.finish();
    }

    /**
     * Goes to the main menu and finishes this activity.
     */
    private void startMenuActivity() {
        Intent intent = new Intent(context, MenuActivity.class);
        context.startActivity(intent);
        activity.finish();
    }

    public void setChallengeCode(int challengeCode) {
        this.challengeCode = challengeCode;
    }

    /**
     * Each tracking method sends one analytics event, its action being Level_<phase>_<level>.
     */
    private void trackLevelStart(int phase, int levelNumber) {
        ((LockBlockApplication) activity.getApplication()).getAnalytics()
                .send(new HitBuilders.EventBuilder().setCategory("Nivel Comienza")
                        .setAction("Level_" + phase + "_" + levelNumber).build());
    }

    private void trackMovementsWin(int phase, int levelNumber) {
        ((LockBlockApplication) activity.getApplication()).getAnalytics()
                .send(new HitBuilders.EventBuilder().setCategory("Nivel conseguido en Movimientos")
                        .setAction("Level_" + phase + "_" + levelNumber).build());
    }

    private void trackTimeWin(int phase, int levelNumber) {
        ((LockBlockApplication) activity.getApplication()).getAnalytics()
                .send(new HitBuilders.EventBuilder().setCategory("Nivel conseguido en Tiempo")
                        .setAction("Level_" + phase + "_" + levelNumber).build());
    }

    private void trackAchievement(String achievementId) {
        ((LockBlockApplication) activity.getApplication()).getAnalytics()
                .send(new HitBuilders.EventBuilder().setCategory("Achievement").setAction(achievementId).build());
    }

    /**
     * Sends one event per result value, with the raw values as labels except points, which are
     * bucketed.
     */
    private void trackLevelCompleted(int phase, int levelNumber, int moves, int seconds, int stars, int points,
                                     int totalStars, int userPoints) {
        AnalyticsHelper tracker = ((LockBlockApplication) activity.getApplication()).getAnalytics();
        tracker.send(new HitBuilders.EventBuilder().setCategory("Nivel conseguido")
                .setAction("Level_" + phase + "_" + levelNumber).build());
        tracker.send(new HitBuilders.EventBuilder().setCategory("Nivel movements")
                .setAction("Level_" + phase + "_" + levelNumber).setLabel("" + moves).build());
        tracker.send(new HitBuilders.EventBuilder().setCategory("Nivel timing")
                .setAction("Level_" + phase + "_" + levelNumber).setLabel("" + seconds).build());
        tracker.send(new HitBuilders.EventBuilder().setCategory("Nivel stars")
                .setAction("Level_" + phase + "_" + levelNumber).setLabel("" + stars).build());
        //Los puntos se agrupan en intervalos
        int pointsRange = points / 100;
        // Level points go in buckets of 100; for example 160 gives 1 and the label [100,200).
        String pointsLabel = "[" + 100 * pointsRange + "," + 100 * (pointsRange + 1) + ")";
        tracker.send(new HitBuilders.EventBuilder().setCategory("Nivel points")
                .setAction("Level_" + phase + "_" + levelNumber).setLabel(pointsLabel).build());
        tracker.send(new HitBuilders.EventBuilder().setCategory("Nivel Total stars")
                .setAction("Level_" + phase + "_" + levelNumber).setLabel("" + totalStars).build());
        int totalRange = userPoints / 500;
        // Total points go in buckets of 500; for example 1234 gives 2 and the label [1000,1500).
        String totalLabel = "[" + 500 * totalRange + "," + 500 * (totalRange + 1) + ")";
        tracker.send(new HitBuilders.EventBuilder().setCategory("Nivel Total points")
                .setAction("Level_" + phase + "_" + levelNumber).setLabel(totalLabel).build());
    }

    /**
     * Sent both for a loss and for leaving a level through confirmLeave.
     */
    private void trackLevelFailed(int phase, int levelNumber) {
        ((LockBlockApplication) activity.getApplication()).getAnalytics()
                .send(new HitBuilders.EventBuilder().setCategory("Nivel fallido o repetido")
                        .setAction("Level_" + phase + "_" + levelNumber).build());
    }

    /**
     * The first event names the unlocked phase, the second the level where it happened.
     */
    private void trackPhaseUnlocked(int phase, int levelNumber) {
        AnalyticsHelper tracker = ((LockBlockApplication) activity.getApplication()).getAnalytics();
        tracker.send(new HitBuilders.EventBuilder().setCategory("Fase desbloqueada")
                .setAction("Phase_" + (phase + 1)).build());
        tracker.send(new HitBuilders.EventBuilder().setCategory("Siguiente fase desbloqueada en nivel")
                .setAction("Level_" + phase + "_" + levelNumber).build());
    }

    public boolean isPauseRequested() {
        return pauseRequested;
    }

    /**
     * Asks before leaving for the level list; a yes ends the game, stores the position, clears the
     * finished flag, tracks a failure and leaves.
     */
    public void confirmLeave() {
        // No dialog is shown on a finishing activity, so the request is then ignored.
        if (!activity.isFinishing()) {
            AlertDialog dialog =
                    new AlertDialog.Builder(activity, R.style.ApplicationDialogsStyle)
                            .setTitle(R.string.confirm)
                            .setIcon(R.drawable.warning_dialogs)
                            .setMessage(R.string.loose_progress)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // gameOver is set first, so onStart after returning does not
                                    // resume this game.
                                    gameOver = true;
                                    SharedPreferences.Editor ed = context.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE).edit();
                                    if (challengeCode == 0) {
                                        ed.putInt("soldador.com.lockblock.usercurrentphase", currentPhase);
                                        ed.putInt("soldador.com.lockblock.usercurrentlevel", currentLevel);
                                    }
                                    ed.putBoolean("soldador.com.lockblock.userfinishedlevel_" +
                                            currentPhase + "_" + currentLevel, false);
                                    ed.apply();
                                    trackLevelFailed(currentPhase, currentLevel);
                                    startLevelActivity();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .create();
            // Only the buttons close the dialog: it is not cancellable and ignores touches
            // outside.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Same as confirmLeave but goes to the menu and sends no failure event.
     */
    public void confirmQuit() {
        if (!activity.isFinishing()) {
            AlertDialog dialog =
                    new AlertDialog.Builder(activity, R.style.ApplicationDialogsStyle)
                            .setTitle(R.string.confirm)
                            .setIcon(R.drawable.warning_dialogs)
                            .setMessage(R.string.loose_progress)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The game ends and the position is stored exactly as in
                                    // confirmLeave.
                                    gameOver = true;
                                    SharedPreferences.Editor ed = context.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE).edit();
                                    if (challengeCode == 0) {
                                        ed.putInt("soldador.com.lockblock.usercurrentphase", currentPhase);
                                        ed.putInt("soldador.com.lockblock.usercurrentlevel", currentLevel);
                                    }
                                    ed.putBoolean("soldador.com.lockblock.userfinishedlevel_" +
                                            currentPhase + "_" + currentLevel, false);
                                    ed.apply();
                                    // Leaving goes to the menu instead of the level list.
                                    startMenuActivity();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * While true, a touch down on the board spends a dynamite on the touched cell.
     */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * Set from outside this view; handleTouch only reads it.
     */
    public void setDragging(boolean drag) {
        this.dragging = drag;
    }

    public int getDynamites() {
        return dynamites;
    }

    /**
     * No bounds check; handleTouch only blasts while the value is above zero.
     */
    public void setDynamites(int value) {
        dynamites = value;
    }

    /**
     * Cancels both timers, both schedulers, the demo toast and the hand animation, then drops the
     * references; each cancel swallows its own exception.
     */
    private void releaseResources() {
        try {
            timerLeft.cancel();
        } catch (Exception ignored) {
        }
        timerLeft = null;
        try {
            timerAll.cancel();
        } catch (Exception ignored) {
        }
        timerAll = null;
        if (productionScheduler != null) {
            try {
                productionScheduler.cancel();
            } catch (Exception ignored) {
            }
            productionScheduler = null;
        }
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception ignored) {
            }
            timer = null;
        }
        if (demoToastTimer != null) {
            try {
                demoToastTimer.cancel();
            } catch (Exception ignore) {
            }
            try {
                demoToastTimer.getToast().cancel();
            } catch (Exception ignore) {
            }
            demoToastTimer = null;
        }
        if (positionAnimation != null) {
            try {
                positionAnimation.cancel();
            } catch (Exception ignore) {
            }
            positionAnimation = null;
        }
    }

    public GameBoard getBoardLayout() {
        return boardLayout;
    }

    public ShapeLayout getSelectedBlock() {
        return selectedBlock;
    }

    public void setSelectedBlock(ShapeLayout block) {
        selectedBlock = block;
    }

    public WarningTimer getTimerLeft() {
        return timerLeft;
    }

    /**
     * Turning the alarm on plays its sound only when it was off; the flag also shows the alarm
     * sprite over the board.
     */
    public void setAlarm(boolean on) {
        // Only turning the alarm on plays its sound.
        if (on && !this.alarmOn) {
            sendAlarmEvent();
        }
        // Stored after the check so the comparison uses the old value.
        this.alarmOn = on;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public TimedScheduler getOtherTimer() {
        return timer;
    }

    public void setNightActive(boolean nightActive) {
        this.nightActive = nightActive;
    }

    public GameActivity getActivity() {
        return activity;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getCoins() {
        return coins;
    }

    /**
     * Prepares looping music for a phase only once; later calls keep the existing player.
     */
    public void startMusic(int phase) {
        // A player that already exists is left untouched, so a second call does not restart the
        // music.
        if (mediaPlayer == null) {
            // The stored sound level runs from 0 to 10 and defaults to 5, which becomes a volume
            // of 0.5.
            int volume = context.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE)
                    .getInt("soldador.com.lockblock.configsoundlevel", 5);
            // Phases cycle through the downloaded songs; for example phase 5 with 3 songs plays
            // music_2.ogg.
            int max = ((LockBlockApplication) getActivity().getApplication()).getSongCount();
            // The file is read from the app's files directory.
            mediaPlayer = MediaPlayer.create(activity, Uri.parse(
                    activity.getFilesDir().getAbsolutePath() + "/music_" + phase % max + ".ogg"));
            // MediaPlayer.create returns null when the file cannot be opened, and the game then
            // runs without music.
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume / 10.0f, volume / 10.0f);
                mediaPlayer.setLooping(true);
            }
        }
    }

    /**
     * Sets demoMessage to the label of the current demo step, or null when the step has no label
     * or the demo is over, so the toast timer hides itself.
     */
    public void updateDemoMessage() {
        ArrayList<DemoMovement> al = level.getDirectedPieces();
        // A null list or a step index past the end clears the message.
        if (al != null && al.size() > demoMovement) {
            //Mensaje del siguiente movimiento a realizar
            String text = al.get(demoMovement).getLabel();
            // A blank label counts as no message.
            if (text != null && !text.trim().equals("")) {
                demoMessage = text;
            } else {
                demoMessage = null;
            }
        } else {
            // No step left means no message.
            demoMessage = null;
        }
    }

    public boolean isFinalDynamite() {
        return finalDynamite;
    }

    public void setFinalDynamite(boolean finalDynamite) {
        this.finalDynamite = finalDynamite;
    }

    /**
     * frameRate only switches between 5 and 30; the render loop sleeps 33 ms per frame whenever it
     * is not 5.
     */
    public synchronized void startFastFrames() {
        this.frameRate = 30;
    }

    /**
     * After a release 30 more frames stay fast; for example with a 12 ms draw each sleeps 21 ms,
     * about one second in total, before the 200 ms pace returns.
     */
    public synchronized void stopFastFrames() {
        this.frameCounter = 30;
        this.frameRate = 5;
    }

    /**
     * Called once per frame; the counter keeps going below zero, and the render loop only checks
     * for zero or less.
     */
    private synchronized void decrementFrameCounter() {
        frameCounter--;
    }

    //Prepara la animación de la mano que indica el siguiente movimiento de la demo
    private void updateDemoShape() {
        // Nothing is done for levels without demo steps.
        if (level.getDirectedPieces() != null) {
            // Past the last step the hand animation is cancelled.
            if (level.getDirectedPieces().size() <= demoMovement) {
                if (positionAnimation != null) {
                    positionAnimation.cancel();
                }
            } else {
                // The hand moves from the centre of the source piece toward the target.
                PieceShape shape = level.getDirectedPieces().get(demoMovement).getSource().getShape();
                CoordinatePair source = level.getDirectedPieces().get(demoMovement).getSource().getPosition();
                CoordinatePair target = level.getDirectedPieces().get(demoMovement).getTarget();
                // A shape's height spans columns and its width spans rows, so half of each, times
                // the cell size, finds its centre from its bottom-left corner.
                int fromX = (int) (boardLayout.getColumnX(source.getColumn()) + shape.getHeight() / 2.0F * boardLayout.getCellSize());
                int fromY = (int) (boardLayout.getRowY(source.getRow()) - shape.getWidth() / 2.0F * boardLayout.getCellSize());
                int toX;
                int toY;
                // Edge targets move the hand to just past the right edge, to the left edge, past
                // the top or to the bottom edge, on the source row or column.
                if (target.equals(CoordinatePair.RIGHT)) {
                    toX = (int) (boardLayout.getColumnX(boardLayout.getColumns()) + shape.getHeight() / 2.0F * boardLayout.getCellSize());
                    toY = (int) (boardLayout.getRowY(source.getRow()) - shape.getWidth() / 2.0F * boardLayout.getCellSize());
                } else if (target.equals(CoordinatePair.LEFT)) {
                    // A left exit goes to the board's left edge.
                    toX = boardLayout.getColumnX(0);
                    toY = (int) (boardLayout.getRowY(source.getRow()) - shape.getWidth() / 2.0F * boardLayout.getCellSize());
                } else if (target.equals(CoordinatePair.UP)) {
                    toX = (int) (boardLayout.getColumnX(source.getColumn()) + shape.getHeight() / 2.0F * boardLayout.getCellSize());
                    toY = (int) (boardLayout.getRowY(boardLayout.getRows()) - shape.getWidth() / 2.0F * boardLayout.getCellSize());
                } else if (target.equals(CoordinatePair.DOWN)) {
                    toX = (int) (boardLayout.getColumnX(source.getColumn()) + shape.getHeight() / 2.0F * boardLayout.getCellSize());
                    // A down exit goes to the bottom row line.
                    toY = boardLayout.getRowY(0);
                } else {
                    // A cell target moves to the centre the piece would have there.
                    toX = (int) (boardLayout.getColumnX(target.getColumn()) + shape.getHeight() / 2.0F * boardLayout.getCellSize());
                    toY = (int) (boardLayout.getRowY(target.getRow()) - shape.getWidth() / 2.0F * boardLayout.getCellSize());
                }
                // Later steps reuse the same animation through restart, so only one exists at a
                // time.
                if (positionAnimation == null) {
                    // The first animation is started and resumed at once. Later movements reuse it
                    // through restart().
                    positionAnimation = (PositionAnimation) new PositionAnimation(fromX, fromY, toX, toY, 2000).start();
                    positionAnimation.resume();
                } else {
                    positionAnimation.restart(fromX, fromY, toX, toY, 2000);
                }
            }
        }
    }

    public Level getLevel() {
        return this.level;
    }

    public int getMovements() {
        return this.movements;
    }

    /**
     * Shows a non-cancellable error dialog whose OK button goes to the menu; the render thread
     * uses it after its first drawing error.
     */
    private void showErrorDialog(int msg) {
        if (!getActivity().isFinishing()) {
            AlertDialog dialog =
                    new AlertDialog.Builder(getActivity(), R.style.ApplicationDialogsStyle)
                            .setTitle(R.string.confirm)
                            .setIcon(R.drawable.warning_dialogs)
                            .setMessage(msg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startMenuActivity();
                                }
                            })
                            .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Shows the current demo message as a long toast, checked every 200 ms for as long as the
     * timer runs.
     */
    class DemoToastTimer extends CountdownTimer {

        private Toast toast;
        private TextView text;
        private boolean recreate;

        /**
         * With Long.MAX_VALUE as its length, this timer ticks until it is cancelled.
         */
        public DemoToastTimer() {
            //Actualización cada 200ms
            super(Long.MAX_VALUE, 200L, false);
            // The toast view is inflated once at creation.
            createToast();
        }

        /**
         * Inflates the demo toast layout; failures are swallowed.
         */
        private void createToast() {
            try {
                View toastView = activity.getLayoutInflater().inflate(
                        R.layout.demotoast_message,
                        (ViewGroup) activity.findViewById(R.id.toast_text_layout)
                );
                // A custom view is set so the message uses the demo layout.
                toast = new Toast(activity);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastView);
                text = (TextView) toastView.findViewById(R.id.toast_text);
            } catch (Exception ex) {
            }
        }

        /**
         * Every 200 ms, shows the message again or hides the toast when there is none.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (!activity.isFinishing()) {
                // When the message is cleared the toast is cancelled and marked to be rebuilt,
                // since a cancelled toast is not shown again.
                if (demoMessage == null) {
                    try {
                        toast.cancel();
                    } catch (Exception ignore) {
                    }
                    // The next message rebuilds the toast first.
                    recreate = true;
                } else {
                    // The toast is recreated only once after each hide.
                    if (recreate) {
                        createToast();
                        recreate = false;
                    }
                    // Showing again every tick keeps the long toast up while the message stays the
                    // same.
                    text.setText(demoMessage);
                    try {
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.show();
                    } catch (Exception ex) {
                    }
                }
            }
        }

        @Override
        public void onFinish() {
        }

        public Toast getToast() {
            return toast;
        }
    }

    /**
     * The win card shown over the board; its first touch sends the user to the level list or, for
     * a challenge, the menu.
     */
    class EndGameDialog extends DismissDialog {

        /**
         * Guards against more than one navigation from repeated touches.
         */
        private volatile boolean selected;

        /**
         * The window is transparent, untitled and placed by its top-left corner so the card is
         * centred over the play area.
         */
        public EndGameDialog(Bitmap bitmap) {
            super(GameView.this.context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Centramos el diálogo sobre el tablero
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Top-left gravity makes x and y absolute window offsets.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // Board centre minus half the card width gives the left offset.
            params.x = boardLayout.getMinX() + boardLayout.getWidth() / 2 - boardLayout.getSlotLayout().getMinimumSize() / 2;
            params.y = boardLayout.getTopBound() + boardLayout.getPlayHeight() / 2 - boardLayout.getSlotLayout().getPartialSize() / 2;
            setContentView(R.layout.dialog_end);
            getWindow().setLayout(boardLayout.getSlotLayout().getMinimumSize(), boardLayout.getSlotLayout().getPartialSize());
            ((ImageView) findViewById(R.id.dialog_end_image)).setImageBitmap(bitmap);
            // Recorded so onDestroy can dismiss a card still on screen.
            dialog = this;
        }

        /**
         * Only the first touch counts; later touches are consumed and ignored.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The flag is set before navigating so touches during the transition do nothing.
            if (!selected) {
                selected = true;
                super.onTouchEvent(event);
                dialog = null;
                // Normal levels return to the level list and challenges to the menu.
                if (challengeCode == 0) {
                    startLevelActivity();
                } else {
                    startMenuActivity();
                }
            }
            return true;
        }
    }

    /**
     * The loss card, sized by the board's golden size and centred the same way; its first touch
     * goes to the level list.
     */
    class FailDialog extends DismissDialog {

        private volatile boolean selected;

        public FailDialog() {
            super(GameView.this.context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Centramos el diálogo sobre el tablero
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // Board centre minus half the card size, as for the win card.
            params.x = boardLayout.getMinX() + boardLayout.getWidth() / 2 - boardLayout.getGoldenSize().getWidth() / 2;
            params.y = boardLayout.getTopBound() + boardLayout.getPlayHeight() / 2 - boardLayout.getGoldenSize().getHeight() / 2;
            setContentView(R.layout.dialog_end);
            getWindow().setLayout(boardLayout.getGoldenSize().getWidth(), boardLayout.getGoldenSize().getHeight());
            ((ImageView) findViewById(R.id.dialog_end_image)).setImageBitmap(
                    ImageUtils.decodeResourceFill(context.getResources(), R.drawable.fail_dialog,
                            boardLayout.getGoldenSize().getWidth(), boardLayout.getGoldenSize().getHeight()));
            // Recorded for onDestroy, like the win card.
            dialog = this;
        }

        /**
         * Only the first touch navigates.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!selected) {
                selected = true;
                super.onTouchEvent(event);
                dialog = null;
                // A loss always returns to the level list, even for a challenge.
                startLevelActivity();
            }
            return true;
        }
    }

    /**
     * Draws frames in a loop while running, sleeping 200 ms per frame when idle and 33 ms while
     * touches keep fast frames on.
     */
    class RenderThread extends Thread {

        /**
         * Cleared by surfaceDestroyed to end the loop.
         */
        private volatile boolean _run = false;
        /**
         * While true the loop sleeps in 200 ms steps without drawing.
         */
        private volatile boolean paused = false;

        public RenderThread() {
        }

        /**
         * Each pass draws one frame under the holder lock and then sleeps to keep the chosen pace.
         */
        @Override
        public void run() {
            // After the first drawing error, later errors are neither logged nor reported.
            boolean errorProduced = false;
            // The flag is checked once per frame, so stopping takes at most one frame plus its
            // sleep.
            while (_run) {
                // The pause wait polls every 200 ms; surfaceDestroyed clears it so a paused thread
                // can still end.
                while (paused) {
                    try {
                        Thread.sleep(200L);
                    } catch (Exception e) {
                    }
                }
                // The draw time is subtracted from the sleep so the frame pace stays steady.
                long inicia = System.currentTimeMillis();
                Canvas c = null;
                try {
                    // lockCanvas returns null when the surface is not ready; the frame is then
                    // skipped.
                    c = surfaceHolder.lockCanvas(null);
                    // Drawing holds the same lock as the board rebuild in surfaceChanged.
                    synchronized (surfaceHolder) {
                        // Nothing is drawn before the board exists.
                        if (c != null && boardLayout != null) {
                            try {
                                onDraw(c);
                            } catch (Exception ex) {
                                //Tras el primer error se pasa directamente al siguiente cuadro
                                if (errorProduced) {
                                    // continue skips the rest of this pass; finally still posts
                                    // the canvas, but the frame counter and the sleep are skipped.
                                    continue;
                                }
                                // Only the first error is logged, sent to the crash reporter and
                                // shown to the user.
                                errorProduced = true;
                                Log.e(TAG, "Error en el draw(): " + ex, ex);
                                Crashlytics.logException(ex);
                                // The dialog has to be built on the UI thread, so it is posted
                                // there from this thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog(R.string.internalerror);
                                    }
                                });
                            }
                        }
                    }
                    // Counted for every frame attempt, drawn or not.
                    decrementFrameCounter();
                } finally {
                    // The canvas is posted back whenever it was locked, even after an exception.
                    if (c != null) {
                        surfaceHolder.unlockCanvasAndPost(c);
                    }
                }

                // Milliseconds spent drawing this frame.
                long drawTime = System.currentTimeMillis() - inicia;
                int sleepTime;
                // Slow pacing needs both the slow rate and the fast-frame counter used up; for
                // example a 12 ms draw gives a 188 ms sleep when slow and 21 ms when fast.
                if (frameRate == 5 && frameCounter <= 0) {
                    sleepTime = (int) (200L - drawTime);
                } else {
                    sleepTime = (int) (33L - drawTime);
                }
                // Logs once when the counter reaches zero.
                if (frameCounter == 0) {
                    Log.d("GameView", "fpsflag=0");
                }
                // A frame that took longer than its slot is followed by no sleep at all.
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * Layers are drawn back to front: board, shadow, background art, grid, demo target,
         * pieces, demo hand, dragged block, info bar, night cover, overlays, warning, alarm and
         * pause screen; a layer drawn later covers the ones before it.
         */
        private void onDraw(Canvas canvas) {
            // One read of the volatile field keeps this frame consistent even if a touch replaces
            // the block meanwhile.
            ShapeLayout selected = selectedBlock;

            // The empty board bitmap is the base of every frame.
            canvas.drawBitmap(boardLayout.getEmptyBoard(), boardLayout.getMinX(), boardLayout.getTopBound(), null);

            //Sombra de la derecha y de abajo del tablero
            canvas.drawRect(boardLayout.getBoardRight(), boardLayout.getBoardY() + 30,
                    boardLayout.getBoardRight() + 30, boardLayout.getBoardBottom(), backgroundPaint);
            canvas.drawRect(boardLayout.getBoardX() + 30, boardLayout.getBoardBottom(),
                    boardLayout.getBoardRight() + 30, boardLayout.getBoardBottom() + 30, backgroundPaint);

            // The background art depends on the level's difficulty and phase and is centred on the
            // board.
            Bitmap b = boardLayout.getBackground(level.getDifficulty(), level.getPhase());
            canvas.drawBitmap(b, boardLayout.getBoardX() + boardLayout.getBoardWidth() / 2 - b.getWidth() / 2,
                    boardLayout.getBoardY() + boardLayout.getBoardHeight() / 2 - b.getHeight() / 2, null);

            //Líneas verticales: las exteriores con el color del borde
            for (int i = 0; i <= boardLayout.getColumns(); i++) {
                // Inner lines use the light line paint and the two outer lines the border colour.
                if (i != 0 && i != boardLayout.getColumns()) {
                    canvas.drawLine(boardLayout.getBoardX() + boardLayout.getCellSize() * i, boardLayout.getBoardY(),
                            boardLayout.getBoardX() + boardLayout.getCellSize() * i, boardLayout.getBoardBottom(), linePaint);
                } else {
                    canvas.drawLine(boardLayout.getBoardX() + boardLayout.getCellSize() * i, boardLayout.getBoardY(),
                            boardLayout.getBoardX() + boardLayout.getCellSize() * i, boardLayout.getBoardBottom(), borderPaint);
                }
            }
            //Líneas horizontales
            for (int i = 0; i <= boardLayout.getRows(); i++) {
                // Horizontal lines follow the same rule for the first and last row.
                if (i != 0 && i != boardLayout.getRows()) {
                    canvas.drawLine(boardLayout.getBoardX(), boardLayout.getBoardY() + boardLayout.getCellSize() * i,
                            boardLayout.getBoardRight(), boardLayout.getBoardY() + boardLayout.getCellSize() * i, linePaint);
                } else {
                    canvas.drawLine(boardLayout.getBoardX(), boardLayout.getBoardY() + boardLayout.getCellSize() * i,
                            boardLayout.getBoardRight(), boardLayout.getBoardY() + boardLayout.getCellSize() * i, borderPaint);
                }
            }

            // The iterator is created before the demo ghost is drawn, but pieces are drawn after
            // it so they cover it.
            Iterator<Placement> it = table.getPlacements().iterator();

            //En la demo se dibuja la posición de destino de la pieza a mover
            if (level.isDemo()) {
                // The target of the current demo step is shown as faint red squares.
                ArrayList<DemoMovement> al = level.getDirectedPieces();
                if (al != null && al.size() > demoMovement) {
                    CoordinatePair target = al.get(demoMovement).getTarget();
                    CoordinatePair source = al.get(demoMovement).getSource().getPosition();
                    PieceShape shape = al.get(demoMovement).getSource().getShape();
                    // A cell target is used as it is; edge directions are turned into cells just
                    // outside the board.
                    int targetCol = target.getColumn(), targetRow = target.getRow();
                    if (target.equals(CoordinatePair.RIGHT)) {
                        targetCol = boardLayout.getColumns();
                        targetRow = source.getRow();
                    } else if (target.equals(CoordinatePair.LEFT)) {
                        // A left exit puts the ghost a whole shape height to the left of column 0,
                        // just off the board.
                        targetCol = -shape.getHeight();
                        targetRow = source.getRow();
                    } else if (target.equals(CoordinatePair.UP)) {
                        targetCol = source.getColumn();
                        targetRow = boardLayout.getRows();
                    } else if (target.equals(CoordinatePair.DOWN)) {
                        targetCol = source.getColumn();
                        targetRow = -shape.getWidth();
                    }
                    // One red square per occupied cell, at alpha 40.
                    for (int p = 0; p < shape.getHeight(); p++) {
                        for (int q = 0; q < shape.getWidth(); q++) {
                            if (shape.getCells()[p][q] == 1) {
                                canvas.drawBitmap(boardLayout.getRedSquare(), boardLayout.getColumnX(targetCol + p),
                                        boardLayout.getRowY(targetRow + q) - boardLayout.getCellSize(), ghostPaint);
                            }
                        }
                    }
                }
            }

            // Each piece is drawn with its bottom at its row line, so taller frames extend upward.
            while (it.hasNext()) {
                Placement cell = it.next();
                FrameSource frames = cell.getBoard();
                // The current frame lets animated pieces change from one frame to the next.
                canvas.drawBitmap(frames.currentFrame(), boardLayout.getColumnX(cell.getColumn()),
                        boardLayout.getRowY(cell.getRow()) - frames.getHeight(), null);
            }

            //Mano de la demo
            if (level.isDemo() && selected == null) {
                // The hand is drawn only while no block is being dragged.
                ArrayList<DemoMovement> al = level.getDirectedPieces();
                if (al != null && al.size() > demoMovement) {
                    CoordinatePair source = al.get(demoMovement).getSource().getPosition();
                    CoordinatePair target = al.get(demoMovement).getTarget();
                    al.get(demoMovement).getSource().getShape();
                    Bitmap hand;
                    // Left and right exits use the horizontal hand, up and down exits the vertical
                    // hand.
                    if (!target.equals(CoordinatePair.RIGHT) && !target.equals(CoordinatePair.LEFT)) {
                        if (!target.equals(CoordinatePair.UP) && !target.equals(CoordinatePair.DOWN)) {
                            // For a cell target, the vertical hand is used when the column does
                            // not change, otherwise the horizontal one.
                            if (source.getColumn() == target.getColumn()) {
                                hand = boardLayout.getDemoHandVertical();
                                canvas.drawBitmap(hand, positionAnimation.getCurrentX() - hand.getWidth() / 2,
                                        positionAnimation.getCurrentY(), null);
                            } else {
                                hand = boardLayout.getDemoHandHorizontal();
                                canvas.drawBitmap(hand, positionAnimation.getCurrentX() - hand.getWidth(),
                                        positionAnimation.getCurrentY() - hand.getHeight() / 2, null);
                            }
                        } else {
                            hand = boardLayout.getDemoHandVertical();
                            canvas.drawBitmap(hand, positionAnimation.getCurrentX() - hand.getWidth() / 2,
                                    positionAnimation.getCurrentY(), null);
                        }
                    } else {
                        hand = boardLayout.getDemoHandHorizontal();
                        canvas.drawBitmap(hand, positionAnimation.getCurrentX() - hand.getWidth(),
                                positionAnimation.getCurrentY() - hand.getHeight() / 2, null);
                    }
                }
            }

            //Pieza seleccionada: su posición original semitransparente y la actual
            if (selected != null) {
                // The original position stays visible at alpha 100 while the block is dragged.
                Paint p = new Paint();
                p.setAlpha(100);
                FrameSource frames = selected.getShape().getBoard();
                // The ghost is drawn at the drag origin minus the grab offset.
                canvas.drawBitmap(frames.currentFrame(), selected.getOriginX() - selected.getOffsetX(), selected.getOriginY() - selected.getOffsetY(), p);
                // Outside the board the scaled frame is drawn to show the block is leaving.
                if (selected.isHighlighted()) {
                    canvas.drawBitmap(frames.currentScaledFrame(), selected.getX() - selected.getOffsetX(), selected.getY() - selected.getOffsetY(), null);
                } else {
                    canvas.drawBitmap(frames.currentFrame(), selected.getX() - selected.getOffsetX(), selected.getY() - selected.getOffsetY(), null);
                }
            }

            //Barra de información
            canvas.drawBitmap(boardLayout.getSolidCell(primaryColor), boardLayout.getPartition().getInsetStart(),
                    boardLayout.getPartition().getInsetEnd(), null);
            canvas.drawBitmap(boardLayout.getAlarmSprite().currentFrame(),
                    boardLayout.getPartition().getStart(0) + boardLayout.getPartition().getSize(0) / 2 - boardLayout.getAlarmSprite().getWidth() / 2,
                    boardLayout.getPartition().getOrigin() + boardLayout.getPartition().getThickness() / 2 - boardLayout.getAlarmSprite().getHeight() / 2,
                    null);

            // Remaining seconds split into minutes and seconds; for example 75 seconds shows as
            // 1:15.
            int timeRemaining = (int) (timerLeft.getMillisLeft() / 1000L);
            int mins = timeRemaining / 60;
            int segs = timeRemaining % 60;
            // The colour only changes in the last minute: under 15 seconds red, under 30 yellow,
            // otherwise the accent colour.
            if (mins == 0) {
                if (segs < 15) {
                    timerPaint.setColor(Color.rgb(255, 83, 123));
                } else if (segs < 30) {
                    timerPaint.setColor(Color.rgb(255, 210, 0));
                } else {
                    timerPaint.setColor(accentColor);
                }
            }
            // Seconds under 10 get a leading zero, so 65 seconds shows as 1:05.
            Rect bounds = ImageUtils.measureTextBounds(timerPaint, mins + ":" + (segs < 10 ? "0" + segs : segs));
            canvas.drawText(mins + ":" + (segs < 10 ? "0" + segs : segs),
                    boardLayout.getPartition().getStart(1),
                    boardLayout.getPartition().getOrigin() + boardLayout.getPartition().getThickness() / 2 + bounds.height() / 2,
                    timerPaint
            );

            //Monedas
            canvas.drawBitmap(boardLayout.getCoinsSprite().currentFrame(),
                    boardLayout.getPartition().getStart(2) + boardLayout.getPartition().getSize(2) / 2 - boardLayout.getCoinsSprite().getWidth() / 2,
                    boardLayout.getPartition().getOrigin() + boardLayout.getPartition().getThickness() / 2 - boardLayout.getCoinsSprite().getHeight() / 2,
                    null);
            // Coins are measured against a fixed two-digit sample so their height stays steady.
            bounds = ImageUtils.measureTextBounds(coinsPaint, "00");
            canvas.drawText("" + coins, boardLayout.getPartition().getStart(3),
                    bounds.height() / 2 + (boardLayout.getPartition().getOrigin() + boardLayout.getPartition().getThickness() / 2),
                    coinsPaint);

            //Puntos
            bounds = ImageUtils.measureTextBounds(pointsPaint, "" + totalPoints);
            // The total points are centred across the whole info bar.
            canvas.drawText("" + totalPoints,
                    boardLayout.getPartition().getInsetStart() + boardLayout.getPartition().getTotalWidth() / 2 - bounds.width() / 2,
                    bounds.height() / 2 + (boardLayout.getPartition().getOrigin() + boardLayout.getPartition().getThickness() / 2),
                    pointsPaint);

            //Movimientos
            canvas.drawBitmap(boardLayout.getMovementsSprite().currentFrame(),
                    boardLayout.getPartition().getEnd(5) - boardLayout.getMovementsSprite().getWidth(),
                    boardLayout.getPartition().getOrigin() + boardLayout.getPartition().getThickness() / 2 - boardLayout.getMovementsSprite().getHeight() / 2,
                    null);
            // Moves are shown against the level's maximum, for example 9/10.
            String res = movements + "/" + level.getMaxMovements();
            bounds = ImageUtils.measureTextBounds(movementsPaint, res);
            canvas.drawText(res,
                    boardLayout.getPartition().getStart(6) + boardLayout.getPartition().getSize(6) / 2 - bounds.width() / 2,
                    bounds.height() / 2 + (boardLayout.getPartition().getOrigin() + boardLayout.getPartition().getThickness() / 2),
                    movementsPaint);

            //Dinamitas
            canvas.drawBitmap(boardLayout.getDynamiteSprite().currentFrame(),
                    boardLayout.getPartition().getEnd(7) - boardLayout.getDynamiteSprite().getWidth(),
                    boardLayout.getPartition().getOrigin() + boardLayout.getPartition().getThickness() / 2 - boardLayout.getDynamiteSprite().getHeight() / 2,
                    null);
            // The dynamite count is centred in its slot with the same fixed sample height.
            bounds = ImageUtils.measureTextBounds(dynamitesPaint, "00");
            canvas.drawText("" + getDynamites(),
                    boardLayout.getPartition().getStart(8) + boardLayout.getPartition().getSize(8) / 2 - bounds.width() / 2,
                    bounds.height() / 2 + (boardLayout.getPartition().getOrigin() + boardLayout.getPartition().getThickness() / 2),
                    dynamitesPaint);

            //Modo noche: solo se ilumina alrededor del último toque
            if (nightActive) {
                // The lit board bitmap is centred on the last touch, which is -1,-1 when the
                // finger is up.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAlpha(248);
                canvas.drawBitmap(boardLayout.getLitBoard(lastTouchX, lastTouchY), boardLayout.getMinX(), boardLayout.getTopBound(), paint);
            }

            //Efectos superpuestos; se eliminan cuando ya no tienen imagen
            for (int i = 0; i < overlays.size(); i++) {
                // Sprites that return no bitmap are removed and the index steps back so the next
                // sprite is not skipped.
                Sprite s = overlays.get(i);
                Bitmap bmp = s.getBitmap();
                // Removal happens under the list lock so addOverlay cannot change the list at the
                // same time.
                if (bmp == null) {
                    synchronized (overlays) {
                        overlays.remove(i);
                        i--;
                    }
                } else {
                    canvas.drawBitmap(bmp, s.getX(), s.getY(), null);
                }
            }

            //Icono de aviso
            if (isWarningShown()) {
                // The warning sprite sits in the top-right corner of the board, 5 pixels in.
                Bitmap bmp = boardLayout.getExclamation().currentFrame();
                canvas.drawBitmap(bmp, boardLayout.getMaxX() - bmp.getWidth() - 5, boardLayout.getTopBound() + 5, null);
            }

            // The alarm sprite is drawn in the middle of the play area while the alarm is on.
            if (alarmOn) {
                Bitmap bitmap = boardLayout.getAlarmSprite().currentFrame();
                canvas.drawBitmap(bitmap,
                        boardLayout.getMinX() + boardLayout.getWidth() / 2 - bitmap.getWidth() / 2,
                        boardLayout.getTopBound() + boardLayout.getPlayHeight() / 2 - bitmap.getHeight() / 2,
                        null);
            }

            // A requested pause covers the whole board with the pause screen at alpha 245.
            if (pauseRequested) {
                Paint paint = new Paint();
                paint.setAlpha(245);
                canvas.drawBitmap(boardLayout.getPauseScreen(), boardLayout.getMinX(), boardLayout.getTopBound(), paint);
            }
        }

        /**
         * Must be set before start; clearing it lets run return at the next check.
         */
        public void setRunning(boolean run) {
            this._run = run;
        }

        /**
         * Set by onStart and onStop; while true, run only sleeps.
         */
        public void setPaused(boolean pause) {
            this.paused = pause;
        }
    }
}
