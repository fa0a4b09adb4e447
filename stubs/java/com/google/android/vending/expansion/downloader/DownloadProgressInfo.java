package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the APK-expansion downloader library (no registry serves it): one progress report
 * of the download service.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining; // milliseconds
    public float mCurrentSpeed; // bytes per millisecond
}
