/*
 * Loads an encrypted texture in two phases: loadAsync decrypts and prepares the texture data, and
 * loadSync turns that data into a Texture and applies filter and wrap settings. The two phases
 * share the info field, so loadSync uses whatever the latest loadAsync on this instance stored.
 * Files are read through CryptoFileHandle2, and loadFromFile picks the texture data type from the
 * suffix before .dat2.
 */
package com.quatera.moo.framework.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.ETC1TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.utils.Array;

public class CryptoTextureLoader2 extends AsynchronousAssetLoader<Texture, CryptoTextureLoader2.CryptoTextureParameter2> {

    public static class CryptoTextureParameter2 extends TextureLoader.TextureParameter {
        public byte[] key;
        public byte[] iv;
    }

    static public class TextureLoaderInfo {
        TextureData data;
        Texture texture;
    }

    public static final String SUFFIX = ".dat2";

    /**
     * Holds the prepared data and optional target texture between loadAsync and loadSync.
     */
    private final TextureLoaderInfo info = new TextureLoaderInfo();

    public CryptoTextureLoader2(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, CryptoTextureParameter2 parameter) {
        // Without ready-made texture data, the file is read decrypted with the parameter's key and
        // IV; the parameter must be non-null since it is read unconditionally.
        if (parameter.textureData == null) {
            Format format = parameter.format;
            boolean genMipMaps = parameter.genMipMaps;
            info.texture = parameter.texture;

            FileHandle cryptoFile = new CryptoFileHandle2(file, parameter.key, parameter.iv);

            info.data = loadFromFile(cryptoFile, format, genMipMaps);
        } else {
            info.data = parameter.textureData;
            info.texture = parameter.texture;
        }
        // Preparing here does the decoding in the asynchronous phase, leaving only the upload for
        // loadSync.
        if (!info.data.isPrepared()) info.data.prepare();
    }

    /**
     * Creates the texture data matching the file extension.
     */
    public static TextureData loadFromFile(FileHandle file, Format format, boolean useMipMaps) {
        // A name like ui.png.dat2 matches no suffix and is decoded as a Pixmap, while map.ktx.dat2
        // or map.zktx.dat2 go to KTXDatTextureData; a null file yields null.
        if (file == null) return null;
        TextureData data;
        if (file.name().endsWith(".cim.dat2"))
            data = new FileTextureData(file, PixmapIO.readCIM(file), format, useMipMaps);
        else if (file.name().endsWith(".etc1.dat2"))
            data = new ETC1TextureData(file, useMipMaps);
        else if (file.name().endsWith(".ktx.dat2") || file.name().endsWith(".zktx.dat2"))
            data = new KTXDatTextureData(file, useMipMaps);
        else
            data = new FileTextureData(file, new Pixmap(file), format, useMipMaps);
        return data;
    }

    @Override
    public Texture loadSync(AssetManager manager, String fileName, FileHandle file, CryptoTextureParameter2 parameter) {
        Texture texture;
        if(info == null) {
            return null;
        }
        texture = info.texture;
        // An existing texture from the parameter is reloaded with the new data instead of creating
        // another one.
        if (texture != null) {
            texture.load(info.data);
        } else {
            texture = new Texture(info.data);
        }
        if (parameter != null) {
            texture.setFilter(parameter.minFilter, parameter.magFilter);
            texture.setWrap(parameter.wrapU, parameter.wrapV);
        }
        return texture;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, CryptoTextureParameter2 parameter) {
        return null;
    }

}
