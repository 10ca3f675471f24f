/*
 * Shows the game's phases as a two-column list and preloads each phase's small background bitmap.
 * onCreate fixes the window to full screen with the screen kept on, then starts a background task
 * that fills bitmapCache through getPhaseBitmap. onStart rebuilds the rows every time the activity
 * becomes visible, reading each phase's properties file and the saved progress in the "LOCKBLOCK"
 * preferences. getPhaseBitmap is synchronized because the background task calls it off the UI
 * thread while other callers may use the same cache.
 */
package soldador.com.lockblock;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import soldador.com.lockblock.util.ImageUtils;
import soldador.com.lockblock.util.PropertiesLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Displays the list of available phases.
 */
public class PhaseListActivity extends TrackedActivity {

    /**
     * Each map is one list row: the odd phase under FIRST_COLUMN and the next even phase under
     * SECOND_COLUMN. When the phase count is odd, the last row has only FIRST_COLUMN.
     */
    private ArrayList<HashMap<String, PhaseInfo>> phaseItems;
    /**
     * Keyed by phase number and filled on demand; nothing in this class removes entries.
     */
    private HashMap<Integer, Bitmap> bitmapCache;
    private final String logTag = this.getClass().getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Force the activity to use the whole screen and keep the screen on */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setContentView(R.layout.activity_phase_list);

        bitmapCache = new HashMap<Integer, Bitmap>();
        // Declared final so the anonymous task below can capture it.
        final int phaseCount = ((LockBlockApplication) getApplication()).getPhaseCount();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.d(logTag, "Ejecutando carga de imagenes de fase");
                // load a medium bitmap for each phase
                for ( int i = 1; i <= phaseCount; i++ ) {
                    // The size is 3/8 of the screen width, divided before multiplying, e.g. width
                    // 1080 gives 1080 / 8 = 135, times 3 = 405. The returned bitmap is discarded;
                    // the call exists only to fill the cache.
                    getPhaseBitmap(i, getScreenWidth() / 8 * 3, getScreenWidth() / 8 * 3);
                }
                return null;
            }
        };
        // onCreate does not wait for the task, so onStart can run before preloading ends;
        // getPhaseBitmap then loads any missing bitmap itself.
        task.execute();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Set up lists view
        HashMap<String, PhaseInfo> pair = null;
        final ListView view = findViewById(R.id.phase_listview);

        // Set title image
        ImageView title = findViewById(R.id.phase_list_title);
        title.setImageBitmap(buildTitleImage(R.drawable.menu_logo));

        SharedPreferences settings = getSharedPreferences("LOCKBLOCK", 0);

        LinearLayout mLayout = findViewById(R.id.phase_list_layout);
        mLayout.clearAnimation();

        // Add all the phases to the view
        int phaseCount = ((LockBlockApplication) getApplication()).getPhaseCount();
        // Recreated on each onStart, so stars or unlocks saved while the user was elsewhere show
        // up on return.
        phaseItems = new ArrayList<HashMap<String, PhaseInfo>>();

        PhaseInfo previousItem = null;
        for ( int i = 1; i <= phaseCount; i++ ) {
            PropertiesLoader propertiesLoader = new PropertiesLoader(PhaseListActivity.this);
            Properties props = null;
            try {
                props = propertiesLoader.loadProperties("phase_" + i + ".properties");
            } catch ( Exception e ) {
                Log.e(logTag, "No ha podido cargarse el properties: phase_" + i + ".properties " + e, e);
                // Any failure to load aborts onStart, so a properties file must exist for every
                // phase from 1 to phaseCount.
                throw new IllegalArgumentException("No ha podido cargarse el properties: phase_" + i + ".properties");
            }
            PhaseInfo item = new PhaseInfo();

            boolean unlocked = settings.getBoolean("soldador.com.lockblock.userunlockphase_" + i, false);
            // Required stars are the file's "neededstars" value minus a per-phase reduction, e.g.
            // 30 minus 5 gives "25". A missing or non-numeric value makes parseInt throw.
            String neededStars =
                    (Integer.parseInt(props.getProperty("neededstars")) - settings.getInt("soldador.com.lockblock.phasesubstractstars_" + i, 0)) + "";
            String starsreached = settings.getInt("soldador.com.lockblock.userphasestars_" + i, 0) + "";
            item.setSubtitle(starsreached);
            item.setNeededStarsImage(R.drawable.star);
            item.setLockImage(R.drawable.lockicon);
            // The stars needed for this phase are shown on the previous phase
            if ( i != 1 ) {
                // previousItem is null only when i is 1, which this guard skips. For example, the
                // 25 stars phase 3 needs appear on phase 2's item.
                previousItem.setNeededStarsText(neededStars);
            }
            if ( i == phaseCount ) {
                // The last phase has no following item, so it shows the requirement for phase
                // phaseCount + 1: the application's last-phase stars minus that phase's reduction.
                item.setNeededStarsText((((LockBlockApplication) getApplication()).getLastPhaseStars() - settings.getInt("soldador.com.lockblock.phasesubstractstars_" + (i + 1), 0)) + "");
            }
            String phasename = ImageUtils.getStringResource(PhaseListActivity.this, "phase." + i + ".name");
            item.setTitle(i + " - " + phasename);
            item.setPhase(i);
            // Phase 1 is odd, so pair is always set before any even phase uses it.
            if ( i % 2 == 0 ) {
                pair.put("SECOND_COLUMN", item);
            } else {
                pair = new HashMap<String, PhaseInfo>();
                pair.put("FIRST_COLUMN", item);
                phaseItems.add(pair);
            }
            previousItem = item;

        }
        PhaseListAdapter adapter = new PhaseListAdapter(this, phaseItems);
        // Set the adapter on the ListView.
        view.setAdapter(adapter);
    }

    /**
     * Caches prescaled bitmaps by phase id. Prevents scaling images multiple times.
     */
    public synchronized Bitmap getPhaseBitmap(int phaseId, int pixelWidth, int pixelHeight) {
        // On a hit the requested size is ignored; the bitmap keeps the size it was first decoded
        // at.
        Bitmap bitmap = bitmapCache.get(phaseId);
        if ( bitmap == null ) {
            // Load the bitmap
            String name = "background_screengame_small_" + phaseId;
            int resourceId = getResources().getIdentifier(name, "drawable", getPackageName());
            bitmap = ImageUtils.decodeResourceFit(getResources(), resourceId, pixelWidth, pixelHeight);
            // A null result is stored, but it reads back as null, so the next call tries to decode
            // again.
            bitmapCache.put(phaseId, bitmap);
        }

        return bitmap;
    }
}
