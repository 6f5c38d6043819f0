/*
 * Static helpers that write strings, byte arrays and bitmaps to files and read files back as byte
 * arrays. They report failure as false or null rather than throwing I/O exceptions. Directory and
 * file names first pass through checkDirectoryName and checkFileName, which strip a leading slash,
 * so "/data/x" is treated as the relative path "data/x" and java.io.File resolves it against the
 * current working directory.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ファイル書き込み読み込みの統合
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * ファイルを生成して文字列書き込み
     *
     * @param val 書き込み文字列
     * @param src ファイル名
     * @return 成功したらtrue
     */
    public static boolean writeStringFile(String val, String src, String dir) {
        // String.getBytes() with no argument encodes with the platform default charset.
        return writeBinaryFile(val.getBytes(), src, dir);
    }

    /**
     * ファイルを生成して書き込み
     *
     * @param val byte配列
     * @param src ファイル名
     * @return 成功したらtrue
     */
    public static boolean writeBinaryFile(final byte[] val, final String src,
                                          final String dir) {
        boolean flg = true;

        final String dirpath = checkDirectoryName(dir);
        final String fileNm = checkFileName(src);

        File f;
        OutputStream out = null;

        try {
            f = new File(dirpath);

            if (!f.exists()) {
                // The mkdirs result is not checked; if the directory cannot be made, opening the
                // stream below fails and the method returns false.
                f.mkdirs();
            }
            f = new File(dirpath, fileNm);
            if (f.exists()) {
                f.delete();
            }
            out = new FileOutputStream(f);
            out.write(val);

        } catch (IOException ex) {
            ex.printStackTrace();
            flg = false;
        } finally {
            // out is null when the stream never opened; a failing close also makes the result
            // false.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    flg = false;
                }
            }
        }
        return flg;
    }

    public static boolean writeBitmapFile(final Bitmap bitmap,
                                          final String src, final String path, final Bitmap.CompressFormat sabeType,
                                          int quarity) {
        boolean flg = true;

        final String pathStr = checkDirectoryName(path);
        final String fileName = checkFileName(src);

        OutputStream out = null;

        final File dir = new File(pathStr);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(pathStr + "/" + fileName);
        try {
            out = new FileOutputStream(file);
            // flg reflects only stream errors on open and close; the boolean that compress returns
            // does not change it.
            bitmap.compress(sabeType, quarity, out);
        } catch (IOException ex) {
            flg = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    flg = false;
                }
            }
        }

        return flg;
    }

    /**
     * バイナリファイル読み込み
     *
     * @param dirName  読み込み元ディレクトリ
     * @param fileName 読み込みするファイル名
     * @return 読み込んだbyte配列($nullならエラー)
     */
    public static byte[] readBinaryFile(final String dirName,
                                        final String fileName) {
        byte[] byteArray = null;
        // A null directory or file name skips the read and returns null without touching the disk.
        if (fileName != null && dirName != null) {
            final String dirPath = checkDirectoryName(dirName);
            final String fileNm = checkFileName(fileName);

            File f;
            f = new File(dirPath, fileNm);

            InputStream in;
            try {
                in = new FileInputStream(f);
                // The buffer is sized by available() and filled by a single read call.
                byteArray = new byte[in.available()];
                in.read(byteArray);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                byteArray = null;
            } catch (IOException e) {
                e.printStackTrace();
                byteArray = null;
            }
        }
        return byteArray;
    }

    /**
     * 相対パスのディレクトリ名の末尾と先頭の / を外す
     */
    public static String checkDirectoryName(String dirPath) {
        // 相対パスの場合は最初の / を消す
        if (dirPath.indexOf("/") == 0) {
            // Example: "/img/" becomes "img/" here and "img" below, while a name with no slashes
            // passes through unchanged.
            dirPath = dirPath.substring(1);
        }

        // パスの末尾に / が付いていたら外す
        if (dirPath.lastIndexOf("/") == dirPath.length() - 1) {
            dirPath = dirPath.substring(0, dirPath.length() - 1);
        }

        return dirPath;
    }

    /**
     * Removes at most one leading slash and leaves the rest, so "/a/b.txt" becomes "a/b.txt" and
     * "//x" becomes "/x".
     */
    public static String checkFileName(final String fileName) {
        String str = fileName;
        if (str.indexOf("/") == 0) {
            str = str.substring(1);
        }

        return str;
    }

}
