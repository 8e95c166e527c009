// Stand-in for com.danikula.videocache.HttpProxyCacheServer of AndroidVideoCache (danikula), the fork
// used by this app (obfuscated as com.a.a.f; the fork makes getCacheFile public and adds getCachedFile).
// No registry serves the library; this is a small working replacement.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local HTTP proxy on the loopback address: a player asks it for a url, it fetches the origin with
 * range requests, appends the bytes to "name.download" in the cache directory while passing them on,
 * and renames the file to its final name once it is complete. A complete file is served from disk,
 * and {@link #getProxyUrl(String)} then returns its file:// uri.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String TEMP_SUFFIX = ".download";

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final ServerSocket serverSocket;
    private final String host;
    private final int port;
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    // Urls whose .download file is being appended right now; a second request for one of them
    // goes straight to the origin.
    private final Set<String> writingUrls = Collections.synchronizedSet(new HashSet<String>());

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.fileNameGenerator = builder.fileNameGenerator;
        cacheRoot.mkdirs();
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            this.serverSocket = new ServerSocket(0, 8, loopback);
            this.host = loopback.getHostAddress();
            this.port = serverSocket.getLocalPort();
        } catch (IOException e) {
            socketProcessor.shutdown();
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        Thread waitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                waitForRequest();
            }
        }, "VideoCacheServer");
        waitThread.setDaemon(true);
        waitThread.start();
    }

    /**
     * Returns the file:// uri of the complete cache file, or else the proxy url that fills it.
     */
    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return Uri.fromFile(getCacheFile(url)).toString();
        }
        try {
            return "http://" + host + ":" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    /**
     * Where the complete file of url lives (or will live) in the cache directory.
     */
    public File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    /**
     * The complete cache file of url, or null while it is not fully cached.
     */
    public File getCachedFile(String url) {
        File file = getCacheFile(url);
        return file.exists() ? file : null;
    }

    private void waitForRequest() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                final Socket socket = serverSocket.accept();
                socketProcessor.submit(new Runnable() {
                    @Override
                    public void run() {
                        processSocket(socket);
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, "Error accepting proxy request", e);
                return;
            }
        }
    }

    private void processSocket(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            long start = 0;
            long end = -1;
            boolean partial = false;
            String line;
            while (!TextUtils.isEmpty(line = reader.readLine())) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String[] range = lower.substring(lower.indexOf("bytes=") + 6).trim().split("-", -1);
                    start = range[0].isEmpty() ? 0 : Long.parseLong(range[0].trim());
                    end = range[1].trim().isEmpty() ? -1 : Long.parseLong(range[1].trim());
                    partial = true;
                }
            }
            if (requestLine == null) {
                return;
            }
            String path = requestLine.split(" ")[1].substring(1);
            String url = URLDecoder.decode(path, "UTF-8");
            serve(url, start, end, partial, socket.getOutputStream());
        } catch (IOException e) {
            Log.e(TAG, "Error processing proxy request", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(String url, long start, long end, boolean partial, OutputStream out) throws IOException {
        File complete = getCacheFile(url);
        if (complete.exists()) {
            serveFile(complete, start, end, partial, out);
            return;
        }
        // In this stub, a second concurrent request for a url that is already being cached is
        // passed straight to the origin and not cached. The library instead lets all clients of
        // one url share a single download and its cache file.
        if (!writingUrls.add(url)) {
            serveFromOrigin(url, start, end, partial, out);
            return;
        }
        try {
            File temp = new File(cacheRoot, complete.getName() + TEMP_SUFFIX);
            long cached = temp.exists() ? temp.length() : 0;
            // Here any seek past the cached bytes skips the cache. The library still reads through
            // its cache when the requested offset lies within a margin of the source length beyond
            // the cached bytes.
            if (start > cached) {
                // A seek past the cached bytes is fetched directly and not cached.
                serveFromOrigin(url, start, end, partial, out);
                return;
            }
            fillAndServe(url, complete, temp, cached, start, end, partial, out);
        } finally {
            writingUrls.remove(url);
        }
    }

    private void fillAndServe(String url, File complete, File temp, long cached, long start, long end,
                              boolean partial, OutputStream out) throws IOException {
        HttpURLConnection connection = openConnection(url, cached, -1);
        long total;
        if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
            total = parseTotal(connection);
        } else {
            // The origin sent the whole body: the cache file starts over.
            total = contentLength(connection);
            cached = 0;
        }
        InputStream source = connection.getInputStream();
        long limit = writeHeaders(out, connection.getContentType(), start, end, total, partial);
        long position = start;
        if (position < cached) {
            position = copyFile(temp, position, Math.min(cached, limit), out);
        }
        FileOutputStream cacheOut = new FileOutputStream(temp, cached > 0);
        boolean sourceEnded = false;
        boolean clientGone = false;
        try {
            byte[] buffer = new byte[8 * 1024];
            long written = cached;
            int read;
            while (!clientGone && position < limit) {
                read = source.read(buffer);
                if (read == -1) {
                    sourceEnded = true;
                    break;
                }
                cacheOut.write(buffer, 0, read);
                long from = Math.max(position, written);
                long to = Math.min(limit, written + read);
                if (to > from) {
                    try {
                        out.write(buffer, (int) (from - written), (int) (to - from));
                    } catch (IOException e) {
                        clientGone = true;
                    }
                    position = to;
                }
                written += read;
            }
            if (!sourceEnded && total >= 0 && written >= total) {
                sourceEnded = true;
            }
        } finally {
            cacheOut.close();
            source.close();
            connection.disconnect();
        }
        if (sourceEnded && (total < 0 || temp.length() == total)) {
            temp.renameTo(complete);
        }
        out.flush();
    }

    private void serveFile(File file, long start, long end, boolean partial, OutputStream out) throws IOException {
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        long limit = writeHeaders(out, mime, start, end, file.length(), partial);
        copyFile(file, start, limit, out);
        out.flush();
    }

    private void serveFromOrigin(String url, long start, long end, boolean partial, OutputStream out) throws IOException {
        HttpURLConnection connection = openConnection(url, start, end);
        try {
            long total = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
                    ? parseTotal(connection) : contentLength(connection);
            InputStream source = connection.getInputStream();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // Range ignored by the origin: skip to the wanted offset.
                long skipped = 0;
                while (skipped < start) {
                    long n = source.skip(start - skipped);
                    if (n <= 0) {
                        break;
                    }
                    skipped += n;
                }
            }
            long limit = writeHeaders(out, connection.getContentType(), start, end, total, partial);
            byte[] buffer = new byte[8 * 1024];
            long position = start;
            int read;
            while (position < limit && (read = source.read(buffer, 0, (int) Math.min(buffer.length, limit - position))) != -1) {
                out.write(buffer, 0, read);
                position += read;
            }
            out.flush();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Writes the response head and returns the position after the last byte to send.
     */
    private long writeHeaders(OutputStream out, String mime, long start, long end, long total, boolean partial) throws IOException {
        long limit = total >= 0 ? total : Long.MAX_VALUE;
        if (end >= 0 && end + 1 < limit) {
            limit = end + 1;
        }
        StringBuilder head = new StringBuilder();
        head.append(partial ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (total >= 0) {
            head.append("Content-Length: ").append(limit - start).append("\r\n");
            if (partial) {
                head.append("Content-Range: bytes ").append(start).append("-").append(limit - 1)
                        .append("/").append(total).append("\r\n");
            }
        }
        head.append("Content-Type: ").append(TextUtils.isEmpty(mime) ? "video/mp4" : mime).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        return limit;
    }

    private long copyFile(File file, long from, long to, OutputStream out) throws IOException {
        RandomAccessFile input = new RandomAccessFile(file, "r");
        try {
            input.seek(from);
            byte[] buffer = new byte[8 * 1024];
            long position = from;
            int read;
            while (position < to && (read = input.read(buffer, 0, (int) Math.min(buffer.length, to - position))) != -1) {
                out.write(buffer, 0, read);
                position += read;
            }
            return position;
        } finally {
            input.close();
        }
    }

    private HttpURLConnection openConnection(String url, long offset, long end) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0 || end >= 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-" + (end >= 0 ? String.valueOf(end) : ""));
        }
        return connection;
    }

    private long parseTotal(HttpURLConnection connection) {
        String contentRange = connection.getHeaderField("Content-Range");
        if (contentRange != null && contentRange.contains("/")) {
            String total = contentRange.substring(contentRange.lastIndexOf('/') + 1).trim();
            if (!"*".equals(total)) {
                return Long.parseLong(total);
            }
        }
        return -1;
    }

    private long contentLength(HttpURLConnection connection) {
        String length = connection.getHeaderField("Content-Length");
        return length == null ? -1 : Long.parseLong(length.trim());
    }

    /**
     * This Builder sets no size limit, and this stub never deletes cache files. The library's
     * Builder, by default, keeps the cache within 512 MB by evicting the least recently used
     * files.
     */
    public static final class Builder {
        private File cacheRoot;
        private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

        public Builder(Context context) {
            this.cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
