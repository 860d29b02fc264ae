package com.welritor.android.io;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/**
 * Objects to bytes and back with Kryo (field by field, as the classes' @Bind annotations say).
 */
public class SerializedData {

    private static final SerializedData instance = new SerializedData();

    /** Kryo is not thread-safe: one per thread. */
    private final ThreadLocal<Kryo> kryo = new ThreadLocal<Kryo>() {
        @Override
        protected Kryo initialValue() {
            return new Kryo();
        }
    };

    public static SerializedData getInstance() {
        return instance;
    }

    public <T> byte[] toBytes(T object, Class<T> type) {
        Output output = new Output(256, -1);
        kryo.get().writeObject(output, object);
        return output.toBytes();
    }

    public <T> T toEntity(byte[] bytes, Class<T> type) {
        return kryo.get().readObject(new Input(bytes), type);
    }
}
