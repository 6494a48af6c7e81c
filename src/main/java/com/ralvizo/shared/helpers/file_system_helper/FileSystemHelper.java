/*
 * Manages files under the app's internal files directory. The getters for the encrypted,
 * decrypted, password and tmp subfolders create them on demand through createFolder, and other
 * helpers read, write, copy, check and delete files there or at given paths. saveFile,
 * copyFileIntoDecryptedFolder and the encrypted and decrypted existence checks all lowercase
 * names, so they stay in step. Most I/O failures are caught and reported only as a null or empty
 * result. bytesToHuman turns byte counts into readable sizes.
 */
package com.ralvizo.shared.helpers.file_system_helper;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvizo.shared.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class FileSystemHelper {

    /**
     * 20971520 is 20 × 1024 × 1024, so 20 MB in the binary units bytesToHuman uses.
     */
    public static long MAX_FILE_SIZE = 20971520;
    private static final String FOLDER_DELIMITER = "/";


    public static File createFolder(@NonNull File parentFile, @NonNull String folderName) {
        // java.io.File normalizes the leading slash in the child, so this resolves to
        // parent/folderName.
        File folder = new File(parentFile, FOLDER_DELIMITER + folderName);

        // The mkdir result is ignored, so the File is returned whether the folder was created,
        // already existed or could not be made. mkdir does not create missing parents.
        folder.mkdir();
        return folder;
    }

    public static void deleteDirectory(File fileOrDirectory) {
        // Only direct children are deleted; File.delete fails on non-empty subdirectories, and the
        // directory itself is kept.
        if (fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list())
                new File(fileOrDirectory, child).delete();
    }

    public static File getInternalApplicationFolder(Context applicationContext ) {
        return applicationContext.getFilesDir();
    }

    public static File getInternalApplicationEncryptedFolder(Context applicationContext ) {
        // Each call runs createFolder, so the folder exists after the first request; later calls
        // find it already there.
        return createFolder(applicationContext.getFilesDir(), "encrypted");
    }

    public static File getInternalApplicationDecryptedFolder(Context applicationContext ) {
        return createFolder(applicationContext.getFilesDir(), "decrypted");
    }

    public static File getPasswordFolder(Context applicationContext ) {
        return createFolder(applicationContext.getFilesDir(), "password");
    }

    public static File getTmpFolder(Context applicationContext ) {
        return createFolder(applicationContext.getFilesDir(), "tmp");
    }

    public static void saveData(Context context, String data, String fileName) {
        try {
            // fileName is opened as given, not under getFilesDir(), and the text is appended. An
            // IOException is caught and ignored, so the caller sees no failure.
            FileWriter writer = new FileWriter(fileName, true);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
        }
    }

    public static String getData(Context context, String fileName) {
        try {
            // Reads the whole file under getFilesDir() as a String in the platform default
            // charset. A missing file throws FileNotFoundException, which is an IOException, so
            // the method returns null.
            File f = new File(context.getFilesDir()
                    .getPath() + FOLDER_DELIMITER + fileName);
            FileInputStream stream = new FileInputStream(f);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return new String(buffer);
        } catch (IOException e) {
            return null;
        }
    }

    public static File createPassword(Context context) {
        File file = null;
        try {
            File passwordFolder = getPasswordFolder(context).getAbsoluteFile();
            file = new File(passwordFolder, "password.txt");
            // Creates an empty password/password.txt only if it is absent. The File is returned
            // even when creation threw.
            if (file.createNewFile()) {
                FileWriter fw = new FileWriter(file, true);
                fw.flush();
                fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static boolean fileExistsInInternalApplicationFolder(String fileName, Context context) {
        File internalApplicationFolder = getInternalApplicationFolder(context);
        File file = new File(internalApplicationFolder + FOLDER_DELIMITER + fileName);

        return fileExists(file);
    }

    public static boolean fileExistsInDecryptedInternalApplicationFolder(String fileName, Context context) {
        File internalApplicationFolder = getInternalApplicationDecryptedFolder(context);
        // The name is lowercased to match how saveFile and copyFileIntoDecryptedFolder store
        // files; the plain internal-folder check above does not lowercase.
        File file = new File(internalApplicationFolder + FOLDER_DELIMITER + fileName.toLowerCase());

        return fileExists(file);
    }

    public static boolean fileExistsInEncryptedInternalApplicationFolder(String fileName, Context context) {
        File internalApplicationFolder = getInternalApplicationEncryptedFolder(context);
        File file = new File(internalApplicationFolder + FOLDER_DELIMITER + fileName.toLowerCase());

        return fileExists(file);
    }

    public static String getFileInInternalApplicationFolderFullPath(String fileName, Context context) {
        context.getResources().getString(R.string.app_name);
        return getInternalApplicationFolder(context) +FOLDER_DELIMITER + fileName;
    }

    public static boolean fileExists(File file) {
        return file.exists();
    }

    public static File saveFile(byte[] fileContent, String filePath) {
        // The whole path is lowercased, directories included, so ".../Report.PDF" becomes
        // ".../report.pdf".
        filePath=filePath.toLowerCase();
        File file = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(fileContent);
            // file stays null unless the write succeeded; the stream is closed on both paths.
            file = new File(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static byte[] getFile(String filePath){
        File file = new File(filePath);
        // A missing file has length 0, so the method returns an empty array after the open's
        // FileNotFoundException is caught.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            new FileInputStream(file).read(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    //Method to copy files and folders
    public static void copyFileOrDirectory(String srcDir, String dstDir) {

        try {
            File src = new File(srcDir);
            // The target is dstDir plus the source's own name, so the recursion rebuilds the tree:
            // copying "a" holding "b.txt" into "out" gives out/a/b.txt. Any exception is printed
            // and ends that call's copying.
            File dst = new File(dstDir, src.getName());
            if (src.isDirectory()) {
                String[] children = src.list();
                for (String child : children) {
                    copyFileOrDirectory(new File(src, child).getPath(), dst.getPath());
                }
            } else {
                copyFile(src, dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Subroutine to support the copyFileOrDirectory method
    public static void copyFile(File src, File dst) throws IOException {
        // Missing parent folders are created first; FileOutputStream then truncates any existing
        // dst before the channel transfer.
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists()) {
            dst.createNewFile();
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    public static File copyFileIntoDecryptedFolder(File oldFile, Context context) throws IOException {
        // The name is lowercased as saveFile does, so fileExistsInDecryptedInternalApplicationFolder
        // finds the copy.
        File newFile = new File(getInternalApplicationDecryptedFolder(context), oldFile.getName().toLowerCase());
        copyFile(oldFile, newFile);
        return newFile;
    }

    /**
     * Each unit covers [unit, next unit); for example, 500 gives "500 byte", 1536 gives "1.5 KB"
     * and 1048576 gives "1 MB". Negative sizes fall in the first branch.
     */
    public static String bytesToHuman(long size) {
        long kilo = 1024;
        long mega = kilo * kilo;
        long giga = mega * kilo;
        long tera = giga * kilo;
        long penta = tera * kilo;
        long hexa = penta * kilo;
        if (size < kilo) {
            return floatForm(size) + " byte";
        }
        if (size >= kilo && size < mega) {
            return floatForm((double) size / kilo)
                    + " KB";
        }
        if (size >= mega && size < giga) {
            return floatForm((double) size / mega)
                    + " MB";
        }
        if (size >= giga && size < tera) {
            return floatForm((double) size / giga)
                    + " GB";
        }
        if (size >= tera && size < penta) {
            return floatForm((double) size / tera)
                    + " TB";
        }
        if (size >= penta && size < hexa) {
            return floatForm((double) size / penta)
                    + " PB";
        }
        if (size >= hexa) {
            return floatForm((double) size / hexa)
                    + " EB";
        }
        return "???";
    }

    private static String floatForm(double d) {
        // "#.##" keeps at most two decimals without trailing zeros, using the default locale's
        // decimal separator.
        return new DecimalFormat("#.##").format(d);
    }

    public static void deleteDecryptedFolder(Context context) {
        // Calling this first creates the decrypted folder if absent, then deletes its direct
        // children.
        deleteDirectory(getInternalApplicationDecryptedFolder(context));
    }

    public static void deleteFile(@NonNull File file) {
        if (fileExists(file)) {
            file.delete();
        }
    }

    /**
     * Holds the measured size of a rejected file; it is built with no message.
     */
    public static class FileIsTooBigException extends Exception {
        private final long realFileSize;

        public FileIsTooBigException(long realFileSize) {
            super();
            this.realFileSize = realFileSize;
        }

        public long getRealFileSize() {
            return realFileSize;
        }
    }
}
