/*
 * Builds libGDX textures from pixmaps or encoded image bytes, pushes a managed texture's pixmap
 * back to the GPU, and picks download texture settings for the device. setupDlTextureFormat reads
 * the driver's compressed formats through listTextureFormat. It tests them with canETC2, or tests
 * the iOS model prefixes, and writes the chosen format, size and preload flag into static fields
 * on RootStage. The GL calls here need a current GL context, so these methods belong on the render
 * thread.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class TextureManager {

    private TextureManager() {
    }

    /**
     * Wraps the pixmap as managed, non-mipmapped texture data in the pixmap's own format and does
     * not dispose it, so the caller keeps owning the pixmap and updateTexture can later upload it
     * again; both filters are linear.
     */
    public static Texture createTexture(Pixmap pixmap) {
        TextureData data = new PixmapTextureData(pixmap, pixmap.getFormat(), false, false, true);
        Texture tex = new Texture(data);
        tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        return tex;
    }

    /**
     * Uploads the texture's current pixmap again into mip level 0 at offset 0,0, covering the
     * pixmap's full width and height, so edits drawn into the pixmap become visible. Only managed
     * textures pass, such as those from createTexture; a texture from loadBytes is unmanaged and
     * makes this throw.
     */
    public static void updateTexture(Texture tex) {
        if (!tex.isManaged()) {
            throw new RuntimeException("update");
        }
        final Pixmap pixmap = tex.getTextureData().consumePixmap();
        // Binding first is needed because glTexSubImage2D writes to whatever texture is bound to
        // tex.glTarget.
        tex.bind();
        Gdx.gl.glTexSubImage2D(tex.glTarget, 0, 0, 0,
                pixmap.getWidth(),
                pixmap.getHeight(), pixmap.getGLFormat(),
                pixmap.getGLType(),
                pixmap.getPixels());
    }

    /**
     * Decodes an encoded image into an unmanaged texture converted to RGBA4444, and the texture
     * data disposes the decoded pixmap. Returns null for null or empty input, and also when
     * decoding or texture creation throws, after logging the failure at debug level.
     */
    public static Texture loadBytes(byte[] imageData) {
        Texture texture = null;
        if (imageData == null || imageData.length == 0) {
            return null;
        }
        try {
            Pixmap pixmap = new Pixmap(imageData, 0, imageData.length);
            PixmapTextureData data = new PixmapTextureData(pixmap, Pixmap.Format.RGBA4444, false, true, false);
            texture = new Texture(data);
            texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        } catch (Exception e) {
            Logger.debug("Failed to load Texture from bytes", e);
        }
        return texture;
    }

    // textureSize: 1 = large, 2 = middle, 3 = small
    public static void setupDlTextureFormat(String simpleOsName) {
        // Sets RootStage.textureFormat, textureSize and usePreload from the platform and from
        // simpleOsName, which the iOS and Android helpers inspect; the driver's compressed format
        // list is read up front for the ETC2 checks.
        IntArray list = listTextureFormat();
        switch (Gdx.app.getType()) {
            case iOS:
                // iOS models outside the low list get format 2 with a size from isLargeIos, and
                // preload turns on only for size 1; low models fall back to size 3, format 0.
                if (canEtc2Ios(simpleOsName)) {
                    RootStage.textureFormat = 2;
                    RootStage.textureSize = isLargeIos(simpleOsName) ?
                            1 : 2;
                    RootStage.usePreload = RootStage.textureSize == 1 ?
                            true : false;
                } else {
                    RootStage.textureSize = 3;
                    RootStage.textureFormat = 0;
                }
                break;
            // On Android only format and size change; usePreload keeps its previous value.
            case Android:
                if (canETC2(list)) {
                    RootStage.textureFormat = 2;
                    RootStage.textureSize = isLargeAndroid(simpleOsName) ?
                            1 : 2;
                } else {
                    RootStage.textureSize = 3;
                    RootStage.textureFormat = 0;
                }
                break;
            default:
                // Other platforms keep a size already set below 3 only when the driver also lists
                // ETC2, and otherwise drop to size 3, format 0. With local assets, format and size
                // stay as they were. Example: size 2 with ETC2 stays size 2 with format 2, while
                // size 2 without ETC2 becomes size 3 with format 0.
                if (!DebugLogic.isLocalAsset()) {
                    int backupSize = RootStage.textureSize;
                    RootStage.textureFormat = 0;
                    RootStage.textureSize = 3;
                    if (backupSize < 3 && canETC2(list)) {
                        RootStage.textureFormat = 2;
                        RootStage.textureSize = backupSize;
                    }
                }
                RootStage.usePreload = RootStage.textureSize == 1 ?
                        true : false;
                break;
        }
    }

    /**
     * Asks the driver how many compressed formats it supports, then reads that many enum values
     * into the returned list and logs each one. It uses the gl30 interface when present, else
     * GL20. Each 1024-byte direct buffer holds 256 ints in native order.
     */
    public static IntArray listTextureFormat() {
        IntArray list = new IntArray();
        final IntBuffer numFormats;

        numFormats = ByteBuffer.allocateDirect(1024).order(ByteOrder.nativeOrder()).asIntBuffer();
        final int GL_NUM_COMPRESSED_TEXTURE_FORMATS = 0x86A2;
        if (Gdx.gl30 != null) {
            Gdx.gl30.glGetIntegerv(GL_NUM_COMPRESSED_TEXTURE_FORMATS, numFormats);
        } else {
            Gdx.gl.glGetIntegerv(GL_NUM_COMPRESSED_TEXTURE_FORMATS, numFormats);
        }
        ((Buffer) numFormats).rewind();
        int len = numFormats.get();

        final IntBuffer formats;

        formats = ByteBuffer.allocateDirect(1024).order(ByteOrder.nativeOrder()).asIntBuffer();
        final int GL_COMPRESSED_TEXTURE_FORMATS = 0x86A3;
        if (Gdx.gl30 != null) {
            Gdx.gl30.glGetIntegerv(GL_COMPRESSED_TEXTURE_FORMATS, formats);
        } else {
            Gdx.gl.glGetIntegerv(GL_COMPRESSED_TEXTURE_FORMATS, formats);
        }
        for (int i = 0; i < len; i++) {
            int data = formats.get();
            list.add(data);
            Logger.debug("texture format:" + data);
        }

        return list;
    }

    /**
     * Returns false for null or for an id that, upper-cased, starts with a listed prefix, and true
     * otherwise, including unknown ids. The trailing comma keeps prefixes exact: "iPhone5,2"
     * matches IPHONE5, while "iPhone10,1" matches none.
     */
    protected static boolean canEtc2Ios(String uname) {
        if (uname == null) {
            return false;
        }
        String[] LOW_MODELS = new String[]{
                "IPHONE2,"
                , "IPHONE3,"
                , "IPHONE4,"
                , "IPHONE5,"
                , "IPOD4,"
                , "IPOD5,"
                , "IPAD2,"
                , "IPAD3,"
        };
        final String upperName = uname.toUpperCase();
        for (String model : LOW_MODELS) {
            if (upperName.startsWith(model)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports whether the GL extensions string names PVRTC support, and false when the driver
     * returns no string.
     */
    private static boolean canPVRTC() {
        boolean isOK;

        String extensions = Gdx.gl.glGetString(GL20.GL_EXTENSIONS);
        if (extensions == null) {
            isOK = false;
        } else {
            isOK = extensions.contains("IMG_texture_compression_pvrtc");
            Logger.debug("use pvrtc:" + isOK);
        }

        return isOK;
    }

    /**
     * Searches a list produced by listTextureFormat for the ETC2 RGBA8 EAC enum.
     */
    protected static boolean canETC2(IntArray list) {
        // 0x9278: GL_COMPRESSED_RGBA8_ETC2_EAC
        boolean isOK = list.contains(37496);
        Logger.debug("use etc2_eac:"+isOK);
        return isOK;
    }

    /**
     * Null counts as not large; any other id is large unless, upper-cased, it starts with a
     * middle-model prefix. Example: "iPad4,1" gives false and "iPad5,3" gives true.
     */
    protected static boolean isLargeIos(String uname) {
        if (uname == null) return false;


        String[] MIDDLE_MODELS = new String[]{"IPHONE6,",
                "IPHONE7,",
                "IPOD7,",
                "IPAD4,"
        };

        String upperName = uname.toUpperCase();
        Logger.debug(upperName);
        for (String model : MIDDLE_MODELS) {
            if (upperName.startsWith(model)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires API level 21 or higher. An Adreno renderer must then report a model number of at
     * least 530, while any other renderer string passes. Example: "Adreno (TM) 506" parses 506 and
     * returns false, and "Adreno (TM) 640" returns true.
     */
    protected static boolean isLargeAndroid(String uname) {
        int API_LEVEL = Gdx.app.getVersion();
        if (API_LEVEL < 21) {
            Logger.debug("OS が古いため中解像度:API_LEVEL=" + API_LEVEL);
            return false;
        }
        // A null renderer string or a non-numeric suffix throws inside the try and is treated as
        // not large.
        try {
            String glVendor = Gdx.gl.glGetString(GL20.GL_RENDERER);
            final String ADRENO = "Adreno (TM)";

            if (glVendor.startsWith(ADRENO)) {
                String adrenoSpec = glVendor.substring(ADRENO.length()).trim();
                int glVendorNum = Integer.parseInt(adrenoSpec);

                if (glVendorNum < 530) {
                    Logger.debug("adreno " + glVendorNum + " は530未満なので中画質");
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.debug("GPUパースエラー");
            return false;
        }

        return true;
    }

}
