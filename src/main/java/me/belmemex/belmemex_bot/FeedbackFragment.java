/*
 * Shows three answer fields, each sized to a third of the screen height, and colors the toolbar
 * and status bar with the two color strings from its arguments. Pressing next reads the current
 * text of the three fields. It puts that text in a new bundle with the three ids and both colors,
 * and replaces this fragment in R.id.lv with share_experienceFragment. The bundle keys match the
 * ones the launching activity used for this fragment, with answer_1 to answer_3 added.
 */
package me.belmemex.belmemex_bot;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FeedbackFragment extends Fragment {
    ImageView background_logo;
    DisplayMetrics displayMetrics;
    private EditText answer_1,answer_2,answer_3;
    private Button next;
    private String accessor_id;
    private String job_id;
    private String candidate_id;
    private RelativeLayout r1;
    Toolbar tool_bar;
    private String color_header;
    private String color_topbar;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        background_logo = RootView.findViewById(R.id.background_logo);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The background takes the full screen height.
        background_logo.getLayoutParams().height = displayMetrics.heightPixels;
        answer_1 = RootView.findViewById(R.id.answer_1);
        answer_2 = RootView.findViewById(R.id.answer_2);
        answer_3 = RootView.findViewById(R.id.answer_3);
        // Each field gets one third of the display height, for example 1920 / 3 = 640 px on a 1920
        // px screen.
        int height2 = displayMetrics.heightPixels / 3;
        answer_1.getLayoutParams().height = height2;
        answer_2.getLayoutParams().height = height2;
        answer_3.getLayoutParams().height = height2;
        next = RootView.findViewById(R.id.next);
        candidate_id = getArguments().getString("candidate_id");
        accessor_id = getArguments().getString("accessor_id");
        job_id = getArguments().getString("job_id");
        color_header = getArguments().getString("color_header");
        color_topbar = getArguments().getString("color_topbar");
        tool_bar = RootView.findViewById(R.id.tool_bar);
        // Color.parseColor throws on null or on a string it cannot parse, so color_header must be
        // present and valid in the arguments.
        tool_bar.setBackgroundColor(Color.parseColor(color_header));
        // setStatusBarColor exists only from API 21 (Lollipop). The window must also have
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS for the color to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {

            // The status bar belongs to the host activity's window, so this color stays after the
            // fragment is replaced.
            Window window = getActivity().getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.parseColor(color_topbar));
        }
        r1 = RootView.findViewById(R.id.r1);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides r1 in this fragment's own layout before the replacement.
                r1.setVisibility(View.GONE);
                share_experienceFragment fragment = new share_experienceFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                // The text is read when next is clicked, so an empty field gives an empty string,
                // not null.
                bundle.putString("answer_1",answer_1.getText().toString());
                bundle.putString("answer_2",answer_2.getText().toString());
                bundle.putString("answer_3",answer_3.getText().toString());
                bundle.putString("accessor_id",accessor_id);
                bundle.putString("job_id",job_id);
                bundle.putString("candidate_id",candidate_id);
                bundle.putString("color_header",color_header);
                bundle.putString("color_topbar",color_topbar);
                fragment.setArguments(bundle);
                // R.id.lv is a container in the host activity's layout, the same one
                // Candidate_feedbackActivity used for this fragment.
                transaction.replace(R.id.lv, fragment);
                // Adding to the back stack keeps this fragment's transaction reversible.
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });


        return RootView;
    }
}
