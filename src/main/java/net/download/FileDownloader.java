/*
 * Fetches a file over HTTP by splitting it into equal byte ranges, one per thread, and each thread
 * writes its range at its own offset in one preallocated file. The constructor makes a probe
 * request to learn the length and fails early when no positive length comes back. download then
 * sizes the file, starts the threads and joins them all before returning. The threads share
 * downloadSize, which is updated and reported under the downloader's lock. They also share a
 * one-slot failure holder, whose exception is rethrown after the join.
 */
package net.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP with several threads, each fetching its own byte range into the same
 * file.
 */
public class FileDownloader {
    private static final int TIMEOUT = 10000;
    private final URL url;
    private final File saveFile;
    private final int threadNum;
    private final int fileSize;
    private int downloadSize = 0;

    public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws IOException {
        this.url = new URL(downloadUrl);
        this.threadNum = threadNum;
        String path = url.getPath();
        // Names the saved file after the last segment of the URL path, which excludes any query
        // string.
        this.saveFile = new File(saveDir, path.substring(path.lastIndexOf('/') + 1));
        HttpURLConnection conn = open();
        try {
            check(conn);
            // getContentLength gives -1 when the server sends no length, and the check below turns
            // that into an error.
            fileSize = conn.getContentLength();
        } catch (IOException e) {
            throw new IOException("Can't reach " + downloadUrl + ": " + e.getMessage(), e);
        } finally {
            // The probe connection is closed on every path, so only the header values read from it
            // outlive it.
            conn.disconnect();
        }
        if (fileSize <= 0) {
            throw new IOException("Unknown file size: " + downloadUrl);
        }
    }

    public int getFileSize() {
        return fileSize;
    }

    /** Fetches the file into the save folder; the listener hears the bytes downloaded so far. */
    public int download(final DownloadProgressListener listener) throws Exception {
        RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
        // Preallocating the full size lets every thread seek to its offset and write without
        // growing the file.
        file.setLength(fileSize);
        file.close();
        // Ceiling division: 1000 bytes over 3 threads gives block 334, so ranges start at 0, 334
        // and 668 with lengths 334, 334 and 332.
        int block = (fileSize + threadNum - 1) / threadNum;
        // Shared by all threads and guarded by its own monitor; when several parts fail, the
        // exception stored last is the one thrown.
        final Exception[] failure = new Exception[1];
        Thread[] threads = new Thread[threadNum];
        for (int i = 0; i < threadNum; i++) {
            final int start = i * block;
            // Trailing threads can get no bytes: 5 bytes over 4 threads gives block 2 and starts
            // 0, 2, 4 and 6, so the last length is -1 and downloadPart returns at once.
            final int length = Math.min(block, fileSize - start);
            threads[i] = new Thread() {
                public void run() {
                    try {
                        downloadPart(start, length, listener);
                    } catch (Exception e) {
                        synchronized (failure) {
                            failure[0] = e;
                        }
                    }
                }
            };
            threads[i].start();
        }
        // Every thread is joined before failure or downloadSize is read, so the result covers
        // every part.
        for (Thread thread : threads) {
            thread.join();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return downloadSize;
    }

    private void downloadPart(int start, int length, DownloadProgressListener listener) throws IOException {
        if (length <= 0) {
            return;
        }
        HttpURLConnection conn = open();
        // HTTP ranges are inclusive, so start 334 with length 334 requests bytes=334-667.
        conn.setRequestProperty("Range", "bytes=" + start + "-" + (start + length - 1));
        RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
        try {
            // A server that ignores the range sends the whole file: skip to this part's start.
            int skip = check(conn) == HttpURLConnection.HTTP_PARTIAL ? 0 : start;
            InputStream in = conn.getInputStream();
            out.seek(start);
            byte[] buffer = new byte[8192];
            while (length > 0) {
                // While skipping, a read is capped at the bytes still to skip, so no byte of this
                // part is consumed by the skip. After that, reads are capped at what the part
                // still needs, so the neighbouring range is never overwritten.
                int n = in.read(buffer, 0, skip > 0 ? Math.min(buffer.length, skip) : Math.min(buffer.length, length));
                if (n < 0) {
                    throw new IOException("Connection closed before the end of " + url);
                }
                if (skip > 0) {
                    skip -= n;
                    continue;
                }
                out.write(buffer, 0, n);
                length -= n;
                // Locking on the downloader orders the total and the listener calls across
                // threads: the listener sees a growing count and is never called concurrently.
                synchronized (this) {
                    downloadSize += n;
                    listener.onDownloadSize(downloadSize);
                }
            }
        } finally {
            out.close();
            conn.disconnect();
        }
    }

    private HttpURLConnection open() throws IOException {
        // Every connection, whether the probe or a part, gets the same connect and read timeouts.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /** @return the answer's code, 200 or 206; any other throws */
    private static int check(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
        }
        return code;
    }
}
