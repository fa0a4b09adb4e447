package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the APK-expansion downloader library (no registry serves it): the requests a client
 * sends to the download service.
 */
public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /** Names the messenger that the service sends its state to from now on. */
    void onClientUpdated(Messenger clientMessenger);
}
