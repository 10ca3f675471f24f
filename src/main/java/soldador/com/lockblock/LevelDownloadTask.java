/*
 * Fetches one challenge level in the background if it is not already stored locally. It saves the
 * downloaded properties under the app's files directory, loads them, has the application render
 * them and writes the result as a PNG screenshot beside them. On any error it deletes both files
 * so a later run retries. Afterwards, on the UI thread, it hides the loading toast and drops the
 * activity.
 */
package soldador.com.lockblock;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import soldador.com.lockblock.util.ImageUtils;

class LevelDownloadTask extends AsyncTask<Void, Void, Void> {
    final private String tag = getClass().getName();
    protected volatile boolean succeeded = false;
    private BaseActivity activity;
    private int levelIndex;

    public LevelDownloadTask(int levelIndex, BaseActivity activity) {
        this.activity = activity;
        this.levelIndex = levelIndex;
    }

    @Override protected Void doInBackground(Void... params) {
        LockBlockApplication app = (LockBlockApplication) activity.getApplication();

        // levelIndex 2 maps to level number 21, i.e. level_0_21.properties.
        File levelFile = new File(activity.getFilesDir(), "level_0_" + (levelIndex * 10 + 1) + ".properties");

        // Solo se descarga si el archivo no existe o está vacío
        if (!levelFile.exists() || levelFile.length() == 0) {
            BufferedOutputStream out = null;
            File screenshotFile = null;
            FileInputStream in = null;

            try {
                ImageUtils.downloadToFile(app.getChallengeUrl() + "/" + (levelIndex * 10 + 1) + ".properties", levelFile);

                screenshotFile = new File(activity.getFilesDir(), "screenshot_level_0_" + (levelIndex * 10 + 1) + ".png");

                // Creating a new Screenshot
                Properties levelProperties = new Properties();
                in = new FileInputStream(levelFile);
                levelProperties.load(in);
                Bitmap result;

                result = app.renderLevel(levelProperties, new ShapeImageCache(activity), 600);

                out = new BufferedOutputStream(new FileOutputStream(screenshotFile));
                // PNG is lossless, so Android ignores the quality value 80.
                result.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.flush();

            } catch (Exception e) {
                Log.w(tag, "Error al descargar el challenge: " + (levelIndex * 10 + 1) + ".properties " + e, e);

                // Borrar archivo si hubo un error
                try {
                    levelFile.delete();
                } catch (Exception ignored) {
                }

                try {
                    // screenshotFile is still null if the download itself failed; the resulting
                    // exception is swallowed.
                    screenshotFile.delete();
                } catch (Exception ignored) {
                }

                succeeded = false;
                return null;
            } finally {
                try {
                    // out or in may be null when an earlier step threw, hence each close is
                    // guarded separately.
                    out.close();
                } catch (Exception ignored) {
                }

                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }

        // Also true when the file was already present and nothing was downloaded.
        succeeded = true;

        return null;
    }

    @Override protected void onPostExecute(Void res) {
        finishDownload(res);
    }

    /**
     * Runs after both success and failure. Clearing activity means this task must not be finished
     * twice.
     */
    protected void finishDownload(Void res) {
        LockBlockApplication app = (LockBlockApplication) activity.getApplication();
        app.hideLoadingToast();
        activity = null;
    }
}
