/*
 * Reads the channel's key-value config from the app's assets into one static Properties object
 * shared by the whole process. Lookups of absent keys return an empty string instead of null.
 */
package com.belsatec.tpsdktools.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The channel config, assets/tpsdk_config.properties: the channel, the platform tag and the
 * plug-in classes.
 */
public class SdkConfig {
    public static final String FILE = "tpsdk_config.properties";
    private static final Properties PROPERTIES = new Properties();

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open(FILE)) {
            // load merges into the same Properties, so calling it again overwrites the keys in the
            // file and keeps earlier keys that the file lacks.
            PROPERTIES.load(in);
        } catch (IOException e) {
            // A missing or unreadable file stops loading with an unchecked exception that names
            // the asset path.
            throw new IllegalStateException("cannot read assets/" + FILE, e);
        }
    }

    public static String getString(String key) {
        return PROPERTIES.getProperty(key, "");
    }
}
