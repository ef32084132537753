/*
 * Wraps the given handle so KTXTextureData sees the name without its last suffix, but reads every
 * byte through the original handle. That way both decryption and the zipped-KTX check by name
 * work.
 */
package com.quatera.moo.framework.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.KTXTextureData;

import java.io.InputStream;

/**
 * KTX texture data for encrypted files ("x.ktx.dat2", "x.zktx.dat2", and ".dat"). KTXTextureData
 * tells a zipped file by a name ending in ".zktx", so the file is read through a handle whose name
 * drops the last suffix; the data itself is read from the given (decrypting) handle.
 */
public class KTXDatTextureData extends KTXTextureData {

    public KTXDatTextureData(FileHandle file, boolean useMipMaps) {
        super(new DatFileHandle(file), useMipMaps);
    }

    private static class DatFileHandle extends FileHandle {
        private final FileHandle file;

        DatFileHandle(FileHandle file) {
            // Keeps the original file and type, so path-based calls on this handle still point at
            // the encrypted file.
            super(file.file(), file.type());
            this.file = file;
        }

        @Override
        public String name() {
            final String name = file.name();
            // Cuts at the last dot, e.g. "a.zktx.dat2" becomes "a.zktx"; a name with no dot makes
            // lastIndexOf return -1 and substring throw.
            return name.substring(0, name.lastIndexOf('.'));
        }

        @Override
        public InputStream read() {
            return file.read();
        }

        @Override
        public byte[] readBytes() {
            return file.readBytes();
        }
    }
}
