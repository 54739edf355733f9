/*
 * Little-endian binary forms of the messages passed to and from the native engine. Each nested
 * class writes its fields in declaration order in marshall(ByteBuffer) and reads them back in the
 * same order in unmarshall(ByteBuffer). So the two methods of a class, and the native side, must
 * change together. The base class wraps them in byte-array entry points and provides the string
 * helpers.
 */
package io.galtalio.voiceengine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Messages exchanged with the native engine. Byte layout, little-endian: int 4 bytes, short 2
 * bytes, string as a short length followed by its UTF-8 bytes, an optional part as one flag byte.
 */
public class MediaNativeReq {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The byte-array methods here call the ByteBuffer overloads that each subclass provides.
     */
    abstract static class Marshallable implements IMarshallable {

        public void unmarshall(byte[] in) {
            // A null input leaves every field as it was.
            if (in == null) {
                return;
            }
            unmarshall(ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN));
        }

        public byte[] marshall() {
            // The buffer is a fixed 4096 bytes, so marshalling a larger message throws
            // BufferOverflowException.
            ByteBuffer out = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
            marshall(out);
            // Only the bytes written so far, up to the buffer's position, are copied out. For
            // example, a MediaResSetupTime gives a 4-byte array.
            byte[] data = new byte[out.position()];
            out.flip();
            out.get(data);
            return data;
        }

        static void putString(ByteBuffer out, String value) {
            // Null is written with length 0 and reads back as an empty string, not as null.
            byte[] data = value == null ? new byte[0] : value.getBytes(UTF8);
            // The length counts UTF-8 bytes, not characters. It is written as a signed short, so a
            // string's bytes must stay at or below 32767.
            out.putShort((short) data.length);
            out.put(data);
        }

