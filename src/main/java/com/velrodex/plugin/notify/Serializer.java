package com.velrodex.plugin.notify;

import java.io.IOException;

/**
 * Turns an object into the bytes that are stored for it.
 */
interface Serializer {
    byte[] serialize(Object object) throws IOException;
}
