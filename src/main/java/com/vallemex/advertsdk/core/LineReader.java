/*
 * Reads lines of bytes from an InputStream through a fixed buffer and returns each line without
 * its trailing LF or CRLF. readLine first scans the buffered bytes for a newline. When none is
 * found, it copies the rest into an AutoGrowByteArrayOutputStream and keeps refilling until a
 * newline appears. fillBuffer throws EOFException at end of stream, so a final line with no
 * newline is never returned. readLine and close both lock on the stream, and close sets buffer to
 * null so later reads throw IOException.
 */
package com.vallemex.advertsdk.core;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class LineReader implements Closeable {
    public final InputStream inputStream;
    public final Charset charset;

    public byte[] buffer;
    public int pos;
    public int count;

    /**
     * Stream and charset must be non-null, capacity non-negative, and the charset equal to
     * IoUtils.ASCII_CHARSET. Because of that ASCII rule, bytes 10 and 13 can be matched directly
     * as LF and CR.
     */
    public LineReader(InputStream inputStream, int capacity, Charset charset) {
        if (inputStream == null || charset == null) {
            throw null;
        } else if (capacity < 0) {
            throw new IllegalArgumentException(StringDecoder.decode("",""));
        } else if (!charset.equals(IoUtils.ASCII_CHARSET)) {
            throw new IllegalArgumentException(StringDecoder.decode("",""));
        } else {
            this.inputStream = inputStream;
            this.charset = charset;
            this.buffer = new byte[capacity];
        }
    }

    /**
     * A read result of -1 becomes EOFException. Otherwise pos and count are reset to cover exactly
     * the bytes that arrived.
     */
    public final void fillBuffer() throws IOException {
        int result = this.inputStream.read(this.buffer, 0, this.buffer.length);
        if (result == -1) {
            throw new EOFException();
        } else {
            this.pos = 0;
            this.count = result;
        }
    }

    public String readLine() throws IOException {
        synchronized (this.inputStream) {
            if (this.buffer == null) {
                throw new IOException(StringDecoder.decode("",""));
            } else {
                if (this.pos >= this.count) {
                    this.fillBuffer();
                }

                for (int i = this.pos; i != this.count; ++i) {
                    if (this.buffer[i] == 10) {
                        //读到一个完整的行
                        int lineEnd = i != this.pos && this.buffer[i - 1] == 13 ? i - 1 : i;
                        String res = new String(this.buffer, this.pos, lineEnd - this.pos, this.charset.name());
                        this.pos = i + 1;
                        return res;
                    }
                }

                //当前buffer中没有完整的行，进行扩容
                LineReader.AutoGrowByteArrayOutputStream out =
                        new LineReader.AutoGrowByteArrayOutputStream(this.count - this.pos + 80);

                while (true) {
                    out.write(this.buffer, this.pos, this.count - this.pos);
                    // Marking the buffer as consumed means that, if fillBuffer throws, the next
                    // call refills instead of rescanning bytes already copied into out.
                    this.count = -1;
                    this.fillBuffer();

                    for (int i = this.pos; i != this.count; ++i) {
                        if (this.buffer[i] == 10) {
                            // Only the bytes before the LF are appended. A CR at the end, even one
                            // carried over from the previous buffer, is trimmed by toString.
                            if (i != this.pos) {
                                out.write(this.buffer, this.pos, i - this.pos);
                            }

                            this.pos = i + 1;
                            return out.toString();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first call closes the stream, because buffer is cleared and checked under the same
     * lock.
     */
    public void close() throws IOException {
        synchronized (this.inputStream) {
            if (this.buffer != null) {
                this.buffer = null;
                this.inputStream.close();
            }

        }
    }

    private class AutoGrowByteArrayOutputStream extends ByteArrayOutputStream {
        AutoGrowByteArrayOutputStream(int size) {
            super(size);
        }

        /**
         * Decodes the collected bytes with the reader's charset, minus one trailing CR. The
         * constructor only accepts the ASCII charset, so an unsupported name is treated as
         * impossible and raised as AssertionError.
         */
        public String toString() {
            int length = this.count;
            if (length > 0 && this.buf[length - 1] == 13) {
                --length;
            }

            try {
                return new String(this.buf, 0, length, LineReader.this.charset.name());
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
    }
}
