/*
 * Opens MenuActivity and immediately finishes, so this activity is not left in the back stack.
 */
package soldador.com.lockblock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launches the main MenuActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);

        //Destroy this activity
        finish();
    }

    /**
     * Left empty so Back cannot close the app from here.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
