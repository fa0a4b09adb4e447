/*
 * Calls the renderer's engine-facing methods directly on a started game and checks what reaches
 * Android. The checks cover a scheduled alarm that posts a notification through TimeAlarmReceiver,
 * the intents for mail, social pages and links, the date stamp, and the phone check. Each test
 * places a full-sized expansion file first, so that launch starts the game and the renderer
 * exists.
 */
package com.evletor.djmixer;

import static com.evletor.djmixer.Launcher.OBB_SIZE;
import static com.evletor.djmixer.Launcher.idle;
import static com.evletor.djmixer.Launcher.launch;
import static com.evletor.djmixer.Launcher.placeObb;
import static com.evletor.djmixer.Launcher.renderer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
    @Test
    public void scheduledNotificationShowsWhenTheAlarmFires() throws Exception {
        placeObb(OBB_SIZE);
        DjMixerActivity activity = launch().get();
        renderer(activity).AddLocalNotification(5, "Your mix is waiting", 30);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The last argument of 30 schedules the alarm 30 minutes ahead; the lower bound of 29
        // minutes leaves room for time passing between scheduling and this check.
        long delay = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(delay > 29 * 60 * 1000 && delay <= 30 * 60 * 1000);
        // Sending the alarm's pending intent and idling delivers the broadcast to the receiver,
        // which posts the notification under ID 5.
        alarm.operation.send();
        idle();

        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(5);
        assertEquals("League of Mermaids", shadowOf(notification).getContentTitle());
        assertEquals("Your mix is waiting", shadowOf(notification).getContentText());
        assertEquals(DjMixerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void uiCallsStartTheirIntents() throws Exception {
        placeObb(OBB_SIZE);
        DjMixerActivity activity = launch().get();
        OpenGLRenderer renderer = renderer(activity);
        ShadowActivity screen = shadowOf(activity);

        renderer.SendEmail("mix@example.com");
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // address and subject are read from the inner one.
        Intent email = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mix@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        renderer.Twitter();
        assertEquals("http://twitter.com/Example_Studio", screen.getNextStartedActivity().getDataString());
        assertTrue(renderer.GetDateTimeString().matches("\\d{14}"));
        // A zone where it is now 15:xx: afternoon stamps carry the hours 12 to 23.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = (int) (new Date().getTime() / 3600000 % 24);
        // The offset puts local time at 15:xx. With utcHour 3, (15 - 3 + 36) % 24 - 12 gives
        // GMT-12, and 3 - 12 wraps to 15; with utcHour 20 it gives GMT-5. Adding 36 keeps the
        // operand of % positive, and the -12 keeps the offset within -12 to +11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)));
        // Characters 8 and 9 of the 14-digit stamp are the hour, so an hour of at least 12 in the
        // afternoon shows a 24-hour clock.
        assertTrue(Integer.parseInt(renderer.GetDateTimeString().substring(8, 10)) >= 12);
        TimeZone.setDefault(zone);

        // From here on only a browser opens links: the fb:// page fails and the web page opens.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, web);
        // With activity checks on, starting an intent that nothing resolves throws. The app-scheme
        // page therefore falls back to the web page, and an unknown scheme only logs an error.
        shadowOf(activity.getApplication()).checkActivities(true);

        renderer.Facebook();
        assertEquals("http://m.facebook.com/pages/Example-Studio/100000000000000", screen.getNextStartedActivity().getDataString());
        renderer.OpenURL("http://example.com/mix");
        assertEquals(Uri.parse("http://example.com/mix"), screen.getNextStartedActivity().getData());
        renderer.OpenURL("nothing://here");
        assertTrue(Launcher.log().contains("ERROR: OpenURL: nothing://here exception!"));
        assertEquals(null, screen.getNextStartedActivity());

        assertTrue(renderer.IsPhone());
        // The new qualifier applies to activities launched after it, so a fresh launch on an
        // extra-large screen reports not a phone.
        RuntimeEnvironment.setQualifiers("+xlarge");
        assertFalse(renderer(launch().get()).IsPhone());
    }
}
