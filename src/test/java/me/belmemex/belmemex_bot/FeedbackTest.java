/*
 * Walks Candidate_feedbackActivity from its share_experience button through FeedbackFragment's
 * three text answers. It then fills share_experienceFragment's checkboxes, radio groups and
 * rating, and checks what the backend stored and what the user is shown. A successful submit ends
 * in a "Successfull" dialog whose positive button opens ThankyouFragment; a refused or abandoned
 * one shows no dialog.
 */
package me.belmemex.belmemex_bot;

import static me.belmemex.belmemex_bot.Screens.backendLog;
import static me.belmemex.belmemex_bot.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The feedback after the interview: three answers, choices and a rating, stored by the backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private Candidate_feedbackActivity activity;

    /**
     * Launches with the job, accessor and colour extras the screens expect, plus the given
     * candidate id; 5001 is one the backend accepts.
     */
    private void start(String candidateId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Candidate_feedbackActivity.class)
                .putExtra("job_id", Screens.JOB_ID).putExtra("accessor_id", Screens.ACCESSOR_ID).putExtra("candidate_id", candidateId)
                .putExtra("color_header", "#B99750").putExtra("color_topbar", "#48153d");
        activity = Screens.launch(Candidate_feedbackActivity.class, intent);
    }

    /** Answers the three questions and goes on to the choices. */
    private View choices(String thirdAnswer) {
        Fragment answers = activity.getFragmentManager().findFragmentById(R.id.lv);
        View form = answers.getView();
        ((TextView) form.findViewById(R.id.answer_1)).setText("Clear steps");
        ((TextView) form.findViewById(R.id.answer_2)).setText("More time");
        ((TextView) form.findViewById(R.id.answer_3)).setText(thirdAnswer);
        form.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment share = activity.getFragmentManager().findFragmentById(R.id.lv);
        assertTrue(share instanceof share_experienceFragment);
        return share.getView();
    }

    @Test
    public void feedbackIsSentStoredAndThanked() {
        start("5001");
        activity.findViewById(R.id.share_experience).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment answers = activity.getFragmentManager().findFragmentById(R.id.lv);
        assertTrue(answers instanceof FeedbackFragment);

        // Back on the form asks "Do you want to exit?"; the negative button keeps the user on it.
        activity.onBackPressed();
        assertEquals("Do you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The &, % and # in this answer reach the backend unchanged, as the stored f3 below shows.
        View choices = choices("None & 100% #1");
        // Checkboxes 1 and 3 are stored together in f4 as "_Clear questions_Easy to use_".
        choices.findViewById(R.id.checkbox_1).performClick();
        choices.findViewById(R.id.checkbox_3).performClick();
        choices.findViewById(R.id.radio_1_1).performClick();
        // A second click in the same radio group replaces the first, so f5 is Very good.
        choices.findViewById(R.id.radio_1_2).performClick();
        choices.findViewById(R.id.radio_2_3).performClick();
        ((RatingBar) choices.findViewById(R.id.rating)).setRating(4);
        choices.findViewById(R.id.submit).performClick();
        // The send runs in the background, so the test waits for the success dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Successfull".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(backendLog().contains("stored feedback {candidate_id=5001, cn_job_id=7001, f1=Clear steps, f2=More time, f3=None & 100% #1, "
                + "f4=_Clear questions_Easy to use_, f5=Very good, f6=Maybe, f7=4}"));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.lv) instanceof ThankyouFragment);
    }

    @Test
    public void aFailedOrAbandonedSubmitIsNotThanked() {
        start("9999");    // no such candidate: the backend refuses the feedback
        activity.findViewById(R.id.share_experience).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View choices = choices("None");
        choices.findViewById(R.id.checkbox_1).performClick();
        choices.findViewById(R.id.submit).performClick();
        // Lets the refused send complete: the toast reports it, no dialog appears and submit stays
        // for another try.
        Screens.finishTasks();
        assertEquals("Feedback not sent. Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(choices.findViewById(R.id.submit).isShown());

        // A second send, left running by popping the fragment off the back stack before it ends,
        // shows no dialog either.
        choices.findViewById(R.id.submit).performClick();
        activity.getFragmentManager().popBackStackImmediate();
        Screens.finishTasks();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
