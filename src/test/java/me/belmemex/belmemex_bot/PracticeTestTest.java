/*
 * Exercises PracticeTest_notificationActivity on the practice question loaded for "naukri". It
 * covers the three-step countdown into recording, ending a take by submit or after the minute,
 * viewing it, and retakes down to none. It also covers resuming after a pause and the permission
 * and offline paths. Each test starts from setUpDevice's state, in which every clip plays for 5 s
 * and camera, audio and storage are granted; tests that need otherwise change it before start.
 */
package me.belmemex.belmemex_bot;

import static me.belmemex.belmemex_bot.Screens.idleFor;
import static me.belmemex.belmemex_bot.Screens.interview;
import static me.belmemex.belmemex_bot.Screens.shown;
import static me.belmemex.belmemex_bot.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The practice question: its countdown, recording, retakes and the way on (practice.tsv: 6 s to think, 1 min, 3 takes). */
@RunWith(RobolectricTestRunner.class)
public class PracticeTestTest {
    /**
     * Kept so tests can pause and resume the same activity.
     */
    private ActivityController<PracticeTest_notificationActivity> controller;
    private PracticeTest_notificationActivity activity;

    @Before
    public void setUpDevice() {
        // Every data source is reported as a 5-second clip for playback.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void start() {
        controller = Screens.controller(PracticeTest_notificationActivity.class, interview(PracticeTest_notificationActivity.class, "naukri"));
        activity = controller.setup().get();
        // Setup returns before the question arrives, so start waits for its text.
        waitUntil(() -> text(R.id.question).contains("Introduce yourself"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Thinking time is 6 s: the countdown shows 3, 2 and 1 two seconds apart, and recording begins
     * at 6 s.
     */
    private void countDownToRecording() {
        assertEquals("3", text(R.id.countdown));
        idleFor(2000);
        assertEquals("2", text(R.id.countdown));
        idleFor(2000);
        assertEquals("1", text(R.id.countdown));
        idleFor(2000);
        assertTrue(shown(activity.findViewById(R.id.recording_now)));
    }

    /**
     * A finished take offers view, record again and start interview, and hides submit.
     */
    private boolean takeEnded() {
        return shown(activity.findViewById(R.id.view_recording)) && shown(activity.findViewById(R.id.record_again))
                && shown(activity.findViewById(R.id.start_interview)) && !shown(activity.findViewById(R.id.submit));
    }

    @Test
    public void aTakeCountsDownRecordsAndIsSubmitted() {
        start();
        assertTrue(text(R.id.thinking).startsWith("THINKING TIME"));
        countDownToRecording();
        activity.findViewById(R.id.submit).performClick();
        // Submit ends the take at once, before the minute runs out.
        assertTrue(takeEnded());
        assertFalse(shown(activity.findViewById(R.id.recording_now)));

        activity.findViewById(R.id.view_recording).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), video.getComponent().getClassName());
        // The recording is a real file in the camera2Video folder, passed by path.
        File take = new File(video.getStringExtra("video_url"));
        assertTrue(take.exists());
        assertEquals("camera2Video", take.getParentFile().getName());
        // VideoPlayingActivity opened with that intent sets the same path and starts playing.
        VideoView player = Screens.launch(VideoPlayingActivity.class, video).findViewById(R.id.video);
        assertEquals(take.getPath(), shadowOf(player).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

        // Start interview goes on to verification with the job id and subdomain.
        activity.findViewById(R.id.start_interview).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(dob_and_number_verificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Screens.JOB_ID, next.getStringExtra("job_id"));
        assertEquals("naukri", next.getStringExtra("subdomain"));
    }

    @Test
    public void theResponseTimeRunningOutEndsTheTake() {
        start();
        countDownToRecording();
        // 59 s into the one-minute response the take is still recording; the last second ends it.
        idleFor(59000);
        assertTrue(shown(activity.findViewById(R.id.submit)));
        idleFor(1000);
        assertTrue(takeEnded());
    }

    @Test
    public void retakesCountDownTheAttemptsUntilNoneAreLeft() {
        start();
        // Three takes in all: after the first retake 2 attempts are left, after the second 1.
        for (int left = 2; left >= 1; left--) {
            countDownToRecording();
            activity.findViewById(R.id.submit).performClick();
            activity.findViewById(R.id.record_again).performClick();
            assertEquals("You have " + left + "\n Attempts left", text(R.id.thinking));
        }
        countDownToRecording();
        activity.findViewById(R.id.submit).performClick();
        activity.findViewById(R.id.record_again).performClick();
        // After the third take, record_again is disabled.
        assertFalse(activity.findViewById(R.id.record_again).isEnabled());
    }

    @Test
    public void resumeRestartsTheCurrentTake() {
        start();
        countDownToRecording();
        activity.findViewById(R.id.submit).performClick();
        activity.findViewById(R.id.record_again).performClick();
        // Pausing during the retake's countdown shows the resume button.
        controller.pause();
        assertTrue(shown(activity.findViewById(R.id.resume)));
        controller.resume();
        activity.findViewById(R.id.resume).performClick();
        // Resuming keeps the attempts count and restarts the countdown from 3.
        assertEquals("You have 2\n Attempts left", text(R.id.thinking));
        countDownToRecording();
    }

    @Test
    public void recordingWaitsForTheStoragePermissionAndStartsOnceGranted() {
        // Only storage is denied, so recording has to ask for it when the countdown ends.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        idleFor(6000);
        // Asked with request code 2 after the 6-second countdown.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting starts the recorder, read from the activity's mediaRecorder field.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
    }

    @Test
    public void aDeniedCameraPermissionRequestEndsTheScreenOnlyForCameraOrMicrophone() {
        start();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // Request code 200 answers in the order asked: a denied storage permission lets the screen
        // stay.
        activity.onRequestPermissionsResult(200, asked, new int[]{granted, denied, granted});
        assertFalse(activity.isFinishing());
        // A denied microphone ends the screen with the "You cannot use audio" toast.
        activity.onRequestPermissionsResult(200, asked, new int[]{granted, granted, denied});
        assertTrue(activity.isFinishing());
        assertEquals("You cannot use audio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineAtStartSaysNoConnectionFound() {
        // The device is offline before launch, so the first check finds no connection.
        Screens.setNetwork(null);
        activity = Screens.launch(PracticeTest_notificationActivity.class, interview(PracticeTest_notificationActivity.class, "naukri"));
        assertEquals("No Connection Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
