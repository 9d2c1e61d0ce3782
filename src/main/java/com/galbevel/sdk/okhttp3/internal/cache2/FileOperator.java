/*
 * Copies bytes between an okio Buffer and positioned regions of a FileChannel, reusing one
 * 8192-byte array wrapped by a ByteBuffer so no chunk needs a new allocation. write and read move
 * data in chunks of at most that size at absolute file offsets, so the channel's own position is
 * left unchanged. Because the array and buffer are shared fields, one instance must not run two
 * transfers at once.
 */
package com.galbevel.sdk.okhttp3.internal.cache2;

import okio.Buffer;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

final class FileOperator {
    private static final int BUFFER_SIZE = 8192;
    private final FileChannel fileChannel;
    private final byte[] byteArray = new byte[BUFFER_SIZE];
    private final ByteBuffer byteBuffer;

    FileOperator(FileChannel fileChannel) {
        // The buffer is a view over byteArray, so bytes copied from source into the array are what
        // the channel writes, and bytes the channel reads land in the array for sink.
        this.byteBuffer = ByteBuffer.wrap(this.byteArray);
        this.fileChannel = fileChannel;
    }

    public void write(long pos, Buffer source, long byteCount) throws IOException {
        // Rejects negative counts and counts larger than source holds, so every source.read below
        // finds enough bytes.
        if(byteCount >= 0L && byteCount <= source.size()) {
            long fileOffset = pos;

            for(long bytesRemaining = byteCount; bytesRemaining > 0L; ) {
                try {
                    // Example: a byteCount of 20000 gives chunks of 8192, 8192 and 3616.
                    int bytesToWrite = (int)Math.min(BUFFER_SIZE, bytesRemaining);
                    source.read(this.byteArray, 0, bytesToWrite);
                    this.byteBuffer.limit(bytesToWrite);

                    // A positional write may store fewer bytes than asked, so this repeats until
                    // the chunk's limit is reached, advancing fileOffset by each partial amount.
                    do {
                        int bytesWritten = this.fileChannel.write(this.byteBuffer, fileOffset);
                        fileOffset += bytesWritten;
                    } while(this.byteBuffer.hasRemaining());

                    bytesRemaining -= bytesToWrite;
                } finally {
                    // clear resets position and limit, even after an exception, so the next chunk
                    // or call starts with a full 8192-byte window.
                    this.byteBuffer.clear();
                }
            }
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void read(long pos, Buffer sink, long byteCount) throws IOException {
        if(byteCount < 0L) {
            throw new IndexOutOfBoundsException();
        } else {
            long fileOffset = pos;

            long fileBytesRead;
            for(long bytesRemaining = byteCount; bytesRemaining > 0L; bytesRemaining -= fileBytesRead) {
                try {
                    // One read may fill less than the limit; the loop subtracts only what arrived,
                    // so a 10000-byte request can take more than two passes.
                    this.byteBuffer.limit((int)Math.min(BUFFER_SIZE, bytesRemaining));
                    int readResult = this.fileChannel.read(this.byteBuffer, fileOffset);
                    // Reaching end of file before byteCount bytes are read throws EOFException,
                    // and bytes already written to sink stay there.
                    if(readResult == -1) {
                        throw new EOFException();
                    }

                    // position equals the bytes just read, because clear left it at zero before
                    // the read.
                    fileBytesRead = this.byteBuffer.position();
                    sink.write(this.byteArray, 0, (int)fileBytesRead);
                } finally {
                    this.byteBuffer.clear();
                }

                fileOffset += fileBytesRead;
            }

        }
    }
}
