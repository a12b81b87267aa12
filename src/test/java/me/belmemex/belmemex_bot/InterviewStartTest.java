/*
 * Checks MainActivity's explanation screen. It covers the brand colours per subdomain and the
 * start button loading the job's questions into Sample_camera.sample_list before opening the
 * practice test. It also covers leaving during that load and skip going straight to verification.
 */
package me.belmemex.belmemex_bot;

import static me.belmemex.belmemex_bot.Screens.interview;
import static me.belmemex.belmemex_bot.Screens.launch;
import static me.belmemex.belmemex_bot.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterviewStartTest {

    /**
     * Launches MainActivity with the interview extras Screens builds for the given subdomain.
     */
    private MainActivity start(String subdomain) {
        return launch(MainActivity.class, interview(MainActivity.class, subdomain));
    }

    @Test
    public void mainActivityShowsTheExplanationScreenInTheBrandColours() {
        MainActivity activity = start("demo");
        assertNotNull(activity.findViewById(R.id.b1));
        assertNotNull(activity.findViewById(R.id.skip));
        // For "demo" the status bar takes the #48153d top-bar colour, and the logo is logo_purple.
        assertEquals(Color.parseColor("#48153d"), activity.getWindow().getStatusBarColor());
        ImageView logo = activity.findViewById(R.id.belmemex_logo);
        assertEquals(R.drawable.logo_purple, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startLoadsTheJobsQuestionsAndOpensThePracticeTest() {
        // The list is static and outlives each test, so it is cleared first to see this load fill
        // it.
        Sample_camera.sample_list = null;
        MainActivity activity = start("naukri");
        activity.findViewById(R.id.b1).performClick();
        // The questions load in the background, so the test waits for the next activity.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeTest_notificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Screens.JOB_ID, next.getStringExtra("job_id"));
        assertEquals("naukri", next.getStringExtra("subdomain"));
        // Three questions for this job; the third's text and the first's application id are
        // checked.
        assertEquals(3, Sample_camera.sample_list.size());
        assertEquals("Why do you want this job?", Sample_camera.sample_list.get(2).getDesc());
        assertEquals(7001, Sample_camera.sample_list.get(0).getJob_app_id());
        // The explanation screen finishes itself after handing over.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWhileTheQuestionsLoadOpensNothing() {
        Sample_camera.sample_list = null;
        ActivityController<MainActivity> controller = Screens.controller(MainActivity.class, interview(MainActivity.class, "naukri"));
        MainActivity activity = controller.setup().get();
        activity.findViewById(R.id.b1).performClick();
        // Destroyed before the load completes; the load still fills the list, but nothing may be
        // opened afterwards.
        controller.pause().stop().destroy();
        waitUntil(() -> Sample_camera.sample_list != null);
        // Runs any work still pending after the load, so a late start would show up.
        Screens.finishTasks();
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void skipOpensTheVerificationScreen() {
        MainActivity activity = start("careerlauncheriguru");
        activity.findViewById(R.id.skip).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(dob_and_number_verificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Screens.ACCESSOR_ID, next.getStringExtra("accessor_id"));
    }
}
