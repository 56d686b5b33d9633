/*
 * Downloads the PDF at the given URL as soon as it is constructed and saves it in the app cache
 * directory, under the file name taken from the URL. It then passes the downloader's success,
 * failure and progress callbacks unchanged to the listener it was given.
 */
package com.callalix.mcc.pdf.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.callalix.mcc.pdf.signature.Utils;

import java.io.File;

/**
 * Proxy for DownloadFile
 */

public class ServerToLocalPdf implements DownloadFile.Listener {

    protected DownloadFile downloadFile;
    Context context;
    String pdfUrl;
    DownloadFile.Listener listener;

    public ServerToLocalPdf(Context context, String url, DownloadFile.Listener listener) {
        this.context = context;
        this.pdfUrl = url;
        this.listener = listener;
        initDownloaderFromUrl();
    }

    public void setDownloader(DownloadFile downloader) {
        this.downloadFile = downloader;
    }

    public void initDownloaderFromUrl() {
        Log.i("file download", "initDownloaderFromUrl");
        // The Handler is made on the thread that builds this object, and the downloader reports
        // back to this object, which then relays each callback to the listener.
        init(new DownloadFileUrlConnectionImpl(context, new Handler(), this),pdfUrl);
    }

    private void init(DownloadFile downloader, String fileUrl) {
        Log.i("file download", "init");
        setDownloader(downloader);
        // The query part is stripped from the name, so a URL ending in "docs/lease.pdf?sig=x" is
        // saved as lease.pdf in the cache directory.
        downloader.download(fileUrl, new File(context.getCacheDir(), Utils.extractFileNameFromBlobURL(fileUrl)).getAbsolutePath());
    }

    @Override public void onSuccess(String url, final String diskPath) {
        listener.onSuccess(url,diskPath);
    }


    @Override public void onFailure(Exception e) {
        listener.onFailure(e);
    }

    @Override public void onProgressUpdate(int percent, int id) {
        listener.onProgressUpdate(percent,id);
    }
}
