/*
 * Opens a file from the assets by its path there and loads it as key=value properties.
 */
package soldador.com.lockblock.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the game's properties files (phases, phase and level files) from the assets. Challenge
 * levels live in internal storage and are read by their callers.
 */
public class PropertiesLoader {

    private final Context context;

    public PropertiesLoader(Context context) {
        this.context = context;
    }

    /**
     * A missing file throws.
     */
    public Properties loadProperties(String fileName) throws IOException {
        Properties properties = new Properties();
        InputStream in = context.getAssets().open(fileName);
        try {
            // The InputStream form of load reads the bytes as ISO-8859-1.
            properties.load(in);
        } finally {
            // Closed even when load throws.
            in.close();
        }
        return properties;
    }
}
