/*
 * Hosts one game screen. It sizes the toolbar icons from the screen height, wires the pause,
 * reload, home and dynamite buttons to the GameView, and loads an ad. It then reads the level
 * definition and calls gameView.initGame. A regular game takes its phase and level from the
 * LOCKBLOCK preferences and reads the file through PropertiesLoader, while a challenge code from
 * the intent selects a file in the app's files directory. Lifecycle calls are forwarded to the
 * GameView, and while the activity is resumed a timer makes the dynamite button blink. Button
 * images are kept in step with the GameView's dragging and pause-request state.
 */
package soldador.com.lockblock;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import soldador.com.lockblock.util.ImageUtils;
import soldador.com.lockblock.util.PropertiesLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Actividad principal que contiene la lógica de funcionamiento del juego.
 *
 */
public class GameActivity extends AppCompatActivity {

    /**
     * Fraction of the screen height used as the icon side in loadScaledBitmap. A screen 1920 px
     * tall gives (int)(1920 * 0.06) = 115 px square icons.
     */
    private static float iconScale = 0.06f;

    //GameView
    private GameView gameView;

    //GameActivity
    private GameActivity activity;

    //Botones
    private ImageView pauseButton;
    private ImageView reloadButton;
    private ImageView dynamitesButton;
    private ImageView homeButton;

    //Parámetros de renderizado
    private int screenWidth, screenHeight;

    //Log
    private final String logTag = this.getClass().getName();

    //Bitmaps
    private Bitmap dynamiteWarningBitmap;
    /**
     * The three dynamite images are decoded once and reused by the click handler, onResume,
     * disarmDynamites' callers and the blink timer, which swap them every half second.
     */
    private Bitmap dynamiteOnBitmap;
    private Bitmap dynamiteOffBitmap;

