/*
 * Lists the levels of one phase in a two-column grid. onCreate sets fullscreen, inflates the
 * layout and reads the application's allow-all-levels flag. onStart runs after onCreate and again
 * whenever the screen returns; it reads the phase from the intent, its level count from
 * phase_N.properties and each level's progress from the LOCKBLOCK preferences. The results are
 * grouped into rows of two LevelProgress objects and handed to LevelListAdapter, together with the
 * phase and the flag.
 */
package soldador.com.lockblock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import soldador.com.lockblock.util.ImageUtils;
import soldador.com.lockblock.util.PropertiesLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Activity que muestra la lista de niveles que componen una fase.
 *
 */
public class LevelListActivity extends TrackedActivity {

    //Lista de niveles
    private ArrayList<HashMap<String, LevelProgress>> levels;

    //Info del jugador
    private int phase = 1;
    /**
     * Set in onCreate, which runs before onStart builds the adapter that receives it.
     */
    private boolean allUnlocked;

    //Log
    private final String logTag = this.getClass().getName();

    //-------------------------------------------------------------------------------------------------------------------------
    //
    //  MÉTODOS SOBRECARGADOS
    //
    //-------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onStart(){
        super.onStart();
        ListView levelListView = (ListView) findViewById(R.id.level_listview);
        ImageView logo = (ImageView) findViewById(R.id.level_list_title);
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.level_list_layout);
        // Any animation left on the main layout is cleared each time the screen is shown again.
        mainLayout.clearAnimation();
        TextView phaseTitle = (TextView) findViewById(R.id.level_list_phasetitle);

        logo.setImageBitmap(buildTitleImage(R.drawable.menu_logo));

        //Volcamos información del jugador.
        SharedPreferences userSPrefs = this.getSharedPreferences("LOCKBLOCK", 0);

        // Obtenemos la fase a mostrar.
        phase = this.getIntent().getIntExtra("soldador.com.lockblock.phase", 1);

        // Cargar la fase.
        PropertiesLoader loader = new PropertiesLoader(this);
        // A missing phase file and a missing or non-numeric levels entry both end in the same
        // IllegalArgumentException; Integer.parseInt also rejects null.
        int levelNumber = 0;
        try {
            Properties phaseProperties = loader.loadProperties("phase_" + phase + ".properties");
            levelNumber = Integer.parseInt(phaseProperties.getProperty("levels"));
        } catch(Exception e){
            Log.e(logTag, "Error cargando el property phase_" + phase + ".properties "+e, e);
            throw new IllegalArgumentException("Error cargando el property phase_" + phase + ".properties");
        }

        // The phase name is looked up by the key phase.<n>.name, for example phase.2.name for
        // phase 2.
        String phaseName = ImageUtils.getStringResource(this, "phase." + phase + ".name");
        phaseTitle.setText(getString(R.string.phase)+" "+phase+" - "+phaseName);

        HashMap<String, LevelProgress> levelRow = null;

        levels = new ArrayList<>();

        // Phase 1 is always open. Other phases need the userunlockphase_<n> flag, and every level
        // of a phase shares that phase's unlocked state.
        boolean phaseUnlocked = userSPrefs.getBoolean("soldador.com.lockblock.userunlockphase_" +phase, false);
        if(phase == 1){
            phaseUnlocked = true;
        }

        // Procesar el progreso de cada nivel
        LevelProgress level;
        for(int i = 1; i <= levelNumber; i++){
            level = new LevelProgress();
            level.setUnlocked(phaseUnlocked);

            // Obtener el progreso si el nivel ha sido completado.
            boolean done = userSPrefs.getBoolean("soldador.com.lockblock.userfinishedlevel_" + phase + "_" + i, false);
            // Time, movements and points are read only for finished levels and are otherwise left
            // unset, while stars are read in every case.
            if(done) {
                level.setDone(true);
                level.setTime(userSPrefs.getInt("soldador.com.lockblock.userleveltime_" + phase+"_" + i, 0));
                level.setMovements(userSPrefs.getInt("soldador.com.lockblock.userlevelmovements_" + phase +  "_" + i, 0));
                level.setPoints(userSPrefs.getInt("soldador.com.lockblock.userlevelpoints_" + phase +  "_" + i, 0));
            }
            //Obtenemos la cantidad de estrellas del nivel independientemente de si se ha realizado completo.
            level.setStars(userSPrefs.getInt("soldador.com.lockblock.userlevelstars_" + phase +  "_" + i, 0));

            level.setLevel(i);

            // Odd levels start a new row in FIRST_COLUMN, and even levels fill SECOND_COLUMN of
            // the row just created. With 5 levels the rows are {1,2}, {3,4} and {5}, the last
            // holding only FIRST_COLUMN. Starting at i = 1 means a row exists before the first
            // even level.
            if(i%2 == 0){
                levelRow.put("SECOND_COLUMN", level);
            } else {
                levelRow = new HashMap<String, LevelProgress>();
                levelRow.put("FIRST_COLUMN", level);
                levels.add(levelRow);
            }
        }
        // The list is rebuilt on every onStart, so progress saved by a finished game appears when
        // the user comes back.
        LevelListAdapter listAdapter = new LevelListAdapter(this, levels, phase, allUnlocked);
        levelListView.setAdapter(listAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LevelListActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LevelListActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Cargar Layout
        setContentView(R.layout.activity_level_list);

        allUnlocked = ((LockBlockApplication) this.getApplication()).isAllowAllLevels();
    }
}
