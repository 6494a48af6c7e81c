/*
 * Generates a 2048-bit RSA key pair and keeps both halves as single-line Base64 strings that
 * RalviZoCoding can parse back into keys. Instances are immutable, and the generating constructor
 * is package-private, so it is reached through KeyProvider.generateKeys.
 */
package com.ralvizo.shared.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressWarnings("WeakerAccess")
public class Keys {

    public static final int RSA_KEY_SIZE = 2048;

    private final String publicKey;
    private final String privateKey;

    /**
     * Wraps keys that are already encoded, without checking them.
     */
    Keys(String publicKey, String privateKey){

        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /**
     * Generates a new RSA KeyPair and stores its public and private key
     * as Base64 Strings.
     */
    Keys() throws NoSuchPaddingException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException,
            UnsupportedEncodingException, InvalidKeySpecException {

        // A new SecureRandom is created on each call and supplies randomness to the generator.
        SecureRandom secureRandom = new SecureRandom();
        KeyPairGenerator generator;

        generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(RSA_KEY_SIZE, secureRandom);

        KeyPair keyPair = generator.generateKeyPair();

        // NO_WRAP keeps each string on one line; getEncoded yields X.509 bytes for the public key
        // and PKCS#8 bytes for the private key, which are the formats getRSAPublicKey and
        // getRSAPrivateKey parse.
        publicKey = new String(Base64.encode(keyPair.getPublic().getEncoded(), Base64.NO_WRAP));
        privateKey = new String(Base64.encode(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP));
    }

    /**
     * Getter Method to get the public String Key.
     *
     * @return String publicKey
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Getter Method to get the private String Key.
     *
     * @return String privateKey
     */
    public String getPrivateKey() {
        return privateKey;
    }
}
