/*
 * Downloads a file of known length in ranged GET requests of up to 5 MiB each, saves every range
 * as a numbered part file, and joins the parts into the target file once all bytes have arrived.
 * connect sums the lengths of part files already on disk to resume where an earlier run stopped.
 * download then requests one range at a time and chains the next request from the previous
 * response callback. The final join streams the parts in order through one MD5 digest, deletes
 * them, and passes the size and hash to onComplete. Progress counters shared across callbacks feed
 * inProgress on each process call, and every finish goes through the wrapped callbacks, which run
 * onEnd.
 */
package com.quatera.moo.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class PartialDownloader implements HttpClient {
    private class State {
        private boolean ended;
        private boolean networkError = false;
    }

    private class Progress {
        long received;
        long total;
    }

    /**
     * Targets above 128 MiB are rejected in connect before any request is sent.
     */
    private static final long MAX_CONTENT_LENGTH = 128L * 1024L * 1024L;

    /**
     * Size of each Range request and capacity of the direct buffer that holds one response body.
     */
    private static final int RANGE_SIZE = 5 * 1024 * 1024;
    static final String PART_DIRECTORY_ROOT = "moo/download";

    private final State state = new State();
    private final Progress progress = new Progress();
    private final String url;
    private Runnable onEnd;

    private final FileHandle fileHandle;
    private final FileHandle partDir;
    private final ByteBuffer directBuffer;
    /**
     * Scratch array for stream copies, shared by response reading and concatenate.
     */
    private final byte[] buffer = new byte[4096];

    public PartialDownloader(String url, long contentLength, FileHandle fileHandle, FileHandle cacheRoot) {
        this.url = url;
        this.progress.total = contentLength;
        this.fileHandle = fileHandle;
        // One part directory per target, keyed by a hash of the file handle's type and path.
        this.partDir = cacheRoot.child(PART_DIRECTORY_ROOT).child(Integer.toHexString((fileHandle.type().name() + ":" + fileHandle.path()).hashCode()));
        // Allocated once per downloader and reused for every range; a range never asks for more
        // bytes than this capacity.
        this.directBuffer = BufferUtils.newByteBuffer(RANGE_SIZE);
    }

    @Override
    public void connect(Environment env) {
        state.ended = false;
        if (!HttpUtil.isNetworkAvailable(env)) {
            wrappedOnFailure(-1, null);
            return;
        }

        if (progress.total > MAX_CONTENT_LENGTH) {
            Logger.debug("Too large to receive. Content-Length " + progress.total);
            wrappedOnFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
            return;
        }

        // Resume after the part files already on disk
        progress.received = 0;
        // When the loop stops, i is the index of the first missing part, which becomes the next
        // part to download.
        int i = 0;
        for (; ; i++) {
            File file = getPartFile(i).file();
            if (!file.exists()) {
                break;
            }
            Logger.debug("Skip download part" + i + " of " + url);
            progress.received += file.length();
            // The sum must match exactly. For example, a 12 MiB total with parts 0 and 1 of 5 MiB
            // each sums to 10 MiB, so the loop goes on, finds part 2 missing and downloads from
            // byte 10485760.
            if (progress.received == progress.total) {
                Logger.debug("Already downloaded.");
                byte[] hash;
                try {
                    // Parts 0..i already cover every byte, so the target is rebuilt from them with
                    // no network traffic.
                    hash = concatenate(i);
                } catch (NoSuchAlgorithmException | IOException e) {
                    Logger.debug("Failed to concatenate partial files.", e);
                    this.wrappedOnFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
                    return;
                }
                this.wrappedOnComplete(progress.total, hash);
                return;
            }
        }
        Logger.debug(String.format("previous downloaded:%d/%d", progress.received, progress.total));
        download(i);
    }

    private byte[] concatenate(int i) throws NoSuchAlgorithmException, IOException {
        // A single digest spans every part, so the hash covers the joined content in part order.
        final MessageDigest md5 = MessageDigest.getInstance("MD5");
        // false overwrites any existing target instead of appending to it.
        final OutputStream out = fileHandle.write(false);
        try {
            for (int j = 0; j <= i; j++) {
                FileHandle f = getPartFile(j);
                InputStream in = new DigestInputStream(f.read(), md5);
                try {
                    int size;
                    while ((size = in.read(buffer)) != -1) {
                        out.write(buffer, 0, size);
                    }
                } finally {
                    in.close();
                }
                // Each part is deleted only after all of its bytes have been copied into the
                // target.
                f.delete();
            }
        } finally {
            out.close();
        }
        return md5.digest();
    }

    private void download(final int i) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.GET);
        req.setUrl(url);
        req.setTimeOut(60000);
        // The last range is cut to the remaining bytes: with 12 MiB total and 10 MiB received,
        // min(5242880, 2097152) gives 2097152.
        int rangeSize = (int) Math.min((long) RANGE_SIZE, progress.total - progress.received);
        req.setHeader("Range", getRangeHeaderString(rangeSize));
        Net.HttpResponseListener reqListener = new ResponseHandler() {
            @Override
            public void handleHttpResponse(Net.HttpResponse res) {
                final int status = res.getStatus().getStatusCode();
                Logger.debug("status: " + status);
                // Same integer-division check as elsewhere: statuses 200–399 pass, so 206 Partial
                // Content is accepted.
                if (status / 200 != 1) {
                    wrappedOnFailure(status, StreamUtils.EMPTY_BYTES);
                    return;
                }
                Logger.debug("Content-Range: " + res.getHeader("Content-Range"));

                try {
                    InputStream in = res.getResultAsStream();
                    try {
                        ((Buffer) directBuffer).clear();
                        int size;
                        while ((size = in.read(buffer)) != -1) {
                            // libGDX's copy writes at the current position and sets the limit to
                            // position plus size, so moving position to the limit places the next
                            // chunk after this one.
                            BufferUtils.copy(buffer, 0, directBuffer, size);
                            ((Buffer) directBuffer).position(directBuffer.limit());
                            // Counted as bytes arrive, so process reports progress during a range,
                            // not only after the range is written.
                            progress.received += size;
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    Logger.debug("Failed to load response to memory.", e);
                    wrappedOnFailure(-2, StreamUtils.EMPTY_BYTES);
                    return;
                }

                try {
                    // The part file is overwritten, so a repeated index replaces its earlier
                    // content rather than extending it.
                    FileChannel ch = ((FileOutputStream) getPartFile(i).write(false)).getChannel();
                    try {
                        ((Buffer) directBuffer).flip();
                        ch.write(directBuffer);
                    } finally {
                        ch.close();
                    }
                } catch (IOException e) {
                    Logger.debug("Failed to write part" + i + " of " + fileHandle.name() + ".", e);
                    wrappedOnFailure(-2, StreamUtils.EMPTY_BYTES);
                    return;
                }

                if (progress.received < progress.total) {
                    // The next range is requested from inside this callback, so parts are fetched
                    // strictly one after another.
                    download(i + 1);
                    return;
                }
                byte[] hash;
                try {
                    // Here i is the last part index, so parts 0..i are all joined.
                    hash = concatenate(i);
                } catch (NoSuchAlgorithmException | IOException e) {
                    Logger.debug("Failed to concatenate partial files.", e);
                    wrappedOnFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
                    return;
                }
                wrappedOnComplete(progress.received, hash);
            }
        };

        Logger.debug("Start download part" + i + " of " + url);
        Gdx.net.sendHttpRequest(HttpUtil.toServer(req), reqListener);
    }

    private String getRangeHeaderString(int rangeSize) {
        // Range ends are inclusive, hence the -1: received 10485760 and size 2097152 give
        // bytes=10485760-12582911.
        return "bytes=" + progress.received + "-" + (progress.received + rangeSize - 1);
    }

    FileHandle getPartFile(int i) {
        // Part names build on the target's name inside its hashed directory, so part 2 of data.bin
        // is data.bin.part2.
        return partDir.child(fileHandle.name() + ".part" + i);
    }

    /**
     * Shared failed and cancelled handling for range requests. The ended flag stops a late
     * callback from reporting after the download has already finished, and only failed sets
     * networkError.
     */
    private abstract class ResponseHandler implements Net.HttpResponseListener {
        @Override
        public void failed(Throwable t) {
            Logger.debug(url + " failed", t);
            if (!state.ended) {
                state.networkError = true;
                wrappedOnFailure(-2, StreamUtils.EMPTY_BYTES);
            }
        }

        @Override
        public void cancelled() {
            Logger.debug(url + " cancelled");
            if (!state.ended) {
                wrappedOnFailure(-2, StreamUtils.EMPTY_BYTES);
            }
        }
    }

    public abstract void onComplete(long size, byte[] hash);

    @Override
    public final void process() {
        // Reads the counters that the download callbacks update.
        inProgress(progress.received, progress.total);
    }

    public abstract void inProgress(long received, long total);

    @Override
    public void setOnEnd(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public ResultState getResultState() {
        return new ResultState(state.networkError, null, false, 0);
    }

    private void end() {
        state.ended = true;
        if (this.onEnd != null) {
            this.onEnd.run();
        }
    }

    private void wrappedOnFailure(int status, byte[] response) {
        try {
            // finally makes end, and so onEnd, run even if the subclass callback throws.
            onFailure(status, response);
        } finally {
            end();
        }
    }

    private void wrappedOnComplete(long size, byte[] hash) {
        try {
            onComplete(size, hash);
        } finally {
            end();
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

}
