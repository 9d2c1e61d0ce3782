/*
 * Declares a sink that holds an okio Buffer, reachable through buffer(), and returns itself from
 * most write methods so that calls can chain. It extends this package's Sink, while its parameter
 * types mix okio's Buffer and ByteString with this package's Source. Text can be written as UTF-8,
 * as a code point, or in a given Charset, and numbers have plain and Le-suffixed forms along with
 * decimal and hexadecimal text forms.
 */
package com.galbevel.gasdk.okio;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;

public interface BufferedSink extends Sink {
  Buffer buffer();

  BufferedSink write(ByteString byteString) throws IOException;

  BufferedSink writeUtf8(String string) throws IOException;

  BufferedSink writeUtf8(String string, int beginIndex, int endIndex) throws IOException;

  BufferedSink writeUtf8CodePoint(int codePoint) throws IOException;

  BufferedSink writeString(String string, Charset charset) throws IOException;

  BufferedSink writeString(String string, int beginIndex, int endIndex, Charset charset) throws IOException;

  BufferedSink write(byte[] source) throws IOException;

  BufferedSink write(byte[] source, int offset, int byteCount) throws IOException;

  /**
   * This is the one write-style method that returns a long instead of the sink, so it cannot be
   * chained.
   */
  long writeAll(Source source) throws IOException;

  BufferedSink write(Source source, long byteCount) throws IOException;

  BufferedSink writeByte(int b) throws IOException;

  BufferedSink writeShort(int s) throws IOException;

  BufferedSink writeShortLe(int s) throws IOException;

  BufferedSink writeInt(int i) throws IOException;

  BufferedSink writeIntLe(int i) throws IOException;

  BufferedSink writeLong(long v) throws IOException;

  BufferedSink writeLongLe(long v) throws IOException;

  BufferedSink writeDecimalLong(long v) throws IOException;

  BufferedSink writeHexadecimalUnsignedLong(long v) throws IOException;

  @Override void flush() throws IOException;

  /**
   * These three are declared public, which changes nothing, since interface members are public
   * anyway.
   */
  public BufferedSink emitCompleteSegments() throws IOException;

  public OutputStream outputStream();

  public BufferedSink emit() throws IOException;
}
