/*
 * Shared base for the game screens, whose lifecycle methods prepare state that the helpers depend
 * on. onCreate reads the theme colours and the display size, so banner, icon, screenshot and
 * colour bitmaps should only be built after it runs. onStart and onStop change a started-screen
 * count held by the application, which decides when music resumes and pauses. onStart also checks
 * free storage and connects the optional home and phase-list buttons. downloadMusic fetches the
 * music files on a worker thread and reports progress and errors in dialogs owned by this
 * activity.
 */
package soldador.com.lockblock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

import soldador.com.lockblock.util.ImageUtils;

/**
 * Base for game screens. It caches theme colours and screen size, keeps the application's
 * started-screen count that drives music, and wires the home and phases buttons when the layout
 * has them.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Parsed once when the class loads. A six-digit colour string gets full alpha, so this is
     * opaque black.
     */
    public final static int BLACK = Color.parseColor("#000000");

    /**
     * Icons are squares of this fraction of the screen height; a 1920 px tall screen gives 96 px
     * icons.
     */
    private static float iconScale = 0.05f;
    /**
     * Theme colours are read from resources in onCreate and stay 0 until then; the title banner
     * paints with them.
     */
    public int accentColor;
    public int primaryColor;
    public int primaryDarkColor;
    /**
     * Display size in pixels, set in onCreate and zero before it. Icon, banner and screenshot
     * sizes are all derived from these two values.
     */
    private int screenWidth;
    private int screenHeight;
    protected boolean active = true;

    protected Random random = new Random();

    /**
     * A network that is still connecting counts as available, so true does not guarantee a request
     * will succeed. No active network info means false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accentColor = getResources().getColor(R.color.colorAccent);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        primaryDarkColor = getResources().getColor(R.color.colorPrimaryDark);

        active = true;

        // getSize reports the area available to the app, which can be smaller than the physical
        // panel when system bars take room.
        Display display = getWindowManager().getDefaultDisplay();

        // getSize exists from HONEYCOMB_MR2 on; older devices fall back to the deprecated width
        // and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point screenSize = new Point();
            display.getSize(screenSize);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } else {
            screenWidth = display.getWidth();  // deprecated
            screenHeight = display.getHeight(); // deprecated
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast requires the application class to be LockBlockApplication; with any other class
        // it throws ClassCastException, here and in onStop.
        LockBlockApplication application = ((LockBlockApplication) getApplication());

        // Each onStart adds one to the application's screen count and each onStop takes one away.
        // Music resumes only when the first screen starts and pauses only when the last one stops,
        // so a subclass that skips either super call unbalances the count.
        int screenCount = application.getScreenCount() + 1;
        application.setScreenCount(screenCount);

        if (screenCount == 1) {
            application.resumeMusic();
        }

        active = true;

        // Two megabytes is 2,097,152 bytes. The L suffix makes the product a long, matching the
        // type getFreeSpace returns.
        File internalStorage = getFilesDir();

        // Comprobar si quedan al menos 2 MB libres en el almacenamiento local
        if (internalStorage.getFreeSpace() < 1024 * 1024 * 2L) {
            Log.w(this.getClass().getName(), "Queda menos de 1Mb de espacio!. Salimos del juego");
            // The dialog is not cancelable and ignores outside touches, so OK, which finishes the
            // activity, is the only way out. No dialog is shown while the activity is already
            // finishing.
            if (!isFinishing()) {
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.ApplicationDialogsStyle)
                        .setTitle(R.string.error)
                        .setIcon(R.drawable.warning_dialogs)
                        .setMessage(R.string.insufficient_disk_space).setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                // finish runs only from the OK button, so the activity keeps
                                // running behind the dialog until the user confirms.
                                finish();
                            }
                        })
                        .create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }

        // Both buttons are optional; layouts without them get no handlers. Each button finishes
        // this activity after starting its target, and back is ignored, so these are the way out
        // of a screen.
        ImageView homeButton = (ImageView) findViewById(R.id.generalmenu_menubutton);

        if (homeButton != null) {
            // Icon size comes from the screen height saved in onCreate.
            homeButton.setImageBitmap(getIconBitmap(R.drawable.generalmenu_homeicon));
            // A final copy lets the anonymous listener reach the activity. The target screen is
            // started before finish, so the new activity is already launched when this one closes.
            final BaseActivity activity = this;
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Intent intent = new Intent(activity, MenuActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }

        ImageView phasesButton = (ImageView) findViewById(R.id.generalmenu_phasesbutton);

        if (phasesButton != null) {
            // Same arrangement as the home button, but it opens the phase list.
            phasesButton.setImageBitmap(getIconBitmap(R.drawable.generalmenu_phasesicon));
            final BaseActivity activity = this;
            phasesButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Intent intent = new Intent(activity, PhaseListActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }
    }

    @Override public void onStop() {
        super.onStop();

        LockBlockApplication application = ((LockBlockApplication) getApplication());

        // Mirrors onStart. When this screen opens another, Android runs the new screen's onStart
        // before this onStop, so the count goes 1, 2, 1 and the music keeps playing. It pauses
        // only when the count reaches 0.
        int screenCount = application.getScreenCount() - 1;
        application.setScreenCount(screenCount);

        if (screenCount == 0) {
            application.pauseMusic();
        }
    }

    /**
     * Banner as wide as the screen and two elevenths of its height, divided before multiplying: a
     * 1920 px height gives 1920 / 11 = 174, times 2 = 348. The logo is a quarter of that height
     * and sits in the top right corner.
     */
    protected Bitmap buildTitleImage(int backgroundResource) {
        Paint mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(accentColor);

        // Both dimensions come from the display size, so a 1080 by 1920 screen gives a banner of
        // 1080 by 348.
        int width = getScreenWidth();
        int height = getScreenHeight() / 11 * 2;
        // The dark primary colour shows wherever the background image leaves gaps.
        Bitmap result = createColorBitmap(width, height, primaryDarkColor);
        Bitmap backgroundImage = ImageUtils.decodeResourceFill(getResources(), backgroundResource, width, height);

        // The logo height is a quarter of the banner height after integer division, so 348 / 4
        // gives 87 px.
        Bitmap logo = ImageUtils.decodeResourceScaledToHeight(getResources(), R.drawable.logo_empresa, height / 4);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(backgroundImage, 0, 0, null);
        // The x offset puts the logo's right edge on the banner's right edge. A 1080 px banner and
        // a 200 px wide logo place it at x 880.
        canvas.drawBitmap(logo, width - logo.getWidth(), 0, null);

        return result;
    }

    /**
     * The third argument is a colour value, not a resource id; it goes straight to drawColor.
     */
    protected Bitmap createColorBitmap(int width, int height, int color) {
        // drawColor covers every pixel, so the starting contents of the new bitmap do not matter.
        Bitmap result = ImageUtils.createBitmap(width, height);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        return result;
    }

    /**
     * Reads screenshot_level_<phase>_<level>.png from internal storage. A missing file or any read
     * or decode failure, including a null decode, yields the pending placeholder fitted to width
     * by height. A decoded file is copied to a mutable RGB_565 bitmap.
     */
    protected Bitmap loadScreenshot(int phase, int level, int width, int height) {
        Bitmap result;

        // Phase 2, level 7 reads screenshot_level_2_7.png from the app's internal files directory.
        File screenshotFile = new File(getFilesDir(), "screenshot_level_" + phase + "_" + level + ".png");

        if (screenshotFile.exists()) {
            // Loading file
            BufferedInputStream in = null;

            try {
                in = new BufferedInputStream(new FileInputStream(screenshotFile));
                result = BitmapFactory.decodeStream(in).copy(Bitmap.Config.RGB_565, true);
            } catch (Exception ignored) {
                // On this path the placeholder is returned as decoded, without the RGB_565 copy
                // made on the other two paths.
                result = createPendingBitmap(width, height);
            } finally {
                // Close is attempted even when the stream never opened; that exception is ignored.
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        } else {
            // The placeholder for a missing file is copied the same way as a decoded screenshot,
            // so callers get a mutable bitmap in both cases.
            result = createPendingBitmap(width, height).copy(Bitmap.Config.RGB_565, true);
        }

        return result;
    }

    private Bitmap createPendingBitmap(int width, int height) {
        return ImageUtils.decodeResourceFit(getResources(), R.drawable.screenshot_pending, width, height);
    }

    /**
     * The icon side is iconScale times the screen height; the width is not used.
     */
    protected Bitmap getIconBitmap(int iconResource) {
        int width = getScreenWidth();
        int height = getScreenHeight();
        // The cast drops the fraction: an 810 px height gives 40.5, so icons are 40 px squares.
        int imageSize = (int) (height * iconScale);
        return ImageUtils.decodeResourceFit(getResources(), iconResource, imageSize, imageSize);
    }

    /**
     * This empty override swallows every back press in all subclasses. Screens are left through
     * the buttons wired in onStart or through explicit finish calls.
     */
    @Override
    public void onBackPressed() {
        // Para deshabilitar el uso del boton Atras
    }

    /**
     * Downloads music_level.ogg, then music_0.ogg to music_<count-1>.ogg, from the application's
     * music URL into internal storage. Free space must cover the declared weight plus 1 MB; a
     * weight of 20 needs 21 MB.
     */
    protected void downloadMusic() {
        // The tag is the concrete subclass name, so log lines show which screen started the
        // download.
        final String tag = this.getClass().getName();

        File internalStorage = getFilesDir();
        long freeSpace = internalStorage.getFreeSpace();
        // The weight is in megabytes. A weight of 20 is compared against 21 × 1,048,576 =
        // 22,020,096 bytes of free space.
        int musicWeight = ((LockBlockApplication) getApplication()).getDownloadMusicWeight();

        // Comprobar si queda espacio para la descarga de musica
        if (freeSpace < (musicWeight + 1) * 1024 * 1024) {
            // Menos de (peso de la musica + 1) MB
            Log.w(tag, "Queda menos de " + (musicWeight + 1) + "Mb de espacio!. No pueden descargarse los archivos de música");
            // When the activity is finishing, this branch does nothing at all, so the preferences
            // keep their values.
            if (!isFinishing()) {
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.ApplicationDialogsStyle)
                        .setTitle(R.string.error)
                        .setIcon(R.drawable.warning_dialogs)
                        .setMessage(R.string.menu_downloadmusicnotfreespace).setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            // With too little space, OK clears both the wish to download and the
                            // downloaded flag in the LOCKBLOCK preferences.
                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                SharedPreferences settings = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putBoolean("soldador.com.lockblock.userwantsmusicdownloaded", false);
                                editor.putBoolean("soldador.com.lockblock.musicdownloaded", false);
                                // apply saves in the background, but later reads in this process
                                // see the new values at once.
                                editor.apply();
                            }

                        })
                        .create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        } else {
            // While the activity is finishing, no analytics event is sent and nothing is
            // downloaded.
            if (!isFinishing()) {
                ((LockBlockApplication) getApplication()).getAnalytics().send(new HitBuilders.EventBuilder()
                        .setCategory("Descarga Musica")
                        .setAction("true")
                        .build());

                // The maximum and the progress count files, not bytes.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.menu_downloadingmusic));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The maximum is the song count plus one for the level track. With 5 songs, the
                // level track sets progress 1 and song 4 sets 6, the maximum.
                progressDialog.setMax(((LockBlockApplication) getApplication()).getSongCount() + 1);
                progressDialog.setProgress(0);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                // Files download on a background thread; dismissing and error dialogs go back
                // through runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        // The song count and base URL are read again on the worker thread; the
                        // count also set the dialog maximum above.
                        int songs = ((LockBlockApplication) getApplication()).getSongCount();
                        String url = ((LockBlockApplication) getApplication()).getMusicUrl();

                        try {
                            // The first failure dismisses the progress dialog, shows the error and
                            // stops. Files already written stay, and the downloaded flag is not
                            // set.
                            ImageUtils.downloadToFile(url + "/music_level.ogg", new File(getFilesDir(), "music_level.ogg"));
                            // Progress 1 marks the level track as done.
                            progressDialog.setProgress(1);
                        } catch (Exception e) {
                            Log.e(tag, "Error descargando " + url + "/music_level.ogg " + e, e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The dismiss runs on the UI thread, and any exception
                                        // from it is ignored so the error dialog still appears.
                                        progressDialog.dismiss();
                                    } catch (Exception ignored) {
                                    }
                                    showDownloadError();
                                }
                            });
                            // Returning ends the thread, so no song file is tried and the
                            // downloaded flag stays unset.
                            return;
                        }

                        for (int i = 0; i < songs; i++) {
                            try {
                                ImageUtils.downloadToFile(url + "/music_" + i + ".ogg", new File(getFilesDir(), "music_" + i + ".ogg"));
                                // One is added for the level track and one so that song i counts
                                // once it is finished: song 0 sets 2, and song 4 sets 6.
                                progressDialog.setProgress(i + 1 + 1);
                            } catch (Exception e) {
                                Log.e(tag, "Error descargando " + url + "/music_" + i + ".ogg " + e, e);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception ignored) {
                                        }
                                        showDownloadError();
                                    }
                                });
                                // Stops at the first failed song; the songs after it are not
                                // tried.
                                return;
                            }
                        }

                        SharedPreferences settings = getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Set only after every file has downloaded.
                        editor.putBoolean("soldador.com.lockblock.musicdownloaded", true);
                        editor.apply();

                        // Se refresca el Application con el estado de la música
                        ((LockBlockApplication) getApplication()).startMusic();

                        // The dialog closes only after the flag is saved and startMusic has run,
                        // so the user waits until the music state is refreshed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }

                    // Called on the UI thread. It is skipped when the activity is finishing, since
                    // the dialog is built on this activity.
                    private void showDownloadError() {
                        if (!isFinishing()) {
                            // BaseActivity.this names the activity, because a plain this inside
                            // the anonymous Thread refers to the thread.
                            AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this, R.style.ApplicationDialogsStyle)
                                    .setTitle(R.string.error)
                                    .setIcon(R.drawable.warning_dialogs)
                                    .setMessage(R.string.menu_downloadmusicerror).setCancelable(false)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        // OK only closes the dialog. Unlike the low-space dialog,
                                        // it changes no preferences, so the user's wish to
                                        // download stays set.
                                        @Override public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    })
                                    .create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    }
                }.start();
            }
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void showToast(String message) {
        displayToast(message, Toast.LENGTH_LONG);
    }

    /**
     * Inflates the custom toast layout with the message; nothing is shown while finishing, and a
     * failure to show is ignored.
     */
    private void displayToast(String message, int length) {
        // Skipped while the activity is finishing, so no toast is built for a closing screen.
        if (!isFinishing()) {
            LayoutInflater inflater = getLayoutInflater();
            // When the parent lookup returns null, inflate returns the toast layout on its own
            // instead of attaching it to the activity's views.
            View layout = inflater.inflate(R.layout.toast_message, (ViewGroup) findViewById(R.id.toast_text_layout));

            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);

            // The text view is looked up inside the inflated layout, not in the activity.
            TextView text = (TextView) layout.findViewById(R.id.toast_text);
            text.setText(message);

            try {
                toast.show();
            } catch (Exception ignored) {
            }
        }
    }
}
