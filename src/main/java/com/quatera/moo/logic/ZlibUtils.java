/*
 * Two stateless helpers that run a whole byte array through java.util.zip in 8 KB steps and free
 * the native zlib state with end() when done.
 */
package com.quatera.moo.logic;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) compression of the bodies sent to and received from the server and of the save data.
 */
public final class ZlibUtils {

    private ZlibUtils() {
    }

    public static byte[] deflate(byte[] data) {
        final Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // The initial capacities are only estimates; ByteArrayOutputStream grows as needed.
        final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
        final byte[] buffer = new byte[8192];
        // Because finish() was called, deflate keeps emitting until the stream trailer is out; a 0
        // return just writes nothing.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] inflate(byte[] data) throws DataFormatException {
        final Inflater inflater = new Inflater();
        inflater.setInput(data);
        final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4 + 64);
        final byte[] buffer = new byte[8192];
        try {
            // Stops at the end of the zlib stream; any bytes after it are ignored.
            while (!inflater.finished()) {
                final int count = inflater.inflate(buffer);
                // A zero count with the input used up, or a preset dictionary needed, cannot
                // progress; without this check the loop would spin forever on cut-off data.
                if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated zlib data");
                }
                out.write(buffer, 0, count);
            }
        } finally {
            // In finally, so the native inflater is freed even when DataFormatException is thrown.
            inflater.end();
        }
        return out.toByteArray();
    }
}
