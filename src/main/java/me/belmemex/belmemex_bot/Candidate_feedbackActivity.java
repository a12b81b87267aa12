/*
 * Shows a landing screen whose logo areas are sized from the screen height, and reads five string
 * extras from the launching intent. Pressing share_experience hides r1 and puts a FeedbackFragment
 * into the R.id.lv container. That fragment receives the same five values in its arguments bundle.
 * Back is overridden to ask for confirmation before the activity closes.
 */
package me.belmemex.belmemex_bot;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Candidate_feedbackActivity extends AppCompatActivity {
    ImageView background_logo;
    ImageView belmemex_logo;
    DisplayMetrics displayMetrics;
    LinearLayout lv_powered;
    DisplayMetrics displayMetrics1;
    private Button share_experience;
    private RelativeLayout r1;
    private String accessor_id;
   private String job_id;
    private String candidate_id;
    private String color_header;
   private String color_topbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candidate_feedback);
        background_logo = findViewById(R.id.background_logo);
        belmemex_logo = findViewById(R.id.belmemex_logo);
        lv_powered = findViewById(R.id.lv_powered);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The heights are fractions of the display height. On a 1920 px screen the background is
        // 960 px, lv_powered is 480 px and the logo is 320 px.
        background_logo.getLayoutParams().height = displayMetrics.heightPixels / 2;
        lv_powered.getLayoutParams().height = displayMetrics.heightPixels / 4;
        belmemex_logo.getLayoutParams().height = displayMetrics.heightPixels / 6;
        share_experience = findViewById(R.id.share_experience);
        r1 = findViewById(R.id.r1);
        Intent i = getIntent();
        // getStringExtra returns null for any key that is missing, and such a null is passed on
        // unchanged. FeedbackFragment gives both color values to Color.parseColor, so they must be
        // color strings it accepts, such as #RRGGBB.
        job_id = i.getStringExtra("job_id");
        accessor_id = i.getStringExtra("accessor_id");
        candidate_id = i.getStringExtra("candidate_id");
        color_header = i.getStringExtra("color_header");
        color_topbar = i.getStringExtra("color_topbar");
        share_experience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // r1 is hidden here, but that change is not part of the fragment transaction.
                r1.setVisibility(View.GONE);
                FeedbackFragment fragment = new FeedbackFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("job_id",job_id);
                bundle.putString("accessor_id",accessor_id);
                bundle.putString("candidate_id",candidate_id);
                bundle.putString("color_header",color_header);
                bundle.putString("color_topbar",color_topbar);
                fragment.setArguments(bundle);
                transaction.replace(R.id.lv, fragment);
                // The transaction is added to the back stack. However, onBackPressed below never
                // calls super, so the back key shows the exit dialog instead of popping this
                // entry.
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The dialog uses the light device-default theme.
        AlertDialog.Builder adp = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        adp.setMessage("Do you want to exit?");
        adp.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing Yes finishes this activity, whatever fragment is showing.
                finish();
            }
        });

        adp.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog and leaves the screen as it was.
                dialog.dismiss();

            }
        });
        AlertDialog a = adp.create();
        a.show();

    }
}
