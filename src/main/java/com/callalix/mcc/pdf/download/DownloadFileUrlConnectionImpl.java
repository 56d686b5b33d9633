package com.callalix.mcc.pdf.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HttpURLConnection on its own thread to the given path, telling the
 * listener (on the handler's thread) the progress, the success or the failure.
 */
public class DownloadFileUrlConnectionImpl implements DownloadFile {
    /**
     * Each chunk read is at most this size, and each chunk posts one progress update. A 1 MB file
     * of known length posts about 128.
     */
    private static final int BUFFER_SIZE = 8192;
    private final Context context;
    private final Handler uiThread;
    private final Listener listener;

    public DownloadFileUrlConnectionImpl(Context context, Handler uiThread, Listener listener) {
        this.context = context;
        this.uiThread = uiThread;
        this.listener = listener;
    }

    @Override
    public void download(final String fileUrl, final String diskPath) {
        // The connection and the copy block, so they run on a new thread and never on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(diskPath);
                    HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
                    // Any answer other than 200 is reported through onFailure, and no file is
                    // opened.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + fileUrl);
                    }
                    // This is -1 when the server sends no length. In that case no progress is
                    // posted, only the result.
                    int total = connection.getContentLength();
                    try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int read, done = 0;
                        while ((read = input.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                // Multiplies as a long because done * 100 in int overflows past
                                // about 21 MB.
                                final int percent = (int) (done * 100L / total);
                                uiThread.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgressUpdate(percent, 100);
                                    }
                                });
                            }
                        }
                    }
                    // Posted only after both streams have been closed, so the file is complete
                    // when the listener hears of it.
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(fileUrl, diskPath);
                        }
                    });
                } catch (final Exception e) {
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }
}