    /**
     * A new timer is created in each onResume and cancelled in onPause, so no timer runs while the
     * activity is paused.
     */
    private android.os.CountDownTimer blinkTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because showToast works through this reference rather than through this.
        activity = this;
        Log.d("GameActivity", "GameActivity: Empieza onCreate");
        // Anotamos las dimensiones de la pantalla
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getSize exists only from API 13 (HONEYCOMB_MR2); older devices fall back to
        // getWidth and getHeight. Both give pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        // Fullscreen hides the status bar and keep-screen-on stops the display from turning off
        // during play. Clearing FORCE_NOT_FULLSCREEN keeps that flag from overriding the
        // fullscreen request.
        GameActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        GameActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.activity_game);

        // These loads must come after screenHeight is set, because loadScaledBitmap sizes every
        // icon from it. Before that the height is 0, and every icon would be requested at size 0.
        dynamiteWarningBitmap = loadScaledBitmap(R.drawable.dynamite_button_warning);
        dynamiteOnBitmap = loadScaledBitmap(R.drawable.dynamite_button_on);
        dynamiteOffBitmap = loadScaledBitmap(R.drawable.dynamite_button_off);

        // Obtenemos los botones y los cargamos con sus respectivas imagenes
        pauseButton = (ImageView) findViewById(R.id.game_button_pause);
        reloadButton = (ImageView) findViewById(R.id.game_button_reload);
        dynamitesButton = (ImageView) findViewById(R.id.game_button_dynamites);
        homeButton = (ImageView) findViewById(R.id.game_button_home);
        // The initial images show the idle state; onResume later corrects them to match the
        // GameView's real dragging and pause state.
        pauseButton.setImageBitmap(loadScaledBitmap(R.drawable.pause_button_off));
        reloadButton.setImageBitmap(loadScaledBitmap(R.drawable.reload_button_off));
        dynamitesButton.setImageBitmap(dynamiteOffBitmap);
        homeButton.setImageBitmap(loadScaledBitmap(R.drawable.menu_button_off));

        // Obtenemos el GameView y le asignamos los valores necesarios
        gameView = (GameView) findViewById(R.id.gameview);
        gameView.attachActivity(this);
        gameView.setKeepScreenOn(true);

        // Obtenemos el código del desafío si lo hubiere.
        final int challengeCode = getIntent().getIntExtra("soldador.com.lockblock.challengecode", 0);
        gameView.setChallengeCode(challengeCode);

        // Establecemos los callbacks para los botones
        pauseButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The GameView's pause request is the state that counts. A pending pause resumes
                // the game and shows the pause icon; otherwise the game is paused and the play
                // icon is shown, so the icon offers the opposite action.
                if(gameView.isPauseRequested()){
                    pauseButton.setImageBitmap(loadScaledBitmap(R.drawable.pause_button_off));
                    gameView.onResume();
                } else {
                    pauseButton.setImageBitmap(loadScaledBitmap(R.drawable.play_button_off));
                    gameView.onPause();
                }
            }
        });

        reloadButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Reload and home only ask the GameView to confirm; any dialog and the actual
                // restart or exit are handled there.
                gameView.confirmLeave();
            }
        });

        homeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                gameView.confirmQuit();
            }
        });

        dynamitesButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // A second press while dragging cancels dynamite mode. Entering the mode needs at
                // least one dynamite; with 0, a toast is shown and nothing changes.
                if(gameView.isDragging()){
                    gameView.setDragging(false);
                    dynamitesButton.setImageBitmap(dynamiteOffBitmap);
                } else {
                    if(gameView.getDynamites() == 0){
                        showMessage(getResources().getString(R.string.no_dynamite_available));
                    } else {
                        gameView.setDragging(true);
                        dynamitesButton.setImageBitmap(dynamiteOnBitmap);
                    }
                }
            }
        });

        // Obtenemos el AdView y lo cargamos
        AdView adView = (AdView) this.findViewById(R.id.GameadView);
        AdRequest adRequest;
        // Production builds request real ads. Otherwise the upper-case MD5 of ANDROID_ID, the form
        // AdMob uses for test device ids, is registered so this device receives test ads.
        if(((LockBlockApplication) this.getApplication()).isProduction()){
            adRequest = new AdRequest.Builder().build();
        } else {
            String deviceId = ImageUtils.md5Hash(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase(Locale.ENGLISH);
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().
                    addTestDevice(deviceId).build();
        }
        adView.loadAd(adRequest);

        PropertiesLoader loader = new PropertiesLoader(this);

        //Obtenemos el problema a resolver
        SharedPreferences userPrefs = this.getSharedPreferences("LOCKBLOCK", 0);
        // A regular game reads phase and level from the stored progress, defaulting to phase 1,
        // level 1. A challenge keeps phase at 0 and uses the code as the level, so code 57 reads
        // level_0_57.properties.
        int phase = 0;
        int level = 0;
        if(challengeCode == 0){
            phase = userPrefs.getInt("soldador.com.lockblock.usercurrentphase", 1);
            level = userPrefs.getInt("soldador.com.lockblock.usercurrentlevel", 1);
        } else {
            level = challengeCode;
        }

        // Cargamos el properties que define el problema
        Properties levelProperties = null;
        try {
            // Regular levels go through PropertiesLoader. Challenge levels are read from the app's
            // private files directory, and the stream is closed in finally even if load throws.
            if(challengeCode == 0) {
                levelProperties = loader.loadProperties("level_" + phase + "_" + level + ".properties");
            } else {
                levelProperties = new Properties();
                FileInputStream in = new FileInputStream(new File(getFilesDir(), "level_" + phase + "_" + level + ".properties"));
                try {
                    levelProperties.load(in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception e){
            Log.e(logTag, "Error al cargar el fichero de propiedades level_" + phase + "_" + level + ".properties " + e, e);
            // A normal level that fails to load aborts the activity. A failed challenge only shows
            // an error dialog, and no game is started.
            if(challengeCode == 0) {
                throw new IllegalArgumentException("Error al cargar las propiedades, revise los ficheros.");
            } else {
                showErrorDialog(R.string.menu_download_fail);
                return;
            }
        }

        // Si el nivel es demo mostramos un dialogo avisándolo.
        String demo = levelProperties != null ? levelProperties.getProperty("demo") : null;
        boolean isDemo = false;
        if(demo != null && !demo.trim().equals("")) {
            isDemo = Boolean.parseBoolean(demo);
        }
        // The notice appears only on a fresh start, not after recreation from saved state. Its OK
        // button asks the GameView to update its demo message.
        if(isDemo && savedInstanceState == null){
            AlertDialog dialog = new AlertDialog.Builder(GameActivity.this, R.style.ApplicationDialogsStyle)
                    .setTitle(R.string.info)
                    .setIcon(R.drawable.warning_dialogs)
                    .setMessage(R.string.game_demo)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gameView.updateDemoMessage();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        // This receives the same bundle that gameView.saveState filled in onSaveInstanceState, or
        // null on a fresh start.
        gameView.initGame(savedInstanceState);
        Log.d("GameActivity", "GameActivity: Finaliza onCreate. screenwidth="+screenWidth+" screenheight="+screenHeight);
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.d(logTag, "GameActivity: onStart()");

        // Comprobamos que queden por lo menos 2Mb de espacio en disco
        if( getFilesDir().getFreeSpace() < 2*1024*1024 ){
            Log.w(logTag, "Queda menos de 1Mb de espacio!. Salimos del juego");

            // Below 2 * 1024 * 1024 = 2097152 free bytes in the files directory, this dialog
            // appears. It cannot be dismissed by back or by an outside tap, and its OK finishes
            // the activity.
            AlertDialog dialog = new AlertDialog.Builder(GameActivity.this, R.style.ApplicationDialogsStyle)
                    .setTitle(R.string.error)
                    .setIcon(R.drawable.warning_dialogs)
                    .setMessage(R.string.insufficient_disk_space)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        ((LockBlockApplication)getApplication()).pauseMusic();
        Log.d(logTag, "GameActivity: onResume()");
        // The GameView is started here and stopped in onPause, after the application's music has
        // been paused above.
        gameView.onStart();
        // Button images are rebuilt from the GameView state, which may have changed or been
        // restored while the activity was not in front.
        if(gameView.isDragging()){
            dynamitesButton.setImageBitmap(dynamiteOnBitmap);
        } else{
            dynamitesButton.setImageBitmap(dynamiteOffBitmap);
        }
        if(gameView.isPauseRequested()){
            pauseButton.setImageBitmap(loadScaledBitmap(R.drawable.play_button_off));
        } else {
            pauseButton.setImageBitmap(loadScaledBitmap(R.drawable.pause_button_off));
        }
        // With Long.MAX_VALUE as its duration the timer never reaches onFinish, so it runs until
        // onPause cancels it. On each 500 ms tick the dynamite button alternates: one tick shows
        // the warning image if dynamite mode is off and at least one dynamite remains, and the
        // next restores the on or off image, giving a 1 s blink.
        blinkTimer = new android.os.CountDownTimer(Long.MAX_VALUE, 500) {
            private boolean warningShown = false;
            @Override
            public void onTick(final long millisUntilFinished) {
                // warningShown records whether the last tick left the warning image showing. It is
                // set only when a blink is due, so with no dynamites, or while dragging, the
                // button stays still.
                if(warningShown){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(gameView.isDragging()){
                                dynamitesButton.setImageBitmap(dynamiteOnBitmap);
                            } else{
                                dynamitesButton.setImageBitmap(dynamiteOffBitmap);
                            }
                            warningShown = false;
                        }
                    });
                } else {
                    if(!gameView.isDragging() && gameView.getDynamites() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dynamitesButton.setImageBitmap(dynamiteWarningBitmap);
                            }
                        });
                        warningShown = true;
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        Log.d(logTag, "GameActivity: onRestart()");
    }

    @Override
    protected void onPause(){
        super.onPause();
        Log.d(logTag, "GameActivity: onPause()");
        // This stops the GameView, the counterpart of gameView.onStart in onResume. It also
        // cancels the timer that onResume created, which exists because onResume always runs
        // before onPause.
        gameView.onStop();
        blinkTimer.cancel();
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.d(logTag, "GameActivity: onStop()");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.d(logTag, "GameActivity: onDestroy()");
        gameView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The GameView writes its state into the bundle that onCreate later passes to initGame.
        gameView.saveState(outState);
    }

    /**
     * Back does nothing on this screen; it is left through the reload and home buttons, which ask
     * the GameView to confirm first.
     */
    @Override
    public void onBackPressed(){}

    //-------------------------------------------------------------------------------------------------------------------------
    //
    //  MÉTODOS PRIVADOS REUTILIZABLES
    //
    //-------------------------------------------------------------------------------------------------------------------------

    /**
     * Obtiene un Bitmap escalado a partir de un ID de recurso de imagen.
     * @param resourceId ID del recurso.
     * @return Bitmap escalado.
     */
    private Bitmap loadScaledBitmap(int resourceId){
        // Icons are square, with a side of screenHeight * iconScale truncated to int, and
        // decodeResourceFit receives that side as both target width and height.
        int iconSize = (int) (screenHeight * iconScale);
        return ImageUtils.decodeResourceFit(getResources(), resourceId, iconSize, iconSize);
    }

    //-------------------------------------------------------------------------------------------------------------------------
    //
    //  MÉTODOS PÚBLICOS AUXILIARES
    //
    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * Obtiene el objeto GameView.
     * @return objeto GameView.
     */
    public GameView getGameView(){
        return gameView;
    }

    /**
     * Muestra un diálogo de error con el mensaje indicado por parámetro.
     * @param messageId Id del mensaje de error.
     */
    public void showErrorDialog(int messageId){
        // This error dialog cannot be cancelled. Its only button opens MenuActivity and finishes
        // this activity, so the user returns to the menu.
        AlertDialog dialog = new AlertDialog.Builder(GameActivity.this, R.style.ApplicationDialogsStyle)
                .setTitle(R.string.error)
                .setIcon(R.drawable.warning_dialogs)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GameActivity.this, MenuActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Muestra un mensaje con el texto recibido por parámetro.
     * @param text String con el texto a mostrar del mensaje.
     */
    public void showMessage(String text){
        this.showToast(text, Toast.LENGTH_LONG);
    }

    /**
     * Método auxiliar que muestra un Toast.
     * @param text Texto a mostrar.
     * @param duration duración del Toast en pantalla.
     */
    private void showToast(String text, int duration) {
        // Nothing is shown while the activity is finishing. The toast uses the custom
        // toast_message layout, with the text placed in its toast_text view. Any exception thrown
        // by show is ignored, so a failed toast does not interrupt the game.
        if(!activity.isFinishing()) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_message,
                    (ViewGroup) activity.findViewById(R.id.toast_text_layout));
            Toast toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            TextView txtMessage = (TextView) layout.findViewById(R.id.toast_text);
            txtMessage.setText(text);
            try {
                toast.show();
            } catch(Exception ignored){}
        }
    }

    /**
     * Desactiva todos los botones de dinamita.
     */
    public void disarmDynamites(){
        // This leaves dynamite mode in the GameView and resets the button to the off image. The
        // blink timer keeps running and blinks again if dynamites remain.
        gameView.setDragging(false);
        dynamitesButton.setImageBitmap(loadScaledBitmap(R.drawable.dynamite_button_off));
    }
}
