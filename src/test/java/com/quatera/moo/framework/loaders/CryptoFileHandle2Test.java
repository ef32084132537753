/*
 * Encrypts random data with CryptoUtil.separateEncrypt at CryptoUtil.SEPARATE_SIZE, writes it to a
 * temporary file and checks that CryptoFileHandle2, given the same key and IV, reads back exactly
 * the plain bytes.
 */
package com.quatera.moo.framework.loaders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.files.FileHandle;
import com.quatera.moo.logic.CryptoUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric provides the Android runtime that the game classes load under.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoFileHandle2Test {

    @Test
    public void readsBackAPackFileEncryptedOnlyInItsFirstStride() throws Exception {
        // Longer than one SEPARATE_SIZE block by 1000 bytes, so the data reaches past the first
        // block.
        final byte[] plain = new byte[CryptoUtil.SEPARATE_SIZE + 1000];
        // A fixed seed makes the data the same on every run.
        new Random(7).nextBytes(plain);
        final byte[] key = "0123456789abcdef".getBytes("UTF-8");
        final byte[] iv = "fedcba9876543210".getBytes("UTF-8");
        final byte[] encrypted = CryptoUtil.separateEncrypt(plain, key, iv, CryptoUtil.SEPARATE_SIZE);
        // The first 64 bytes must differ from the plain data, so the read-back below can't pass on
        // unencrypted data.
        assertFalse(Arrays.equals(Arrays.copyOf(plain, 64), Arrays.copyOf(encrypted, 64)));

        final File file = File.createTempFile("page", ".png.dat2");
        Files.write(file.toPath(), encrypted);
        final CryptoFileHandle2 handle = new CryptoFileHandle2(new FileHandle(file), key, iv);

        assertArrayEquals(plain, handle.readBytes());
    }
}
