/*
 * Keeps the app-private directory paths used for captured ID images and offers saving, temp-file
 * creation, cleanup and listing on them. The two init methods must run first: until they fill the
 * static path fields, saves return an empty string, createImageFile throws,
 * createImageFileExternal returns null and the cleanups do nothing. Internal and external storage
 * are handled by parallel method pairs that share no state. IdentScanActivity sets up only the
 * internal paths on its first creation and calls cleanup when it is destroyed.
 */
package de.evvono.ident_scan.plugin;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class FileHelper {
    public static final String FRONT_SIDE_FILENAME = "front.jpg";
    public static final String REAR_SIDE_FILENAME = "rear.jpg";
    public static final String PORTRAIT_FILENAME = "portrait.jpg";
    /**
     * These paths stay null until set by initPathInternalAppRootDir or initPathExternalAppRootDir;
     * the save, create and cleanup methods check for null before using them.
     */
    private static String pathInternalAppRootDir = null;
    private static String pathInternalAppShotsDir = null;
    private static String pathExternalAppRootDir = null;
    private static String pathExternalAppShotsDir = null;
    private static final String SHOTS_DIRNAME = "Shots";

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and then the matching
     * field keeps whatever value it had before.
     */
    static void initPathExternalAppRootDir(Context context) {
        if (context != null &&
                context.getExternalFilesDir("") != null && context.getExternalFilesDir("").getAbsolutePath() != null) {
            pathExternalAppRootDir = context.getExternalFilesDir("").getAbsolutePath();
        }

        if (context != null &&
                context.getExternalFilesDir(SHOTS_DIRNAME) != null
                && context.getExternalFilesDir(SHOTS_DIRNAME).getAbsolutePath() != null) {
            pathExternalAppShotsDir = context.getExternalFilesDir(SHOTS_DIRNAME).getAbsolutePath();
        }
    }

    /**
     * Unlike the external variant, the Shots subdirectory is created here with mkdir; its result
     * is ignored, so a directory that already exists is fine.
     */
    static void initPathInternalAppRootDir(Context context) {
        if (context != null &&
                context.getFilesDir() != null && context.getFilesDir().getAbsolutePath() != null) {
            pathInternalAppRootDir = context.getFilesDir().getAbsolutePath();
        }


        if (context != null &&
                context.getFilesDir() != null && context.getFilesDir().getAbsolutePath() != null) {
            File f = new File(context.getFilesDir(), SHOTS_DIRNAME);
            f.mkdir();
            pathInternalAppShotsDir = f.getAbsolutePath();
        }
    }


    /**
     * Writes into the internal root, not the Shots directory, joining root and name with "/";
     * returns that full path, or an empty string without writing anything when the internal paths
     * were never set.
     */
    public static String saveBitmapAsJPG(Bitmap bitmap, int iQuality, String filename) {
        String fileWithPath = "";
        if (pathInternalAppRootDir != null) {
            fileWithPath = pathInternalAppRootDir + "/" + filename;
            ImageUtils.saveBitmapAsJPG(bitmap, iQuality, fileWithPath);
        }
        return fileWithPath;
    }


    /**
     * External counterpart of saveBitmapAsJPG, returning an empty string and writing nothing when
     * the external root is unset.
     */
    public static String saveBitmapAsJPGExternal(Bitmap bitmap, int iQuality, String filename) {
        String fileWithPath = "";
        if (pathExternalAppRootDir != null) {
            fileWithPath = pathExternalAppRootDir + "/" + filename;
            ImageUtils.saveBitmapAsJPG(bitmap, iQuality, fileWithPath);
        }
        return fileWithPath;
    }


    /**
     * Creates a new empty file in the internal Shots directory named JPEG_ plus a
     * seconds-resolution timestamp; createTempFile adds a random part, so two calls in the same
     * second still get distinct files. Throws NullPointerException when initPathInternalAppRootDir
     * has not set the Shots path.
     */
    public static File createImageFile() throws IOException, NullPointerException {
        Objects.requireNonNull(pathInternalAppShotsDir);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(
                imageFileName,
                ".jpg",
                new File(pathInternalAppShotsDir)
        );
    }

    /**
     * Same as createImageFile for the external Shots directory, but returns null instead of
     * throwing when that path is unset.
     */
    public static File createImageFileExternal() throws IOException, NullPointerException {
        if (pathExternalAppShotsDir == null) {
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        return File.createTempFile(
                imageFileName,
                ".jpg",
                new File(pathExternalAppShotsDir)
        );
    }

    /**
     * Deletes only if the file is present; a failed delete is ignored.
     */
    private static void removeFile(String file) {
        File sd;
        sd = new File(file);
        if (sd.exists()) {
            sd.delete();
        }
    }

    /**
     * Deletes the plain files directly inside the internal Shots directory; subdirectories and
     * their contents are left in place.
     */
    private static void cleanupShots() {
        if (pathInternalAppShotsDir == null) {
            return;
        }
        File fDir = new File(pathInternalAppShotsDir);
        if (fDir.isDirectory()) {
            for (File child : fDir.listFiles())
                if (child.isFile()) {
                    child.delete();
                }
        }
    }

    private static void cleanupShotsExternal() {
        if (pathExternalAppShotsDir == null) {
            return;
        }
        File fDir = new File(pathExternalAppShotsDir);
        if (fDir.isDirectory()) {
            for (File child : fDir.listFiles())
                if (child.isFile()) {
                    child.delete();
                }
        }
    }

    /**
     * Removes the front and rear images from the internal root and the files in the internal Shots
     * directory; portrait.jpg is not among the names deleted here.
     */
    static void cleanup() {
        if (pathInternalAppRootDir == null) {
            return;
        }

        removeFile(pathInternalAppRootDir + "/" + FRONT_SIDE_FILENAME);
        removeFile(pathInternalAppRootDir + "/" + REAR_SIDE_FILENAME);
        cleanupShots();
    }

    /**
     * External counterpart of cleanup, doing nothing until initPathExternalAppRootDir has set the
     * external root.
     */
    static void cleanupExternal() {
        if (pathExternalAppRootDir == null) {
            return;
        }

        removeFile(pathExternalAppRootDir + "/" + FRONT_SIDE_FILENAME);
        removeFile(pathExternalAppRootDir + "/" + REAR_SIDE_FILENAME);
        cleanupShotsExternal();
    }


    /**
     * Returns the absolute path of every file under the internal root, one per line, including
     * files in Shots. The root path is passed on unchecked, so initPathInternalAppRootDir has to
     * have run first.
     */
    static String internalStorageContentAsString() {
        StringBuilder sb = new StringBuilder();
        dumpOneDir(pathInternalAppRootDir, sb);

        return sb.toString();
    }

    /**
     * Depth-first walk: files are appended as they are met and a subdirectory is listed in full at
     * its place in the order; a path that is not a directory adds nothing.
     */
    static void dumpOneDir(String path, StringBuilder sb) {
        File fDir = new File(path);
        if (fDir.isDirectory()) {
            for (File child : fDir.listFiles()) {
                if (child.isFile()) {
                    sb.append(child.getAbsolutePath());
                    sb.append("\n");
                } else if (child.isDirectory()) {
                    dumpOneDir(child.getAbsolutePath(), sb);
                }
            }
        }
    }
}
