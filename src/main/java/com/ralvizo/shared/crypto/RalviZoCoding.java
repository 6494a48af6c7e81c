/*
 * Implements a hybrid scheme. An AES key obtained from SharedPreferencesHelper.getKey encrypts the
 * payload in CBC mode, and that key, as Base64 text, is RSA-encrypted with the recipient's public
 * key and prepended as a single-line Base64 block. Decryption splits the block off at a fixed
 * offset, recovers the AES key with the private key, and then decrypts the rest. Byte-level AES
 * helpers serve files, and codedNameOfFile maps a path into encrypted or decrypted folders under
 * the internal application folder. Most methods print exceptions and return null or their input
 * instead of throwing.
 */
package com.ralvizo.shared.crypto;

import android.content.Context;
import android.util.Base64;

import com.ralvizo.shared.helpers.SharedPreferencesHelper;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RalviZoCoding {

    private static final int AES_KEY_LENGTH = 128;
    private static final String AES_MODE = "AES/CBC/PKCS7PADDING";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";

    /**
     * Mode codes for codedNameOfFile; any other value makes it return null.
     */
    public static final int ENCRYPT = 1;
    public static final int DECRYPT = 2;

    public static FileNameAndKey getFileNameAndKey(final String text, String privateKey) {
        String encryptedKey;
        String fileNameFixed;
        String key = null;
        FileNameAndKey fileNameAndKey;

        try {
            // The first 344 characters are the RSA block and the rest is the file name. With a
            // 2048-bit key the RSA output is 256 bytes, and the Base64 of 256 bytes without line
            // breaks is 344 characters. Any failure, including text shorter than 344 characters,
            // yields the whole text as the file name and a null key, because key is assigned only
            // after decryptFromRSA succeeds.
            encryptedKey = text.substring(0, 344);
            fileNameFixed = text.substring(344, text.length());
            key = decryptFromRSA(encryptedKey, privateKey);

            fileNameAndKey = new FileNameAndKey(fileNameFixed, key);
        } catch (Exception ex) {
            fileNameAndKey = new FileNameAndKey(text, key);
            ex.printStackTrace();
        }

        return fileNameAndKey;
    }

    public static String encryptFileName(final String text, String publicKey, Context context) {

        String aesKeyEnc;

        try {

            // The stored AES key bytes are Base64-encoded and RSA-encrypted; the file name itself
            // is appended unencrypted after that block, and any listed failure makes the method
            // return null.
            aesKeyEnc = encryptToRSA(
                    Base64.encodeToString(SharedPreferencesHelper.getKey(context), Base64.NO_WRAP).replaceAll("\\s+", ""),
                    publicKey);

            return aesKeyEnc + (text);
        } catch (NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException
                | NoSuchPaddingException | InvalidKeyException | InvalidKeySpecException
                | UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        return null;
    }

    public static String encryptAndFormatChatMessage(String textToEncrypt, String publicKey, Context context) {

        String encrypted;

        try {

            // The AES key used is the UTF-8 bytes of this Base64 string, not the raw stored bytes;
            // for example, 16 stored bytes become 24 Base64 characters, so AES runs with a 24-byte
            // key.
            String aesKey = Base64.encodeToString(SharedPreferencesHelper.getKey(context), Base64.NO_WRAP)
                    .replaceAll("\\s+", "");

            encrypted = encryptToAES(aesKey, textToEncrypt);
            String rsaAesKey = encryptToRSA(aesKey, publicKey);

            // The RSA block must come first, because decryptMessage splits the text at a fixed
            // offset of 344 characters.
            textToEncrypt = rsaAesKey + encrypted;
        } catch (NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException
                | NoSuchPaddingException | InvalidKeyException | InvalidKeySpecException
                | UnsupportedEncodingException e) {

            e.printStackTrace();
            // The text is not handed back unencrypted as if it were encrypted.
            return null;
        }

        return textToEncrypt;
    }

    private static String encryptToRSA(String textToEncrypt, String publicKeyString)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeySpecException, InvalidKeyException,
            UnsupportedEncodingException, BadPaddingException,
            IllegalBlockSizeException {

        Key publicKey = getRSAPublicKey(publicKeyString);

        Cipher rsa = Cipher.getInstance(RSA_MODE);

        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encrypted = rsa.doFinal(textToEncrypt.getBytes("UTF-8"));

        // DEFAULT Base64 inserts line breaks, which are removed here so the block has a fixed
        // length and can be split by offset.
        return new String(Base64.encode(encrypted, Base64.DEFAULT)).replaceAll("(\\r|\\n)", "");
    }

    private static String encryptToAES(String aesKey, String plainText) {

        try {

            // The text is encoded with the platform default charset, and the ciphertext is
            // returned as single-line Base64, or null on failure.
            return Base64.encodeToString(encryptToAesByteArray(plainText.getBytes(), aesKey), Base64.NO_WRAP);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    static String decryptMessage(String textToDecrypt, String privateKey, Context context) {

        String result;
        String rsaAesKey;
        String encryptedText;

        try {
            // A text shorter than 344 characters throws StringIndexOutOfBoundsException, which is
            // not in the catch list and reaches the caller.
            rsaAesKey = textToDecrypt.substring(0, 344);
            encryptedText = textToDecrypt.substring(344, textToDecrypt.length());

            String aesKey = decryptFromRSA(rsaAesKey, privateKey);

            result = decryptFromAES(aesKey, encryptedText, context);
        } catch (NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException
                | NoSuchPaddingException | InvalidKeyException | InvalidKeySpecException
                | UnsupportedEncodingException | InvalidAlgorithmParameterException e) {

            // Only failures thrown by the RSA step and key parsing land here, so the ciphertext
            // comes back unchanged; AES errors are caught inside decryptFromAES and give null
            // instead.
            result = textToDecrypt;

            e.printStackTrace();
        }

        return result;
    }

    /**
     * Decrypts the Base64 encoded RSA encrypted message with the given private key.
     */
    private static String decryptFromRSA(String encrMsg, String privateKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeySpecException, InvalidKeyException,
            UnsupportedEncodingException, BadPaddingException,
            IllegalBlockSizeException {

        Key privateKeyRSA = getRSAPrivateKey(privateKey);

        Cipher rsa = Cipher.getInstance(RSA_MODE);

        rsa.init(Cipher.DECRYPT_MODE, privateKeyRSA);


        // The input is decoded as NO_WRAP to match the single-line blocks built by encryptToRSA,
        // and the plaintext bytes are turned into a String with the platform default charset.
        byte[] utf8 = rsa.doFinal(Base64.decode(encrMsg, Base64.NO_WRAP));
        return new String(utf8);
    }

    /**
     * Decrypts the Base64 encoded AES encrypted text with the given AES key.
     * Returns null if the decryption fails.
     */
    private static String decryptFromAES(String aesKey, String encryptedText, Context context)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeySpecException, InvalidKeyException,
            UnsupportedEncodingException, BadPaddingException,
            IllegalBlockSizeException, InvalidAlgorithmParameterException {

        String result = null;

        try {

            // The text is Base64-decoded before AES decryption, which reverses encryptToAES.
            byte[] decryptRes = decryptToAesByteArray(Base64.decode(encryptedText, Base64.NO_WRAP), aesKey);
            result = new String(decryptRes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static Key getRSAPublicKey(String publicKeyPEM) {

        PublicKey key = null;

        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            // trim drops surrounding whitespace; the decoded bytes must be an X.509 key such as
            // Keys.getPublicKey produces, and null is returned if parsing fails.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKeyPEM.trim().getBytes(), Base64.DEFAULT));
            key = factory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return key;
    }

    private static Key getRSAPrivateKey(String privateKeyPEM) {

        PrivateKey key = null;

        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            // Expects PKCS#8 bytes in the format of Keys.getPrivateKey, and returns null if
            // parsing fails.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKeyPEM.trim().getBytes(), Base64.DEFAULT));
            key = factory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return key;
    }

    public static String codedNameOfFile(String path, int encryptOrDecrypt, Context context) {

        String encryptedFolderName = FileSystemHelper.getInternalApplicationFolder(context).getAbsolutePath();

        if (path.contains("/")) {

            // Keeps only the last segment with its leading slash, so "docs/a.txt" becomes
            // "/a.txt"; a path whose only slash is at index 0, such as "/a.txt", becomes null and
            // the method returns null.
            int index = path.lastIndexOf("/");

            if (index > 0) path = path.substring(index);
            else path = null;
        }

        if (path != null) {

            String serverPath;
            // A path with no slash, such as "a.txt", gets one prepended, so ENCRYPT gives the
            // internal folder followed by "/encrypted/a.txt".
            if (!path.startsWith("/")) {
                serverPath = "/" + path;
            } else {
                serverPath = path;
            }

            if (encryptOrDecrypt == ENCRYPT) {
                return encryptedFolderName + "/encrypted" + serverPath;
            } else if (encryptOrDecrypt == DECRYPT) {
                return encryptedFolderName + "/decrypted" + serverPath;
            }
        }

        return null;
    }


    /**
     * Method to encrypt the clear Text String.
     * It uses cypher block chaining mode and PKCS7Padding.
     * IvParameterSpec is used to pass an Initialization Vector explicitly.
     * SecretKeySpec is used to generate a Key by taking array of bytes.
     * These two types of keys are used in AES of symmetric encryption.
     */
    public static byte[] encryptToAesByteArray(byte[] byteArray, String keyS) {
        byte[] encrypted = null;

        try {

            // The IV is 16 zero bytes, the same fixed value that decryptToAesByteArray uses, so
            // both sides agree without passing it along.
            byte[] iv = new byte[16];
            IvParameterSpec ivspec = new IvParameterSpec(iv);

            // The key is the UTF-8 bytes of the key string, so it must be 16, 24 or 32 bytes long
            // for AES; other lengths make init throw, and the method returns null.
            SecretKeySpec skeyspec = new SecretKeySpec(keyS.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance(AES_MODE);

            cipher.init(Cipher.ENCRYPT_MODE, skeyspec, ivspec);

            encrypted = cipher.doFinal(byteArray);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    static byte[] decryptToAesByteArray(byte[] cipherText, String keyS) {
        byte[] decrypted = null;
        try {


            // Must use the same mode, zero IV and key-string bytes as encryptToAesByteArray; a
            // wrong key usually shows up as a padding error and gives null.
            byte[] iv = new byte[16];
            IvParameterSpec ivspec = new IvParameterSpec(iv);

            SecretKeySpec skeyspec = new SecretKeySpec(keyS.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance(AES_MODE);

            cipher.init(Cipher.DECRYPT_MODE, skeyspec, ivspec);

            decrypted = cipher.doFinal(cipherText);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return decrypted;

    }

    /**
     * Returns raw 128-bit (16-byte) key material, or null if AES is unavailable.
     */
    public static byte[] getAESKey() {

        KeyGenerator kgen;

        try {
            kgen = KeyGenerator.getInstance("AES");
            kgen.init(AES_KEY_LENGTH);
            return kgen.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] getIV() {
        // Returns 16 bytes from SecureRandom.generateSeed, which matches the AES block size.
        return new SecureRandom().generateSeed(16);
    }


    /**
     * Immutable pair of a file name and the AES key string recovered by getFileNameAndKey; the key
     * may be null.
     */
    public static final class FileNameAndKey{

        private final String fileName;
        private final String aesKey;

        public FileNameAndKey(String fileName, String aesKey){

            this.fileName = fileName;
            this.aesKey = aesKey;
        }

        public static String getFileName(String pathOfFile) {

            try{

                // Strips the leading 344-character RSA block; for a shorter or null path the
                // exception is ignored and the path is returned as given.
                return pathOfFile.substring(344, pathOfFile.length());
            }
            catch (Exception ignored){}

            return pathOfFile;
        }

        public String getFileName() {
            return fileName;
        }

        public String getAesKey() {
            return aesKey;
        }
    }
}
