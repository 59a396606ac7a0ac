/*
 * File-system helpers for the reader: appending JSON records to daily log files by type, copying,
 * recursive deletion, measuring free external storage and folder sizes, and turning byte counts
 * into a number and a two-letter unit. The manga cache helpers build paths under
 * StoragePaths.CACHE_DIR from the manga id and chapter index, then pass them to the size and
 * delete helpers. Most I/O errors are printed and turned into false, zero or empty results instead
 * of being thrown.
 */
package com.norlerel.reader.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class FileUtils {
    /**
     * Receives running byte totals from calculateDirectorySize after each subfolder is measured.
     */
    public interface SizeListener {
        void onProgress(long size);
    }

    /**
     * Synchronized so two callers appending to the same daily file cannot interleave their bytes.
     * Only the types readerFeedback, feedback and media are written; any other type, or a null or
     * empty array, writes nothing.
     */
    public static synchronized void saveRecords(JSONArray records, String type) {
        if (records == null) {
            return;
        }
        if (records.length() == 0) {
            return;
        }
        File file = null;
        if (type.equals("readerFeedback")) {
            file = new File(StoragePaths.READER_FEEDBACK_DIR);
        } else if (type.equals("feedback")) {
            file = new File(StoragePaths.FEEDBACK_DIR);
        } else if (type.equals("media")) {
            file = new File(StoragePaths.MEDIA_DIR);
        }
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        if (file == null) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < records.length(); i++) {
                // Each record is prefixed with headTag@ and no newline is added, so that tag is
                // the only separator between records.
                sb.append("headTag@").append(records.getJSONObject(i).toString());
            }
            // The file is opened in append mode, so all records saved on one day collect in one
            // file named like <date>_media.
            fileOutputStream = new FileOutputStream(new File(file, buildLogFileName(type)), true);
            fileOutputStream.write(sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The date uses the default time zone. An unknown type gives an empty name, but saveRecords
     * returns before it gets here with such a type.
     */
    private static String buildLogFileName(String type) {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return type.equals("readerFeedback") ? date + "_readerFeedback" : type.equals("feedback") ? date + "_feedback" : type.equals("media") ? date + "_media" : "";
    }

    public static String readFileToString(File file) {
        String str = "";
        try {
            // The bytes are decoded with the platform default charset, and any read error returns
            // the empty string.
            str = new String(com.facebook.common.internal.Files.toByteArray(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns true only when the source exists and the copy loop finished. Missing parent folders
     * of the target are created, and an existing target is overwritten.
     */
    public static boolean copyFile(File source, File target) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        boolean copied = false;
        try {
            if (source.exists()) {
                if (!target.getParentFile().exists()) {
                    target.getParentFile().mkdirs();
                }
                fileInputStream = new FileInputStream(source.getAbsolutePath());
                fileOutputStream = new FileOutputStream(target.getAbsolutePath());
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                copied = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                    fileOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return copied;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Only regular files are deleted; a folder or a missing path gives false.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static boolean deleteDirectory(String path) {
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            boolean deleted = true;
            // The loop body is empty. The condition deletes each child, files directly and folders
            // recursively, and the loop stops at the first child that fails.
            for (int i = 0; i < files.length && (deleted = files[i].isFile() ? deleteFile(files[i].getAbsolutePath()) : deleteDirectory(files[i].getAbsolutePath())); i++) {
            }
            // The folder itself is deleted only when every child was deleted; an empty folder is
            // deleted at once.
            return !deleted ? false : file.delete();
        }
        return false;
    }

    public static boolean deleteFileOrDirectory(String path) {
        File file = new File(path);
        // A missing path gives false; otherwise a file goes to deleteFile and a folder goes to
        // deleteDirectory.
        return !file.exists() ? false : file.isFile() ? deleteFile(path) : deleteDirectory(path);
    }

    /**
     * Free bytes on external storage, computed as available blocks times block size. The int block
     * count is widened to long by the long block size before multiplying. Returns 0 when StatFs
     * fails.
     */
    public static long getAvailableStorageSize() {
        long size = 0;
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = statFs.getBlockSize();
            size = statFs.getAvailableBlocks() * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Does the same measurement as getAvailableStorageSize and returns it through formatSize, so
     * 1536 bytes gives ["1.5", "KB"].
     */
    public static String[] getAvailableStorageFormatted() {
        long size = 0;
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = statFs.getBlockSize();
            size = statFs.getAvailableBlocks() * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatSize(size);
    }

    /**
     * Sums the regular files at every depth. After each subfolder, the listener gets this level's
     * running total, so nested calls report partial sums of their own folder and not the grand
     * total. A null listing, from a non-folder or an unreadable path, counts as 0.
     */
    private static long calculateDirectorySize(File file, SizeListener sizeListener) {
        long directorySize = 0;
        File[] files = file.listFiles();
        if (files == null) {
            return 0L;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                directorySize += calculateDirectorySize(files[i], sizeListener);
                if (sizeListener != null) {
                    sizeListener.onProgress(directorySize);
                }
            } else {
                directorySize += getFileSize(files[i]);
            }
        }
        return directorySize;
    }

    /**
     * The size is the stream's available count. A missing file is created empty and counted as 0.
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                size = fileInputStream.available();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public static long calculatePathSize(String path, SizeListener sizeListener) {
        File file = new File(path);
        // A path that is a plain file lists no children, so it counts as 0.
        return !file.exists() ? 0L : calculateDirectorySize(file, sizeListener);
    }

    public static long calculateMangaCacheSize(String mangaId, SizeListener sizeListener) {
        return calculatePathSize(StoragePaths.CACHE_DIR + File.separator + mangaId + File.separator, sizeListener);
    }

    /**
     * Returns [number, unit]. Below 1024 bytes the value is shown as a fraction of a KB, so 512
     * gives ["0.5", "KB"]. Otherwise each division by 1024 moves up one unit, so 5368709120 goes
     * 5242880KB, then 5120MB, then 5GB. Units stop at GB, so 2048 GiB stays "2048GB".
     */
    public static String[] formatSize(long size) {
        String str;
        String[] result = new String[2];
        double d = size;
        if (d < 1024.0d) {
            double kilobytes = d / 1024.0d;
            str = new DecimalFormat("#.##").format(kilobytes) + "KB";
        } else {
            String formatted = "";
            while (d >= 1024.0d) {
                d /= 1024.0d;
                if (formatted.equals("")) {
                    formatted = new DecimalFormat("#.##").format(d) + "KB";
                } else if (formatted.contains("KB")) {
                    formatted = new DecimalFormat("#.##").format(d) + "MB";
                } else if (formatted.contains("MB")) {
                    formatted = new DecimalFormat("#.##").format(d) + "GB";
                }
            }
            str = formatted;
        }
        result[0] = str.substring(0, str.length() - 2);
        // Numbers with three or more digits before the dot are shortened. Exactly three digits
        // keep one decimal, so 512.37 becomes 512.3, and four or more drop the decimals, so 1023.5
        // becomes 1023.
        if (result[0].contains(".")) {
            int dotIndex = result[0].indexOf(".");
            if (dotIndex >= 3) {
                if (dotIndex == 3) {
                    result[0] = result[0].substring(0, dotIndex + 2);
                } else {
                    result[0] = result[0].substring(0, dotIndex);
                }
            }
        }
        // The unit is the last two characters: KB, MB or GB.
        result[1] = str.substring(str.length() - 2, str.length());
        return result;
    }

    public static boolean clearChapterCache(String mangaId, int chapterIndex) {
        // Deletes the CACHE_DIR/mangaId/chapterIndex folder. Returns false when it does not exist
        // or a deletion fails.
        return deleteFileOrDirectory(StoragePaths.CACHE_DIR + File.separator + mangaId + File.separator + chapterIndex + File.separator);
    }

    public static boolean clearMangaCache(String mangaId) {
        return deleteFileOrDirectory(StoragePaths.CACHE_DIR + File.separator + mangaId + File.separator);
    }
}
