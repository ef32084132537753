/*
 * AssetManager loader for encrypted textures. loadAsync, which may run off the GL thread, wraps
 * the file in a decrypting handle, picks texture data by file name and prepares it. loadSync, on
 * the GL thread, uploads that data into a new or given Texture and applies filter and wrap. The
 * two phases hand work over through the data and texture fields, so one instance handles one
 * texture between those two calls.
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

/**
 * Texture loader for ".dat" files, the first version of CryptoTextureLoader2: the file is read
 * through CryptoFileHandle (AES-CFB, decrypted as it streams), parsed in loadAsync and uploaded in
 * loadSync.
 */
public class CryptoTextureLoader extends AsynchronousAssetLoader<Texture, CryptoTextureLoader.CryptoTextureParameter> {

    /**
     * key and iv feed CryptoFileHandle; the fields inherited from TextureParameter (format,
     * mipmaps, filters, wraps, texture, textureData) work as they do in TextureLoader.
     */
    public static class CryptoTextureParameter extends TextureLoader.TextureParameter {
        public byte[] key;
        public byte[] iv;
    }

    public static final String SUFFIX = ".dat";

    /**
     * Set by loadAsync and read by the following loadSync for the same asset.
     */
    private TextureData data;
    private Texture texture;

    public CryptoTextureLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, CryptoTextureParameter parameter) {
        // parameter is used without a null check, so every asset needs a parameter object.
        texture = parameter.texture;
        // A given textureData skips reading the file entirely, so no key or iv is needed then.
        if (parameter.textureData == null) {
            data = loadFromFile(new CryptoFileHandle(file, parameter.key, parameter.iv), parameter.format, parameter.genMipMaps);
        } else {
            data = parameter.textureData;
        }
        // prepare decodes or reads the data here, in the async phase, so loadSync only uploads.
        if (!data.isPrepared()) data.prepare();
    }

    /**
     * Creates the texture data matching the file extension, ".dat" included (for example
     * "a.etc1.dat"); any other name is decoded as an ordinary image.
     */
    public static TextureData loadFromFile(FileHandle file, Format format, boolean useMipMaps) {
        if (file == null) return null;
        // Each test needs the full double suffix, e.g. "bg.etc1.dat" matches the ETC1 test, while
        // "bg.png.dat" falls through to Pixmap.
        if (file.name().endsWith(".cim" + SUFFIX))
            return new FileTextureData(file, PixmapIO.readCIM(file), format, useMipMaps);
        if (file.name().endsWith(".etc1" + SUFFIX))
            return new ETC1TextureData(file, useMipMaps);
        if (file.name().endsWith(".ktx" + SUFFIX) || file.name().endsWith(".zktx" + SUFFIX))
            return new KTXDatTextureData(file, useMipMaps);
        // Pixmap decodes the decrypted bytes by their content, not by name, so any image format it
        // supports works.
        return new FileTextureData(file, new Pixmap(file), format, useMipMaps);
    }

    @Override
    public Texture loadSync(AssetManager manager, String fileName, FileHandle file, CryptoTextureParameter parameter) {
        Texture result = texture;
        // A Texture given in the parameter is reloaded in place, keeping the same object;
        // otherwise a new one is made from the prepared data.
        if (result != null) {
            result.load(data);
        } else {
            result = new Texture(data);
        }
        if (parameter != null) {
            result.setFilter(parameter.minFilter, parameter.magFilter);
            result.setWrap(parameter.wrapU, parameter.wrapV);
        }
        return result;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, CryptoTextureParameter parameter) {
        // No dependencies: the decrypted file alone makes the texture.
        return null;
    }
}
