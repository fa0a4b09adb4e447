package com.evletor.djmixer;

import static com.evletor.djmixer.Launcher.launch;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.draleto.djmixer.R;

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

        assertEquals("Download failed because you may not have purchased this app", text(activity, R.id.statusText));
        assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.approveCellular).getVisibility());
        assertEquals("Resume", text(activity, R.id.pauseButton));
    }
}
