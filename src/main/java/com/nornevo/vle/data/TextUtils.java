/*
 * Treats only null and the empty string as blank, so a string of spaces is not blank.
 */
package com.nornevo.vle.data;

public class TextUtils {
    
    public static boolean isBlank(String input){
        return input == null || input.length() == 0;
    }
    
}
