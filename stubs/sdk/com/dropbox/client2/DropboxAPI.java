/*
 * Stand-in for the Dropbox SDK 1.x DropboxAPI (the SDK is served by no registry). The remote tree
 * is a local folder: system property dropbox.root, default target/dropbox-remote. Only the members
 * the app calls. Every call needs a linked session (else 401). A missing path answers 404, creating
 * an existing folder 403, as the Dropbox server does.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Maps each remote path onto a file under root(), a method the real DropboxAPI lacks, and builds
 * each Entry from that local file, so no request leaves the machine.
 */
public class DropboxAPI<SESS_T extends Session> {

    /** A file or folder of the remote tree. */
    public static class Entry {
        public String path;
        public String hash;
        public String modified;
        public long bytes;
        public boolean isDir;
        public boolean isDeleted;
        public List<Entry> contents;
    }

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public static File root() {
        return new File(System.getProperty("dropbox.root", "target/dropbox-remote"));
    }

    /**
     * The fileLimit, hash and rev arguments are ignored in this stub, so it never answers 304 for
     * an unchanged hash or 406 for a folder over the file limit, as the real metadata call can.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File file = existing(path);
        Entry entry = entry(file);
        if (list && entry.isDir) {
            File[] children = file.listFiles();
            Arrays.sort(children);
            entry.contents = new ArrayList<Entry>();
            for (File child : children) {
                entry.contents.add(entry(child));
            }
        }
        return entry;
    }

    public Entry putFileOverwrite(String path, InputStream is, long length, ProgressListener listener) throws DropboxException {
        checkLinked();
        File file = local(path);
        file.getParentFile().mkdirs();
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                copy(is, os, length, listener);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return entry(file);
    }

    /**
     * The rev argument is ignored, so the current file is returned rather than the requested older
     * revision that the real call would fetch.
     */
    public Entry getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
        File file = existing(path);
        if (file.isDirectory()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path is a folder: " + path);
        }
        try {
            InputStream is = new FileInputStream(file);
            try {
                copy(is, os, file.length(), listener);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return entry(file);
    }

    public void delete(String path) throws DropboxException {
        deleteTree(existing(path));
    }

    public Entry createFolder(String path) throws DropboxException {
        checkLinked();
        File file = local(path);
        if (file.exists()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "Already exists: " + path);
        }
        file.mkdirs();
        return entry(file);
    }

    private void checkLinked() throws DropboxServerException {
        if (session == null || !session.isLinked()) {
            throw new DropboxServerException(401, "Unauthorized");
        }
    }

    private File existing(String path) throws DropboxException {
        checkLinked();
        File file = local(path);
        if (!file.exists()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Not found: " + path);
        }
        return file;
    }

    private static File local(String path) {
        return new File(root(), path.replace('\\', '/'));
    }

    private static String remotePath(File file) {
        String path = file.getAbsolutePath().substring(root().getAbsolutePath().length()).replace(File.separatorChar, '/');
        return path.length() == 0 ? "/" : path;
    }

    private static Entry entry(File file) {
        Entry entry = new Entry();
        entry.path = remotePath(file);
        entry.isDir = file.isDirectory();
        entry.bytes = entry.isDir ? 0 : file.length();
        entry.modified = RESTUtility.dateFormat().format(new Date(file.lastModified()));
        if (entry.isDir) {
            entry.hash = folderHash(file);
        }
        return entry;
    }

    /** Changes whenever a child is added, removed or rewritten. */
    private static String folderHash(File dir) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            File[] children = dir.listFiles();
            Arrays.sort(children);
            for (File child : children) {
                digest.update((child.getName() + "|" + child.isDirectory() + "|" + child.length() + "|"
                        + child.lastModified() + "\n").getBytes("UTF-8"));
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(InputStream is, OutputStream os, long total, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int read;
        while ((read = is.read(buffer)) != -1) {
            os.write(buffer, 0, read);
            done += read;
            if (listener != null) {
                listener.onProgress(done, total);
            }
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
