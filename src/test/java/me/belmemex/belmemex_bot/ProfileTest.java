package me.belmemex.belmemex_bot;

import static me.belmemex.belmemex_bot.Screens.profileScreen;
import static me.belmemex.belmemex_bot.Screens.shown;
import static me.belmemex.belmemex_bot.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile form, its prefill from the backend, and the upload that saves it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    @Test
    public void aCompleteProfileIsUploadedSavedAndPrefilledNextTime() {
        View form = profileScreen(Screens.PHONE, 1990, 5, 7).getView();
        // The years spinner opens on its placeholder item, and submit is already enabled because
        // profileScreen waited until the loader was hidden.
        assertEquals("years", ((Spinner) form.findViewById(R.id.years)).getSelectedItem());
        assertTrue(form.findViewById(R.id.submit).isEnabled());
        type(form, R.id.name, "Asha Rao");
        type(form, R.id.company_name, "Acme Tools");
        type(form, R.id.current_designation, "Engineer");
        type(form, R.id.highest_degree, "B.Tech");
        type(form, R.id.current_location, "Pune");
        type(form, R.id.linked_in, "linkedin.example/asha");
        ((Spinner) form.findViewById(R.id.years)).setSelection(4);
        ((Spinner) form.findViewById(R.id.months)).setSelection(7);
        // The click only queues the switch to the upload screen; idling the main looper runs it
        // before the container is read.
        form.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = (Activity) form.getContext();
        Fragment upload = activity.getFragmentManager().findFragmentById(R.id.lv_main);
        assertTrue(upload instanceof Upload_documentsFragment);
        // The name typed in mixed case reaches the upload screen upper-cased. Years index 4
        // arrives as "3", so the placeholder sits at index 0 and each count is one below its
        // index.
        assertEquals("ASHA RAO", upload.getArguments().getString("name"));
        assertEquals("3", upload.getArguments().getString("years"));
        assertEquals("Photo: none on file", text(upload.getView(), R.id.photo));
        // Uploading runs in the background, so the test waits until an activity has been started
        // rather than idling only once.
        upload.getView().findViewById(R.id.submit).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The upper-cased company name in the backend log shows that the save reached the backend,
        // not just the screen.
        assertTrue(Screens.backendLog().contains("company_name=ACME TOOLS"));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(camera_testingActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(Screens.JOB_ID, camera.getStringExtra("job_id"));
        assertEquals("#B99750", camera.getStringExtra("color_header"));

        // A fresh walk for the same phone and birth date loads the saved profile. The LinkedIn
        // field keeps its case, unlike name and company, and month index 7 returns as "6 months".
        View again = profileScreen(Screens.PHONE, 1990, 5, 7).getView();
        assertEquals("ASHA RAO", text(again, R.id.name));
        assertEquals("ACME TOOLS", text(again, R.id.company_name));
        assertEquals("linkedin.example/asha", text(again, R.id.linked_in));
        assertEquals("3 years", ((Spinner) again.findViewById(R.id.years)).getSelectedItem());
        assertEquals("6 months", ((Spinner) again.findViewById(R.id.months)).getSelectedItem());
    }

    @Test
    public void theFormWaitsForItsPrefillAndMayBeLeftMeanwhile() {
        // acceptTerms returns right after the accept click, so the profile's prefill request is
        // still pending.
        FragmentManager fragments = Screens.acceptTerms(Screens.PHONE, 1990, 5, 7);
        fragments.executePendingTransactions();
        // Until the prefill answers, the form keeps submit disabled.
        assertFalse(fragments.findFragmentById(R.id.lv_main).getView().findViewById(R.id.submit).isEnabled());
        fragments.popBackStackImmediate();
        // The pending request finishes only after the form has left, and the terms screen must
        // stay in place.
        Screens.finishTasks();
        assertTrue(fragments.findFragmentById(R.id.lv_main) instanceof Terms_and_conditionFragment);
    }

    @Test
    public void anEmptyRequiredFieldTurnsRedAndTheFormStays() {
        // A second phone and birth date, used only to fill the form partly.
        User_informationFragment profile = profileScreen("9123456780", 1988, 12, 21);
        View form = profile.getView();
        type(form, R.id.name, "Ravi");
        ((Spinner) form.findViewById(R.id.years)).setSelection(1);
        ((Spinner) form.findViewById(R.id.months)).setSelection(1);
        // Only the name and both spinners are set, so company and the other text fields stay
        // empty.
        form.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(form.findViewById(R.id.error_message_layout)));
        // The empty company field gets the red background while the filled name keeps the white
        // one, and the same fragment stays in the container, so nothing was submitted.
        assertEquals(R.drawable.red_error_view, shadowOf(form.findViewById(R.id.company_name).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.white_text_view, shadowOf(form.findViewById(R.id.name).getBackground()).getCreatedFromResId());
        assertSame(profile, ((Activity) form.getContext()).getFragmentManager().findFragmentById(R.id.lv_main));
    }
}
