/*
 * Two string transforms. encrypt adds i to every char code, and both decrypt overloads cut out the
 * four characters at indexes 4 through 7.
 */
package com.torvotia.general.utils;

public class RsaUtils {
    private final static String TAG = "RsaUtils";

    public static String decrypt(String envdata, int i) {
        // For example, "abcdefghij" becomes "abcdij". Input shorter than 8 characters throws
        // StringIndexOutOfBoundsException.
        envdata = envdata.substring(0, 4) + envdata.substring(8, envdata.length());
        return envdata;
    }

    public static String encrypt(String envdata, int i) {
        char[] newChar = envdata.toCharArray();
        for (int j = 0; j < newChar.length; j++) {
            // char arithmetic wraps modulo 65536, so 'a' with i=1 becomes 'b'.
            newChar[j] += i;
        }
        String newString = new String(newChar);
        return newString;
    }

    public static String decrypt(String envdata) {
        envdata = envdata.substring(0, 4) + envdata.substring(8, envdata.length());
        return envdata;
    }
}
