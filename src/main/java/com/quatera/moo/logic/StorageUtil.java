/*
 * Reads, writes and deletes save files by name through libGDX file handles, using external storage
 * on iOS and local storage on every other platform. Writes go through writeSync, which flushes
 * and, for a FileOutputStream, syncs to the device before closing. createBackupAndSave writes the
 * ".bk" copy first, then replaces the main file with a copy of it, and loadFromBackup reads that
 * copy. Every public method is synchronized on the class, so calls from different threads run one
 * at a time.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.framework.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageUtil {

  private static final String BACKUP_EXTENSION = ".bk";

  private StorageUtil() {
    //private-constructor
  }

  public synchronized static void save(String filename, byte[] data) throws Exception {
    FileHandle file = getFileHandle(filename);
    writeSync(file, data);
  }

  /**
   * The backup is written and synced before the main file is touched, so if the delete or copy
   * fails the ".bk" file already holds the new data.
   */
  public synchronized static void createBackupAndSave(String filename, byte[] data)
      throws Exception {
    // write backup
    FileHandle backup = getFileHandle(filename + BACKUP_EXTENSION);
    writeSync(backup, data);

    // copy backup normal file
    FileHandle file = getFileHandle(filename);
    if (file.exists()) {
      file.delete();
    }
    backup.copyTo(file);
  }

  public synchronized static byte[] load(String filename) throws Exception {
    FileHandle file = getFileHandle(filename);
    return file.readBytes();
  }

  public synchronized static byte[] loadFromBackup(String filename) throws Exception {
    return load(filename + BACKUP_EXTENSION);
  }

  public synchronized static void delete(String filename) throws Exception {
    FileHandle file = getFileHandle(filename);
    file.delete();
  }

  /**
   * Must stay in step with getFileType, which maps platforms the same way.
   */
  private static FileHandle getFileHandle(String filename) {
    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
      return Gdx.files.external(filename);
    } else {
      return Gdx.files.local(filename);
    }
  }

  /**
   * Gives callers the storage type that getFileHandle uses, for code that opens files itself.
   */
  public synchronized static Files.FileType getFileType() {
    switch (Gdx.app.getType()) {
      case iOS:
        return Files.FileType.External;
      default:
        return Files.FileType.Local;
    }
  }

  private synchronized static void writeSync(FileHandle fileHandle, byte[] data)
      throws IOException {
    Logger.debug("start - write sync:" + fileHandle.name());
    // false means the file is overwritten, not appended to.
    OutputStream out = fileHandle.write(false);
    try {
      out.write(data);
      out.flush();
      // Only a FileOutputStream exposes a descriptor to sync; other stream types are just flushed.
      if (out instanceof FileOutputStream) {
        FileOutputStream fout = (FileOutputStream) out;
        fout.getFD().sync();
      }
    } finally {
      // Runs even when the write throws; closeQuietly ignores errors from closing.
      StreamUtils.closeQuietly(out);
    }
    Logger.debug("end  - write sync:" + fileHandle.name());
  }
}
