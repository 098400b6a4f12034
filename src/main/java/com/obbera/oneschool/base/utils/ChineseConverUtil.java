/*
 * Converts traditional Chinese to simplified with JChineseConvertor. If it throws IOException, the
 * input is returned unchanged.
 */
package com.obbera.oneschool.base.utils;

import java.io.IOException;

import taobe.tec.jcc.JChineseConvertor;

public class ChineseConverUtil {

    public static String t2s(String s) {
        try {
            return JChineseConvertor.getInstance().t2s(s);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

}
