/*
 * Callback through which a multi-threaded download reports its running byte total.
 */
package net.download;

public interface DownloadProgressListener {
    /** @param size the bytes downloaded so far */
    void onDownloadSize(int size);
}
