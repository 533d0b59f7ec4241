package com.zalrorel.winkchat.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.zalrorel.winkchat.model.web.Mp3Info;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * File helpers, and the folder that keeps the audio files uploaded from the local web page.
 */
public class FileUtil {

    /**
     * Folder of the uploaded audio files, set by initRootPath.
     */
    public static File mRootDir;

    public static void initRootPath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        mRootDir = new File(base, "music");
        if (!mRootDir.exists()) {
            mRootDir.mkdirs();
        }
    }

    /**
     * A new file in the root folder named after the upload; when that name is taken, " (1)",
     * " (2)", ... is put before the extension.
     */
    public static File createNoCloneFile(MultipartFile file) {
        String fileName = file.getFilename();
        if (fileName != null) {
            fileName = new File(fileName).getName();
        }
        if (fileName == null || fileName.isEmpty()) {
            fileName = String.valueOf(System.currentTimeMillis());
        }
        File f = new File(mRootDir, fileName);
        int dot = fileName.lastIndexOf('.');
        String name = dot > 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot > 0 ? fileName.substring(dot) : "";
        int number = 1;
        while (f.exists()) {
            f = new File(mRootDir, name + " (" + number + ")" + extension);
            number++;
        }
        return f;
    }

    /**
     * The files of the root folder, or null when it does not exist yet.
     */
    public static Vector<Mp3Info> getRootSound() {
        if (mRootDir == null || !mRootDir.isDirectory()) {
            return null;
        }
        Vector<Mp3Info> list = new Vector<>();
        File[] files = mRootDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    Mp3Info info = new Mp3Info();
                    info.path = f.getAbsolutePath();
                    info.name = f.getName();
                    info.size = f.length();
                    info.time = f.lastModified();
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Asks the media scanner to (re)scan the file, so the media library adds or drops it.
     */
    public static void updateMediaLib(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static String loadFileAsString(String filePath) throws IOException {
        return loadFileAsString(new File(filePath));
    }

    public static String loadFileAsString(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            char[] buffer = new char[1024];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the text as the whole content of the file.
     */
    public static void writeTxtToFile(File file, String text) {
        try (OutputStream out = new FileOutputStream(file, false)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(File source, File target) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Size in bytes of the file, or of everything inside the folder.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Size as text: "0B", "512B", "1.25KB", "3.40MB", "1.00GB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * Deletes everything inside the folder at the path, and the folder itself when
     * deleteThisPath is true.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
