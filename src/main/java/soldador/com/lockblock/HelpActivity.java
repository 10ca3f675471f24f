/*
 * Shows the help screen: the menu logo as its title, and a WebView that loads a bundled HTML page
 * chosen by the language_prefix string resource.
 */
package soldador.com.lockblock;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * Activity que representa la pantalla con la ayuda.
 *
 */
public class HelpActivity extends TrackedActivity {

    //-------------------------------------------------------------------------------------------------------------------------
    //
    //  MÉTODOS SOBRECARGADOS
    //
    //-------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cargar Layout
        setContentView(R.layout.activity_help);

        WebView helpContent = (WebView) findViewById(R.id.help_helpcontent);
        ImageView title = (ImageView) findViewById(R.id.help_title);

        //Cargar el idioma de la ayuda.
        title.setImageBitmap(buildTitleImage(R.drawable.menu_logo));
        helpContent.loadUrl("file:///android_asset/help/" + getString(R.string.language_prefix) + "/index.html");
    }
}
