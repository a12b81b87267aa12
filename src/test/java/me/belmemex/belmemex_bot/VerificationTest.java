package me.belmemex.belmemex_bot;

import static me.belmemex.belmemex_bot.Screens.idleFor;
import static me.belmemex.belmemex_bot.Screens.interview;
import static me.belmemex.belmemex_bot.Screens.lastOtp;
import static me.belmemex.belmemex_bot.Screens.shown;
import static me.belmemex.belmemex_bot.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Phone and date of birth, then the OTP, then the terms. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    private dob_and_number_verificationActivity activity;
    private View otpView;

    private void askForOtp(String phone, int year, int month, int day) {
        activity = Screens.askForOtp(phone, year, month, day);
    }

    private Otp_VerficationFragment otpScreen() {
        askForOtp(Screens.PHONE, 1990, 5, 7);
        // The OTP request runs on a background task, so the fragment appears only after the looper
        // has been run repeatedly.
        waitUntil(() -> fragmentIn(R.id.fm) instanceof Otp_VerficationFragment);
        otpView = fragmentIn(R.id.fm).getView();
        return (Otp_VerficationFragment) fragmentIn(R.id.fm);
    }

    private Fragment fragmentIn(int container) {
        return activity.getFragmentManager().findFragmentById(container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String otpText(int id) {
        return ((TextView) otpView.findViewById(id)).getText().toString();
    }

    private void typeOtp(String otp) {
        ((TextView) otpView.findViewById(R.id.otp_enter)).setText(otp);
    }

    @Test
    public void anInvitedCandidateGetsTheOtpScreen() {
        Otp_VerficationFragment otp = otpScreen();
        // The birth date 1990, 5, 7 is passed on as "1990-5-07", with the month unpadded and the
        // day padded.
        assertEquals("1990-5-07", otp.getArguments().getString("dob"));
        assertEquals("5001", otp.getArguments().getString("candidate_id"));
        assertEquals(lastOtp(Screens.PHONE), otp.getArguments().getString("otp"));
        // The phone and date form is hidden once the OTP screen is up.
        assertFalse(shown(activity.findViewById(R.id.main)));
    }

    @Test
    public void aStrangerGetsInvalidCredentialsAndClearedFields() {
        // A phone the backend has not invited gets the toast, and both fields are emptied.
        askForOtp("9000000000", 1990, 5, 7);
        waitUntil(() -> "Invalid Credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(R.id.ph_number));
        assertEquals("", text(R.id.dob));
    }

    @Test
    public void missingDetailsOrNetworkStopTheRequest() {
        activity = Screens.launch(dob_and_number_verificationActivity.class, interview(dob_and_number_verificationActivity.class, "naukri"));
        // Nothing has been typed, so the click stops at the mandatory-details toast.
        activity.findViewById(R.id.otp).performClick();
        assertEquals("Please fill the mandatory details.", ShadowToast.getTextOfLatestToast());
        // With no active network, the full flow stops at the connectivity toast.
        Screens.setNetwork(null);
        askForOtp(Screens.PHONE, 1990, 5, 7);
        assertEquals("Internet Connection not Detected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void losingTheNetworkWhileWaitingStopsTheLoader() {
        // holdTasks parks a blocking task on the serial executor, so the OTP request queues behind
        // it and the loader stays visible.
        CountDownLatch request = Screens.holdTasks();    // the OTP request waits until the network is gone
        askForOtp(Screens.PHONE, 1990, 5, 7);
        assertTrue(shown(activity.findViewById(R.id.loader_view)));
        Screens.setNetwork(null);
        // The connectivity broadcast is what tells the activity that the network is gone while it
        // waits.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        request.countDown();
        assertTrue(ShadowToast.showedToast("Internet Connection not Detected."));
        Screens.finishTasks();    // the request ends inside this test, not in the next one
    }

    @Test
    public void theRightOtpIsVerifiedAndOpensTheTerms() {
        otpScreen();
        typeOtp(lastOtp(Screens.PHONE));
        // Verification happens as the text is set, with no extra click, and the terms follow only
        // after 1500 ms of looper time.
        assertEquals("Verified", otpText(R.id.error_message));
        idleFor(1500);
        assertTrue(fragmentIn(R.id.lv_main) instanceof Terms_and_conditionFragment);
        // After verification, no receiver is left for incoming SMS.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")));
        activity.findViewById(R.id.accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment profile = fragmentIn(R.id.lv_main);
        assertTrue(profile instanceof User_informationFragment);
        assertEquals("5001", profile.getArguments().getString("candidate_id"));
        assertEquals(Screens.ACCESSOR_ID, profile.getArguments().getString("accessor_id"));
    }

    @Test
    public void aWrongOtpOffersAResendWhoseNewOtpVerifies() {
        otpScreen();
        String first = lastOtp(Screens.PHONE);
        // The wrong code is chosen so that it can never equal the real one.
        typeOtp(first.equals("000000") ? "111111" : "000000");
        assertEquals("Invalid OTP", otpText(R.id.error_message));
        assertTrue(shown(otpView.findViewById(R.id.resend)));
        otpView.findViewById(R.id.resend).performClick();
        // The resend link is hidden again once the new OTP request has finished, and only then is
        // the newer code read from the log.
        waitUntil(() -> !shown(otpView.findViewById(R.id.resend)));
        String second = lastOtp(Screens.PHONE);
        typeOtp(second);
        assertEquals("Verified", otpText(R.id.error_message));
        idleFor(1500);
        assertEquals("the OTP screen and the terms, once", 2, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void anSmsFromTheSenderFillsTheOtp() {
        otpScreen();
        String otp = lastOtp(Screens.PHONE);
        // The message text starts with the OTP, and a single PDU is sent in the "pdus" extra, as
        // in the platform's SMS broadcast.
        activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu("AD-SENDER", otp + " is your OTP")}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(otp, otpText(R.id.otp_enter));
        assertEquals("Verified", otpText(R.id.error_message));
    }

    @Test
    public void theTimerCountsDownByTheSecond() {
        otpScreen();
        // The clock moves on by at most 240 one-second steps until "01:00", so the start value
        // does not matter. One more second must give "00:59".
        for (int i = 0; i < 240 && !otpText(R.id.timer_text).equals("01:00"); i++) idleFor(1000);
        assertEquals("01:00", otpText(R.id.timer_text));
        idleFor(1000);
        assertEquals("00:59", otpText(R.id.timer_text));
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, text in the 7-bit default alphabet. */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] address = pack(sender);
        pdu.write(0x00);                                 // no service centre address
        pdu.write(0x04);                                 // SMS-DELIVER
        // For "AD-SENDER", 9 characters give (63 + 3) / 4 = 16 semi-octets, which is the 8 bytes
        // pack writes.
        pdu.write((sender.length() * 7 + 3) / 4);        // address length in semi-octets
        pdu.write(0xD0);                                 // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0x00);                                 // protocol identifier
        pdu.write(0x00);                                 // 7-bit default alphabet
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x41, 0x00, 0x00, 0x00}, 0, 7);  // time stamp
        byte[] body = pack(text);
        // With the 7-bit alphabet, the user data length counts septets, so the character count
        // goes here, not body.length.
        pdu.write(text.length());
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** Packs ASCII text that the GSM default alphabet holds at the same codes into septets. */
    private static byte[] pack(String text) {
        // Each character takes 7 bits, so 18 characters need (126 + 7) / 8 = 16 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            int c = text.charAt(i) & 0x7F;
            // Septet i starts at bit 7i. Its low bits go into byte bit/8, shifted by the offset,
            // and the byte cast drops what falls past bit 7.
            out[bit / 8] |= (byte) (c << (bit % 8));
            // A septet spills over only when its offset is 2 or more. For example, i = 1 starts at
            // bit 7, puts 1 bit in byte 0 and puts c >> 1 into byte 1.
            if (bit % 8 > 1) out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
        }
        return out;
    }
}
