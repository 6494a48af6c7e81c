/*
 * Runs key generation off the main thread for the key screen. It creates a KeyProvider, generates
 * one Keys pair, and writes it first to the local user row and then to the local chat user row. It
 * then sleeps three seconds before returning.
 */
package belrilor.ralvizo.com.belrilor.screens.generateKey;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.ralvizo.chat.database.queries.QChatUser;
import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.Keys;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;

/**
 * Creates a new key pair and stores it on both the local user record and the local chat user
 * record. It returns true once both are stored, false when generation failed.
 */
public class GenerateKeysAsyncTaskLoader extends AsyncTaskLoader<Boolean> {

    private Context context;


    public GenerateKeysAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public Boolean loadInBackground() {
        try {
            KeyProvider keyProvider = new KeyProvider();
            Keys keys = keyProvider.generateKeys();

            // The local user row is looked up by its own remote id and receives the private key
            // first, then the public key.
            QLocalUser.updateLocalUserKeys(QLocalUser.getLocalUser().getLocalUserRemoteUserId(), keys.getPrivateKey(), keys.getPublicKey());

            Cursor chatUser = QChatUser.getLocalChatUser();
            // Reads the remote id from the cursor's current row; getColumnIndexOrThrow throws
            // IllegalArgumentException if the column is missing, and no catch below handles it.
            int userRemoteId = chatUser.getInt(chatUser.getColumnIndexOrThrow("chat_user__remote_id"));
            // The argument order here is public key, then private key, the reverse of the local
            // user update above.
            QChatUser.updateChatUserKeys(userRemoteId, keys.getPublicKey(), keys.getPrivateKey());
            // Holds the result for 3000 ms, so the generating text stays on screen at least three
            // seconds even when generation is instant.
            Thread.sleep(3000);
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Only the sleep is interrupted, after both stores.
            return true;
        } catch (NoSuchAlgorithmException e) {
            // Each checked crypto or encoding failure is printed and falls through to return
            // false.
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }
}
