/*
 * Writes files into a ZIP archive on a caller-supplied OutputStream, either as one tree walked
 * recursively by compress or as a flat list of files. Both entry points wrap a ZipOutputStream
 * around the stream and turn any failure into a RuntimeException. Both close the ZipOutputStream
 * in finally, which also closes the caller's stream. Entry names come from File.getName, so the
 * chosen layout decides whether equal names can collide.
 */
package com.zalrorel.winkchat.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Copy buffer of 2048 bytes, allocated anew for each file.
     */
    private static final int BUFFER_SIZE = 2 * 1024;

    /**
     * 压缩成ZIP
     * @param srcDir           压缩文件夹路径
     * @param out              压缩文件输出流
     * @param KeepDirStructure 是否保留原来的目录结构,true:保留目录结构;
     *                         false:所有文件跑到压缩包根目录下(注意：不保留目录结构可能会出现同名文件,会压缩失败)
     * @throws RuntimeException 压缩失败会抛出运行时异常
     */
    public static void toZip(File srcDir, OutputStream out, boolean KeepDirStructure) throws RuntimeException {

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(out);
            File sourceFile = srcDir;
            // The root entry name is the source's own name. A directory "logs" holding "a.txt"
            // yields "logs/a.txt" when keeping structure, or just "a.txt" otherwise, and a plain
            // file becomes one entry under its name.
            compress(sourceFile, zos, sourceFile.getName(), KeepDirStructure);
        } catch (Exception e) {
            throw new RuntimeException("zip error from ZipUtils", e);
        } finally {
            if (zos != null) {
                try {
                    // A close failure is only printed, so it cannot replace an exception already
                    // thrown from the try block.
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Stores each file at the archive root under its bare name. Two files with the same name make
     * putNextEntry throw a ZipException, which surfaces as a RuntimeException.
     */
    public static void toZip(List<File> files, OutputStream out) throws RuntimeException {

        long start = System.currentTimeMillis();
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(out);
            for (File tmpFile : files) {
                byte[] buf = new byte[BUFFER_SIZE];
                zos.putNextEntry(new ZipEntry(tmpFile.getName()));
                int len;
                FileInputStream in = new FileInputStream(tmpFile);
                try {
                    while ((len = in.read(buf)) != -1) {
                        zos.write(buf, 0, len);
                    }
                    zos.closeEntry();
                } finally {
                    // The input stream is closed even when a write fails, before the exception is
                    // wrapped.
                    in.close();
                }
            }

            long end = System.currentTimeMillis();
            // Elapsed time goes to standard output, not through LogUtil.
            System.out.println("压缩完成，耗时：" + (end - start) + " ms");
        } catch (Exception e) {
            throw new RuntimeException("zip error from ZipUtils", e);
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 递归压缩方法
     *
     * @param sourceFile       源文件
     * @param zos              zip输出流
     * @param name             压缩后的名称
     * @param KeepDirStructure 是否保留原来的目录结构,true:保留目录结构;
     *                         false:所有文件跑到压缩包根目录下(注意：不保留目录结构可能会出现同名文件,会压缩失败)
     */
    private static void compress(File sourceFile, ZipOutputStream zos, String name,
                                 boolean KeepDirStructure) throws Exception {
        byte[] buf = new byte[BUFFER_SIZE];
        if (sourceFile.isFile()) {
            // 压缩单个文件
            zos.putNextEntry(new ZipEntry(name));
            // copy文件到zip输出流中
            int len;
            FileInputStream in = new FileInputStream(sourceFile);
            try {
                while ((len = in.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();
            } finally {
                in.close();
            }
        } else {
            File[] listFiles = sourceFile.listFiles();
            // listFiles returns null for a path that is not a readable directory, and that is
            // handled like an empty folder. A missing source with KeepDirStructure true therefore
            // writes just the entry "name/".
            if (listFiles == null || listFiles.length == 0) {
                // 空文件夹的处理
                if (KeepDirStructure) {
                    // 空文件夹也要压缩，会创建目录
                    zos.putNextEntry(new ZipEntry(name + "/"));
                    // 没有文件，不需要文件的copy
                    zos.closeEntry();
                }
            } else {
                // 递归压缩文件夹下的文件
                for (File file : listFiles) {
                    // Without structure, files from nested folders all land at the root and empty
                    // subfolders leave no entry.
                    if (KeepDirStructure) {

                        // 下面的递归调用方法 compress，这里保留原来的目录结构
                        // 压缩后的文件名为：name/file.getName()
                        compress(file, zos, name + "/" + file.getName(), KeepDirStructure);
                    } else {

                        // 下面的递归调用方法 compress，这里不保留原来的目录结构
                        // 压缩后的文件名为：file.getName()，这样的话可能会出现同文件名文件
                        compress(file, zos, file.getName(), KeepDirStructure);
                    }
                }
            }
        }
    }

}
