// Stand-in (replacement) for com.baidu.util.ChiperEncrypt, the maker's native cipher library,
// which is not available. Written from this project's callers; not the maker's code.
// AES and RSA come from the JDK (javax.crypto). The AES key is this stand-in's own, derived from a
// fixed label, so data it writes can be read back after a restart; the RSA key pair is made once
// per process, as no server key is available.
package com.baidu.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ChiperEncrypt {
    private static final int IV_LENGTH = 16;
    private static final int RSA_BLOCK = 117; // PKCS#1 v1.5 payload limit of a 1024-bit key
    private static KeyPair rsaKeys;

    private SecretKeySpec aesKey;
    private SecureRandom random;

    public final void ChiperInit() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest("com.baidu.util.ChiperEncrypt stand-in".getBytes("UTF-8"));
            aesKey = new SecretKeySpec(digest, 0, 16, "AES");
            random = new SecureRandom();
        } catch (Exception e) {
            aesKey = null;
        }
    }

    public final void ChiperDestroy() {
        aesKey = null;
        random = null;
    }

    /** AES-CBC with a random IV written in front of the cipher text; null on failure. */
    public final byte[] AESEncrypt(byte[] data) {
        if (data == null || aesKey == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /** Reverse of AESEncrypt; null for short, damaged or foreign data. */
    public final byte[] AESDecrypt(byte[] data) {
        if (data == null || aesKey == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            return null;
        }
    }

    public final String AESB64Encrypt(String text, String charset) {
        try {
            byte[] sealed = AESEncrypt(text.getBytes(charset));
            return sealed == null ? null : Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public final String AESB64Decrypt(String text, String charset) {
        try {
            byte[] plain = AESDecrypt(Base64.decode(text, Base64.NO_WRAP));
            return plain == null ? null : new String(plain, charset);
        } catch (Exception e) {
            return null;
        }
    }

    public final byte[] AESB64Encrypt(byte[] data) {
        byte[] sealed = AESEncrypt(data);
        return sealed == null ? null : Base64.encode(sealed, Base64.NO_WRAP);
    }

    public final byte[] AESB64Decrypt(byte[] data) {
        try {
            return AESDecrypt(Base64.decode(data, Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }

    /** RSA (PKCS#1 v1.5) in 117-byte blocks, each giving one 128-byte block; null on failure. */
    public final byte[] RSAEncrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaKeys().getPublic());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int ofs = 0; ofs < data.length; ofs += RSA_BLOCK) {
                out.write(cipher.doFinal(data, ofs, Math.min(RSA_BLOCK, data.length - ofs)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static synchronized KeyPair rsaKeys() throws Exception {
        if (rsaKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsaKeys = generator.generateKeyPair();
        }
        return rsaKeys;
    }
}
