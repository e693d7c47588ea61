/*
 * Stand-in server part: generated media bytes for the stream addresses (no real pictures or sound,
 * just well-formed containers a player can open): MPEG-TS packets, ADTS (AAC) frames, or MP4 boxes.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Seeds the random filler with the name's hash, so one name always gives the same bytes. For ts
 * and aac, whole 188-byte packets or 207-byte frames are written until size is reached, so the
 * output can run past size by part of one. For mp4, the mdat box is sized so the total equals
 * size, unless the headers alone are already larger.
 */
final class MediaBytes {
    private MediaBytes() {
    }

    static byte[] generate(String kind, String name, int size) {
        return generate(kind, name, size, 0);
    }

    /** seconds: for "mp4", the duration its movie header (moov/mvhd) tells; 0 writes none. */
    static byte[] generate(String kind, String name, int size, int seconds) {
        Random random = new Random(name.hashCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream(size + 256);
        if ("ts".equals(kind)) {
            int counter = 0;
            while (out.size() < size) {
                byte[] packet = new byte[188];
                random.nextBytes(packet);
                packet[0] = 0x47;                 // sync byte
                packet[1] = (byte) (counter == 0 ? 0x40 : 0x01); // payload start on first, PID 0x100
                packet[2] = 0x00;
                packet[3] = (byte) (0x10 | (counter & 0x0f));
                out.write(packet, 0, packet.length);
                counter++;
            }
        } else if ("aac".equals(kind)) {
            while (out.size() < size) {
                int frameLength = 7 + 200;
                byte[] frame = new byte[frameLength];
                random.nextBytes(frame);
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xF1;           // MPEG-4, no CRC
                frame[2] = (byte) 0x50;           // AAC LC, 44.1 kHz
                frame[3] = (byte) (0x80 | ((frameLength >> 11) & 0x03));
                frame[4] = (byte) ((frameLength >> 3) & 0xFF);
                frame[5] = (byte) (((frameLength & 0x07) << 5) | 0x1F);
                frame[6] = (byte) 0xFC;
                out.write(frame, 0, frame.length);
            }
        } else {
            box(out, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.US_ASCII));
            if (seconds > 0) {
                // mvhd version 0: flags, creation, modification, timescale 1000, duration in ms.
                byte[] mvhd = java.nio.ByteBuffer.allocate(100).putInt(0).putInt(0).putInt(0)
                        .putInt(1000).putInt(seconds * 1000).array();
                ByteArrayOutputStream moov = new ByteArrayOutputStream();
                box(moov, "mvhd", mvhd);
                box(out, "moov", moov.toByteArray());
            }
            byte[] payload = new byte[Math.max(0, size - out.size() - 8)];
            random.nextBytes(payload);
            box(out, "mdat", payload);
        }
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] data) {
        int length = 8 + data.length;
        out.write((length >>> 24) & 0xff);
        out.write((length >>> 16) & 0xff);
        out.write((length >>> 8) & 0xff);
        out.write(length & 0xff);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, t.length);
        out.write(data, 0, data.length);
    }
}
