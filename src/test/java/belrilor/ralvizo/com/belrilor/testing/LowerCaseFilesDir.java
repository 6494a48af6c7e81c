package belrilor.ralvizo.com.belrilor.testing;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

/**
 * The host's part for files: the app lower-cases whole paths when it saves (FileSystemHelper
 * .saveFile), which a device's lower-case files dir allows. Robolectric's files dir has capitals
 * (the temp folder named after the test, and "&lt;package&gt;-dataDir"), so the lower-cased path is
 * made to lead to the same folder by symbolic links, as a case-insensitive file system would.
 */
public final class LowerCaseFilesDir {

    private LowerCaseFilesDir() {
    }

    public static void apply(Context context) throws Exception {
        Path real = context.getFilesDir().getAbsoluteFile().toPath().getRoot();
        Path lower = real;
        for (Path name : context.getFilesDir().getAbsoluteFile().toPath()) {
            real = real.resolve(name);
            lower = lower.resolve(name.toString().toLowerCase());
            if (!Files.exists(lower, LinkOption.NOFOLLOW_LINKS)) {
                Files.createSymbolicLink(lower, real);
                lower.toFile().deleteOnExit();
            }
        }
    }
}
