/*
 * Declares a value that exposes its bytes and size and is read from or written to streams.
 */
package com.garbeto.media.media.amf;

import java.io.InputStream;
import java.io.OutputStream;

public interface AmfData {

    byte[] getBytes();

    int getSize();

    void readFrom(InputStream input);

    void writeTo(OutputStream output);
}
