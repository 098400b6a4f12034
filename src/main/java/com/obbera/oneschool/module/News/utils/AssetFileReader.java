/*
 * Reads a text asset into one string.
 */
package com.obbera.oneschool.module.News.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetFileReader {
    public String readAssetFile(Context context, String file){
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(am.open(file)));
            String next = "";
            while (null != (next = reader.readLine())){
                // readLine drops line breaks and none are added back, so the lines "a" and "b"
                // become "ab".
                sb.append(next);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException the text read so far is returned, which is empty if the file could not
        // be opened.
        return sb.toString();
    }
}
