/*
 * Contract for a positioned byte writer: callers write, flush to storage, move the write position,
 * and finally close.
 */
package app.file;

import java.io.IOException;

public abstract interface DiskWriter {
    public abstract void flush()
            throws IOException;

    public abstract void write(byte[] buffer, int offset, int count)
            throws IOException;

    public abstract void seek(long position)
            throws IOException, IllegalAccessException;

    public abstract void close()
            throws IOException;
}
