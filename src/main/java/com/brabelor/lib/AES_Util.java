/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying ciphertext as
 * Base64 text. The one-argument encrypt and decrypt both build their key from the key field, so
 * decrypt reverses only that encrypt; the two-argument encrypt builds its key from key2 instead.
 * Each call creates its own Cipher, so the two static key strings are the only shared state.
 */
package com.brabelor.lib;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import biz.source_code.base64Coder.Base64Coder;

public class AES_Util {
	
    /**
     * The raw bytes of this string, in the platform default charset, become the AES key; a byte
     * length other than 16, 24 or 32 makes cpr.init throw InvalidKeyException.
     */
    public static String key = "AES_KEY_PLACEHOLDER_0123456789AB";
    public static String key2 = "AES_KEY2_PLACEHOLDER_0123456789A";

    public static String decrypt(String message) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec key_spec = new SecretKeySpec(key.getBytes(), "AES");

        Cipher cpr = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        cpr.init(Cipher.DECRYPT_MODE, key_spec);
        // Base64 is decoded before decryption; a wrong key or altered text usually surfaces as
        // BadPaddingException from doFinal.
        byte[] decbuf = cpr.doFinal(Base64Coder.decode(message));

        // Bytes become text with the platform default charset, the same one message.getBytes()
        // uses in encrypt.
        return new String(decbuf);
    }

    public static String encrypt(String message) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec key_spec = new SecretKeySpec(key.getBytes(), "AES");

        Cipher cpr = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        cpr.init(Cipher.ENCRYPT_MODE, key_spec);
        byte[] encbuf = cpr.doFinal(message.getBytes());

        return new String(Base64Coder.encode(encbuf));
    }
    
    /**
     * The boolean is never read; only the use of key2 sets this overload apart.
     */
    public static String encrypt(String message, boolean b) throws InvalidKeyException, NoSuchAlgorithmException,
    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		SecretKeySpec key_spec = new SecretKeySpec(key2.getBytes(), "AES");
		
		Cipher cpr = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		cpr.init(Cipher.ENCRYPT_MODE, key_spec);
		byte[] encbuf = cpr.doFinal(message.getBytes());
		
		return new String(Base64Coder.encode(encbuf));
    }
}
