/*
 * Base class for table descriptions, where each subclass supplies its create and drop SQL.
 */
package com.ralvizo.chat.database;

public abstract class TableObject {
        public static String TABLE_NAME = "UNDEFINED";
        public static String TABLE_ID = "UNDEFINED";

        public abstract String getCreateSQLCommand();
        public abstract String getDropSQLCommand();
}
