/*
 * Application subclass that holds the game's process-wide services and settings for the other
 * screens. onCreate sets up crash handling, reads manifest metadata and phases.properties, and
 * migrates stored preferences when the version group changes. It then starts a background task
 * that renders and caches a PNG preview for each level, loads the sound effects, and initializes
 * analytics and ads. Activities then call into it for music and effects, the loading toast, URLs
 * that depend on the environment, and Play Games scores and achievements. Scores and achievements
 * are queued in the LOCKBLOCK preferences whenever no connected client is available. renderLevel
 * is the shared drawing path that turns a level's properties into a scaled preview bitmap with a
 * difficulty badge.
 */
package soldador.com.lockblock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import soldador.com.lockblock.util.ImageUtils;
import soldador.com.lockblock.util.PropertiesLoader;
import soldador.com.lockblock.basegame.GameHelper;
import soldador.com.lockblock.grid.Placement;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public class LockBlockApplication extends Application {
    /**
     * Read once in onCreate from the colorAccent resource and used as the paint for the outer
     * border lines of rendered level previews.
     */
    private int accentColor;
    /**
     * Language of the device default locale, captured in onCreate before any saved locale is
     * applied; setLocale falls back to it for a null or empty argument.
     */
    private String defaultLanguage;
    /**
     * Read from manifest metadata, where a missing key gives false, and forced back to false at
     * the end of onCreate when production is true.
     */
    private boolean allowAllLevels;
    private String challengeProdUrl;
    private String challengeDevUrl;
    private String propertiesProdUrl;
    private String propertiesDevUrl;
    /**
     * Compared in onCreate with the group stored in preferences; a difference triggers
     * migrateVersion and then the stored value is replaced.
     */
    private String versionGroup;
    /**
     * Chooses between the production and development values in getChallengeUrl, getMusicUrl and
     * getPropertiesUrl.
     */
    private boolean production;
    private String musicProdUrl;
    private String musicDevUrl;
    private String challengeMinDate;
    private int challengePastDays;
    private int downloadMusicWeight;
    private int interstitialFrequency;
    /**
     * The private LOCKBLOCK preferences; the achievement and leaderboard methods open the same
     * file by name, so all of them share one store.
     */
    private SharedPreferences preferences;
    private AnalyticsHelper analytics;
    /**
     * Only reaches the analytics helper when the helper is first built or through
     * setAnalyticsEnabled.
     */
    private boolean analyticsEnabled;
    /**
     * Volatile and nulled under the application lock, so the timer's tick and hideLoadingToast
     * agree on whether a toast is still showing.
     */
    private volatile Toast loadingToast;
    private CountDownTimer loadingTimer;
    private int phaseCount;
    private int songCount;
    private int lastPhaseStars;
    private SoundPool soundPool;
    /**
     * Maps each effect name to the sample id returned by SoundPool.load; playSound can only be
     * given names registered in onCreate.
     */
    private HashMap<String,Integer> soundIds;
    /**
     * Set by the load listener; until then playSound does nothing.
     */
    private boolean soundsLoaded;
    private MediaPlayer musicPlayer;
    /**
     * Tracks whether pauseMusic stopped the player, so pause and resume each act only once per
     * cycle.
     */
    private boolean musicPaused;
    private GameHelper gameHelper;
    private AppState appState;
    private final String logTag=getClass().getName();
    /**
     * Volatile so a count written on one thread is seen by readers on others.
     */
    private volatile int screenCount=0;


    public AppState getAppState() {
        return appState;
    }

    public void setAppState(AppState appState) {
        this.appState = appState;
    }


    /**
     * Lazily builds a single helper around the app_tracker tracker; synchronized so two first
     * callers cannot create two helpers. The enabled flag captured is whatever analyticsEnabled
     * holds at that moment, which is why onCreate reads the preference before calling it.
     */
    synchronized public AnalyticsHelper getAnalytics() {
        if(analytics==null) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
            analytics=new AnalyticsHelper(t,analyticsEnabled);
        }
        return analytics;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is started before any other step of onCreate that can throw.
        Fabric.with(this, new Crashlytics());
        // Un error no controlado termina el proceso y abre la pantalla de error general en uno nuevo
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(logTag, "Error no controlado " + e, e);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the
                // application context, and CLEAR_TASK drops the activities of the failed task.
                startActivity(new Intent(LockBlockApplication.this, GeneralExceptionActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                // Ends the current process after the error screen has been requested.
                GeneralExceptionActivity.exitProcess();
            }
        });
        // An empty VmPolicy builder enables no checks or penalties, replacing any VM policy set
        // before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        ApplicationInfo app = null;
        try {
            // GET_META_DATA is needed for app.metaData to hold the manifest meta-data values read
            // below.
            app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Log.e(logTag,"No se puede acceder al GET_META_DATA  "+e,e);
            throw new IllegalArgumentException("No se puede acceder al GET_META_DATA");
        }
        Bundle bundle = app.metaData;

        try {
            // Bundle.getString returns null for an absent key instead of throwing, and a null
            // group would make the comparison below throw.
            versionGroup=bundle.getString("version_group");
        } catch (Exception e) {
            Log.e(logTag,"No se ha recuperado el parametro version_group  "+e,e);
            throw new IllegalArgumentException("No se ha recuperado el parametro version_group");
        }


        // Assigned before the version check because migrateVersion works on this field.
        preferences = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);

        //Si el grupo de versiones guardado es distinto del actual lanzamos el migrate y guardamos el actual
        String actualVersionGroup=getVersionGroup();
        // With no stored value the app counts as coming from 1_0; on a fresh install endgameshowed
        // is absent, so migrateVersion changes nothing.
        String storedVersionGroup=preferences.getString("soldador.com.lockblock.versiongroup","1_0");
        if(!actualVersionGroup.equals(storedVersionGroup)){
            migrateVersion(storedVersionGroup);
            SharedPreferences.Editor editorVersionGroup = preferences.edit();
            editorVersionGroup.putString("soldador.com.lockblock.versiongroup",getVersionGroup());
            // apply writes asynchronously, so the next launch sees the new group without blocking
            // startup.
            editorVersionGroup.apply();
        }

        accentColor=getResources().getColor(R.color.colorAccent);
        defaultLanguage = Locale.getDefault().getLanguage();

        //Cargamos cuantas pantallas
        PropertiesLoader pl=new PropertiesLoader(this);
        try {
            // Each of the three counts must be present and numeric; a missing key or bad number
            // makes parseInt throw and startup fails.
            Properties properties = pl.loadProperties("phases.properties");
            phaseCount= Integer.parseInt(properties.getProperty("phasesnumber"));
            songCount= Integer.parseInt(properties.getProperty("songsnumber"));
            lastPhaseStars=Integer.parseInt(properties.getProperty("lastphasestars"));
        } catch (Exception e) {
            Log.e(logTag,"Error cargando el property phases.properties "+e,e);
            throw new IllegalArgumentException("Error cargando el property phases.properties");
        }


        //Generamos los screenshots de todos los niveles usando una misma cache de formas
        AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.d(logTag,"Ejecutando generacion de imagenes");
                ShapeImageCache shapes=new ShapeImageCache(LockBlockApplication.this);
                // Phases go from 1 to phaseCount, and each phase's level count comes from its own
                // phase_<i>.properties; a bad file ends the task with an exception.
                for(int i=1;i<=getPhaseCount();i++){
                    PropertiesLoader plo=new PropertiesLoader(LockBlockApplication.this);
                    int numLevels;
                    try {
                        Properties phaseprops = plo.loadProperties("phase_"+i+".properties");
                        numLevels= Integer.parseInt(phaseprops.getProperty("levels"));
                    } catch (Exception e) {
                        Log.e(logTag,"Error cargando el property phase_"+i+".properties "+e,e);
                        throw new IllegalArgumentException("Error cargando el property "+"phase_"+i+".properties ");
                    }
                    for(int j=1;j<=numLevels;j++) {
                        long spaceleft=getFilesDir().getFreeSpace();
                        // The check runs before every level, so when free space falls below
                        // 2097152 bytes the whole task stops. Previews already written stay on
                        // disk.
                        if(spaceleft< 2097152L) {
                            Log.w(logTag,"Queda menos de 1Mb de espacio!. No generamos screenshots");
                            //Salimos del proceso
                            return null;
                        }
                        String scname= "screenshot_level_"+i+"_"+j+".png";
                        File f=new File(getFilesDir(),scname);
                        //Para evitar generar los screenshot cada vez determinamos si existen desde antes
                        if(!f.exists()) {
                            Bitmap ss = generateScreenshotImage(i, j, shapes);
                            BufferedOutputStream out=null;
                            //Grabamos a disco el level
                            try {
                                out = new BufferedOutputStream(new FileOutputStream(f));
                                // PNG is lossless, so the quality value 80 is ignored by the
                                // compressor.
                                ss.compress(Bitmap.CompressFormat.PNG,80, out);
                                out.flush();
                            } catch (Exception e) {
                                Log.w(logTag,"Error escribiendo el screenshot a disco. Ignoramos: "+e,e);
                                try {
                                    out.close();
                                } catch (Exception e1) {
                                }
                                try{
                                    f.delete();
                                }catch (Exception e1) {
                                }
                            }finally {
                                try {
                                    out.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                return null;
            }
        };
        //Ponemos toda la generacion como tarea asincrona en background
        asyncTask.execute();

        //Para Facebook
        if(Build.VERSION.SDK_INT>=15) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        }

        /** Instantiating the SoundPool class */
        soundPool = createSoundPool();
        soundIds=new HashMap<>();
        // Each effect is found by name in res/raw and loaded with priority 1; the returned id is
        // what playSound later plays.
        soundIds.put("move_shape_in_table",soundPool.load(this, getResources().getIdentifier("move_shape_in_table", "raw", getPackageName()), 1));
        soundIds.put("move_shape_out", soundPool.load(this, getResources().getIdentifier("move_shape_out", "raw", getPackageName()), 1));
        soundIds.put("destroy_shape",soundPool.load(this, getResources().getIdentifier("destroy_shape", "raw", getPackageName()), 1));
        soundIds.put("take_coin", soundPool.load(this, getResources().getIdentifier("take_coin", "raw", getPackageName()), 1));
        soundIds.put("take_key", soundPool.load(this, getResources().getIdentifier("take_key", "raw", getPackageName()), 1));
        soundIds.put("take_shape", soundPool.load(this, getResources().getIdentifier("take_shape", "raw", getPackageName()), 1));
        soundIds.put("alarm", soundPool.load(this, getResources().getIdentifier("alarm", "raw", getPackageName()), 1));
        soundIds.put("end_game_success", soundPool.load(this, getResources().getIdentifier("end_game_success", "raw", getPackageName()), 1));
        soundIds.put("end_game_fail", soundPool.load(this, getResources().getIdentifier("end_game_fail", "raw", getPackageName()), 1));
        soundIds.put("shape_appears", soundPool.load(this, getResources().getIdentifier("shape_appears", "raw", getPackageName()), 1));
        soundIds.put("take_fail", soundPool.load(this, getResources().getIdentifier("take_fail", "raw", getPackageName()), 1));

        // A saved locale is applied only when it is non-blank; otherwise the device language stays
        // in effect.
        String locale=preferences.getString("soldador.com.lockblock.locale",null);
        if(locale!=null && !locale.trim().equals(""))
            setLocale(locale);
        // Analytics are on unless the user turned them off. The flag is read before getAnalytics
        // so the helper is created with it.
        analyticsEnabled=preferences.getBoolean("soldador.com.lockblock.userwantsanalytics",true);
        getAnalytics();
        //Para inicializar los anuncios
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));

        //Parametros para el desarrollo
        try {
            // getBoolean returns false for an absent key, which is the default the log message
            // describes.
            allowAllLevels=bundle.getBoolean("allow_all_levels");
        } catch (Exception e) {
            Log.w(logTag,"No se ha recuperado el parametro allow_all_levels tomamos su valor por defecto (false) "+e,e);
        }

        try {
            challengeProdUrl=bundle.getString("challenge_production_urlbase");
        } catch (Exception e) {
            Log.e(logTag,"No se ha recuperado el parametro challenge_production_urlbase  "+e,e);
            throw new IllegalArgumentException("No se ha recuperado el parametro challenge_production_urlbase");
        }

        try {
            // The two-argument getString returns the production URL when the development key is
            // absent.
            challengeDevUrl=bundle.getString("challenge_development_urlbase", challengeProdUrl);
        } catch (Exception e) {
            Log.w(logTag,"No se ha recuperado el parametro challenge_development_urlbase, tomamos el de produccion: "+e,e);
            // Development URLs fall back to production when missing or unreadable, while
            // production URLs are required.
            challengeDevUrl = challengeProdUrl;
        }

        //EXTRACCION MUSICA
        try {
            musicProdUrl=bundle.getString("music_production_urlbase");
        } catch (Exception e) {
            Log.e(logTag,"No se ha recuperado el parametro music_production_urlbase  "+e,e);
            throw new IllegalArgumentException("No se ha recuperado el parametro music_production_urlbase");
        }

        try {
            musicDevUrl=bundle.getString("music_development_urlbase", musicProdUrl);
        } catch (Exception e) {
            Log.w(logTag,"No se ha recuperado el parametro music_development_urlbase, tomamos el de produccion: "+e,e);
            musicDevUrl = musicProdUrl;
        }

        //PROPERTIES DE LA APLICACION
        try {
            propertiesProdUrl=bundle.getString("application_properties_production_url");
        } catch (Exception e) {
            Log.e(logTag,"No se ha recuperado el parametro application_properties_production_url  "+e,e);
            throw new IllegalArgumentException("No se ha recuperado el parametro application_properties_production_url");
        }

        try {
            propertiesDevUrl=bundle.getString("application_properties_development_url", propertiesProdUrl);
        } catch (Exception e) {
            Log.w(logTag,"No se ha recuperado el parametro application_properties_development_urlbase, tomamos el de produccion: "+e,e);
            propertiesDevUrl = propertiesProdUrl;
        }

        try {
            challengeMinDate=bundle.getString("challenge_mindate");
        } catch (Exception e) {
            Log.e(logTag,"No se ha recuperado el parametro challenge_mindate "+e,e);
            throw new IllegalArgumentException("No se ha recuperado el parametro challenge_mindate");
        }

        try {
            // getInt returns 0 for an absent key, so a missing integer parameter reads as 0.
            challengePastDays=bundle.getInt("challenge_pastdays");
        } catch (Exception e) {
            Log.e(logTag,"No se ha recuperado el parametro challenge_pastdays "+e,e);
            throw new IllegalArgumentException("No se ha recuperado el parametro challenge_pastdays");
        }
        try {
            downloadMusicWeight =bundle.getInt("download_music_weight");
        } catch (Exception e) {
            Log.e(logTag,"No se ha recuperado el parametro download_music_weight "+e,e);
            throw new IllegalArgumentException("No se ha recuperado el parametro download_music_weight");
        }

        try {
            interstitialFrequency =bundle.getInt("interstitial_frequency");
        } catch (Exception e) {
            Log.e(logTag,"No se ha recuperado el parametro interstitial_frequency "+e,e);
            throw new IllegalArgumentException("No se ha recuperado el parametro interstitial_frequency");
        }
        try {
            // Read last, after allowAllLevels, so that a production build can override the
            // development flag.
            this.production=bundle.getBoolean("production");
            if(production){
                if(allowAllLevels){
                    Log.w(logTag,"Establecemos allow_all_levels a false porque production esta a true");
                    allowAllLevels=false;
                }
            }
        } catch (Exception e) {
            Log.e(logTag,"No se ha recuperado el parametro production "+e,e);
            throw new IllegalArgumentException("No se ha recuperado el parametro production");
        }

    }


    //Generar una imagen en Bitmap con el screenshot del juego, que se puede luego escribir a disco como imagen
    public Bitmap generateScreenshotImage(int phase,int level,ShapeImageCache shapes){
        return generateScreenshotImageSized(phase,level,shapes,100);
    }

    //Generar una imagen en Bitmap con el screenshot del juego, que se puede luego escribir a disco como imagen
    public Bitmap generateScreenshotImageSized(int phase,int level,ShapeImageCache shapes, int fitsTo){
        final String METHOD_LOG="generateScreenshotImage "+phase+","+level;
        Log.d(logTag, METHOD_LOG);
        PropertiesLoader pl=new PropertiesLoader(this);
        Properties properties;
        try {
            properties = pl.loadProperties("level_"+phase+"_"+level+".properties");
        } catch (Exception e) {
            Log.e(logTag,"Error al abrir el properties level_"+phase+"_"+level+".properties"+e,e);
            throw new IllegalArgumentException("Error al abrir el properties level_"+phase+"_"+level+".properties");
        }

        return renderLevel(properties, shapes, fitsTo);
    }

    /**
     * tabledata, width, height, maxmovements and maxtimeinseconds are required, and a missing one
     * throws on trim or parse. night and difficult are optional, defaulting to false and 0. The
     * shared ShapeImageCache is resized for each call, so its size always matches the level
     * rendered last.
     */
    public Bitmap renderLevel(Properties properties, ShapeImageCache shapes, int fitsTo) {
        String tableData= properties.getProperty("tabledata").trim();
        int width= Integer.parseInt(properties.getProperty("width").trim());
        int height= Integer.parseInt(properties.getProperty("height").trim());
        int maxMovements= Integer.parseInt(properties.getProperty("maxmovements").trim());
        int maxTime= Integer.parseInt(properties.getProperty("maxtimeinseconds").trim());
        boolean night=false;
        try {
            night= Boolean.parseBoolean(properties.getProperty("night").trim());
        } catch (Exception e) {
            //En caso de no estar informado o fallar por no tener valor asumimos NO
        }
        int difficulty=0;
        try {
            difficulty= Integer.parseInt(properties.getProperty("difficult").trim());
        } catch (Exception e) {
            //En caso de no estar informado o fallar por no tener valor numerico asumimos 0
        }
        //Cargamos nivel y generamos el screenshot
        Level l=new Level(-1,-1,width,height,tableData,maxMovements,maxTime, difficulty, night);
        ArrayList<Placement> pieces = l.getPieces();
        // Rows are set from width and columns from height; the grid loops below size their lines
        // from these values.
        shapes.setRows(width);
        shapes.setColumns(height);
        // RGB_565 has no alpha channel, so the canvas is filled with white first.
        Bitmap b = Bitmap.createBitmap(shapes.getPixelWidth(), shapes.getPixelHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        //Fondo blanco
        c.drawColor(Color.WHITE);

        //Ahora vamos los Gridpoint para pintar las lineas del grid
        //Borde
        Paint p=new Paint();
        p.setColor(accentColor);
        p.setAntiAlias(true);
        //Lineas internas
        Paint pin=new Paint();
        pin.setAntiAlias(true);
        pin.setStrokeWidth(1.0f);
        pin.setColor(Color.LTGRAY);
        pin.setStyle(Paint.Style.STROKE);
        pin.setStrokeJoin(Paint.Join.ROUND);
        pin.setAlpha(100);

        //Dibujas los cuadros en el numero de columna adecuado
        for(int i=0;i<=shapes.getRows();i++) {
            if( i==0 || i==shapes.getRows())
                c.drawLine(i*shapes.getUnitSize(),0,i*shapes.getUnitSize(), shapes.getPixelHeight(),p);
            else
                c.drawLine(i*shapes.getUnitSize(),0,i*shapes.getUnitSize(), shapes.getPixelHeight(),pin);
        }
        // Horizontal lines follow the same rule over the columns, spanning the full pixel width.
        for(int i=0;i<=shapes.getColumns();i++) {
            if( i==0 || i==shapes.getColumns())
                c.drawLine(0,i*shapes.getUnitSize(),shapes.getPixelWidth(),i*shapes.getUnitSize(),p);
            else
                c.drawLine(0,i*shapes.getUnitSize(),shapes.getPixelWidth(),i*shapes.getUnitSize(),pin);
        }

        // Pieces are drawn after the grid so they cover its lines; mirrored placements use the
        // variable-brightness image and others the standard one.
        for(Placement pl:pieces) {
            FrameSource fs;;
            if(pl.isMirrored()) {
                fs = shapes.getShapeImage(pl.getShape(), "IMAGETYPE_SHAPE_VARIABLEBRIGHT");
            } else {
                fs = shapes.getShapeImage(pl.getShape(), "IMAGETYPE_SHAPE_STANDARD");
            }
            // The top is the row's edge coordinate minus the frame height, so the bottom of the
            // piece image lines up with that edge.
            c.drawBitmap(fs.currentFrame(), shapes.toPixels(pl.getColumn()), shapes.fromRightEdge(pl.getRow()) - fs.getHeight(), null);
        }
        Bitmap bBadges=null;
        // Difficulties 1 to 4 pick their own badge, and any other value, including the default 0,
        // uses the not-specified badge. The badge is scaled to fitsTo/3, so 33 pixels for a width
        // of 100.
        if(difficulty==1) {
            bBadges=ImageUtils.decodeResourceScaledToHeight(getResources(),R.drawable.difficult_easy,fitsTo/3,fitsTo/3);
        } else if(difficulty==2) {
            bBadges=ImageUtils.decodeResourceScaledToHeight(getResources(),R.drawable.difficult_medium,fitsTo/3,fitsTo/3);
        } else if(difficulty==3) {
            bBadges=ImageUtils.decodeResourceScaledToHeight(getResources(),R.drawable.difficult_hard,fitsTo/3,fitsTo/3);
        } else if(difficulty==4) {
            bBadges=ImageUtils.decodeResourceScaledToHeight(getResources(),R.drawable.difficult_veryhard,fitsTo/3,fitsTo/3);
        } else {
            bBadges=ImageUtils.decodeResourceScaledToHeight(getResources(),R.drawable.difficult_notspecified,fitsTo/3,fitsTo/3);
        }

        // The night image is stretched over the whole board and drawn with alpha 128, about half
        // opacity, before scaling.
        if(l.isNight()) {
            Paint pf=new Paint(Paint.ANTI_ALIAS_FLAG);
            pf.setAlpha(128);
            Bitmap nb = ImageUtils.decodeResourceFill(getResources(), R.drawable.night_shot, shapes.getPixelWidth(), shapes.getPixelHeight());
            c.drawBitmap(nb,0,0,pf);
        }

        //Ahora escalamos el bitmap b al tamaño deseado
        int newrealwidth=fitsTo;
        // Width is fixed to fitsTo and height keeps the aspect ratio; a 400x300 board with fitsTo
        // 100 gives escala 0.75 and a height of 75, with the int cast truncating fractions.
        float escala = (float)b.getHeight() / b.getWidth();
        int newrealheight =(int)(escala*newrealwidth);

        Bitmap bRedim = Bitmap.createScaledBitmap(b, newrealwidth, newrealheight, true);
        Canvas c2 = new Canvas(bRedim);
        // The badge is drawn after scaling so it keeps its size, placed at the top right; with
        // fitsTo 100 it starts at x = 67.
        c2.drawBitmap(bBadges,newrealwidth-fitsTo/3,0f,null);
        return bRedim;
    }

    /**
     * Only a player that exists and is not already paused is paused; resumeMusic reverses this
     * through musicPaused.
     */
    public void pauseMusic() {
        if(musicPlayer!=null && !musicPaused) {
            if(musicPlayer!=null) {
                musicPaused=true;
                musicPlayer.pause();
            }
        }
    }

    /**
     * Releasing and clearing the player means the next startMusic builds a new one from the music
     * file.
     */
    public void stopMusic() {
        if(musicPlayer!=null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer=null;
        }
    }


    /**
     * The same volume goes to both channels; without a player the call does nothing.
     */
    public void setMusicVolume(float vol) {
        if(musicPlayer!=null) {
            musicPlayer.setVolume(vol, vol);
        }
    }

    /**
     * Restarts only a player left paused by pauseMusic; a stopped or never-started player is
     * ignored.
     */
    public void resumeMusic() {
        if(musicPlayer!=null && musicPaused) {
            if(musicPlayer!=null) {
                musicPaused=false;
                musicPlayer.start();
            }
        }
    }

    /**
     * Volume comes from the effects level preference divided by 10, so the default 5 plays at 0.5.
     * The sound plays once at priority 1 and normal rate. A name missing from soundIds gives a
     * null id that cannot be unboxed.
     */
    public void playSound(String soundName) {
        if(soundsLoaded) {
            int soundlevel=preferences.getInt("soldador.com.lockblock.configeffectslevel",5);
            float volume=soundlevel/10.0f;
            soundPool.play(soundIds.get(soundName), volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Both branches allow 5 simultaneous streams; API 21 and later use the builder with game usage
     * attributes, older versions the legacy constructor on the music stream. The pool is stored in
     * the field and also returned, so onCreate's assignment stores the same object. The listener
     * sets soundsLoaded on the first completed load, whatever its status.
     */
    private SoundPool createSoundPool(){
        // create new SoundPool
        if(Build.VERSION.SDK_INT>=21){
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            SoundPool.Builder builder= new SoundPool.Builder();
            builder.setAudioAttributes(audioAttrib).setMaxStreams(5);

            this.soundPool = builder.build();
            this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    soundsLoaded = true;
                }
            });

        }else{
            this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    soundsLoaded = true;
                }
            });
        }
        return soundPool;
    }

    /**
     * Locale.setDefault changes the default for the whole process, and updateConfiguration updates
     * the base context resources so later string lookups use the new language. Layout direction is
     * only set on API 17 and later. The choice is not saved here; onCreate reads the saved value
     * from preferences.
     */
    public void setLocale(String locale) {
        Locale mylocale;
        if(locale==null || locale.equalsIgnoreCase(""))
            mylocale = new Locale(defaultLanguage);
        else
            mylocale=new Locale(locale);
        Locale.setDefault(mylocale);
        Configuration config = new Configuration();
        config.locale = mylocale;
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLayoutDirection(config.locale);
        }
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    public boolean isAllowAllLevels() {
        return allowAllLevels;
    }

    public boolean isProduction() {
        return production;
    }

    /**
     * Inflates the custom loading layout, starts its rotate animation and shows it as a long
     * toast. A CountDownTimer re-shows it every 1000 ms for 10000 ms, so it stays on screen until
     * hideLoadingToast or the timer ends.
     */
    public void showLoadingToast(Activity parentActivity) {
        /* My Toast */
        LayoutInflater inflater = parentActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_loading,
                (ViewGroup) parentActivity.findViewById(R.id.loading_toast_layout));
        loadingToast = new Toast(this);
        loadingToast.setView(layout);
        loadingToast.setDuration(Toast.LENGTH_LONG);
        //Añadimos la animacion de loading
        ImageView iv = (ImageView) layout.findViewById(R.id.loading_toast_image);
        final Animation an = AnimationUtils.loadAnimation(parentActivity.getApplicationContext(), R.anim.rotate);
        iv.startAnimation(an);
        loadingToast.show();
        //Para que se vuelva a mostrar el cartel hasta detenerlo manualmente
        loadingTimer=new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Synchronized on the application, matching the lock hideLoadingToast holds while
                // clearing the field, so a tick after hiding finds null and does nothing.
                synchronized (LockBlockApplication.this) {
                    if (loadingToast != null) {
                        try {
                            loadingToast.show();
                        } catch (Exception e) {
                            //Ignoramos los errores al volver a mostrar el Toast
                        }
                    }
                }
            }

            public void onFinish() {
            }
        }.start();
        loadingToast.show();
    }

    /**
     * Stops the animation, the re-show timer and the toast, then clears both fields; calling it
     * with no toast showing does nothing.
     */
    public void hideLoadingToast() {
        if (loadingToast != null) {
            View layout=loadingToast.getView();
            ImageView iv = (ImageView) layout.findViewById(R.id.loading_toast_image);
            iv.clearAnimation();
            loadingTimer.cancel();
            loadingToast.cancel();
            synchronized (this) {
                loadingToast = null;
            }
            loadingTimer = null;
        }
    }

    /**
     * Production builds return the production base URL; others return the development one, which
     * already fell back to production in onCreate when absent.
     */
    public String getChallengeUrl() {
        if(production)
            return challengeProdUrl;
        else
            return challengeDevUrl;
    }

    public String getMusicUrl() {
        if(production)
            return musicProdUrl;
        else
            return musicDevUrl;
    }

    public String getPropertiesUrl() {
        if(production)
            return propertiesProdUrl;
        else
            return propertiesDevUrl;
    }

    public String getVersionGroup() {
        return versionGroup;
    }

    public int getDownloadMusicWeight() {
        return downloadMusicWeight;
    }

    public int getInterstitialFrequency() {
        return interstitialFrequency;
    }

    public GameHelper getGameHelper() {
        return gameHelper;
    }

    public void setGameHelper(GameHelper gameHelper) {
        this.gameHelper = gameHelper;
    }

    /**
     * Called once a queued achievement has been handled, so getPendingAchievements stops returning
     * it.
     */
    public void removePendingAchievement(String achievementId) {
        SharedPreferences preferences=getSharedPreferences("LOCKBLOCK",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.remove("soldador.com.lockblock.pendingachievements_"+achievementId);
        editor.apply();
    }

    /**
     * Scans every preference key for the pending-achievements prefix and returns the id after the
     * last underscore of each key whose value is true. A key ending in _abc yields abc.
     */
    public Set<String> getPendingAchievements(){
        SharedPreferences preferences=getSharedPreferences("LOCKBLOCK",Context.MODE_PRIVATE);
        Set<String> keys = preferences.getAll().keySet();
        Set<String> result=null;
        if(keys!=null) {
            result=new HashSet<>();
            for(String K:keys) {
                if(K.startsWith("soldador.com.lockblock.pendingachievements_")){
                    boolean pending=preferences.getBoolean(K,false);
                    if(pending) {
                        String name = K.substring(K.lastIndexOf("_") + 1);
                        result.add(name);
                    }
                }
            }
        }
        return result;
    }

    /**
     * A null id is ignored; otherwise the achievement is marked pending under the prefixed key.
     */
    private void addPendingAchievement(String achievementId) {
        if(achievementId!=null) {
            SharedPreferences preferences = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("soldador.com.lockblock.pendingachievements_" + achievementId, true);
            editor.apply();
        }
    }

    /**
     * Keeps only the highest value per leaderboard; the Integer.MIN_VALUE default lets the first
     * score through. With 120 stored, a later 90 is dropped and 150 replaces it.
     */
    private void savePendingLeaderboard(String leaderboard, long value) {
        if(leaderboard!=null) {
            SharedPreferences preferences = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
            long previousvalue=preferences.getLong("soldador.com.lockblock.pendingleaderboards_" + leaderboard, Integer.MIN_VALUE);
            //Solo lo grabamos si es mayor que el ya grabado
            if(value>previousvalue) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("soldador.com.lockblock.pendingleaderboards_" + leaderboard, value);
                editor.apply();
            }
        }
    }

    /**
     * Returns one entry per stored pending leaderboard, named by the text after the last
     * underscore of its key and carrying the saved value.
     */
    public Set<NamedTime> getPendingLeaderboards() {
        SharedPreferences preferences=getSharedPreferences("LOCKBLOCK",Context.MODE_PRIVATE);
        Set<String> keys = preferences.getAll().keySet();
        Set<NamedTime> result=null;
        if(keys!=null) {
            result = new HashSet<>();
            for (String K : keys) {
                if (K.startsWith("soldador.com.lockblock.pendingleaderboards_")) {
                    String name = K.substring(K.lastIndexOf("_") + 1);
                    result.add(new NamedTime(name, preferences.getLong(K, 0)));
                }
            }
        }
        return result;
    }

    /**
     * Deletes a queued score once it no longer needs sending.
     */
    public void removePendingLeaderboard(String leaderboardId) {
        SharedPreferences preferences=getSharedPreferences("LOCKBLOCK",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.remove("soldador.com.lockblock.pendingleaderboards_"+leaderboardId);
        editor.apply();
    }


    /**
     * With no helper, no client or a disconnected client the score is queued through
     * savePendingLeaderboard; otherwise it is sent directly.
     */
    public void submitScore(String leaderboardid,long time){
        GameHelper gh = getGameHelper();
        if(gh==null || gh.getApiClient()==null || !gh.getApiClient().isConnected()){
            savePendingLeaderboard(leaderboardid,time);
        }else{
            Games.Leaderboards.submitScore(gh.getApiClient(),leaderboardid,time);
        }
    }

    public void setScreenCount(int screenCount){
        this.screenCount=screenCount;
    }

    public int getScreenCount(){
        return screenCount;
    }

    /**
     * Returns true only on the first call for an id. The done flag is written whether the unlock
     * was sent or queued, so later calls return false and never reach the service again.
     */
    public boolean unlockAchievement(String achievementid){
        //Desbloqueamos el logro solo si no estaba ya hecho y lo marcamos como hecho para no repetir
        boolean isDone=isAchievementDone(achievementid);
        if(!isDone){
            SharedPreferences preferences = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
            GameHelper gh = getGameHelper();
            if(gh==null || gh.getApiClient()==null || !gh.getApiClient().isConnected()){
                //En caso de no tener sesión iniciada guardamos el logro para enviarlo la proxima vez
                addPendingAchievement(achievementid);
            }else{
                Games.Achievements.unlock(gh.getApiClient(),achievementid);
            }

            //Guardamos el logro como desbloqueado
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("soldador.com.lockblock.doneachievements_" + achievementid, true);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * An id never unlocked reads as false.
     */
    public boolean isAchievementDone(String achievementid){
        SharedPreferences preferences = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
        return preferences.getBoolean("soldador.com.lockblock.doneachievements_" + achievementid,false);
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * during startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }



    public int getPhaseCount() {
        return phaseCount;
    }

    public int getLastPhaseStars() {
        return lastPhaseStars;
    }

    public int getSongCount() {
        return songCount;
    }

    /**
     * Plays music_level.ogg from internal storage, looped, at the sound level preference divided
     * by 10, with a default of 5 giving 0.5. If the player cannot be created, for example while
     * the file is absent, the field stays null and a later call tries again.
     */
    public void startMusic() {
        //Si no tenemos musica definida la empezamos a reproducir
        if(musicPlayer == null) {
            int musiclevel = preferences.getInt("soldador.com.lockblock.configsoundlevel", 5);

            musicPlayer = MediaPlayer.create(this, Uri.parse(getFilesDir().getAbsolutePath() + "/music_level.ogg"));
            if (musicPlayer != null) {
                musicPlayer.setVolume(musiclevel / (float) 10, musiclevel / (float) 10);
                musicPlayer.setLooping(true);
                musicPaused = false;
                musicPlayer.start();
            }
        }
    }


    /**
     * Requires the helper to exist already, which onCreate ensures by calling getAnalytics.
     */
    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
        analytics.setEnabled(analyticsEnabled);
    }


    /**
     * Runs only when the stored version group differs from the current one. If the end-of-game
     * mark is set it is cleared, and coming from 1_0 phase 26 is also marked as unlocked; without
     * the mark nothing changes.
     */
    public void migrateVersion(String fromVersionGroup){
        //Si se habia mostrado el fin de juego se quita la marca y, viniendo de la 1_0, se desbloquea la fase 26
        if(preferences.getBoolean("soldador.com.lockblock.endgameshowed",false)) {
            SharedPreferences.Editor editorVersionGroup = preferences.edit();
            editorVersionGroup.remove("soldador.com.lockblock.endgameshowed");
            if(fromVersionGroup.equals("1_0")){
                editorVersionGroup.putBoolean("soldador.com.lockblock.userunlockphase_26",true);
            }
            editorVersionGroup.apply();
        }
    }
}
