/*
 * Reads fixed-size fields from a stream. Each read pulls exactly the requested number of bytes and
 * views them as little-endian, so readLong and readInt32 decode in that byte order. readString
 * decodes a byte count given by the caller as UTF-8.
 */
package com;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads what C#'s BinaryWriter writes: little-endian numbers, strings as UTF-8 bytes.
 */
public class BinaryReaderJ {
    private final DataInputStream in;

    public BinaryReaderJ(InputStream in) {
        this.in = new DataInputStream(in);
    }

    private ByteBuffer read(int length) throws IOException {
        byte[] bytes = new byte[length];
        // readFully blocks until every byte has arrived and throws EOFException if the stream ends
        // first, so a value is never built from a partly filled buffer.
        in.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public long readLong() throws IOException {
        return read(8).getLong();
    }

    public int readInt32() throws IOException {
        return read(4).getInt();
    }

    public String readString(int length) throws IOException {
        return new String(read(length).array(), StandardCharsets.UTF_8);
    }
}
