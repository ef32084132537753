package com.quatera.moo.stub.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.quatera.moo.logic.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.quatera.moo.stub.server.Wire.o;

/**
 * Stand-in for the game's asset host: packs each folder packs/<type>/ (atlas .txt and its pages) into the
 * archive framework/download expects, a zip encrypted with AES-CFB under the ASCII key and iv named in the
 * c/user/assets answer, listed with its MD5 and served as /assets/<type>.zip.
 */
final class AssetPacks {
    /** Index = AssetInfo.assetType (AssetDownloadManager.AssetType). */
    private static final String[] TYPES = {null, "deco", "chara", "s_deco", "home_deco"};

    static final class Pack {
        final int type;
        final String fileName;
        final String key;
        final String iv;
        final byte[] data;
        final String hash;

        Pack(int type, String fileName, String key, String iv, byte[] data, String hash) {
            this.type = type;
            this.fileName = fileName;
            this.key = key;
            this.iv = iv;
            this.data = data;
            this.hash = hash;
        }
    }

    final Map<String, Pack> packs = new LinkedHashMap<>();

    AssetPacks(Path dir) throws IOException {
        for (int type = 1; type < TYPES.length; type++) {
            Path folder = dir.resolve(TYPES[type]);
            if (Files.isDirectory(folder)) {
                byte[] zip = zip(folder);
                // Derived from the content, so an unchanged pack keeps its hash and is not fetched again.
                String key = md5(zip).substring(0, 16);
                String iv = md5(TYPES[type].getBytes(StandardCharsets.US_ASCII)).substring(0, 16);
                byte[] data = CryptoUtil.encryptByAesCfbNoPadding(zip, key.getBytes(StandardCharsets.US_ASCII),
                        iv.getBytes(StandardCharsets.US_ASCII));
                Pack pack = new Pack(type, TYPES[type] + ".zip", key, iv, data, md5(data));
                packs.put(pack.fileName, pack);
            }
        }
    }

    ArrayNode list(String baseUrl, String clientVersion, int resolutionType) {
        ArrayNode list = Wire.JSON.createArrayNode();
        for (Pack p : packs.values()) {
            list.add(o("fileName", p.fileName, "clientVersion", clientVersion, "assetVersion", 1, "assetType", p.type,
                    "resolutionType", resolutionType, "url", baseUrl + "/assets/" + p.fileName, "secretKey", p.key,
                    "iv", p.iv, "hash", p.hash, "fileSize", p.data.length));
        }
        return list;
    }

    /** The folder's files (not the README) as flat zip entries in name order, with fixed times. */
    private static byte[] zip(Path folder) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.list(folder)) {
            files = s.filter(Files::isRegularFile).filter(f -> !f.getFileName().toString().startsWith("README"))
                    .sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path f : files) {
                ZipEntry entry = new ZipEntry(f.getFileName().toString());
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
