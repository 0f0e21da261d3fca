/*
 * Builds the app's folder tree under external storage: a "Calorie counter" root with a shared
 * cache folder and one folder per profile id, which holds images, db and tmp subfolders. Each
 * getter creates any missing folder with mkdirs and returns the File even if creation failed. So
 * callers get a path whether or not storage is writable, and every getter call may touch the file
 * system. clearTempDirectory removes the tmp folder itself, and the next getTempDirectory call
 * creates it again.
 */
package com.soldaria.caloriecounter.util.file;

import android.os.Environment;

import com.soldaria.caloriecounter.db.entities.Profile;

import java.io.File;

public class PathUtils {
    //path part consts
    public static final String CALORIE_COUNTER = "Calorie counter";
    public static final String CACHE = "cache";
    public static final String TEMP = "tmp";
    public static final String DB = "db";
    public static final String IMAGES = "images";

    public static File getProfileDirectory(Profile profile) {
        // Profile folders are named by the numeric id, e.g. id 7 maps to "Calorie counter/7".
        File profileDir = new File(getApplicationDataDirectory(), String.valueOf(profile.id));
        if (!profileDir.exists()) {
            profileDir.mkdirs();
        }
        return profileDir;
    }

    public static File getImagesDirectory(Profile profile) {
        File imagesDir = new File(getProfileDirectory(profile), IMAGES);
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
        return imagesDir;
    }

    public static File getDBDumpDirectory(Profile profile) {
        File dbDir = new File(getProfileDirectory(profile), DB);
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }

        return dbDir;
    }

    public static File getTempDirectory(Profile profile) {
        File tmpDir = new File(getProfileDirectory(profile), TEMP);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        return tmpDir;
    }

    public static void clearTempDirectory(Profile profile) {
        // getTempDirectory creates the folder if needed, then deleteFolder removes its contents
        // and the folder itself.
        deleteFolder(getTempDirectory(profile));
    }

    public static File getCacheDirectory() {
        File cacheDir = new File(getApplicationDataDirectory(), CACHE);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static File getApplicationDataDirectory() {
        File dataDir = new File(Environment.getExternalStorageDirectory(), CALORIE_COUNTER);
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        return dataDir;
    }

    protected static void deleteFolder(File dir) {
        // listFiles returns null for a non-directory or an I/O error, and that case counts as
        // empty.
        File[] children = dir.listFiles();
        for (File child : children != null ? children : new File[0]) {
            if (child.isDirectory()) {
                deleteFolder(child);
            } else {
                child.delete();
            }
        }
        // Children go first because File.delete removes a directory only when it is empty.
        dir.delete();
    }
}
