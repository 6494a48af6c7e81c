/*
 * Entry point to the crypto helpers: it generates RSA key pairs through Keys and routes chat text
 * and file bytes to RalviZoCoding, either directly or through DecodingTask and EncodingTask for
 * background work. The text methods return their input unchanged when no key is given, while file
 * decryption falls back to the key read from SharedPreferencesHelper. ByteArrayCodingOperation
 * binds each direction of AES byte coding to one enum constant, so callers pick the direction by
 * value.
 */
package com.ralvizo.shared.crypto;

import android.content.Context;

import com.ralvizo.shared.crypto.async.DecodingTask;
import com.ralvizo.shared.crypto.async.EncodingTask;
import com.ralvizo.shared.crypto.async.OnRalviZoCodingListener;
import com.ralvizo.shared.helpers.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KeyProvider {

    public Keys generateKeys() throws NoSuchPaddingException, NoSuchAlgorithmException,
            IllegalBlockSizeException, BadPaddingException, NoSuchProviderException,
            InvalidKeyException, UnsupportedEncodingException, InvalidKeySpecException {

        return new Keys();
    }

    public String encryptTextMessageRalviZo(String text, String publicKey, Context context) {

        // With no public key the message comes back as plain text; with one, the result is the
        // RSA-wrapped AES key followed by the AES ciphertext, or null if encryption fails.
        if(publicKey != null) return RalviZoCoding.encryptAndFormatChatMessage(text, publicKey, context);
        else return text;
    }

    public String decryptTextMessageRalviZo(String text, String privateKey, Context context){

        // A null private key returns the text as is; otherwise decryptMessage returns the original
        // text on an RSA failure and null on an AES failure.
        if(privateKey != null) return RalviZoCoding.decryptMessage(text, privateKey, context);
        else return text;
    }

    public void decryptFileRalviZoAsync(OnRalviZoCodingListener onRalviZoCodingListener,
                                         byte[] data, String key, Context context){

        // A null key means the locally stored key from SharedPreferencesHelper is used instead.
        String keyDecrypt = key != null ? key : SharedPreferencesHelper.getKeyAsString(context);

        new DecodingTask(onRalviZoCodingListener, keyDecrypt, context).execute(data);
    }

    public byte[] decryptFileRalviZo(byte[] fileInByteArray, String key, Context context){

        String keyDecrypt = key != null ? key : SharedPreferencesHelper.getKeyAsString(context);

        // Runs on the calling thread; the result is null when AES decryption fails, because
        // decryptToAesByteArray catches its errors.
        return ByteArrayCodingOperation.DECRYPT_FILE.executeCoding(fileInByteArray, keyDecrypt, context);
    }


    public void encryptFileRalviZoWithRandomAesKeyAsync(OnRalviZoCodingListener onRalviZoCodingListener,
                                                      byte[] data, Context context){

        encryptFileRalviZoWithMyKeyAsync(onRalviZoCodingListener, data, true, context);
    }

    public void encryptFileRalviZoWithMyKeyAsync(OnRalviZoCodingListener onRalviZoCodingListener,
                                         byte[] data, Context context){

        encryptFileRalviZoWithMyKeyAsync(onRalviZoCodingListener, data, true, context);
    }

    private void encryptFileRalviZoWithMyKeyAsync(OnRalviZoCodingListener onRalviZoCodingListener,
                                         byte[] data, boolean encryptWithMyKey, Context context) {

        // The flag and Context are handed to EncodingTask, which decides how the flag is used.
        new EncodingTask(onRalviZoCodingListener, encryptWithMyKey, context).execute(data);
    }

    public enum ByteArrayCodingOperation {

        ENCRYPT_FILE {
            public byte[] executeCoding(byte[] fileInByteArray, String key, Context context) {
                return RalviZoCoding.encryptToAesByteArray(fileInByteArray, key);
            }
        },

        DECRYPT_FILE {
            public byte[] executeCoding(byte[] fileInByteArray, String key, Context context) {
                return RalviZoCoding.decryptToAesByteArray(fileInByteArray, key);
            }
        };

        /**
         * Context is part of the shared signature, but neither constant uses it.
         */
        public abstract byte[] executeCoding(byte[] fileInByteArray, String key, Context context);
    }
}
