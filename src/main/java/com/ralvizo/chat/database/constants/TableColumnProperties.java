/*
 * SQL column constraint fragments, padded with spaces so that they can be concatenated into column
 * definitions.
 */
package com.ralvizo.chat.database.constants;

public class TableColumnProperties {
    public static final String PROPERTY_PRIMARY_KEY = " PRIMARY KEY ";
    public static final String PROPERTY_AUTOINCREMENT = " AUTOINCREMENT ";
    public static final String PROPERTY_NOT_NULL = " NOT NULL ";
}
