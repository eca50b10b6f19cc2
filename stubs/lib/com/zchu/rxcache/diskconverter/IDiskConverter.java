/** Stand-in for the RxCache library (not served here): reads and writes one cached value. */
package com.zchu.rxcache.diskconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

public interface IDiskConverter {
    <T> T load(InputStream source, Type type) throws IOException;

    boolean writer(OutputStream sink, Object data) throws IOException;
}
