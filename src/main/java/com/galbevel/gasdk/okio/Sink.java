/*
 * Declares a byte destination that takes a byte count from an okio Buffer, can be flushed and
 * closed, and exposes an okio Timeout.
 */
package com.galbevel.gasdk.okio;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
   
  void write(Buffer source, long byteCount) throws IOException;

  @Override void flush() throws IOException;

  Timeout timeout();

  @Override void close() throws IOException;
}
