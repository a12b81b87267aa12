/*
 * Shows a candidate feedback form and sends the answers to a remote endpoint. onCreateView binds
 * the views, reads earlier answers, ids and colors from the fragment arguments, and installs click
 * listeners that store one chosen label per radio question in fields. Pressing submit starts a
 * FeedbackSubmitTask. On the UI thread it joins the checkbox labels, radio labels and rating into
 * one URL of query parameters. It then requests that URL on a worker thread and shows either a
 * retry toast or a success dialog that swaps in ThankyouFragment. While the request runs, the
 * loader is shown and the form is dimmed and disabled.
 */
package me.belmemex.belmemex_bot;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class share_experienceFragment extends Fragment {
    ImageView background_logo;
    DisplayMetrics displayMetrics;
    private RelativeLayout r1;
    private Button submit;
    private CheckBox checkbox_1, checkbox_2, checkbox_3, checkbox_4, checkbox_5;
    private RadioButton radio_1_1, radio_1_2, radio_1_3, radio_1_4, radio_1_5, radio_2_1, radio_2_2, radio_2_3;
    private RatingBar rating;
    /**
     * answer_1 to answer_3 and the ids come from the arguments; text holds accessor_id decoded
     * from Base64 and is the value sent as cn_job_id.
     */
    private String answer_1, answer_2, answer_3, text, candidate_id, accessor_id, job_id;
    private LinearLayout lv, loader;
    private ImageView loader_image;
    private Animation zoomin, zoomout;
    private Toolbar tool_bar;
    /**
     * check_box is the "_" seed from which check_box_result is rebuilt on each submit.
     */
    String check_box = "_";
    StringBuilder check_box_result = new StringBuilder(check_box);
    /**
     * The label of the last clicked button for each radio question; each stays null until its
     * question gets a click.
     */
    String radio_result_1, radio_result_2;

    private String color_header, color_topbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_share_experience, container, false);

        background_logo = RootView.findViewById(R.id.background_logo);
        displayMetrics = new DisplayMetrics();
        // Fills displayMetrics with the default display's size, which must happen before
        // heightPixels is read.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The logo takes the full display height in pixels.
        background_logo.getLayoutParams().height = displayMetrics.heightPixels;

        radio_1_1 = RootView.findViewById(R.id.radio_1_1);
        radio_1_2 = RootView.findViewById(R.id.radio_1_2);
        radio_1_3 = RootView.findViewById(R.id.radio_1_3);
        radio_1_4 = RootView.findViewById(R.id.radio_1_4);
        radio_1_5 = RootView.findViewById(R.id.radio_1_5);

        radio_2_1 = RootView.findViewById(R.id.radio_2_1);
        radio_2_2 = RootView.findViewById(R.id.radio_2_2);
        radio_2_3 = RootView.findViewById(R.id.radio_2_3);

        checkbox_1 = RootView.findViewById(R.id.checkbox_1);
        checkbox_2 = RootView.findViewById(R.id.checkbox_2);
        checkbox_3 = RootView.findViewById(R.id.checkbox_3);
        checkbox_4 = RootView.findViewById(R.id.checkbox_4);
        checkbox_5 = RootView.findViewById(R.id.checkbox_5);

        rating = RootView.findViewById(R.id.rating);

        lv = RootView.findViewById(R.id.lv);
        loader_image = RootView.findViewById(R.id.loader_image);
        loader = RootView.findViewById(R.id.loader);

        tool_bar = RootView.findViewById(R.id.tool_bar);


        // A pair of zoom animations whose listeners below chain them into a loop.
        zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoon_in_image);
        zoomout = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out_image);

        loader_image.setAnimation(zoomin);
        loader_image.setAnimation(zoomout);

        // The two animations restart each other so the loader pulses continuously
        zoomin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loader_image.startAnimation(zoomout);
            }
        });

        zoomout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loader_image.startAnimation(zoomin);
            }
        });

        // getArguments() must be non-null, so the fragment has to be created with a Bundle; any
        // key missing from it leaves its field null.
        answer_1 = getArguments().getString("answer_1");
        answer_2 = getArguments().getString("answer_2");
        answer_3 = getArguments().getString("answer_3");
        candidate_id = getArguments().getString("candidate_id");
        accessor_id = getArguments().getString("accessor_id");
        job_id = getArguments().getString("job_id");

        color_header = getArguments().getString("color_header");
        color_topbar = getArguments().getString("color_topbar");

        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so both color
        // arguments must be strings such as "#RRGGBB".
        tool_bar.setBackgroundColor(Color.parseColor(color_header));

        // setStatusBarColor exists only from API 21, and the status bar color shows only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set; older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color_topbar));
        }

        // If accessor_id is null or not valid Base64, the exception is caught and text stays null,
        // so the request carries cn_job_id=null.
        try {
            byte[] data = Base64.decode(accessor_id, Base64.DEFAULT);
            text = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        submit = RootView.findViewById(R.id.submit);
        r1 = RootView.findViewById(R.id.r1);

        // Each listener for question one checks its own button, unchecks the other four and stores
        // its label in radio_result_1, so at most one choice stays checked and recorded.
        radio_1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                radio_1_1.setChecked(true);
                radio_1_2.setChecked(false);
                radio_1_3.setChecked(false);
                radio_1_4.setChecked(false);
                radio_1_5.setChecked(false);

                radio_result_1 = radio_1_1.getText().toString();

            }
        });

        radio_1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                radio_1_2.setChecked(true);
                radio_1_1.setChecked(false);
                radio_1_3.setChecked(false);
                radio_1_4.setChecked(false);
                radio_1_5.setChecked(false);


                radio_result_1 = radio_1_2.getText().toString();

            }
        });

        radio_1_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                radio_1_3.setChecked(true);
                radio_1_1.setChecked(false);
                radio_1_2.setChecked(false);
                radio_1_4.setChecked(false);
                radio_1_5.setChecked(false);

                radio_result_1 = radio_1_3.getText().toString();

            }
        });

        radio_1_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                radio_1_4.setChecked(true);
                radio_1_1.setChecked(false);
                radio_1_3.setChecked(false);
                radio_1_2.setChecked(false);
                radio_1_5.setChecked(false);

                radio_result_1 = radio_1_4.getText().toString();

            }
        });

        radio_1_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                radio_1_5.setChecked(true);
                radio_1_1.setChecked(false);
                radio_1_3.setChecked(false);
                radio_1_4.setChecked(false);
                radio_1_2.setChecked(false);


                radio_result_1 = radio_1_5.getText().toString();

            }
        });

        // Question two follows the same pattern with three buttons and radio_result_2.
        radio_2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_2_1.setChecked(true);
                radio_2_2.setChecked(false);
                radio_2_3.setChecked(false);

                radio_result_2 = radio_2_1.getText().toString();

            }
        });

        radio_2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_2_2.setChecked(true);
                radio_2_1.setChecked(false);
                radio_2_3.setChecked(false);

                radio_result_2 = radio_2_2.getText().toString();

            }
        });

        radio_2_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_2_3.setChecked(true);
                radio_2_2.setChecked(false);
                radio_2_1.setChecked(false);

                radio_result_2 = radio_2_3.getText().toString();

            }
        });

        // A new task is built on every press because an AsyncTask instance can run only once;
        // building it also captures the current rating.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FeedbackSubmitTask m10 = new FeedbackSubmitTask();
                m10.execute();

            }
        });

        return RootView;
    }

    /**
     * Encodes String.valueOf(value), so null becomes "null" and a StringBuilder is encoded by its
     * contents, e.g. "_Good pay_" becomes "_Good+pay_". UTF-8 is always supported, so the catch
     * only satisfies the checked exception.
     */
    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One submission: onPreExecute and onPostExecute run on the UI thread and doInBackground on a
     * worker, while line, result and failed belong to this task alone.
     */
    private class FeedbackSubmitTask extends AsyncTask<String, String, String> {

        /**
         * The base URL ends with "candidate_id=", so the first encoded value is appended with no
         * separator.
         */
        StringBuilder s1 = new StringBuilder("https://www.feedback-service.example/MVP-HTML/api/createCandidatefeedback.php?candidate_id=");

        String line, result = "";
        boolean failed;

        /**
         * This initializer runs when the task is constructed on the submit click, and the int cast
         * drops the fraction, e.g. 3.5 stars is sent as "3".
         */
        String rating_result = String.valueOf((int) rating.getRating());

        @Override
        protected void onPreExecute() {

            // A second submit starts the choices afresh.
            check_box_result = new StringBuilder(check_box);
            // Each checked box appends its label and "_": boxes 2 and 4 labeled "Pay" and "Team"
            // give "_Pay_Team_", and with none checked the value stays "_".
            if (checkbox_1.isChecked()) {
                check_box_result.append(checkbox_1.getText().toString() + "_");
            }

            if (checkbox_2.isChecked()) {
                check_box_result.append(checkbox_2.getText().toString() + "_");
            }

            if (checkbox_3.isChecked()) {
                check_box_result.append(checkbox_3.getText().toString() + "_");
            }

            if (checkbox_4.isChecked()) {
                check_box_result.append(checkbox_4.getText().toString() + "_");
            }

            if (checkbox_5.isChecked()) {
                check_box_result.append(checkbox_5.getText().toString() + "_");
            }

            System.out.println("result----->" + candidate_id
                            + "&cn_job_id=" + text
                            + "&f1=" + answer_1
                            + "&f2=" + answer_2
                            + "&f3=" + answer_3
                            + "&f4=" + check_box_result
                            + "&f5=" + radio_result_1
                            + "&f6=" + radio_result_2
                            + "&f7=" + rating_result
                            );

            // Parameter order and names f1 to f7 are what the endpoint receives, each value URL
            // encoded. A question with no radio button clicked contributes "null", because
            // radio_result_1 and radio_result_2 are only assigned in the click listeners.
            s1.append(
                    encode(candidate_id)
                            + "&cn_job_id=" + encode(text)
                            + "&f1=" + encode(answer_1)
                            + "&f2=" + encode(answer_2)
                            + "&f3=" + encode(answer_3)
                            + "&f4=" + encode(check_box_result)
                            + "&f5=" + encode(radio_result_1)
                            + "&f6=" + encode(radio_result_2)
                            + "&f7=" + encode(rating_result));

            System.out.println("result----->" + s1);

            // The form r1 stays disabled at half opacity with the loader visible until
            // onPostExecute restores all three.
            super.onPreExecute();
            loader.setVisibility(View.VISIBLE);
            r1.setEnabled(false);
            r1.setAlpha(0.5f);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Nothing is written to the request body; every field travels in the query string
                // built in s1.
                URL url = new URL(s1.toString());
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                // getInputStream throws for an HTTP error status of 400 or above, which sends
                // control to the catch just like a network failure.
                InputStream is = httpURLConnection.getInputStream();
                // Response lines are decoded as ISO-8859-1 and joined without separators.
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
                while ((line = br.readLine()) != null) {
                    result = result + line;
                }
            } catch (Exception e) {
                failed = true;
                // String.valueOf keeps result non-null when the exception carries no message.
                result = String.valueOf(e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // The candidate may have left the screen while the request ran.
            if (getActivity() == null) return;

            r1.setEnabled(true);
            r1.setAlpha(1f);
            loader.setVisibility(View.GONE);
            // Success is judged only by the failed flag; the response text s is not examined.
            if (failed) {
                Toast.makeText(getActivity(), "Feedback not sent. Please try again", Toast.LENGTH_SHORT).show();
                return;
            }


            AlertDialog.Builder adp = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            adp.setMessage("Successfull");
            adp.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // OK hides the form and replaces the contents of lv with ThankyouFragment;
                    // addToBackStack(null) lets the back button undo that replacement.
                    r1.setVisibility(View.GONE);
                    ThankyouFragment fragment = new ThankyouFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.lv, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
            });
            AlertDialog dialog = adp.create();
            dialog.show();

        }
    }
}
