/*
 * Wraps an existing file handle so that its contents come out decrypted by CryptoUtil with AES in
 * CFB mode without padding, using the key and IV given at construction; both the stream read and
 * the byte-array read decrypt.
 */
package com.quatera.moo.framework.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.logic.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;

class CryptoFileHandle extends FileHandle {
    private final byte[] key;
    private final byte[] iv;

    public CryptoFileHandle(final FileHandle file, final byte[] key, final byte[] iv) {
        super(file.file(), file.type());
        this.key = key;
        this.iv = iv;
    }

    @Override
    public InputStream read() {
        return CryptoUtil.decryptByAesCfbNoPadding(super.read(), key, iv);
    }

    @Override
    public byte[] readBytes() {
        int contentsLength = (int)length();

        // length() serves only as the starting buffer size; when it reports 0, a 512-byte start is
        // used and the copy still reads the whole stream.
        if (contentsLength == 0) contentsLength = 512;
        try {
            InputStream is = super.read();
            byte[] bytes = StreamUtils.copyStreamToByteArray(is, contentsLength);
            return CryptoUtil.decryptByAesCfbNoPadding(bytes, key, iv);
        } catch(IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
