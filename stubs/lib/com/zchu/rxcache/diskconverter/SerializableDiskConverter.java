/** Stand-in for the RxCache library (not served here): cached values through Java serialization. */
package com.zchu.rxcache.diskconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

public class SerializableDiskConverter implements IDiskConverter {

    @Override
    @SuppressWarnings("unchecked")
    public <T> T load(InputStream source, Type type) throws IOException {
        try {
            return (T) new ObjectInputStream(source).readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    @Override
    public boolean writer(OutputStream sink, Object data) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(sink);
        out.writeObject(data);
        out.flush();
        return true;
    }
}