        static String getString(ByteBuffer in) {
            // Reads the length, then exactly that many bytes. A length longer than the remaining
            // buffer throws BufferUnderflowException.
            byte[] data = new byte[in.getShort()];
            in.get(data);
            return new String(data, UTF8);
        }
    }

    public static class MediaNetworkInfo extends Marshallable {
        public int networkType;
        public int networkSubtype;
        public String ssid = "";
        public String bssid = "";
        public int rssi;
        public int signalLevel;
        public int asu;

        /**
         * The layout is two ints, two strings, then three ints. With empty ssid and bssid that is
         * 4+4+2+2+4+4+4 = 24 bytes.
         */
        public void marshall(ByteBuffer out) {
            out.putInt(networkType);
            out.putInt(networkSubtype);
            putString(out, ssid);
            putString(out, bssid);
            out.putInt(rssi);
            out.putInt(signalLevel);
            out.putInt(asu);
        }

        public void unmarshall(ByteBuffer in) {
            networkType = in.getInt();
            networkSubtype = in.getInt();
            ssid = getString(in);
            bssid = getString(in);
            rssi = in.getInt();
            signalLevel = in.getInt();
            asu = in.getInt();
        }
    }

    public static class MediaAppContext extends Marshallable {
        public MediaNetworkInfo networkInfo;

        public void marshall(ByteBuffer out) {
            // One flag byte: 0 means nothing follows, 1 means the MediaNetworkInfo bytes follow.
            out.put((byte) (networkInfo == null ? 0 : 1));
            if (networkInfo != null) {
                networkInfo.marshall(out);
            }
        }

        public void unmarshall(ByteBuffer in) {
            // Reset first, so a flag of 0 leaves no earlier info behind.
            networkInfo = null;
            // Any non-zero flag is read as meaning the info is present.
            if (in.get() != 0) {
                networkInfo = new MediaNetworkInfo();
                networkInfo.unmarshall(in);
            }
        }
    }

    public static class MediaCallParameters extends Marshallable {
        public String codec = "";

        public void marshall(ByteBuffer out) {
            putString(out, codec);
        }

        public void unmarshall(ByteBuffer in) {
            codec = getString(in);
        }
    }

    public static class PMediaResAudioQuality extends Marshallable {
        public int peer_uid;
        public int quality;
        public short delay;
        public short jitter;
        public short lost;
        public short lost2;

        /**
         * Two ints and then four shorts: 4+4+2+2+2+2 = 16 bytes.
         */
        public void marshall(ByteBuffer out) {
            out.putInt(peer_uid);
            out.putInt(quality);
            out.putShort(delay);
            out.putShort(jitter);
            out.putShort(lost);
            out.putShort(lost2);
        }

        public void unmarshall(ByteBuffer in) {
            peer_uid = in.getInt();
            quality = in.getInt();
            delay = in.getShort();
            jitter = in.getShort();
            lost = in.getShort();
            lost2 = in.getShort();
        }
    }

    public static class MediaResSetupTime extends Marshallable {
        public int elapsed;

        public void marshall(ByteBuffer out) {
            out.putInt(elapsed);
        }

        public void unmarshall(ByteBuffer in) {
            elapsed = in.getInt();
        }
    }

    public static class PMediaResJoinMedia extends Marshallable {
        public int sid;
        public int uid;
        public int elapsed;

        /**
         * Three ints, 12 bytes.
         */
        public void marshall(ByteBuffer out) {
            out.putInt(sid);
            out.putInt(uid);
            out.putInt(elapsed);
        }

        public void unmarshall(ByteBuffer in) {
            sid = in.getInt();
            uid = in.getInt();
            elapsed = in.getInt();
        }
    }

    public static class PMediaResUpdateSessionStats extends Marshallable {
        public int totalDuration;
        public int totalTxBytes;
        public int totalRxBytes;
        public int txKBitRate;
        public int rxKBitRate;
        public int networkQuality;
        public int avgDelay;
        public int avgLost;
        public int cpuTotalUsage;
        public int cpuAppUsage;

        /**
         * Ten ints, 40 bytes, in the same order unmarshall reads them.
         */
        public void marshall(ByteBuffer out) {
            out.putInt(totalDuration);
            out.putInt(totalTxBytes);
            out.putInt(totalRxBytes);
            out.putInt(txKBitRate);
            out.putInt(rxKBitRate);
            out.putInt(networkQuality);
            out.putInt(avgDelay);
            out.putInt(avgLost);
            out.putInt(cpuTotalUsage);
            out.putInt(cpuAppUsage);
        }

        public void unmarshall(ByteBuffer in) {
            totalDuration = in.getInt();
            totalTxBytes = in.getInt();
            totalRxBytes = in.getInt();
            txKBitRate = in.getInt();
            rxKBitRate = in.getInt();
            networkQuality = in.getInt();
            avgDelay = in.getInt();
            avgLost = in.getInt();
            cpuTotalUsage = in.getInt();
            cpuAppUsage = in.getInt();
        }
    }

    public static class PMediaResNetworkQuality extends Marshallable {
        public int quality;

        public void marshall(ByteBuffer out) {
            out.putInt(quality);
        }

        public void unmarshall(ByteBuffer in) {
            quality = in.getInt();
        }
    }

    public static class PMediaResUserOffline extends Marshallable {
        public int uid;

        public void marshall(ByteBuffer out) {
            out.putInt(uid);
        }

        public void unmarshall(ByteBuffer in) {
            uid = in.getInt();
        }
    }

    public static class PMediaResSpeakersReport extends Marshallable {
        public static class Speaker {
            public int uid;
            public int volume;
        }

        public Speaker[] speakers;
        public int mixVolume;

        public void marshall(ByteBuffer out) {
            // A null array is written with count 0 and reads back as an empty array, not null.
            int count = speakers == null ? 0 : speakers.length;
            // The layout is the count, then uid and volume for each speaker, then mixVolume. For
            // example, two speakers take 4 + 2*8 + 4 = 24 bytes.
            out.putInt(count);
            for (int i = 0; i < count; i++) {
                out.putInt(speakers[i].uid);
                out.putInt(speakers[i].volume);
            }
            out.putInt(mixVolume);
        }

        public void unmarshall(ByteBuffer in) {
            // The array is sized from the count read first, and each entry is read as uid, then
            // volume.
            speakers = new Speaker[in.getInt()];
            for (int i = 0; i < speakers.length; i++) {
                speakers[i] = new Speaker();
                speakers[i].uid = in.getInt();
                speakers[i].volume = in.getInt();
            }
            mixVolume = in.getInt();
        }
    }
}
