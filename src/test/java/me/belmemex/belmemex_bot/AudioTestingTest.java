/*
 * Runs the audio check end to end, with every played clip reported as 10 s long. Pressing b1
 * records, and b2 stays disabled until the ten seconds pass and a success toast appears. b2 then
 * plays the recording back, and b3 opens dob_and_number_verificationActivity carrying the job id
 * and top-bar colour.
 */
package me.belmemex.belmemex_bot;

import static me.belmemex.belmemex_bot.Screens.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioTestingTest {

    @Test
    public void tenSecondsAreRecordedThenPlayedAndNextOpensTheVerification() {
        // Sets the duration Robolectric reports for the playback that b2 starts.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Audio_TestingActivity activity = Screens.launch(Audio_TestingActivity.class, Screens.interview(Audio_TestingActivity.class, "naukri"));
        assertFalse(activity.findViewById(R.id.b2).isEnabled());
        activity.findViewById(R.id.b1).performClick();
        // At 9 s the recording is still running, so playback must still be off; the last second
        // ends it.
        idleFor(9000);
        assertFalse(activity.findViewById(R.id.b2).isEnabled());
        idleFor(1000);
        assertEquals("Voice Detected Successfully :)", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.b2).isEnabled());
        activity.findViewById(R.id.b2).performClick();
        assertEquals("Playing....", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.b3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(dob_and_number_verificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Screens.JOB_ID, next.getStringExtra("job_id"));
        assertEquals("#48153d", next.getStringExtra("color_topbar"));
    }
}
