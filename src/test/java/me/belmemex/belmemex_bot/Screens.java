package me.belmemex.belmemex_bot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

/**
 * Starts the stand-in backend of stubs/ once per test run, builds the interview extras of a seeded
 * candidate and waits for background work to reach the screen.
 */
final class Screens {
    static final String JOB_ID = "MTAx";            // Base64 of job 101
    static final String ACCESSOR_ID = "NzAwMQ==";   // Base64 of applicant 7001
    static final String PHONE = "9876543210";       // invited to job 101, born 1990-05-07
    static final String LOGO =  // an 8x8 PNG, as the launcher passes the company logo
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGP4f/YSVsQwtCQAfdengdHBtBEAAAAASUVORK5CYII=";
    static final File BACKEND_LOG = new File("target/backend.log");

    static {
        if (System.getProperty("backend.started") == null) {
            startBackend();
        }
    }

    private Screens() {
    }

    private static void startBackend() {
        try {
            Files.deleteIfExists(BACKEND_LOG.toPath());
            final Process backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/backend/Backend.java")
                    .redirectErrorStream(true).redirectOutput(BACKEND_LOG).start();
            Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
            for (int i = 0; i < 600 && !backendLog().contains("ready"); i++) {
                if (!backend.isAlive()) throw new IllegalStateException("backend stopped: " + backendLog());
                Thread.sleep(100);
            }
            System.setProperty("backend.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String backendLog() {
        try {
            return BACKEND_LOG.exists() ? new String(Files.readAllBytes(BACKEND_LOG.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts a screen as the app does. View animations run only when drawn, as on a device, so the
     * app's endless pulsing loaders don't keep the looper busy.
     */
    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return controller(screen, intent).setup().get();
    }

    static <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        ShadowView.setUseRealViewAnimations(true);
        return Robolectric.buildActivity(screen, intent);
    }

    /** Opens the verification screen, types the phone and picks the date of birth as a user does, then asks for the OTP. */
    static dob_and_number_verificationActivity askForOtp(String phone, int year, int month, int day) {
        dob_and_number_verificationActivity activity = launch(dob_and_number_verificationActivity.class,
                interview(dob_and_number_verificationActivity.class, "naukri"));
        ((TextView) activity.findViewById(R.id.ph_number)).setText(phone);
        activity.findViewById(R.id.dob_a).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.otp).performClick();
        return activity;
    }

    /** Goes from the verification screen through the OTP to the terms and accepts them. */
    static FragmentManager acceptTerms(String phone, int year, int month, int day) {
        dob_and_number_verificationActivity activity = askForOtp(phone, year, month, day);
        FragmentManager fragments = activity.getFragmentManager();
        waitUntil(() -> fragments.findFragmentById(R.id.fm) instanceof Otp_VerficationFragment);
        ((TextView) fragments.findFragmentById(R.id.fm).getView().findViewById(R.id.otp_enter)).setText(lastOtp(phone));
        idleFor(1500);
        fragments.findFragmentById(R.id.lv_main).getView().findViewById(R.id.accept).performClick();
        return fragments;
    }

    /** Goes from the verification screen through the OTP and the terms to the profile form. */
    static User_informationFragment profileScreen(String phone, int year, int month, int day) {
        FragmentManager fragments = acceptTerms(phone, year, month, day);
        waitUntil(() -> fragments.findFragmentById(R.id.lv_main) instanceof User_informationFragment
                && !shown(fragments.findFragmentById(R.id.lv_main).getView().findViewById(R.id.loader_view)));
        return (User_informationFragment) fragments.findFragmentById(R.id.lv_main);
    }

    /** The last OTP the backend texted to the phone. */
    static String lastOtp(String phone) {
        Matcher m = Pattern.compile("sms to " + phone + ": (\\d{6})").matcher(backendLog());
        String otp = null;
        while (m.find()) otp = m.group(1);
        return otp;
    }

    /** The extras the interview is launched with, for the given subdomain. */
    static Intent interview(Class<?> screen, String subdomain) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("job_id", JOB_ID).putExtra("accessor_id", ACCESSOR_ID)
                .putExtra("color_header", "#B99750").putExtra("color_topbar", "#48153d")
                .putExtra("image_string", LOGO).putExtra("subdomain", subdomain);
    }

    /** Runs the main looper, letting background threads work, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not reached in 30 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Keeps background tasks from running until the returned latch is counted down. */
    static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        return hold;
    }

    /** Waits for the background tasks started so far, then runs what they hand to the main looper. */
    static void finishTasks() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            if (!done.await(30, TimeUnit.SECONDS)) fail("background tasks still running after 30 s");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sets the device's active network (null: offline) and returns the one it had. */
    static NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(network);
        return before;
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
