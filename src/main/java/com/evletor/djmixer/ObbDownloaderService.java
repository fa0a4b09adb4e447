package com.evletor.djmixer;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The game's expansion file download service. The downloader library's service base does the
 * work; Google Play decides, through its licence check, whether the file may be fetched.
 */
public class ObbDownloaderService extends DownloaderService {
}
