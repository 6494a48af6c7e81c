/*
 * Captures a file's name and byte length once, at construction, into final fields that the getters
 * return.
 */
package belrilor.ralvizo.com.belrilor.screens.secureStorage.adapters;

import java.io.File;

public class StorageModel {

    public final String name;
    public final long size;

    public StorageModel(File file) {
        name = file.getName();
        size = file.length();
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }
}
