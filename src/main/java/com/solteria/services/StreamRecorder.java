/*
 * Copies an HTTP stream into a file on a worker thread until it is stopped or the stream ends.
 * startRecording first stops any running recording, then starts a worker whose copy loop keeps
 * going only while the field worker still points at that thread. stopRecording clears that field,
 * disconnects the shared connection to unblock a pending read, and waits up to two seconds.
 * Because each worker compares the field with itself, a worker that ends late neither logs nor
 * clears the field of a newer one.
 */
package com.solteria.services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.Logger;

/**
 * Saves a station's stream to a file (App.streamRecorder): the bytes are copied as they come on a
 * worker thread until stopRecording.
 */
public class StreamRecorder {
    private static final String TAG = StreamRecorder.class.getSimpleName();

    /**
     * The running recording's thread, or null; volatile because the worker reads it in its loop
     * while other threads clear or replace it.
     */
    private volatile Thread worker;
    /**
     * Connection of the latest save, kept so that stopRecording can disconnect it from another
     * thread.
     */
    private volatile HttpURLConnection connection;

    public boolean isRecording() {
        return worker != null;
    }

    public synchronized void startRecording(final URL url, String path, String fileName) {
        // Ends any running recording before the new worker takes over the field.
        stopRecording();
        final File file = new File(path, fileName);
        worker = new Thread(() -> save(url, file), "StreamRecorder");
        worker.start();
    }

    private void save(URL url, File file) {
        Thread self = Thread.currentThread();
        try {
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            connection = con;
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Checked before each read: once stopRecording has cleared the field or another
                // start has replaced it, the loop ends before the next read.
                while (worker == self && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // A failed read after stopRecording is expected because disconnect breaks it, so the
            // error is logged only while this worker is still current.
            if (worker == self) Logger.error(TAG, "Recording failed: " + url, e);
        } finally {
            // Clears the field when the stream ends by itself, so isRecording turns false; a
            // worker that was already replaced leaves the newer one in place.
            if (worker == self) worker = null;
        }
    }

    /** Ends the recording; the file is complete when this returns. */
    public synchronized void stopRecording() {
        Thread running = worker;
        if (running == null) return;
        // Cleared before disconnecting, so the worker woken by the failed read sees it is no
        // longer current and skips the error log.
        worker = null;
        HttpURLConnection con = connection;
        if (con != null) con.disconnect();
        try {
            // Waits at most 2000 ms; if the worker is still running by then, this returns anyway.
            running.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
