/*
 * Coordinates downloadable asset packs. validate fetches asset info and reports through its
 * callback whether downloads are needed. download clears the type directory of each listed pack
 * and then hands the list to Downloader, and load hands off to AssetLoader2. Files sit under an
 * assets root, which is the platform cache directory on iOS and the absolute local directory
 * elsewhere, in folders for type name, client version, then "v" plus asset version.
 * hexStringToBytes parses hex text into bytes, and getHash computes a file's MD5 digest.
 */
package com.quatera.moo.framework.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AssetDownloadManager {
  public static final String ROOT = "assets";

  private AssetDownloadManager() {}

  public interface Resolution {
    int CIM_HIGH = 1;
    int CIM_LOW = 2;
    int PVRTC_HIGH = 3;
    int ETC2_HIGH = 4;
    int ETC2_MIDDLE = 5;
  }

  public interface AssetValidateCallback {
    void onValid();

    void onInvalid(Array<AssetInfo> downloadList);

    void onFailure();
  }

  public interface AssetDownloadCallback {
    void inProgress(float progress);

    void onComplete();

    void onFailure();
  }

  public interface AssetDecompressCallback {
    void inProgress(float progress);

    void onComplete();

    void onFailure();
  }

  public interface AssetLoadCallback {
    void onComplete();

    void onFailure();
  }

  public static void validate(RootStage rootStage, AssetValidateCallback callback) {
    AssetValidator assetValidator = new AssetValidator(callback);
    assetValidator.fetchAssetInfo(rootStage);
  }

  public static void download(final RootStage rootStage, Array<AssetInfo> assetInfoList, final AssetDownloadCallback callback) {
    final FileHandle root = getRootDirectory(rootStage);

    for (AssetInfo assetInfo : assetInfoList) {
      // An unknown assetType number maps to none, so such packs share the "none" directory.
      AssetDownloadManager.AssetType assetType = AssetDownloadManager.AssetType.valueOf(assetInfo.assetType);
      FileHandle assetTypeDir = AssetDownloadManager.getAssetTypeDirectory(root, assetType);
      Logger.debug("Delete " + assetTypeDir.path());
      // The whole type directory is deleted, which removes every version of that type, not only
      // the listed one.
      assetTypeDir.deleteDirectory();
    }

    Downloader downloader = new Downloader(assetInfoList, assetInfoList, root, rootStage, callback);
    downloader.download();
  }

  public static void load(final RootStage rootStage, final Actor asyncTiming, final AssetLoadCallback callback) {
    AssetLoader2 assetLoader = new AssetLoader2(rootStage, asyncTiming, callback);
    assetLoader.loadAll();
  }

  public static FileHandle getRootDirectory(final RootStage rootStage) {
    FileHandle handle;
    switch (Gdx.app.getType()) {
      case iOS:
        handle = rootStage.environment.getCacheDirectory();
        break;
      case Android:
      case Desktop:
      default:
        FileHandle localRoot = Gdx.files.local("");
        // local("") is resolved to an absolute path so child handles built from it are absolute
        // rather than local-relative.
        handle = Gdx.files.absolute(localRoot.file().getPath());
        break;
    }
    return handle.child(ROOT);
  }

  public enum AssetType {
    /**
     * value holds the numeric codes used in AssetInfo.assetType, which valueOf(int) resolves back
     * to a constant.
     */
    none(0, false), deco(1, true), chara(2, true), s_deco(3, false), home_deco(4, true);

    final int value;
    final boolean isAlwaysLoadedAsset;

    AssetType(int value, boolean isAlwaysLoadedAsset) {
      this.value = value;
      this.isAlwaysLoadedAsset = isAlwaysLoadedAsset;
    }

    /**
     * Linear search over the constants; a code with no match, such as 7, returns none instead of
     * throwing.
     */
    public static AssetType valueOf(int n) {
      for (AssetType v : AssetType.values()) {
        if (v.value == n) {
          return v;
        }
      }
      return none;
    }
  }

  private static FileHandle getAssetTypeDirectory(FileHandle root, AssetType assetType) {
    return root.child(assetType.name());
  }

  public static FileHandle getAssetDirectory(FileHandle root, AssetInfo assetInfo) {
    FileHandle assetType = getAssetTypeDirectory(root, AssetType.valueOf(assetInfo.assetType));
    FileHandle v = assetType.child(assetInfo.clientVersion);
    // For example, assetType 2, clientVersion "1.0" and assetVersion 5 give assets/chara/1.0/v5.
    FileHandle r = v.child("v" + assetInfo.assetVersion);
    return r;
  }

  public static FileHandle getDownloadFile(FileHandle root, AssetInfo assetInfo) {
    FileHandle assetDir = getAssetDirectory(root, assetInfo);
    return assetDir.child(assetInfo.fileName + ".dat");
  }

  public static FileHandle getAtlasFile(FileHandle root, AssetInfo assetInfo) {
    AssetType assetType = AssetType.valueOf(assetInfo.assetType);
    String fileName = assetType.name();
    FileHandle assetDir = getAssetDirectory(root, assetInfo);
    // The atlas is named after the type, for example chara.txt.dat2 inside the asset directory.
    return assetDir.child(fileName + ".txt.dat2");
  }

  /**
   * Expects an even-length string and reads two hex digits per byte, high nibble first, so "1f"
   * becomes 31.
   */
  static byte[] hexStringToBytes(String s) {
    int len = s.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
    }
    return data;
  }

  /**
   * Returns an empty array rather than throwing when MD5 is unavailable or reading fails.
   */
  static byte[] getHash(FileHandle file) {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      Logger.debug("Failed to get MD5 MessageDigest.", e);
      return new byte[0];
    }
    // One 8192-byte size serves as both the stream buffer size and the read chunk.
    int byteArraySize = 8192;
    byte[] bytes = new byte[byteArraySize];
    try {
      DigestInputStream dis = new DigestInputStream(file.read(bytes.length), md);
      try {
        // read through the stream so the digest sees every byte
        while (dis.read(bytes) != -1) ;
      } finally {
        dis.close();
      }
    } catch (IOException e) {
      Logger.debug("Failed to get hash.", e);
      return new byte[0];
    }
    // The digest is taken only after the whole stream has been read; an MD5 result is 16 bytes.
    return md.digest();
  }
}
