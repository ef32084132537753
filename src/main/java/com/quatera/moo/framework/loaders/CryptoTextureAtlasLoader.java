/*
 * Loads a texture atlas whose description file and page images are both encrypted. The asset
 * manager first calls getDependencies, which decrypts and parses the description into the data
 * field and requests each page image as a Texture with a .dat suffix. Once those textures are
 * loaded, load attaches them to the pages and builds the atlas. The data field ties the two calls
 * together, so load relies on getDependencies having run on this instance for the same file.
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

public class CryptoTextureAtlasLoader extends SynchronousAssetLoader<TextureAtlas, CryptoTextureAtlasLoader.CryptoTextureAtlasParameter> {

    public static class CryptoTextureAtlasParameter extends TextureAtlasLoader.TextureAtlasParameter {
        public byte[] key;
        public byte[] iv;
    }

    public static final String SUFFIX = ".txt.dat";

    private TextureAtlasData data;

    public CryptoTextureAtlasLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public TextureAtlas load(AssetManager assetManager, String fileName, FileHandle file, CryptoTextureAtlasParameter parameter) {
        for (Page page : data.getPages()) {
            page.texture = assetManager.get(getTextureFileName(page.textureFile), Texture.class);
        }
        return new TextureAtlas(data);
    }

    private String getTextureFileName(FileHandle textureFile) {
        // Rebuilds the name the dependency was loaded under: backslashes become forward slashes
        // and .dat is appended, so a page file img\a.png maps to img/a.png.dat.
        return textureFile.path().replaceAll("\\\\", "/") + ".dat";
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, CryptoTextureAtlasParameter parameter) {
        FileHandle imgDir = file.parent();
        // The key and IV are read from the parameter, so a null parameter cannot be used here.
        FileHandle cryptoFile = new CryptoFileHandle(file, parameter.key, parameter.iv);

        data = new TextureAtlasData(cryptoFile, imgDir, parameter.flip);

        Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>(false, data.getPages().size);
        for (Page page : data.getPages()) {
            CryptoTextureLoader.CryptoTextureParameter params = new CryptoTextureLoader.CryptoTextureParameter();
            params.format = page.format;
            params.genMipMaps = page.useMipMaps;
            params.minFilter = page.minFilter;
            params.magFilter = page.magFilter;
            params.key = parameter.key;
            params.iv = parameter.iv;

            // Each page image is requested as its file name plus .dat in the atlas's folder,
            // carrying the page's format, mipmap and filter settings and the same key and IV.
            FileHandle textureFileHandle = imgDir.child(page.textureFile.name() + ".dat");

            dependencies.add(new AssetDescriptor(textureFileHandle, Texture.class, params));
        }
        return dependencies;
    }
}
