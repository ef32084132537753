/*
 * Wraps the JDK Cipher API for AES in CFB mode without padding. It offers byte-array variants and
 * stream variants that process data as it is read, each taking either a caller IV or a fixed
 * default IV. Every call builds a fresh Cipher through getCipher, so no cipher state is shared
 * between calls. The separate methods transform only the leading stride of a buffer and copy the
 * rest unchanged; they invert each other when given the same key, IV and stride.
 */
package com.quatera.moo.logic;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * Every overload without an iv argument uses these bytes. Data written by one of them can only
     * be read back by a call that also omits the IV or passes these same bytes.
     */
    private static final byte[] AES_CFB_NO_PADDING_DEFAULT_IV = "MOO-AndroidiOSIV".getBytes(Charset.forName("UTF-8"));
    /**
     * CFB runs AES as a stream mode, so the output length always equals the input length; the
     * separate methods depend on this.
     */
    private static final CryptoService AES_CFB_NO_PADDING = new CryptoService() {
        private final static String CIPHER_TYPE = "AES/CFB/NoPadding";
        public final static String KEY_SPEC = "AES";

        @Override
        public byte[] decrypt(byte[] encrypted, byte[] key, byte[] iv) {
            Cipher cipher = CryptoUtil.getCipher(CIPHER_TYPE, KEY_SPEC, key, iv, Cipher.DECRYPT_MODE);
            try {
                return cipher.doFinal(encrypted);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                throw new RuntimeException("Failed to decrypt", e);
            }
        }

        @Override
        public InputStream decrypt(InputStream encrypted, byte[] key, byte[] iv) {
            Cipher cipher = CryptoUtil.getCipher(CIPHER_TYPE, KEY_SPEC, key, iv, Cipher.DECRYPT_MODE);
            // Nothing is decrypted here. Bytes are transformed as the returned stream is read, so
            // problems with the data surface only on read.
            return new CipherInputStream(encrypted, cipher);
        }

        @Override
        public byte[] encrypt(byte[] origin, byte[] key, byte[] iv) {
            Cipher cipher = CryptoUtil.getCipher(CIPHER_TYPE, KEY_SPEC, key, iv, Cipher.ENCRYPT_MODE);
            try {
                return cipher.doFinal(origin);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                throw new RuntimeException("Failed to encrypt", e);
            }
        }

        @Override
        public InputStream encrypt(InputStream origin, byte[] key, byte[] iv) {
            Cipher cipher = CryptoUtil.getCipher(CIPHER_TYPE, KEY_SPEC, key, iv, Cipher.ENCRYPT_MODE);
            return new CipherInputStream(origin, cipher);
        }
    };

    /**
     * A failed lookup, a key length AES rejects, or an IV of the wrong size is rethrown as a
     * RuntimeException, so callers never handle checked crypto exceptions.
     */
    private static Cipher getCipher(String transformation, String keySpec, byte[] key, byte[] iv, int mode) {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(transformation);
        } catch (Exception e) {
            throw new RuntimeException("Cipher error", e);
        }
        try {
            SecretKeySpec keySpecification = new SecretKeySpec(key, keySpec);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(mode, keySpecification, ivParameterSpec);

            return cipher;
        } catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
            throw new RuntimeException("Failed to decrypt", e);
        }
    }

    public static byte[] decryptByAesCfbNoPadding(byte[] encrypted, byte[] key, byte[] iv) {
        return AES_CFB_NO_PADDING.decrypt(encrypted, key, iv);
    }

    public static byte[] decryptByAesCfbNoPadding(byte[] encrypted, byte[] key) {
        return decryptByAesCfbNoPadding(encrypted, key, AES_CFB_NO_PADDING_DEFAULT_IV);
    }

    public static InputStream decryptByAesCfbNoPadding(InputStream encrypted, byte[] key, byte[] iv) {
        return AES_CFB_NO_PADDING.decrypt(encrypted, key, iv);
    }

    public static InputStream decryptByAesCfbNoPadding(InputStream encrypted, byte[] key) {
        return decryptByAesCfbNoPadding(encrypted, key, AES_CFB_NO_PADDING_DEFAULT_IV);
    }

    public static byte[] encryptByAesCfbNoPadding(byte[] origin, byte[] key, byte[] iv) {
        return AES_CFB_NO_PADDING.encrypt(origin, key, iv);
    }

    public static byte[] encryptByAesCfbNoPadding(byte[] origin, byte[] key) {
        return encryptByAesCfbNoPadding(origin, key, AES_CFB_NO_PADDING_DEFAULT_IV);
    }

    public static InputStream encryptByAesCfbNoPadding(InputStream origin, byte[] key, byte[] iv) {
        return AES_CFB_NO_PADDING.encrypt(origin, key, iv);
    }

    public static InputStream encryptByAesCfbNoPadding(InputStream origin, byte[] key) {
        return encryptByAesCfbNoPadding(origin, key, AES_CFB_NO_PADDING_DEFAULT_IV);
    }

    /** 暗号化を行う分離サイズ(byte単位) */
    public static final int SEPARATE_SIZE = 256 * 1024;

    /**
     * 分離暗号化
     * <p>
     * 先頭の指定サイズ分のみを暗号化し、残りはそのままコピーする
     * </p>
     */
    public static byte[] separateEncrypt(byte[] targetData, byte[] aesKey, byte[] aesIv, int strideSize) {
        byte[] enc = new byte[targetData.length];

        // A buffer shorter than the stride is encrypted whole. Example with stride 262144 and
        // 600000 bytes: the first 262144 bytes are encrypted and the other 337856 are copied as
        // they are.
        int encryptSize = Math.min(strideSize, targetData.length);

        byte[] target = new byte[encryptSize];
        System.arraycopy(targetData, 0, target, 0, encryptSize);

        byte[] encTarget = encryptByAesCfbNoPadding(target, aesKey, aesIv);

        System.arraycopy(encTarget, 0, enc, 0, encryptSize);
        // encryptSize equals strideSize only when the data is at least one stride long. A stride
        // of 0 encrypts nothing and copies the whole buffer unchanged.
        if (encryptSize == strideSize) {
            if (targetData.length > strideSize) {
                System.arraycopy(targetData, strideSize, enc, strideSize, targetData.length - strideSize);
            }
        }
        return enc;
    }

    /**
     * 分離復号
     * <p>
     * 先頭の指定サイズ分のみを復号し、残りはそのままコピーする
     * </p>
     */
    public static byte[] separateDecrypt(byte[] encData, byte[] aesKey, byte[] aesIv, int strideSize) {
        // Needs the same key, IV and stride that separateEncrypt used. Only the first min(stride,
        // length) bytes are decrypted and the tail is copied.
        byte[] dec = new byte[encData.length];

        int decryptSize = Math.min(strideSize, encData.length);

        byte[] encTarget = new byte[decryptSize];
        System.arraycopy(encData, 0, encTarget, 0, decryptSize);

        byte[] decTarget = decryptByAesCfbNoPadding(encTarget, aesKey, aesIv);

        System.arraycopy(decTarget, 0, dec, 0, decryptSize);
        if (decryptSize == strideSize) {
            if (encData.length > strideSize) {
                System.arraycopy(encData, strideSize, dec, strideSize, encData.length - strideSize);
            }
        }

        return dec;
    }

    /**
     * Holds all four operations behind the single AES_CFB_NO_PADDING object, which the public
     * static methods delegate to.
     */
    private interface CryptoService {
        byte[] decrypt(byte[] encrypted, byte[] key, byte[] iv);

        InputStream decrypt(InputStream encrypted, byte[] key, byte[] iv);

        byte[] encrypt(byte[] origin, byte[] key, byte[] iv);

        InputStream encrypt(InputStream origin, byte[] key, byte[] iv);
    }
}
