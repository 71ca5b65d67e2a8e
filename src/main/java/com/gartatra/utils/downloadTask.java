/*
 * Downloads a URL into filePath in parallel ranges. run first asks for the size with a HEAD
 * request, sets the file to that length and splits it into threadNum blocks. It starts one
 * PartThread per non-empty block, then joins them all. Each PartThread opens its own connection
 * and its own RandomAccessFile and writes its range at its offset.
 */
package com.gartatra.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into filePath on its own thread, in threadNum parts fetched at the same time
 * with HTTP Range requests, each written at its offset.
 */
public class downloadTask extends Thread {

    private static final String TAG = "downloadTask";
    private final String downloadUrl;
    private final int threadNum;
    private final String filePath;

    public downloadTask(String downloadUrl, int threadNum, String filePath) {
        this.downloadUrl = downloadUrl;
        this.threadNum = threadNum;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            int code = conn.getResponseCode();
            long fileSize = conn.getContentLengthLong();
            conn.disconnect();
            // Stops when the server answers with anything other than 200 or gives no length, which
            // getContentLengthLong reports as -1.
            if (code != HttpURLConnection.HTTP_OK || fileSize < 0) {
                Log.d(TAG, "download " + downloadUrl + ": " + code);
                return;
            }
            RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
            raf.setLength(fileSize);
            raf.close();
            // The block size is rounded up so the blocks cover the whole file, and threadNum must
            // be positive because zero divides by zero. For example, 10 bytes over 3 threads gives
            // a size of 4, so the ranges are 0-3, 4-7 and 8-9.
            long blockSize = (fileSize + threadNum - 1) / threadNum;
            PartThread[] parts = new PartThread[threadNum];
            for (int i = 0; i < threadNum; i++) {
                long start = i * blockSize;
                long end = Math.min(start + blockSize, fileSize) - 1;
                // A block past the end is skipped. For example, 2 bytes over 3 threads gives a
                // size of 1, and the third block's start of 2 exceeds its end of 1, leaving a null
                // slot that the join loop passes over.
                if (start <= end) {
                    parts[i] = new PartThread(url, start, end);
                    parts[i].start();
                }
            }
            for (PartThread part : parts) {
                if (part != null) {
                    part.join();
                }
            }
            Log.d(TAG, "download finished: " + filePath);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** Fetches bytes start..end (inclusive) of the file and writes them at start. */
    private class PartThread extends Thread {
        private final URL url;
        private final long start;
        private final long end;

        PartThread(URL url, long start, long end) {
            this.url = url;
            this.start = start;
            this.end = end;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                // A server that ignores Range answers 200 with the whole file. Any answer other
                // than 206 ends this part and leaves its range as setLength left it, while run
                // still logs that the download finished.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("range " + start + "-" + end + ": " + conn.getResponseCode());
                }
                InputStream in = conn.getInputStream();
                RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
                raf.seek(start);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                }
                raf.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
