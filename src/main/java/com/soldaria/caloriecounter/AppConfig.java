/*
 * Reads app_config.properties from the classpath once, caches it, and answers boolean settings
 * from it.
 */
package com.soldaria.caloriecounter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import android.util.Log;

/**
 * Build settings bundled with the application in app_config.properties.
 */
public class AppConfig {

	private static final String TAG = AppConfig.class.getSimpleName();
	private static Properties properties;

	private static synchronized Properties getProperties() {
		if (properties == null) {
			properties = new Properties();
			// A missing file leaves the cache empty. Every setting then reads as false, since
			// parseBoolean gives false for null.
			InputStream in = AppConfig.class.getResourceAsStream("/app_config.properties");
			if (in != null) {
				try {
					properties.load(in);
					in.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		return properties;
	}

	public static boolean getBooleanProperty(String name) {
		return Boolean.parseBoolean(getProperties().getProperty(name));
	}
}
