/*
 * A Google Play Games screen built on BaseGameActivity. The sign-in button starts the sign-in,
 * sign-out signs out and swaps the buttons back, and a third button opens the achievements list.
 * The base class reports results through onSignInSucceeded and onSignInFailed, and each shows
 * exactly one of the two sign-in buttons. On success the base class's gameHelper is handed to the
 * application object, so it outlives this activity.
 */
package soldador.com.lockblock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import soldador.com.lockblock.basegame.BaseGameActivity;

import com.google.android.gms.games.Games;

/**
 * Actividad para la conexión con el servicio de juegos de google play
 *
 */
public class GooglePlayActivity extends BaseGameActivity implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cargar Layout
        setContentView(R.layout.activity_google_play);

        // Establecemos los callbacks para los botones
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_out_button).setOnClickListener(this);
        findViewById(R.id.show_achievements).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_in_button) {
            signIn();
        }else if (view.getId() == R.id.sign_out_button) {
            // Visibility is switched right after signOut, without waiting for any result.
            signOut();
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_out_button).setVisibility(View.GONE);
        }else if (view.getId() == R.id.show_achievements) {
            // show list of achievements
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 1);
        }
    }

    @Override
    public void onSignInFailed() {
        findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
        findViewById(R.id.sign_out_button).setVisibility(View.GONE);
    }

    @Override
    public void onSignInSucceeded() {
        findViewById(R.id.sign_in_button).setVisibility(View.GONE);
        findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);
        ((LockBlockApplication)getApplication()).setGameHelper(gameHelper);
    }

    @Override
    public void onBackPressed() {
        // Back opens MenuActivity and finishes this activity, rather than returning to whatever
        // screen lay below it.
        Intent intent =  new Intent(GooglePlayActivity.this, MenuActivity.class);
        startActivity(intent);
        finish();
    }
}
