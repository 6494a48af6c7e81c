/*
 * Round-trips a chat text through KeyProvider under Robolectric: a newly generated key pair
 * encrypts with its public key, and the same text must come back through its private key, using
 * the application context Robolectric supplies.
 */
package com.ralvizo.shared.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyProviderTest {

    @Test
    public void chatTextEncryptedWithPublicKeyDecryptsWithPrivateKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyProvider keyProvider = new KeyProvider();
        Keys keys = keyProvider.generateKeys();

        String cipher = keyProvider.encryptTextMessageRalviZo("hello there", keys.getPublicKey(), context);

        // Without this check, an encrypt method that returned its input unchanged would still pass
        // the round trip below.
        assertNotEquals("hello there", cipher);
        assertEquals("hello there", keyProvider.decryptTextMessageRalviZo(cipher, keys.getPrivateKey(), context));
    }
}
