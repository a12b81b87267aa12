/*
 * Drives camera_testingActivity through its three checks. The camera check runs in the activity,
 * then Mic_TestingFragment and Net_testingFragment run in the fm container, ending in
 * Live_TestActivity. Time is simulated with idleFor and waitUntil, so the seconds in each test are
 * the screens' own delays. Sessions are counted from the backend log that Screens keeps. Other
 * tests cover leaving mid-check, a session error, being offline and a ten-second camera timeout.
 */
package me.belmemex.belmemex_bot;

import static me.belmemex.belmemex_bot.Screens.idleFor;
import static me.belmemex.belmemex_bot.Screens.interview;
import static me.belmemex.belmemex_bot.Screens.shown;
import static me.belmemex.belmemex_bot.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opentok.android.OpentokError;
import com.opentok.android.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The camera, microphone and network checks before the live interview. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {
    /**
     * Kept so tests can pause, stop, recreate or destroy the same activity.
     */
    private ActivityController<camera_testingActivity> controller;
    private camera_testingActivity activity;

    private void start() {
        controller = Screens.controller(camera_testingActivity.class, interview(camera_testingActivity.class, "demo"));
        activity = controller.setup().get();
    }

    /** Starts the checks with the permissions granted and the device online; returns the camera preview's frame. */
    private ViewGroup startOnline() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the network state is a sticky broadcast: each check's receiver gets it as it registers
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        start();
        return activity.findViewById(R.id.camera_view);
    }

    /**
     * Counts "\nsession " entries in the backend log. The -1 limit keeps trailing empty parts, so
     * the log "a\nsession x\nsession " splits into three parts and gives 2.
     */
    private static int sessionsFetched() {
        return Screens.backendLog().split("\nsession ", -1).length - 1;
    }

    /**
     * Sends the connectivity broadcast and runs the main looper, so the receivers handle it before
     * the next step.
     */
    private void networkChanges() {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment currently in the fm container, which is the running check once the camera step
     * is over.
     */
    private Fragment check() {
        return activity.getFragmentManager().findFragmentById(R.id.fm);
    }

    @Test
    public void theChecksRunOneAfterTheOtherIntoTheLiveTest() {
        // Taken first because the log may hold sessions from earlier tests; the last assertion
        // compares against it.
        int sessions = sessionsFetched();
        ViewGroup cameraView = startOnline();
        networkChanges();    // a second network change while a check runs starts no second session
        // The camera check has started once a preview is added to its frame.
        waitUntil(() -> cameraView.getChildCount() > 0);
        // Five seconds of camera check end with its t2 result shown, and two more move on to the
        // microphone.
        idleFor(5000);
        assertTrue(shown(activity.findViewById(R.id.t2)));
        idleFor(2000);
        assertTrue(check() instanceof Mic_TestingFragment);

        Fragment mic = check();
        networkChanges();
        // message_text appears once the microphone's session is under way; six seconds later its
        // t2 result shows.
        waitUntil(() -> shown(mic.getView().findViewById(R.id.message_text)));
        idleFor(6000);
        assertTrue(shown(mic.getView().findViewById(R.id.t2)));
        idleFor(2000);
        assertTrue(check() instanceof Net_testingFragment);
        String sessionId = ReflectionHelpers.getField(mic, "mSessionId");
        assertNotNull(sessionId);
        // The microphone check's session id and token are handed to the network check, which
        // therefore fetches no session of its own.
        assertEquals(sessionId, check().getArguments().getString("session_id"));
        assertEquals(ReflectionHelpers.getField(mic, "mToken"), check().getArguments().getString("token"));

        // Lets the network check connect; its own two-second delay then opens Live_TestActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(check().getView().findViewById(R.id.t2)));
        idleFor(2000);
        assertEquals(Live_TestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("one for the camera, one for the microphone", sessions + 2, sessionsFetched());
    }

    @Test
    public void leavingWhileAChecksRunsIsSafeAndTheCheckGoesOnOnReturn() {
        ViewGroup cameraView = startOnline();
        waitUntil(() -> cameraView.getChildCount() > 0);
        // Saving instance state before stop mirrors the system leaving the app; the seven seconds
        // pass while the screen is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        idleFor(7000);
        controller.start().resume();
        // After those seven seconds and a resume, the microphone check is the current one.
        assertTrue(check() instanceof Mic_TestingFragment);

        Fragment mic = check();
        waitUntil(() -> shown(mic.getView().findViewById(R.id.message_text)));
        controller.pause().stop().destroy();
        idleFor(8000);
        // After destroy, no connectivity receiver may remain registered with the application.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void aFailedSessionShowsTheRetryPanel() {
        ViewGroup cameraView = startOnline();
        waitUntil(() -> cameraView.getChildCount() > 0);
        // Calls the activity's session error callback directly, with a null session.
        activity.onError((Session) null, new OpentokError());
        assertTrue(shown(activity.findViewById(R.id.network_connectivity)));
        assertEquals("There is a problem connecting to camera. Please try again",
                ((TextView) activity.findViewById(R.id.time_out)).getText().toString());

        // The flow still reaches the microphone check seven seconds on; that check's own fetch
        // error shows its retry panel and hides its progress.
        idleFor(7000);
        Mic_TestingFragment mic = (Mic_TestingFragment) check();
        mic.onWebServiceCoordinatorError(new java.io.IOException("no answer"));
        assertTrue(shown(mic.getView().findViewById(R.id.network_connectivity)));
        assertFalse(shown(mic.getView().findViewById(R.id.progress_layout)));
    }

    @Test
    public void offlineShowsTheRetryPanelUntilTheNetworkIsBack() {
        // setNetwork returns the previous network info, kept here to restore it before retry.
        NetworkInfo online = Screens.setNetwork(null);
        start();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity.findViewById(R.id.network_connectivity)));
        assertFalse(shown(activity.findViewById(R.id.progress_main)));
        Screens.setNetwork(online);
        // Retry checks the network again: the panel is hidden and progress is shown again.
        activity.findViewById(R.id.retry).performClick();
        assertFalse(shown(activity.findViewById(R.id.network_connectivity)));
        assertTrue(shown(activity.findViewById(R.id.progress_main)));
    }

    @Test
    public void noSessionAfterTenSecondsShowsTheCameraError() {
        // Started without startOnline's permissions or sticky broadcast; after ten seconds the
        // camera error is shown.
        start();
        idleFor(10000);
        assertTrue(shown(activity.findViewById(R.id.network_connectivity)));
        assertEquals("There is a problem connecting to camera. Please try again",
                ((TextView) activity.findViewById(R.id.time_out)).getText().toString());
    }
}
