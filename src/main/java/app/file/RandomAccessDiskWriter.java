/*
 * Writes bytes into a file opened for reading and writing, buffering them in memory before they
 * reach the file. A RandomAccessFile and a FileOutputStream share one descriptor, so seek moves
 * where buffered bytes land, and flush forces data to the device.
 */
package app.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessDiskWriter
        implements DiskWriter {
    private final BufferedOutputStream outputStream;
    private final FileDescriptor fileDescriptor;
    private final RandomAccessFile randomAccessFile;

    private RandomAccessDiskWriter(File file) throws IOException {
        this.randomAccessFile = new RandomAccessFile(file, "rw");
        this.fileDescriptor = this.randomAccessFile.getFD();
        // The stream wraps the random-access file's descriptor, so both objects share one file
        // position.
        this.outputStream = new BufferedOutputStream(new FileOutputStream(this.randomAccessFile.getFD()));
    }

    public static DiskWriter open(File file) throws IOException {
        return new RandomAccessDiskWriter(file);
    }

    @Override
    public void flush() throws IOException {
        this.outputStream.flush();
        // Flushing only hands bytes to the operating system; sync waits until the device has
        // stored them.
        this.fileDescriptor.sync();
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        this.outputStream.write(buffer, offset, count);
    }

    @Override
    public void seek(long position)
            throws IOException {
        // Buffered bytes go out at the old position before the shared file position moves.
        this.outputStream.flush();
        this.randomAccessFile.seek(position);
    }

    @Override
    public void close() throws IOException {
        // The buffered stream closes first so its pending bytes are written before the file itself
        // is closed.
        this.outputStream.close();
        this.randomAccessFile.close();
    }
}
