/*
 * Declares a byte origin that reads into an okio Buffer for a given byte count and returns a long,
 * with an okio Timeout and a close method.
 */
package com.galbevel.gasdk.okio;

import java.io.Closeable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
   
  long read(Buffer sink, long byteCount) throws IOException;

   
  Timeout timeout();

  @Override void close() throws IOException;
}
