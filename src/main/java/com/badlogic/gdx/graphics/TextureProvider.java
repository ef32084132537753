/*
 * Frees and later restores the GPU textures of a loaded TextureAtlas, keyed by the atlas asset
 * name. unloadTexture deletes each texture but keeps its Texture object in a per-name list, and
 * loadTexture reloads that list and drops the entry. Calls for one name must therefore go unload,
 * then load, and getUnloadedTextures reports what is held in between.
 */
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.moo.framework.Logger;

public class TextureProvider {
    /**
     * Maps an asset name to the textures deleted for it; an entry exists only between
     * unloadTexture and the matching loadTexture.
     */
    private static ObjectMap<String, Array<Texture>> unloadDecoTexturesMap = new ObjectMap<>();

    public static void unloadTexture(AssetManager assetManager, String name) {
        Array<Texture> managed = Texture.managedTextures.get(Gdx.app);
        // Reuses and clears the list from an earlier unload of the same name, so a repeated unload
        // records only the latest atlas textures.
        Array<Texture> unloadDecoTextures = unloadDecoTexturesMap.get(name, new Array<>());
        unloadDecoTexturesMap.put(name, unloadDecoTextures);
        unloadDecoTextures.clear();

        for (Texture tex : ((TextureAtlas)assetManager.get(name)).getTextures()) {
            // Removed by identity from the app's managed-texture list, so managed reloads skip it
            // until loadTexture adds it back.
            managed.removeValue(tex, true);
            Logger.debug("delete =" + tex.getTextureObjectHandle());
            unloadDecoTextures.add(tex);
            tex.delete();
        }
    }

    public static void loadTexture(String name) {
        Array<Texture> managed = Texture.managedTextures.get(Gdx.app);
        Array<Texture> unloadDecoTextures = unloadDecoTexturesMap.remove(name);

        for (Texture tex : unloadDecoTextures) {
            // Recreates the GL texture from the kept Texture object before it rejoins the managed
            // list.
            tex.reload();
            managed.add(tex);
            Logger.debug("load = " + tex.getTextureObjectHandle());
        }
        unloadDecoTextures.clear();
    }

    /**
     * Collects the textures from every name into one set, so a texture listed under two names
     * appears once.
     */
    public static ObjectSet<Texture> getUnloadedTextures() {
        ObjectSet<Texture> result = new ObjectSet<>();
        for (Array<Texture> textures : unloadDecoTexturesMap.values()) {
            for (Texture texture : textures) {
                result.add(texture);
            }
        }

        return result;
    }

}
