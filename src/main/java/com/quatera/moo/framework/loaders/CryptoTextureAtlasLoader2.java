/*
 * Loads a texture atlas stored in the .dat2 form, where the description and page images are
 * decrypted through CryptoFileHandle2. getDependencies must come first: it decrypts and parses the
 * description into the data field and returns one Texture request per page, each named with a
 * .dat2 suffix. load then takes those loaded textures from the manager, sets them on the parsed
 * pages and wraps the result in a TextureAtlas, so both calls on one instance must refer to the
 * same atlas file.
 */
package com.quatera.moo.framework.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Page;
import com.badlogic.gdx.utils.Array;

public class CryptoTextureAtlasLoader2 extends SynchronousAssetLoader<TextureAtlas, CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2> {

    public static class CryptoTextureAtlasParameter2 extends TextureAtlasLoader.TextureAtlasParameter {
        public byte[] key;
        public byte[] iv;
    }

    public static final String SUFFIX = ".txt.dat2";

    private TextureAtlasData data;

    public CryptoTextureAtlasLoader2(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public TextureAtlas load(AssetManager assetManager, String fileName, FileHandle file, CryptoTextureAtlasParameter2 parameter) {
        for (Page page : data.getPages()) {
            page.texture = assetManager.get(getTextureFileName(page.textureFile), Texture.class);
        }
        return new TextureAtlas(data);
    }

    private String getTextureFileName(FileHandle textureFile) {
        // Produces the same name the dependency used, with forward slashes: a page file img\a.png
        // is looked up as img/a.png.dat2.
        return textureFile.path().replaceAll("\\\\", "/") + ".dat2";
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, CryptoTextureAtlasParameter2 parameter) {
        FileHandle imgDir = file.parent();
        // The parameter supplies the key and IV, so loading needs a non-null parameter.
        FileHandle cryptoFile = new CryptoFileHandle2(file, parameter.key, parameter.iv);

        data = new TextureAtlasData(cryptoFile, imgDir, parameter.flip);

        Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>(false, data.getPages().size);
        for (Page page : data.getPages()) {
            CryptoTextureLoader2.CryptoTextureParameter2 params = new CryptoTextureLoader2.CryptoTextureParameter2();
            params.format = page.format;
            params.genMipMaps = page.useMipMaps;
            params.minFilter = page.minFilter;
            params.magFilter = page.magFilter;
            params.key = parameter.key;
            params.iv = parameter.iv;

            // Each page becomes a request for its image name plus .dat2 beside the atlas, with the
            // page's format, mipmaps and filters and the atlas's key and IV passed on.
            FileHandle textureFileHandle = imgDir.child(page.textureFile.name() + ".dat2");

            dependencies.add(new AssetDescriptor(textureFileHandle, Texture.class, params));
        }
        return dependencies;
    }
}
