/*
 * Null-check fragments, space-padded so that they can be appended after a column name.
 */
package com.ralvizo.chat.database.constants;

public class TableQueries {
    public static final String IS_NULL = " IS null ";
    public static final String IS_NOT_NULL = " IS NOT null ";
}
