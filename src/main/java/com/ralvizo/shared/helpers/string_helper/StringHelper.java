/*
 * Stateless string utilities for accent stripping, splitting with trimming, whitespace removal,
 * null-safe emptiness checks, joining non-empty pieces and email validation. The methods can be
 * called in any order.
 */
package com.ralvizo.shared.helpers.string_helper;

import android.support.annotation.Nullable;
import android.util.Patterns;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;

public class StringHelper {

    /**
     * Removing accents '`' etc. from string
     * @param str input string
     * @return string
     */
    public static String stripAccentsFromString(String str) {
        // NFD splits an accented letter such as "é" into "e" plus a combining mark, and the regex
        // then deletes only those marks.
        return Normalizer
                .normalize(str, Normalizer.Form.NFD)
                .replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    }

    public static List<String> splitStringAndRemoveWhitespaces(String stringToSplit, String splitPattern){
        // split takes a regex and drops trailing empty strings. Arrays.asList gives a fixed-size
        // list, so set works but callers cannot add or remove. For example, "a , b,c" split on ","
        // yields [a, b, c].
        List<String> strings = Arrays.asList(stringToSplit.split(splitPattern));
        for (int i = 0; i < strings.size(); i++) {
            strings.set(i, strings.get(i).trim());
        }
        return strings;
    }

    public static String removeWhitespaces(String input){
        // \s matches tabs and line breaks as well as spaces, so all of them are removed.
        return input.replaceAll("\\s","");
    }

    public static boolean isNullOrEmpty(@Nullable String text){
        if (text == null){
            return true;
        }
        if (text.isEmpty()){
            return true;
        }
        return false;

    }

    /**
     * @param separator Will be ommited if there is only one string
     */
    public static String mergeStrings(String[] strings, String separator){
        String finalName = "";
        if (strings != null){
            for (int i = 0; i < strings.length; i++) {
                String string = strings[i];
                if (!isNullOrEmpty(string)){
                    // The separator goes only between kept pieces, so {"a", null, "", "b"} with
                    // "-" gives "a-b", and a single piece gets no separator.
                    if (!finalName.isEmpty() && !isNullOrEmpty(separator)){
                        finalName += separator;
                    }
                    finalName += string;
                }
            }
        }
        return finalName;
    }

    public static boolean isEmailValid(@Nullable String email) {
        if (email != null){
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
        return false;
    }

}
