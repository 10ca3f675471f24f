/*
 * Shows a screen with the menu logo and two buttons after a failure. The yes button reopens
 * MenuActivity in a new task and closes this screen; the no button closes it and then ends the
 * whole process through exitProcess.
 */
package soldador.com.lockblock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class GeneralExceptionActivity extends TrackedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generalexception);

        ImageView logo = (ImageView) findViewById(R.id.generalexception_logo);
        TextView description = (TextView) findViewById(R.id.generalexception_description);
        Button yesButton = (Button) findViewById(R.id.generalexception_yes);
        Button noButton = (Button) findViewById(R.id.generalexception_no);

        logo.setImageBitmap(buildTitleImage(R.drawable.menu_logo));

        yesButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The failed process is gone, so the menu opens as a new task.
                startActivity(new Intent(GeneralExceptionActivity.this, MenuActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                GeneralExceptionActivity.this.finish();
            }
        });

        noButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The activity is finished first, and then the process is ended.
                GeneralExceptionActivity.this.finish();
                exitProcess();
            }
        });

    }

    /**
     * Método para matar el proceso de la aplicación.
     */
    static void exitProcess() {
        // Asks the system to kill this app's own process by its pid.
        android.os.Process.killProcess(android.os.Process.myPid());
        // This line runs only if the process is still alive after the kill request; it then stops
        // the JVM with status 10.
        System.exit(10);
    }
}
