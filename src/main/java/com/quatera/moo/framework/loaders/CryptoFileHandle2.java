/*
 * Wraps a file handle whose contents are decrypted in one pass through CryptoUtil.separateDecrypt.
 * Both read paths load the whole encrypted file into memory, decrypt it, and log how long
 * decryption took in milliseconds; read hands the result back as a stream, readBytes as an array.
 */
package com.quatera.moo.framework.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.CryptoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

class CryptoFileHandle2 extends FileHandle {
    private final byte[] key;
    private final byte[] iv;

    public CryptoFileHandle2(final FileHandle file, final byte[] key, final byte[] iv) {
        super(file.file(), file.type());
        this.key = key;
        this.iv = iv;
    }

    @Override
    public InputStream read() {
        try {
            // The whole file is copied into memory first; 128 KiB is only the starting buffer
            // size, so larger files are still read in full.
            byte[] encText = StreamUtils.copyStreamToByteArray(super.read(), 1024 * 128);

            long start = System.currentTimeMillis();
            byte[] decText = CryptoUtil.separateDecrypt(encText, key, iv, 1024 * 256);
            long end = System.currentTimeMillis();
            Logger.debug("decrypto time : " + (end - start) + "ms");
            // The returned stream serves the decrypted array, so callers reading a stream see
            // plain bytes.
            return new ByteArrayInputStream(decText);
        } catch (IOException ex) {
            // I/O errors are rethrown unchecked because the overridden method declares no checked
            // exceptions.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public byte[] readBytes() {
        try {
            InputStream is = super.read();
            byte[] encText = StreamUtils.copyStreamToByteArray(is, 1024 * 128);
            long start = System.currentTimeMillis();
            byte[] decText = CryptoUtil.separateDecrypt(encText, key, iv, 1024 * 256);
            long end = System.currentTimeMillis();
            Logger.debug("decrypto time : " + (end - start) + "ms");
            return decText;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
