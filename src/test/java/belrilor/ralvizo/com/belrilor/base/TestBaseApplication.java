package belrilor.ralvizo.com.belrilor.base;

import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric, which picks this class up in place of BaseApplication: a
 * device installs the manifest's content providers before Application.onCreate, Robolectric does
 * not, so they are created here and then the application's own onCreate runs.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        install(belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider.class);
        install(com.ralvizo.chat.database.DatabaseContentProvider.class);
        super.onCreate();
    }

    private static void install(Class<? extends ContentProvider> provider) {
        ProviderInfo info = new ProviderInfo();
        info.authority = provider.getName();
        info.name = provider.getName();
        Robolectric.buildContentProvider(provider).create(info);
    }
}
