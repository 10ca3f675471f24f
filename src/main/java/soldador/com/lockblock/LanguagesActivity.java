/*
 * Lets the user choose the application language. onCreate checks the radio button that matches the
 * locale stored in the LOCKBLOCK preferences. onRadioButtonClicked turns a checked button into an
 * applyLanguage call with null for the system language, or with "en" or "es". applyLanguage passes
 * the choice to the application, stores or clears the preference and reloads the visible labels.
 */
package soldador.com.lockblock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Activity que representa la pantalla de selección de idioma.
 *
 *
 */
public class LanguagesActivity extends TrackedActivity{

    //-------------------------------------------------------------------------------------------------------------------------
    //
    //  MÉTODOS SOBRECARGADOS
    //
    //-------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);

        ((ImageView)findViewById(R.id.languages_logo)).setImageBitmap((buildTitleImage(R.drawable.menu_logo)));

        RadioButton system = (RadioButton) findViewById(R.id.languages_system);
        RadioButton english = (RadioButton) findViewById(R.id.languages_english);
        RadioButton spanish = (RadioButton) findViewById(R.id.languages_spanish);

        SharedPreferences userPrefs = getSharedPreferences("LOCKBLOCK", 0);
        String selectedLocale = userPrefs.getString("soldador.com.lockblock.locale", null);

        // No stored value means the system language; a stored value other than en or es leaves no
        // button checked.
        if(selectedLocale == null){
            system.toggle();
        }else if(selectedLocale.equals("en")){
            english.toggle();
        }else if(selectedLocale.equals("es")){
            spanish.toggle();
        }
    }

    //-------------------------------------------------------------------------------------------------------------------------
    //
    //  MÉTODOS PRIVADOS AUXILIARES
    //
    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * Método que cambia el idioma de la aplicación y actualiza las preferencias
     * @param lang nuevo idioma
     */
    private void applyLanguage(String lang){
        ((LockBlockApplication) getApplication()).setLocale(lang);
        SharedPreferences userPrefs = getSharedPreferences("LOCKBLOCK", 0);
        SharedPreferences.Editor editor = userPrefs.edit();
        // For null the key is removed rather than stored, and that is what makes onCreate select
        // the system option on the next visit.
        if(lang == null){
            editor.remove("soldador.com.lockblock.locale");
        } else {
            editor.putString("soldador.com.lockblock.locale", lang);
        }
        // apply writes the preferences in the background, so this call does not block the UI
        // thread.
        editor.apply();
        TextView title = (TextView) findViewById(R.id.languages_title);
        RadioButton system = (RadioButton) findViewById(R.id.languages_system);
        RadioButton english = (RadioButton) findViewById(R.id.languages_english);
        RadioButton spanish = (RadioButton) findViewById(R.id.languages_spanish);
        // The labels are read again after setLocale, so they take the strings of whatever locale
        // it set, without recreating the screen.
        title.setText(getString(R.string.languages_title));
        system.setText(getString(R.string.languages_system));
        english.setText(getString(R.string.languages_english));
        spanish.setText(getString(R.string.languages_spanish));
    }

    //-------------------------------------------------------------------------------------------------------------------------
    //
    //  MÉTODOS PÚBLICOS AUXILIARES
    //
    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * Logica para realizar distintas acciones en función del radio button seleccionado.
     * @param view radio button pulsado
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.languages_system:
                // Only a button that ends up checked causes a change. Clicking an option that is
                // already selected applies the same language again.
                if (checked) {
                    applyLanguage(null);
                }
                break;
            case R.id.languages_english:
                if (checked) {
                    applyLanguage("en");
                }
                    break;
            case R.id.languages_spanish:
                if (checked) {
                    applyLanguage("es");
                }
                    break;
            default:
                break;
        }
    }
}
