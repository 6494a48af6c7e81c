/*
 * Saves and loads per-user PNG images in an images folder under the app's internal files
 * directory. saveBitmap writes a resized copy named after the user id and returns that name, which
 * getBitmap later takes to decode the file.
 */
package belrilor.ralvizo.com.belrilor.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvizo.chat.helpers.BitmapHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import belrilor.ralvizo.com.belrilor.base.BaseApplication;

public class BitmapHelpers {

    /**
     * Resolved once at class load, so the BaseApplication instance must exist before this class is
     * first used.
     */
    private static final String TARGET_DIRECTORY = BaseApplication.getInstance().getFilesDir().getAbsolutePath() + "/images";

    public static String saveBitmap(Integer userId, Bitmap bitmapImage) {
        File directory = new File(TARGET_DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // userId 42 gives "42.png"; a null id gives "null.png".
        String imageName = userId + ".png";
        File mypath = new File(directory, imageName);

        // Deleting first makes the new image replace any earlier one for the same user.
        if (mypath.exists()) {
            mypath.delete();
        }

        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            BitmapHelper.resizeBitmap(bitmapImage).compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Null tells the caller nothing was saved.
            imageName = null;
        }
        return imageName;
    }

    /**
     * A null name, a missing or unreadable file, or data BitmapFactory cannot decode all give
     * null.
     */
    public static Bitmap getBitmap(String imageName) {
        Bitmap bitmap = null;
        if (imageName != null) {
            File myPath = new File(TARGET_DIRECTORY, imageName);

            try (FileInputStream stream = new FileInputStream(myPath)) {
                bitmap = BitmapFactory.decodeStream(stream);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
