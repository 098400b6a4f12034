/*
 * Identifies an image format by reading up to the first 12 bytes of a file and comparing them with
 * fixed signatures. The checks run in the order jpg, png, gif, bmp, webp, and the first match
 * wins.
 */
package com.obbera.oneschool.base.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按文件头（魔数）判断文件类型
 */
public class FileType {

    /**
     * 返回 "jpg"、"png"、"gif"、"bmp"、"webp"，无法识别时返回空串
     */
    public static String getFileType(String path) {
        // 12 bytes is the longest signature checked: the webp test also needs bytes 8 to 11.
        byte[] head = new byte[12];
        int read;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // A single read may return fewer bytes than asked, and -1 for an empty file; the
            // length checks below use this count.
            read = in.read(head);
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Every test requires read to cover the bytes it inspects, so a short file can't match on
        // the zero bytes left in head. An empty or unmatched file returns the empty string.
        if (read >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "jpg";
        }
        if (read >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (read >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        return "";
    }
}
