/*
 * Pure string helpers for file paths. Each one first maps both "/" and "\" to the platform
 * separator and then works on the last separator and the last dot. Extensions are taken from the
 * last dot, and a postfix goes just before it. No method touches the file system, and any null
 * path throws a NullPointerException.
 */
package com.soldaria.caloriecounter.util.file;

import java.io.File;

public class StringUtil {
    public static final String DOT = ".";

    public static final String FILE_SEPARATOR = File.separator;

    public static String getFileName(String path) {
        path = normalizeFilePath(path);

        // With "/" as separator, "a\b/c.txt" becomes "a/b/c.txt" and yields "c.txt"; a path with
        // no separator is returned whole.
        int lastSeparatorPos = path.lastIndexOf(FILE_SEPARATOR);
        if (lastSeparatorPos >= 0) {
            path = path.substring(lastSeparatorPos + 1);
        }

        return path;
    }

    public static String getFileNameWithoutExtension(String path) {
        path = normalizeFilePath(path);

        // Gets index of the last separator separating directories
        int startIndex = path.lastIndexOf(FILE_SEPARATOR);
        if (startIndex < 0) {
            startIndex = 0;
        } else {
            startIndex++;
        }

        // Gets index of the last period separating extension
        int endIndex = path.lastIndexOf(DOT);
        // A dot before the last separator belongs to a folder name, so "dir.v2/readme" yields
        // "readme" rather than cutting at that dot.
        if ((endIndex < 0) || (endIndex < startIndex)) {
            endIndex = path.length();
        }

        if (endIndex < 0) {
            endIndex = path.length();
        }
        // Returns the substring delimited by the separators
        return path.substring(startIndex, endIndex);
    }

    public static String getPostfixedFileName(String path, String postfix) {
        path = normalizeFilePath(path);

        StringBuilder filePath = new StringBuilder(getFileName(path));
        // The search runs on the bare file name, so "photos/img.jpg" with "_small" gives
        // "img_small.jpg", and a name without a dot gets the postfix at its end.
        int insertIndex = filePath.lastIndexOf(DOT);
        if (insertIndex < 0) {
            insertIndex = filePath.length();
        }

        filePath.insert(insertIndex, postfix);

        return filePath.toString();
    }

    public static String getPostfixedFilePath(String path, String postfix) {
        path = normalizeFilePath(path);

        StringBuilder filePath = new StringBuilder(path);
        // Here the last dot is searched across the whole path, and the returned path keeps its
        // folders.
        int insertIndex = filePath.lastIndexOf(DOT);
        if (insertIndex < 0) {
            insertIndex = filePath.length();
        }

        filePath.insert(insertIndex, postfix);

        return filePath.toString();
    }

    public static String getFileExtension(String path) {
        String fileName = getFileName(path);
        int lastDotPos = fileName.lastIndexOf(DOT);
        // The result keeps the dot and only the last part counts, so "a.tar.gz" gives ".gz"; no
        // dot gives "".
        return (lastDotPos < 0) ? "" : fileName.substring(lastDotPos);
    }

    public static String normalizeFolderPath(String path) {
        // Either slash counts as a trailing separator; otherwise the platform separator is added,
        // so "data" becomes "data/" on Android.
        if (!path.endsWith("/") &&
                !path.endsWith("\\")) {
            path = path + FILE_SEPARATOR;
        }
        return path;
    }

    public static String normalizeFilePath(String path) {
        // Both replacements run, so mixed separators end up uniform whatever the platform
        // separator is.
        String result = path.replace("/", FILE_SEPARATOR);
        result = result.replace("\\", FILE_SEPARATOR);
        return result;
    }
}
