/*
 * Drives the expansion-file download screen through the activity's downloader callbacks. With no
 * file in place, launch starts and binds the download service, and its licence check refuses, so
 * every test begins on the failure screen. The controls' requests then travel to the service and
 * come back as new states once the main looper runs. A table of states checks how each group sets
 * the status, dashboard, cellular prompt, progress bar and button, and a progress report checks
 * the dashboard's numbers.
 */
package com.evletor.djmixer;

import static com.evletor.djmixer.Launcher.idle;
import static com.evletor.djmixer.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draleto.djmixer.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
    private static String text(DjMixerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startWithoutExpansionFileEndsOnLicenceRefusal() {
        DjMixerActivity activity = launch().get();

        // The refusal arrives during launch, so the screen already shows the unlicensed state: no
        // dashboard, no cellular prompt, and a button that offers to resume.
        assertEquals("Download failed because you may not have purchased this app", text(activity, R.id.statusText));
        assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.approveCellular).getVisibility());
        assertEquals("Resume", text(activity, R.id.pauseButton));
    }

    @Test
    public void controlsReachTheBoundService() {
        DjMixerActivity activity = launch().get();
        View pause = activity.findViewById(R.id.pauseButton);

        activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        // The button label flips at once on the click; the status only changes after idle delivers
        // the service's paused state.
        pause.performClick();
        assertEquals("Resume", text(activity, R.id.pauseButton));
        idle();
        assertEquals("Download paused", text(activity, R.id.statusText));

        // Resuming makes the service check the licence again, and its refusal turns the button
        // back to Resume.
        pause.performClick();
        assertEquals("Pause", text(activity, R.id.pauseButton));
        idle();
        assertEquals("Download failed because you may not have purchased this app", text(activity, R.id.statusText));
        assertEquals("Resume", text(activity, R.id.pauseButton));

        activity.findViewById(R.id.wifiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        // Approving mobile data hides the prompt at once; the service then logs the flags it was
        // sent and the state set by the continue request that follows.
        activity.findViewById(R.id.resumeOverCellular).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.approveCellular).getVisibility());
        idle();
        assertTrue(Launcher.log("Downloader").endsWith("download flags: 1\nstate: 11\n"));
    }

    @Test
    public void eachStateGroupSetsTheScreen() throws Exception {
        DjMixerActivity activity = launch().get();
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        // state, status text, dashboard shown, cellular message shown, bar indeterminate, button
        Object[][] groups = {
            {IDownloaderClient.STATE_IDLE, "Waiting for download to start", true, false, true, "Pause"},
            {IDownloaderClient.STATE_CONNECTING, "Connecting to the download server", true, false, true, "Pause"},
            {IDownloaderClient.STATE_DOWNLOADING, "Downloading resources", true, false, false, "Pause"},
            {IDownloaderClient.STATE_PAUSED_BY_REQUEST, "Download paused", true, false, false, "Resume"},
            {IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION,
                "Wi-Fi is disabled. Allow download over mobile data?", false, true, false, "Resume"},
            {IDownloaderClient.STATE_PAUSED_ROAMING, "Download paused because you are roaming", true, false, false, "Resume"},
            {IDownloaderClient.STATE_FAILED_CANCELED, "Download cancelled", false, false, false, "Resume"},
            {99, "Unknown download state", true, false, true, "Resume"},
        };
        // The rows are applied in turn to the same activity and each row checks every view, so a
        // row also shows what the previous row set has been reset; 99, not a known state, gets the
        // fallback text.
        for (Object[] group : groups) {
            activity.onDownloadStateChanged((Integer) group[0]);
            assertEquals(group[1], text(activity, R.id.statusText));
            assertEquals(group[2], activity.findViewById(R.id.downloaderDashboard).getVisibility() == View.VISIBLE);
            assertEquals(group[3], activity.findViewById(R.id.approveCellular).getVisibility() == View.VISIBLE);
            assertEquals(group[4], bar.isIndeterminate());
            assertEquals(group[5], text(activity, R.id.pauseButton));
        }

        // With a full-sized file now in place, the completed state starts the game.
        Launcher.placeObb(Launcher.OBB_SIZE);
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertTrue(activity.m_bInitialized);
    }

    @Test
    public void progressFillsTheDashboard() {
        DjMixerActivity activity = launch().get();
        // Worked figures: the asserted max and progress equal the byte counts divided by 256 and
        // truncated, so 60195630 / 256 = 235139 and 30097815 / 256 = 117569. 1.5 bytes per
        // millisecond is 1500 bytes per second, and 1500 / 1024 = 1.46 KB/s. 90000 ms is 1:30, and
        // half the total gives 50%. 30097815 and 60195630 bytes over 1048576 are 28.70 and 57.41
        // MB.
        DownloadProgressInfo progress = new DownloadProgressInfo();
        progress.mOverallTotal = 60195630L;
        progress.mOverallProgress = 30097815L;
        progress.mTimeRemaining = 90000L;
        progress.mCurrentSpeed = 1.5f;
        activity.onDownloadProgress(progress);

        ProgressBar bar = activity.findViewById(R.id.progressBar);
        assertEquals(235139, bar.getMax());
        assertEquals(117569, bar.getProgress());
        assertEquals("1.46 KB/s", text(activity, R.id.progressAverageSpeed));
        assertEquals("Time remaining: 1:30", text(activity, R.id.progressTimeRemaining));
        assertEquals("50%", text(activity, R.id.progressAsPercentage));
        assertEquals("28.70MB / 57.41MB", text(activity, R.id.progressAsFraction));
    }
}
