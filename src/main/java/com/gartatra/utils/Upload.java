/*
 * Sends one multipart/form-data POST that holds each map entry as a text field, followed by the
 * file's bytes under the field name "file". The body is streamed straight to the connection. The
 * response is read to its end and only its status code is logged. An IOException is printed and
 * the call returns normally.
 */
package com.gartatra.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads a voice file to the server: a multipart/form-data POST of the map's fields and the file
 * (field "file"). Blocks, so it is called on a worker thread.
 */
public class Upload {

    private static final String TAG = "Upload";
    private static final String UPLOAD_URL = "https://www.planner.example/synchroInterface/uploadVoice";

    public static void upload(Map<String, String> map, File file) {
        // The boundary is built from the current millis, so each request has its own separator.
        String boundary = "----gartatra" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                        + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // The file is copied in 8 KB chunks, so the whole file never sits in memory.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The closing boundary ends with "--", and the CRLF before it ends the file part.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Asking for the status sends the request and blocks until the server answers; codes
            // of 400 and above are read from the error stream.
            int code = conn.getResponseCode();
            InputStream answer = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (answer != null) {
                while (answer.read(buffer) != -1) {
                }
                answer.close();
            }
            Log.d(TAG, "upload " + file.getName() + ": " + code);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
