/*
 * Stores strings, ints and booleans in a private SharedPreferences file as Base64 text of AES
 * ciphertext; the AES key is the SHA-256 digest of the secret passed in. Values are encrypted with
 * CBC and an IV built once. When encryptKeys is set, names are encrypted with ECB, so a given name
 * always maps to the same stored name and can be looked up again. All three ciphers are
 * initialized once in the constructor and reused, since doFinal returns a cipher to its
 * initialized state. Ints and booleans are written as their text and parsed back on read, and
 * crypto failures surface as the unchecked SecurePreferencesException.
 */
package com.cydezo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/***
 * Implementation of SharedPreferences with encryption for keys and values.
 * <hr>
 * Handles deterministic encryption on preferences key and encryption on preferences values.*/
public class HFYSecurePreferences {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String SECRET_KEY_HASH_TRANSFORMATION = "SHA-256";
    private static final String CHARSET = "UTF-8";

    /**
     * Must match the setting used when the file was written, or every lookup misses the stored
     * names.
     */
    private final boolean encryptKeys;
    private final SharedPreferences preferences;
    /**
     * The writer shares its key and IV with reader, so anything writer produces reader can decode.
     */
    private final Cipher writer;
    private final Cipher reader;
    /**
     * ECB takes no IV, so equal names always give equal output.
     */
    private final Cipher keyWriter;

    /***
     * Initialize a new HFYSecurePreferences class.
     * @param context Used to open the SharedPreferences
     * @param sharedPreferencesName Name of the file to open, should not contain path separators.
     * @param secureKey key used while encrypting and decrypting.
     * @param encryptKeys true will encrypt both keys and values, false will encrypt only values.*/
    public HFYSecurePreferences(Context context, String sharedPreferencesName, String secureKey, boolean encryptKeys) throws SecurePreferencesException {
        try {
            this.writer = Cipher.getInstance(TRANSFORMATION);
            this.reader = Cipher.getInstance(TRANSFORMATION);
            this.keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);
            initCiphers(secureKey);

            preferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            this.encryptKeys = encryptKeys;
        } catch (GeneralSecurityException e) {
            // Checked crypto and charset errors are rethrown as the unchecked
            // SecurePreferencesException.
            throw new SecurePreferencesException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    protected void initCiphers(String secureKey) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        IvParameterSpec ivSpec = getIv();
        SecretKeySpec secretKey = getSecretKey(secureKey);
        writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);
    }

    protected IvParameterSpec getIv() {
        // AES has a 16-byte block, so the IV takes the first 16 bytes of the literal; a literal
        // shorter than the block size would make arraycopy throw.
        byte[] iv = new byte[writer.getBlockSize()];
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, writer.getBlockSize());
        return new IvParameterSpec(iv);
    }

    protected SecretKeySpec getSecretKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] keyBytes = createKeyBytes(key);
        return new SecretKeySpec(keyBytes, "AES");
    }

    protected byte[] createKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
        md.reset();
        // SHA-256 always yields 32 bytes, so a secret of any length gives a 256-bit AES key, and
        // the same secret always gives the same key.
        byte[] digestOfPassword = md.digest(key.getBytes(CHARSET));
        return digestOfPassword;
    }

    public void putString(String key, String value) {
        // A null value deletes the entry rather than storing it.
        if (value == null) {
            preferences.edit().remove(toKey(key)).apply();
        } else {
            putValue(toKey(key), value);
        }
    }

    public void putInt(String key, int value) {
        putIntValue(toKey(key), value);
    }

    public void putBoolean(String key, boolean value) {
        putBoolValue(toKey(key), value);
    }

    public boolean containsKey(String key) {
        return preferences.contains(toKey(key));
    }

    public void removeValue(String key) {
        preferences.edit().remove(toKey(key)).apply();
    }

    public String getString(String key) throws SecurePreferencesException {
        // An absent name returns an empty string; decrypting a value that was written with another
        // secret throws SecurePreferencesException.
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), "");
            return decrypt(securedEncodedValue);
        }
        return "";
    }

    public int getInt(String key, int defaultValue) throws SecurePreferencesException {
        if (preferences.contains(toKey(key))) {
            String value = preferences.getString(toKey(key), "");
            // A stored empty string returns the default; otherwise the decrypted text must be a
            // decimal int, or Integer.parseInt throws.
            if (value.equals("") || value.isEmpty()) {
                return defaultValue;
            } else {
                String securedEncodedValue = preferences.getString(toKey(key), "");
                return Integer.parseInt(decrypt(securedEncodedValue));
            }
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) throws SecurePreferencesException {
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), "");
            // Boolean.parseBoolean gives true only for the text true in any case, so any other
            // decrypted text reads as false.
            return Boolean.parseBoolean(decrypt(securedEncodedValue));
        }
        return defaultValue;
    }

    public void clear() {
        // Wipes every entry in the file, whether encrypted or not.
        preferences.edit().clear().apply();
    }

    /*
     * Passed through the same methods as the value and changed to string as
     * deterministic encryption is used
     */
    private String toKey(String key) {
        if (encryptKeys)
            return encrypt(key, keyWriter);
        else
            return key;
    }

    private void putValue(String key, String value) throws SecurePreferencesException {
        String secureValueEncoded = encrypt(value, writer);
        preferences.edit().putString(key, secureValueEncoded).apply();
    }

    private void putIntValue(String key, int value) throws SecurePreferencesException {
        String secureValueEncoded = encrypt(String.valueOf(value), writer);
        preferences.edit().putString(key, secureValueEncoded).apply();
    }

    private void putBoolValue(String key, boolean value) throws SecurePreferencesException {
        String secureValueEncoded = encrypt(String.valueOf(value), writer);
        preferences.edit().putString(key, secureValueEncoded).apply();
    }

    /***
     * Encrypt and encode value using UTF-8 and Base64
     *
     * @param value Value to encrypt
     * @param writer Cipher to use for encryption
     * @return Encrypted value in Base64 encoding
     * @throws SecurePreferencesException if encryption fails
     */
    protected String encrypt(String value, Cipher writer) throws SecurePreferencesException {
        byte[] secureValue;
        try {
            secureValue = convert(writer, value.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
        // NO_WRAP keeps the Base64 text on one line and matches the flag that decrypt decodes
        // with.
        String secureValueEncoded = Base64.encodeToString(secureValue, Base64.NO_WRAP);
        return secureValueEncoded;
    }

    /***
     * Decode and decrypt the string using Base64 and UTF-8
     *
     * @param securedEncodedValue secured and encoded value to be decoded and decrypted
     * @return decoded and decrypted value
     * @throws SecurePreferencesException if decryption or decoding fails.*/
    protected String decrypt(final String securedEncodedValue) {
        byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
        byte[] value = convert(reader, securedValue);
        try {
            return new String(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    private static byte[] convert(Cipher cipher, byte[] bs) throws SecurePreferencesException {
        try {
            // Any cipher failure, such as bad padding from a wrong key, is rethrown unchecked.
            return cipher.doFinal(bs);
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    /**
     * Unchecked, so callers are not forced to catch it even where a method declares it.
     */
    public static class SecurePreferencesException extends RuntimeException {

        public SecurePreferencesException(Throwable e) {
            super(e);
        }

    }

}
