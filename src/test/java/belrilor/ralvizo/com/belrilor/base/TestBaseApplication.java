/*
 * Prepares the process before the real application start-up runs. The two database content
 * providers are registered, the shared module's static lifecycle flags are reset by reflection,
 * and the files-dir alias is applied. Only then does BaseApplication.onCreate run, so its start-up
 * code finds the providers already in place.
 */
package belrilor.ralvizo.com.belrilor.base;

import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import belrilor.ralvizo.com.belrilor.testing.LowerCaseFilesDir;

/**
 * The host's part under Robolectric, which picks this class up in place of BaseApplication: a
 * device installs the manifest's content providers before Application.onCreate, Robolectric does
 * not, so they are created here and then the application's own onCreate runs. The files dir is
 * also made reachable under its lower-cased path, as on a device (see LowerCaseFilesDir). Each
 * test is a new process on a device, so the shared module's process-wide flags start afresh too
 * (Robolectric keeps static fields between the tests of one class).
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        install(belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider.class);
        install(com.ralvizo.chat.database.DatabaseContentProvider.class);
        try {
            // The int flag is reset to 0 and the boolean flags to false. If a field is renamed,
            // getDeclaredField throws, and start-up then fails with an IllegalStateException.
            for (String flag : new String[]{"startedActivities", "inBackground", "activityVisible", "startedFromBackground"}) {
                Field field = com.ralvizo.shared.base.BaseApplication.class.getDeclaredField(flag);
                field.setAccessible(true);
                field.set(null, field.getType() == int.class ? (Object) 0 : (Object) false);
            }
            LowerCaseFilesDir.apply(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void install(Class<? extends ContentProvider> provider) {
        ProviderInfo info = new ProviderInfo();
        // Authority and name are both the class's full name. create(info) calls onCreate and
        // registers the provider with the resolver under that authority.
        info.authority = provider.getName();
        info.name = provider.getName();
        Robolectric.buildContentProvider(provider).create(info);
    }
}
