package me.belmemex.belmemex_bot;

import static me.belmemex.belmemex_bot.Screens.backendLog;
import static me.belmemex.belmemex_bot.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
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

/** The feedback after the interview: three answers, choices and a rating, stored by the backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackIsSentStoredAndThanked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Candidate_feedbackActivity.class)
                .putExtra("job_id", Screens.JOB_ID).putExtra("accessor_id", Screens.ACCESSOR_ID).putExtra("candidate_id", "5001")
                .putExtra("color_header", "#B99750").putExtra("color_topbar", "#48153d");
        Candidate_feedbackActivity activity = Screens.launch(Candidate_feedbackActivity.class, intent);
        activity.findViewById(R.id.share_experience).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment answers = activity.getFragmentManager().findFragmentById(R.id.lv);
        assertTrue(answers instanceof FeedbackFragment);

        activity.onBackPressed();
        assertEquals("Do you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        View form = answers.getView();
        ((TextView) form.findViewById(R.id.answer_1)).setText("Clear steps");
        ((TextView) form.findViewById(R.id.answer_2)).setText("More time");
        ((TextView) form.findViewById(R.id.answer_3)).setText("None");
        form.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment share = activity.getFragmentManager().findFragmentById(R.id.lv);
        assertTrue(share instanceof share_experienceFragment);

        View choices = share.getView();
        choices.findViewById(R.id.checkbox_1).performClick();
        choices.findViewById(R.id.checkbox_3).performClick();
        choices.findViewById(R.id.radio_1_1).performClick();
        choices.findViewById(R.id.radio_1_2).performClick();
        choices.findViewById(R.id.radio_2_3).performClick();
        ((RatingBar) choices.findViewById(R.id.rating)).setRating(4);
        choices.findViewById(R.id.submit).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Successfull".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(backendLog().contains("stored feedback {candidate_id=5001, cn_job_id=7001, f1=Clear steps, f2=More time, f3=None, "
                + "f4=_Clear questions_Easy to use_, f5=Very good, f6=Maybe, f7=4}"));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.lv) instanceof ThankyouFragment);
    }
}
