package com.callalix.mcc.pdf.download;

/**
 * Contract for downloading a file and saving to a specific disk location.
 */

public interface DownloadFile {
    void download(String fileUrl, String diskPath);

    /**
     * Callbacks a DownloadFile reports to; ServerToLocalPdf forwards each one unchanged to its own
     * listener.
     */
    interface Listener {
        void onSuccess(String url, String diskPath);
        void onFailure(Exception e);
        void onProgressUpdate(int percent, int id);
    }
}
