/*
 * Shows no layout of its own, only a dialog saying the phase is locked. The dialog cannot be
 * cancelled, and its OK button opens LevelListActivity for the phase taken from the intent
 * (default 1) and finishes this activity.
 */
package soldador.com.lockblock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * Actividad que muestra un dialogo de error de fase bloqueada.
 *
 */
public class LockedPhaseActivity extends TrackedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Declared final because the dialog's click listener reads it when OK is pressed.
        final int phase = this.getIntent().getIntExtra("soldador.com.lockblock.phase", 1);

        AlertDialog dialog = new AlertDialog.Builder(LockedPhaseActivity.this, R.style.ApplicationDialogsStyle)
                .setTitle(R.string.confirm)
                .setIcon(R.drawable.warning_dialogs)
                .setMessage(R.string.level_locked_phase)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent =  new Intent(LockedPhaseActivity.this, LevelListActivity.class);
                        intent.putExtra("soldador.com.lockblock.phase", phase);
                        startActivity(intent);
                        finish();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
