/*
 * Builds the game's settings screen: music and effects levels, an analytics opt-in switch, a
 * button to delete downloaded music, a credits page that can be toggled, and a prompt to download
 * music. The layout is set in onCreate, and every view lookup and listener is wired in onStart.
 * All choices live in the private "LOCKBLOCK" preferences file, which is the only state shared
 * between handlers. The "musicdownloaded" flag decides both which dialog the delete button opens
 * and whether the download prompt appears when the screen starts.
 */
package soldador.com.lockblock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.io.File;

/**
 * Actividad para realizar la configuración de opciones generales de la
 * aplicación.
 */
public class ConfigActivity extends TrackedActivity {
    /**
     * Fully qualified class name, used as the log tag when a music file cannot be deleted.
     */
    final String TAG = getClass().getName();

    /**
     * Only inflates the layout; views are looked up later in onStart, after this has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
    }

    /**
     * Runs each time the activity becomes visible, so listeners are attached again, the credits
     * page is reloaded and the download prompt is checked again on every return to this screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        ImageView title = (ImageView)this.findViewById(R.id.config_title);
        final SeekBar soundSeekBar = (SeekBar)this.findViewById(R.id.config_sound_seekbar);
        final TextView soundResult = (TextView)this.findViewById(R.id.config_tv_soundresult);
        final SeekBar effectsSeekBar = (SeekBar)this.findViewById(R.id.config_efects_seekbar);
        final TextView effectsResult = (TextView)this.findViewById(R.id.config_tv_effectsresult);
        TextView credits = (TextView)this.findViewById(R.id.config_credits);
        final WebView  creditsText = (WebView) this.findViewById(R.id.config_creditstxt);
        // The credits page path depends on the language_prefix string resource, so each locale
        // loads its own index.html under assets/credits.
        creditsText.loadUrl("file:///android_asset/credits/" + getString(R.string.language_prefix) + "/index.html");

        final SwitchCompat analytics = (SwitchCompat)this.findViewById(R.id.config_analytics_switch);
        // Every setting on this screen is read from and written to this single private file; the
        // analytics switch defaults to on when its key has never been stored.
        final SharedPreferences prefs =
                getSharedPreferences("LOCKBLOCK",Context.MODE_PRIVATE);

        // Se recupera el valor guardado en la configuración de la appicación y
        // se establece.
        analytics.setChecked(prefs.getBoolean("soldador.com.lockblock.userwantsanalytics", true));

        // Se añade el listener para que al cambiar el valor del switch se
        // activen o inhabiliten los analytics.
        analytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new switch state first. When switching on, the enabled flag is set
                // before the event is sent; when switching off, the event is sent before the flag
                // is cleared. In both cases the hit is issued while the flag is still true.
                SharedPreferences.Editor edit = getSharedPreferences("LOCKBLOCK",
                        Context.MODE_PRIVATE).edit();
                edit.putBoolean("soldador.com.lockblock.userwantsanalytics", isChecked);
                edit.apply();

                // Llamada para incluir un evento de googleanalytics.
                if (isChecked) {
                    // Si se ha pulsado y ha esté marcado, tiene que estar activado.
                    ((LockBlockApplication)getApplication()).setAnalyticsEnabled(isChecked);

                    ((LockBlockApplication) getApplication()).getAnalytics()
                       .send(new HitBuilders.EventBuilder()
                                           .setCategory("Google Analytics")
                                           .setAction(isChecked + "")
                                           .build());
                } else {
                    // Si se ha pulsado y está desmarcado, tiene que estar inhabilitado.
                    ((LockBlockApplication) getApplication()).getAnalytics()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Google Analytics")
                                    .setAction(isChecked + "")
                                    .build());

                    ((LockBlockApplication) getApplication()).setAnalyticsEnabled(isChecked);
                }
            }
        });

        // Botón para eliminar la música descargada (si existe)
        ImageView deleteDownloadedMusic = (ImageView)findViewById(R.id.config_deletemusic_button);

        deleteDownloadedMusic.setImageBitmap(getIconBitmap(R.drawable.delete_songs_icon));

        // The flag is read on each click, not once in onStart. SharedPreferences.apply updates the
        // in-memory values at once, so a click right after a deletion already sees false and shows
        // the "no songs" dialog.
        deleteDownloadedMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("soldador.com.lockblock.musicdownloaded", false)) {
                    int musicSize = ((LockBlockApplication)getApplication()).getDownloadMusicWeight();
                    // The size from getDownloadMusicWeight is put into the warning text's format
                    // placeholder.
                    String message = String.format(getString(R.string.config_deletemusic_warning), musicSize);

                    final AlertDialog dialog = new AlertDialog.Builder(ConfigActivity.this,
                            R.style.ApplicationDialogsStyle)
                            .setTitle(R.string.confirm)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Eliminado de los ficheros descargados,
                                    // liberación del manejador de la música y
                                    // actualización de los flags de música descargada.
                                    ((LockBlockApplication) getApplication()).stopMusic();

                                    // Music is stopped before the files are removed. Files are
                                    // named music_0.ogg up to music_(count-1).ogg, so a count of 3
                                    // covers music_0, music_1 and music_2; the menu's
                                    // music_level.ogg goes after them.
                                    int cantidadCanciones = ((LockBlockApplication)getApplication()).getSongCount();
                                    // Declared outside the loop so the catch block can log the
                                    // path of the file that failed.
                                    File musicFile = null;

                                    // With a count of zero no numbered file is touched;
                                    // music_level.ogg is still removed below.
                                    for (int i = 0; i < cantidadCanciones; i++) {
                                        try {
                                            musicFile = new File(getFilesDir(),
                                                    "music_" + i + ".ogg");

                                            // Only existing files are deleted, and the boolean
                                            // returned by delete is ignored, so a failed deletion
                                            // is not reported.
                                            if (musicFile.exists()) {
                                                musicFile.delete();
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "Error eliminando el fichero de musica " +
                                                            musicFile.getAbsolutePath() + ": " + e,
                                                    e);
                                        }
                                    }
                                    // Deleted without an exists check; File.delete returns false
                                    // rather than throwing when the file is missing.
                                    new File(getFilesDir(), "music_level.ogg").delete();

                                    SharedPreferences.Editor editor = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE).edit();

                                    // Both the user's wish and the downloaded state are cleared.
                                    // The next onStart will therefore offer the download again,
                                    // and the delete button will show the "no songs" notice.
                                    editor.putBoolean("soldador.com.lockblock.userwantsmusicdownloaded", false);
                                    editor.putBoolean("soldador.com.lockblock.musicdownloaded", false);
                                    editor.apply();

                                    // The parameter dialog, not the outer variable, is cancelled
                                    // here.
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .create();

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    // Shown when no music is flagged as downloaded. It offers only OK, with an
                    // empty handler, because an AlertDialog button closes the dialog by default.
                    final AlertDialog dialog = new AlertDialog.Builder(ConfigActivity.this,
                            R.style.ApplicationDialogsStyle)
                            .setTitle(R.string.confirm)
                            .setIcon(R.drawable.warning_dialogs)
                            .setMessage(R.string.config_deletemusic_nosongs)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { }
                            })
                            .create();

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });

        // Defaults to 5 when never saved. Numbers under 10 get a leading space to keep two
        // characters; with a max of 10, 5 shows " 5 / 10" and 10 shows "10 / 10".
        int currentSound = prefs.getInt("soldador.com.lockblock.configsoundlevel", 5);
        soundSeekBar.setProgress(currentSound);
        soundResult.setText((currentSound < 10 ? " " + currentSound : "" + currentSound) + " / " + soundSeekBar.getMax());

        // Same default and padding as the music level, kept under its own key.
        int currentEffects = prefs.getInt("soldador.com.lockblock.configeffectslevel", 5);
        effectsSeekBar.setProgress(currentEffects);
        effectsResult.setText((currentEffects < 10 ? " " + currentEffects : "" + currentEffects) + " / " + effectsSeekBar.getMax());

        // The title image bitmap is produced by buildTitleImage from the menu logo drawable.
        title.setImageBitmap(buildTitleImage(R.drawable.menu_logo));

        // While dragging, only the label changes. The preference, the music volume and the
        // analytics event are all updated once, when the touch ends.
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the bar's value, last reported by onProgressChanged, which is what
            // onStopTrackingTouch saves.
            int progress = currentSound;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Cached so onStopTrackingTouch, which receives no progress value, can save the
                // last position.
                this.progress = progress;

                if (progress < 10) {
                    soundResult.setText(" " + progress + " / " + seekBar.getMax());
                } else {
                    soundResult.setText(progress + " / " + seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Se guarda el nivel seleccionado y se actualiza la música a
                // dicho nivel.
                SharedPreferences.Editor edit = getSharedPreferences("LOCKBLOCK",
                        Context.MODE_PRIVATE).edit();
                // The raw bar position is stored, and the music volume applied below is that value
                // divided by 10.0f, so position 7 becomes 0.7f.
                edit.putInt("soldador.com.lockblock.configsoundlevel", this.progress);
                edit.apply();

                ((LockBlockApplication) getApplication()).setMusicVolume(this.progress / 10.0f);

                ((LockBlockApplication) getApplication()).getAnalytics()
                        .send(new HitBuilders.EventBuilder()
                                        .setCategory("Change Music Volume")
                                        .setAction(this.progress + "")
                                        .build()
                        );
            }
        });

        // Works like the music bar, but on release it only saves the level and sends an event; it
        // sets no volume.
        effectsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the bar's value, last reported by onProgressChanged, which is what
            // onStopTrackingTouch saves.
            int progress = currentEffects;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;

                if (progress < 10) {
                    effectsResult.setText(" " + progress + " / " + seekBar.getMax());
                } else {
                    effectsResult.setText(progress + " / " + seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Se guarda el nivel seleccionado.
                SharedPreferences.Editor edit = getSharedPreferences("LOCKBLOCK",
                        Context.MODE_PRIVATE).edit();
                // Saved under its own key so it never overwrites the music level.
                edit.putInt("soldador.com.lockblock.configeffectslevel", this.progress);
                edit.apply();

                ((LockBlockApplication) getApplication())
                        .getAnalytics()
                        .send(new HitBuilders.EventBuilder()
                                        .setCategory("Change FX Volume")
                                        .setAction(this.progress + "")
                                        .build()
                        );
            }
        });

        // The flag starts true because onStart has already loaded the credits page.
        credits.setOnClickListener(new View.OnClickListener() {
            private boolean creditsVisible = true;

            @Override
            public void onClick(View v) {
                if (creditsVisible) {
                    // Hiding the credits replaces the content with an empty HTML document; the
                    // next click reloads the localized page.
                    creditsText.loadData("<html><body></body></html>", "text/html", "UTF-8");
                    creditsVisible = false;
                } else {
                    creditsText.loadUrl("file:///android_asset/credits/" + getString(R.string.language_prefix) + "/index.html");
                    creditsVisible = true;
                }
            }
        });

        // Si no se han descargado las músicas, se solicita confirmación para
        // hacerlo.
        if (!prefs.getBoolean("soldador.com.lockblock.musicdownloaded", false)) {
            // Checked on every onStart, so declining the download brings the prompt back the next
            // time the screen starts.
            int musicSize = ((LockBlockApplication)getApplication()).getDownloadMusicWeight();
            String message = String.format(getString(R.string.menu_downloadmusic), musicSize);

            final AlertDialog dialog = new AlertDialog.Builder(ConfigActivity.this,
                    R.style.ApplicationDialogsStyle)
                    .setTitle(R.string.confirm)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The prompt is cancelled before downloadMusic is called.
                            dialog.cancel();
                            downloadMusic();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create();

            // As with the deletion dialog, only the buttons can close this prompt.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
