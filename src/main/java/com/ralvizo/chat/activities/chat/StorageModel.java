/*
 * Records a file's name and byte length once, at construction; later changes to the file are not
 * reflected in these fields.
 */
package com.ralvizo.chat.activities.chat;

import java.io.File;

public class StorageModel {

    public final String name;
    public final long size;

    //<editor-fold desc="Initialization">
    public StorageModel(File file) {
        name = file.getName();
        size = file.length();
    }
    //</editor-fold>

    //<editor-fold desc="Getters and setters">
    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }
    //</editor-fold>
}
