/*
 * Turns raw file metadata into display strings: epoch milliseconds into a local date and time, a
 * byte count into a size with a unit suffix, and a file name into a MIME type found by its
 * extension. The static methods share no state; each builds its formatter or lookup table anew on
 * every call.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.annotation.SuppressLint;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * ファイル情報に使用するフォーマッタを集めたクラスです。
 */
public class FileInfoFormatter {

    /**
     * 日時文字列のフォーマットを行います。
     * @param date long型の値
     * @return 文字列形式
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(date));
    }

    /**
     * ファイル情報のサイズを計算し、適切な単位に変換して文字列形式で返します。
     * @param fileSize サイズ(Byte)
     * @return 変換後の文字列
     */
    public static String formatFileSize(long fileSize) {
        String size = null;

        // 適切な単位に変換
        DecimalFormat df = new DecimalFormat("#0.00");
        // 1073741824 is 1024^3; UP rounds any excess up at two decimals, so 1610612737 bytes
        // prints "1.51GB" and exactly 1610612736 prints "1.50GB".
        if (fileSize >= 1073741824L) {
            df.setRoundingMode(RoundingMode.UP);
            size = df.format((double) fileSize / 1073741824L) + "GB";
        } else if (fileSize >= 1048576L) {
            df.setRoundingMode(RoundingMode.UP);
            size = df.format((double) fileSize / 1048576L) + "MB";
        } else if (fileSize >= 1024L) {
            // A partial kilobyte counts as a whole one: 1025 bytes gives 1 + 1 = "2KB", because
            // the numbers are summed before "KB" is appended, and 2048 gives "2KB".
            if ((fileSize % 1024L) > 0) {
                size = (fileSize / 1024L) + 1 + "KB";
            } else {
                size = (fileSize / 1024L) + "KB";
            }
        } else {
            // Below 1024, including 0 and negatives, the raw count is shown, e.g. "0Byte".
            size = fileSize + "Byte";
        }

        return size;
    }

    /**
     * ファイルの拡張子からMIMETypeを取得します。
     *
     * @param filename ファイル名
     * @return 対応するMIMETypeが存在する場合は対応する文字列。それ以外はnull
     */
    public static String formatMimeType(String filename) {
        HashMap<String, String> mimeTypeMap = new HashMap<String, String>(){
            private static final long serialVersionUID = 1L;
            {
                put("jpg", "image/jpeg");
                put("jpeg", "image/jpeg");
                put("png", "image/png");
                put("gif", "image/gif");
                put("bmp", "image/x-ms-bmp");
                put("txt", "text/plain");
            }
        };

        String mimeType = null;
        try {
            // A null filename throws here and is caught below, giving null; the lookup is
            // case-sensitive, so "a.JPG" and "a." both give null.
            int dot = filename.lastIndexOf(".");
            if (dot != -1) {
                String extension = filename.substring(dot + 1);
                mimeType = mimeTypeMap.get(extension);
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            // no-op: return null
        }
        return mimeType;
    }
}
