package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Stand-in for the APK-expansion downloader library (no registry serves it): the client's end of
 * the connection to the download service.
 */
public interface IStub {
    /** Binds to the download service; the client hears of it through onServiceConnected. */
    void connect(Context c);

    /** Unbinds from the download service again. */
    void disconnect(Context c);

    /** The messenger that carries the service's callbacks to the client. */
    Messenger getMessenger();
}
