/*
 * Splits a comma-separated list of ad unit ids and picks one, either at random or in rotation. The
 * rotation position for each shop slot lives in the static idNum array, which all callers share
 * for the life of the process.
 */
package com.torvotia.general.ad;

import com.torvotia.general.utils.LogUtils;

import java.util.Random;

public class AdUtils {
    private static int[] idNum = new int[10];

    public static String[] getAdIdArr(String id) {
        String[] strArr;

        try {
            if (id.contains(",")) {
                // String.split drops trailing empty strings, so "a,b," gives two ids and "," gives
                // an empty array.
                strArr = id.split(",");
            } else {
                strArr = new String[]{id};
            }
        } catch (Exception e) {
            // A null id makes contains throw; it is caught here, and the result is a one-element
            // array holding null.
            strArr = new String[]{id};

            LogUtils.e("Get ad id arr error = " + e);
        }

        return strArr;
    }

    /**
     * Mode 0 picks at random, and mode 1 cycles per shopId, which must be 0–9. Three ids in mode 1
     * give indexes 0,1,2,0,1,2. Other modes return "0".
     */
    public static String getMoreId(int shopId, String id, int mode) {
        String result = "0";
        String[] strArr = getAdIdArr(id);

        if (strArr.length == 0) {
            LogUtils.d("getMoreId." + strArr + "is null");
            return "0";
        } else if (strArr.length == 1) {
            result = strArr[0];
        } else {
            // Random
            if( mode == 0) {
                Random r = new Random();
                int randomNum = r.nextInt(strArr.length);
                LogUtils.d("getMoreId.randomNum=" + randomNum);

                result = strArr[randomNum];
                // cycle
            } else if (mode == 1){
                int index = 0;
                int adIdNum = 0;
                adIdNum = idNum[shopId];

                if (adIdNum >= strArr.length){
                    idNum[shopId] = 1;
                } else {
                    index = adIdNum;
                    idNum[shopId]++;
                }
                result = strArr[index];
            }
        }

        return result;
    }
}
