/*
 * Contract for objects that write themselves to, and read themselves from, a ByteBuffer or a byte
 * array.
 */
package io.galtalio.voiceengine;

import java.nio.ByteBuffer;

interface IMarshallable {
    void unmarshall(ByteBuffer in);

    void marshall(ByteBuffer out);

    void unmarshall(byte[] in);

    byte[] marshall();
}
