/*
 * Maps each char to a lowercase initial. It encodes the char in GB2312, turns the two bytes into a
 * region-position number, and finds which SECTION_START range holds that number. Chars outside
 * every range are kept unchanged.
 */
package com.obbera.oneschool.base.utils;

import java.io.UnsupportedEncodingException;

/**
 * 取汉字拼音首字母（按 GB2312 一级汉字的拼音分区），其他字符原样保留
 */
public class FirstLetterUtil {

    // 各拼音首字母在 GB2312 中的起始区位码，最后一项为一级汉字的结束位置
    private static final int[] SECTION_START = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * There is one letter per range. SECTION_START has one more entry than this array, so index
     * i+1 is always valid; there are no ranges for i, u or v.
     */
    private static final char[] SECTION_LETTER = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    public static String getFirstLetter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            builder.append(getCharFirstLetter(c));
        }
        return builder.toString();
    }

    private static char getCharFirstLetter(char c) {
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return c;
        }
        // Single-byte results, such as ASCII or a char GB2312 can't encode, are returned
        // unchanged.
        if (bytes.length < 2) {
            return c;
        }
        // Each byte minus 160 gives the region and the position. E.g. bytes 0xC1 0xD6 give 33*100
        // + 54 = 3354, which lies in [3212, 3472) and yields 'l'.
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < SECTION_LETTER.length; i++) {
            if (code >= SECTION_START[i] && code < SECTION_START[i + 1]) {
                return SECTION_LETTER[i];
            }
        }
        return c;
    }
}
