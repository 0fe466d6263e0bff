/*
 * Reads a text asset from the APK line by line and returns it as one string, appending ".json" to
 * the path unless the path already contains that text.
 */
package com.torvotia.general.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtils {

    public static String getAssetsJson(Context context, String path) {
        StringBuilder strBuild = new StringBuilder();
        try {
            // Uses contains, not endsWith, so a path like "data.json.bak" is opened as given.
            if (!path.contains(".json")){
                path += ".json";
            }
            InputStream jsonStrim = context.getResources().getAssets().open(path);
            InputStreamReader jsonStrimReader = new InputStreamReader(jsonStrim);
            BufferedReader bufReader = new BufferedReader(jsonStrimReader);
            String pieceStr = null;
            // readLine strips line breaks and the lines are appended directly, so a file holding
            // "{" and "\"a\":1}" on two lines comes back as {"a":1}.
            while ((pieceStr = bufReader.readLine()) != null) {
                strBuild.append(pieceStr);
            }

            bufReader.close();
            jsonStrimReader.close();
            jsonStrim.close();

        } catch (IOException e) {
            LogUtils.e("getAssetsJson error,e=" + e);
            e.printStackTrace();
        }
        return strBuild.toString();
    }
}
