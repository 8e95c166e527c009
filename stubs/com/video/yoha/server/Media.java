/*
 * Stand-in for the app's API server (media part): writes placeholder images and short one-colour MP4s
 * into a temp folder at start, keeps uploaded files there, and serves them with HTTP Range support.
 */
package com.video.yoha.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

class Media {

    /** Size of the placeholder video, in pixels; a whole number of 16x16 macroblocks. */
    static final int VIDEO_WIDTH = 144;
    static final int VIDEO_HEIGHT = 256;
    static final int VIDEO_DURATION_MS = 2000;

    final File dir;
    private final AtomicInteger uploads = new AtomicInteger();

    Media() throws IOException {
        dir = Files.createTempDirectory("standin-media").toFile();
    }

    /** Writes a solid-colour PNG under the given name, which the server serves at media/name. */
    String png(String name, Color color, int width, int height) throws IOException {
        write(name, pngBytes(color, width, height));
        return name;
    }

    /** Writes a short one-colour MP4 under the given name, which the server serves at media/name. */
    String video(String name, Color color) throws IOException {
        write(name, mp4(color));
        return name;
    }

    void write(String name, byte[] data) throws IOException {
        Files.write(new File(dir, name).toPath(), data);
    }

    /** Saves an uploaded file under a fresh name that keeps the original extension. */
    String saveUpload(String fileName, byte[] data) throws IOException {
        String ext = "";
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && fileName.substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) {
            ext = fileName.substring(dot).toLowerCase();
        }
        String name = "upload-" + uploads.incrementAndGet() + ext;
        write(name, data);
        return name;
    }

    File file(String name) {
        return new File(dir, name);
    }

    /** Base64 of a 9x16 PNG: the given image scaled down, or a solid colour when it is not an image. */
    String thumbnail(File image, Color fallback) throws IOException {
        BufferedImage source = image == null ? null : ImageIO.read(image);
        BufferedImage thumb = new BufferedImage(9, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        if (source != null) {
            g.drawImage(source, 0, 0, 9, 16, null);
        } else {
            g.setColor(fallback);
            g.fillRect(0, 0, 9, 16);
        }
        g.dispose();
        return Base64.getEncoder().encodeToString(encode(thumb));
    }

    /** Width and height of an image file, or null when it is not one ImageIO can read. */
    int[] imageSize(File image) throws IOException {
        BufferedImage source = ImageIO.read(image);
        return source == null ? null : new int[]{source.getWidth(), source.getHeight()};
    }

    void delete() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    static byte[] pngBytes(Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return encode(image);
    }

    private static byte[] encode(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- serving with Range ----

    /** Serves media/<name> for GET and HEAD; a "Range: bytes=a-b" header gives 206. */
    void serve(HttpExchange exchange, String name) throws IOException {
        File f = name.contains("/") || name.startsWith(".") ? null : file(name);
        if (f == null || !f.isFile()) {
            StandInServer.send(exchange, 404, StandInServer.error(80404, "no such file"));
            return;
        }
        long length = f.length();
        long start = 0;
        long end = length - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).trim().split("-", -1);
            try {
                if (se[0].isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(se[1]));
                } else {
                    start = Long.parseLong(se[0]);
                    if (!se[1].isEmpty()) {
                        end = Math.min(end, Long.parseLong(se[1]));
                    }
                }
            } catch (NumberFormatException e) {
                start = 0;
                end = length - 1;
            }
            if (start >= length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        exchange.getResponseHeaders().set("Content-Type", contentType(name));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(code, count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[16384];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    // ---- the placeholder MP4: one H.264 baseline IDR frame of I_PCM macroblocks ----

    static byte[] mp4(Color color) {
        byte[] sps = sps();
        byte[] pps = pps();
        byte[] slice = idrSlice(color);
        Box sample = new Box(null).u32(slice.length).bytes(slice);
        byte[] ftyp = new Box("ftyp").str("isom").u32(512).str("isom").str("iso2").str("avc1").str("mp41").done();
        byte[] moov = moov(sps, pps, sample.data.size(), 0);
        int offset = ftyp.length + moov.length + 8;
        moov = moov(sps, pps, sample.data.size(), offset);
        byte[] mdat = new Box("mdat").bytes(sample.data.toByteArray()).done();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ftyp, 0, ftyp.length);
        out.write(moov, 0, moov.length);
        out.write(mdat, 0, mdat.length);
        return out.toByteArray();
    }

    private static byte[] moov(byte[] sps, byte[] pps, int sampleSize, int chunkOffset) {
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        Box mvhd = new Box("mvhd").u32(0).u32(0).u32(0).u32(1000).u32(VIDEO_DURATION_MS)
                .u32(0x10000).u16(0x100).zeros(10).ints(matrix).zeros(24).u32(2);
        Box tkhd = new Box("tkhd").u32(3).u32(0).u32(0).u32(1).u32(0).u32(VIDEO_DURATION_MS)
                .zeros(8).u16(0).u16(0).u16(0).u16(0).ints(matrix)
                .u32(VIDEO_WIDTH << 16).u32(VIDEO_HEIGHT << 16);
        Box mdhd = new Box("mdhd").u32(0).u32(0).u32(0).u32(1000).u32(VIDEO_DURATION_MS).u16(0x55c4).u16(0);
        Box hdlr = new Box("hdlr").u32(0).u32(0).str("vide").zeros(12).str("VideoHandler").zeros(1);
        Box vmhd = new Box("vmhd").u32(1).zeros(8);
        Box dinf = new Box("dinf").box(new Box("dref").u32(0).u32(1).box(new Box("url ").u32(1)));
        Box avcC = new Box("avcC").u8(1).u8(66).u8(0xC0).u8(11).u8(0xFF)
                .u8(0xE1).u16(sps.length).bytes(sps).u8(1).u16(pps.length).bytes(pps);
        Box avc1 = new Box("avc1").zeros(6).u16(1).zeros(16).u16(VIDEO_WIDTH).u16(VIDEO_HEIGHT)
                .u32(0x480000).u32(0x480000).u32(0).u16(1).zeros(32).u16(0x18).u16(0xFFFF).box(avcC);
        Box stbl = new Box("stbl")
                .box(new Box("stsd").u32(0).u32(1).box(avc1))
                .box(new Box("stts").u32(0).u32(1).u32(1).u32(VIDEO_DURATION_MS))
                .box(new Box("stss").u32(0).u32(1).u32(1))
                .box(new Box("stsc").u32(0).u32(1).u32(1).u32(1).u32(1))
                .box(new Box("stsz").u32(0).u32(0).u32(1).u32(sampleSize))
                .box(new Box("stco").u32(0).u32(1).u32(chunkOffset));
        Box minf = new Box("minf").box(vmhd).box(dinf).box(stbl);
        Box mdia = new Box("mdia").box(mdhd).box(hdlr).box(minf);
        Box trak = new Box("trak").box(tkhd).box(mdia);
        return new Box("moov").box(mvhd).box(trak).done();
    }

    private static byte[] sps() {
        Bits b = new Bits();
        b.u(8, 66).u(8, 0xC0).u(8, 11);           // profile baseline, constraint flags, level 1.1
        b.ue(0).ue(0).ue(2).ue(1).u(1, 0);        // sps id, log2_max_frame_num-4, poc type 2, 1 ref, no gaps
        b.ue(VIDEO_WIDTH / 16 - 1).ue(VIDEO_HEIGHT / 16 - 1);
        b.u(1, 1).u(1, 1).u(1, 0).u(1, 0);        // frame_mbs_only, direct_8x8, no cropping, no vui
        return nal(0x67, b.trailing());
    }

    private static byte[] pps() {
        Bits b = new Bits();
        b.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0); // ids, CAVLC, 1 slice group, ref idx counts
        b.u(1, 0).u(2, 0).se(0).se(0).se(0);             // no weighted pred, qp/qs/chroma offsets
        b.u(1, 1).u(1, 0).u(1, 0);                       // deblocking control present
        return nal(0x68, b.trailing());
    }

    private static byte[] idrSlice(Color color) {
        int r = color.getRed();
        int g = color.getGreen();
        int bl = color.getBlue();
        Bits b = new Bits();
        b.ue(0).ue(7).ue(0).u(4, 0).ue(0);        // first mb, I slice, pps id, frame_num, idr_pic_id
        b.u(1, 0).u(1, 0);                        // dec_ref_pic_marking
        b.se(0).ue(1);                            // slice_qp_delta, deblocking off
        int mbs = (VIDEO_WIDTH / 16) * (VIDEO_HEIGHT / 16);
        for (int i = 0; i < mbs; i++) {
            b.ue(25);                             // I_PCM
            b.align();
            for (int j = 0; j < 256; j++) {
                b.u(8, (66 * r + 129 * g + 25 * bl + 128 >> 8) + 16);    // luma (BT.601)
            }
            for (int j = 0; j < 64; j++) {
                b.u(8, (-38 * r - 74 * g + 112 * bl + 128 >> 8) + 128);  // Cb
            }
            for (int j = 0; j < 64; j++) {
                b.u(8, (112 * r - 94 * g - 18 * bl + 128 >> 8) + 128);   // Cr
            }
        }
        return nal(0x65, b.trailing());
    }

    /** NAL header byte plus the payload with emulation-prevention bytes inserted. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (byte value : rbsp) {
            if (zeros >= 2 && (value & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(value);
            zeros = value == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** Big-endian bit writer with Exp-Golomb codes. */
    private static class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            u(len - 1, 0);
            return u(len, v);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        Bits align() {
            while (count != 0) {
                u(1, 0);
            }
            return this;
        }

        byte[] trailing() {
            u(1, 1);
            align();
            return out.toByteArray();
        }
    }

    /** An ISO-BMFF box being built; a null type builds plain bytes. */
    private static class Box {
        final String type;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Box(String type) {
            this.type = type;
        }

        Box u8(int v) {
            data.write(v);
            return this;
        }

        Box u16(int v) {
            return u8(v >> 8).u8(v & 0xFF);
        }

        Box u32(int v) {
            return u16(v >>> 16).u16(v & 0xFFFF);
        }

        Box ints(int[] values) {
            for (int v : values) {
                u32(v);
            }
            return this;
        }

        Box zeros(int n) {
            return bytes(new byte[n]);
        }

        Box str(String s) {
            return bytes(s.getBytes(StandardCharsets.US_ASCII));
        }

        Box bytes(byte[] b) {
            data.write(b, 0, b.length);
            return this;
        }

        Box box(Box child) {
            return bytes(child.done());
        }

        byte[] done() {
            byte[] body = data.toByteArray();
            Box whole = new Box(null).u32(body.length + 8).str(type).bytes(body);
            return whole.data.toByteArray();
        }
    }
}
