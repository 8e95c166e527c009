/*
 * Keeps text fields and files in the order they were added, and build writes them as
 * multipart/form-data parts separated by a boundary fixed when the builder is made. getContentType
 * announces that same boundary, so the header and the body must come from the same builder. Each
 * file is read from disk only at build time, so it must still exist then.
 */
package com.syvano.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects text fields and files and writes them as a multipart/form-data body.
 */
public class MultipartBuilder {
    private static final String LINE_END = "\r\n";

    /**
     * Time-based, so two builders made in the same millisecond get the same boundary. The boundary
     * must not appear inside any field value or file.
     */
    private final String boundary = "----YohaBoundary" + System.currentTimeMillis();
    private final List<String[]> fields = new ArrayList<>();
    /**
     * Each entry is {part name, File}.
     */
    private final List<Object[]> files = new ArrayList<>();

    public MultipartBuilder addField(String name, String value) {
        fields.add(new String[]{name, value});
        return this;
    }

    public MultipartBuilder addFile(String name, File file) {
        files.add(new Object[]{name, file});
        return this;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Fields first, then files, each file read whole into the body.
     */
    public byte[] build() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] field : fields) {
            // Example: the field ("title", "cat") writes --boundary, a Content-Disposition line
            // naming title, a blank line, then cat and CRLF.
            write(out, "--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + field[0] + "\"" + LINE_END + LINE_END
                    + field[1] + LINE_END);
        }
        for (Object[] part : files) {
            File file = (File) part[1];
            // The type is guessed from the file extension, and an unknown extension falls back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(out, "--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + part[0] + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END + LINE_END);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // CRLF ends the file data, so the next boundary line starts on its own line.
            write(out, LINE_END);
        }
        // The boundary followed by two dashes closes the body.
        write(out, "--" + boundary + "--" + LINE_END);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Names and values are written as UTF-8 bytes.
        out.write(text.getBytes("UTF-8"));
    }
}
