/*
 * Shows the practice test intro screen and, when either button is pressed, fetches the candidate's
 * question list and moves on to the next screen. onCreateView decodes the Base64 job and accessor
 * ids from the arguments, applies the status bar color and logo, and wires both buttons. Each
 * button picks one of three question endpoints by subdomain and sends a Volley GET carrying the
 * decoded ids. A successful response is stored in responseData, and only then is an AsyncTask
 * started that parses it on a background thread into questionList and Sample_camera.sample_list.
 * The start button's task opens PracticeTest_notificationActivity and the skip button's task opens
 * dob_and_number_verificationActivity, both given the original argument values, after which the
 * host activity is finished.
 */
package me.belmemex.belmemex_bot;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Practice_test_explanationFragment extends Fragment {
    private ImageView belmemex_logo;
    /**
     * job_id and accessor_id keep the Base64 strings exactly as received in the arguments and are
     * passed on unchanged to the next activity; subdomain selects both the question endpoint and
     * the logo source.
     */
    private String accessor_id,job_id,color_topbar,subdomain,color_header;
    Button startButton,skip;
    /**
     * Rebuilt from scratch in each task's onPreExecute, filled in doInBackground, then published
     * through Sample_camera.sample_list.
     */
    ArrayList<Meta_data_live_test> questionList;
    /**
     * Reassigned to a fresh object for every JSON element, so each list entry is a distinct
     * instance even though this field is shared.
     */
    Meta_data_live_test live_test;
    /**
     * Decoded UTF-8 forms of job_id and accessor_id; these, not the Base64 originals, go into the
     * request query strings, and they stay empty if decoding fails.
     */
    String text="",accessor_id_text="";
    /**
     * Written by a response listener just before a task is executed, and read by that task's
     * doInBackground, so it always holds the body of the most recent successful response.
     */
    String responseData="";
    ImageView bannerImage;
    ImageView loader;
    RelativeLayout logo_view;
    RelativeLayout main;
    DisplayMetrics displayMetrics;
    String image_string;
    private Animation zoom_in, zoom_out;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View RootView = inflater.inflate(R.layout.fragment_practice_test_explanation, container, false);
        // The golden color shows only until the color_topbar argument is applied further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.golden));


        }
        bannerImage=RootView.findViewById(R.id.iv);
        belmemex_logo= RootView.findViewById(R.id.belmemex_logo);
        skip=RootView.findViewById(R.id.skip);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Sizes are fractions of the screen in pixels: on a 1080 x 1920 display the banner gets
        // 1920/2 = 960 px of height, and the logo gets 1920/8 = 240 px of height and 1080/2 = 540
        // px of width.
        bannerImage.getLayoutParams().height= displayMetrics.heightPixels/2;
        belmemex_logo.getLayoutParams().height= displayMetrics.heightPixels/8;
        belmemex_logo.getLayoutParams().width= displayMetrics.widthPixels/2;
        startButton = RootView.findViewById( R.id.b1 );
        loader=RootView.findViewById(R.id.loader);
        logo_view=RootView.findViewById(R.id.logo_view);
        main=RootView.findViewById(R.id.main);
        zoom_in = AnimationUtils.loadAnimation(RootView.getContext(), R.anim.zoon_in_image);
        zoom_out = AnimationUtils.loadAnimation(RootView.getContext(), R.anim.zoom_out_image);
        loader.setAnimation(zoom_in);
        loader.setAnimation(zoom_out);

        // zoom in and out alternately to make a pulsing loader
        zoom_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {

                // Starting the opposite animation from each end callback keeps the two alternating
                // for as long as the view lives.
                loader.startAnimation(zoom_out);
            }
        });

        zoom_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
                loader.startAnimation(zoom_in);
            }
        });
        // The arguments must contain job_id and accessor_id; decoding a null string fails here,
        // before any view wiring below has run.
        job_id = getArguments().getString ("job_id");
        accessor_id = getArguments().getString ("accessor_id");
        byte[] data = Base64.decode(job_id, Base64.DEFAULT);
        byte[] data_1 = Base64.decode(accessor_id, Base64.DEFAULT);
        // UTF-8 is always available on Android, so the catch is not expected to run; if it did,
        // text and accessor_id_text would keep their empty initial values.
        try {
            text = new String(data, "UTF-8");
            accessor_id_text=new String(data_1,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        image_string = getArguments().getString ("image_string");
        System.out.println("text_image--->"+image_string);
        color_topbar=getArguments().getString("color_topbar");
        color_header=getArguments().getString("color_header");
        subdomain=getArguments().getString("subdomain");
        // Color.parseColor throws for strings it cannot parse, so color_topbar must be a valid
        // color string such as "#RRGGBB" or a named color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
            window.setStatusBarColor(Color.parseColor(color_topbar));
        }
        // Any failure while decoding the logo is swallowed, leaving whatever image the layout set;
        // decodeByteArray returns null for bytes it cannot read. The "demo" subdomain uses the
        // bundled drawable and ignores the decoded bitmap.
        try {
            byte[] encodeByte = Base64.decode(image_string, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            if (subdomain.equals("demo")) {
                belmemex_logo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.logo_purple));
            } else {
                belmemex_logo.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Endpoint choice: "naukri" goes to portal-one, "careerlauncheriguru" to portal-two, and
        // any other subdomain to the demo portal. Every branch sends the same job_id and app_id
        // query parameters and runs NotificationLoadTask on success.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringRequest stringRequest;
                if(subdomain.equals("naukri")) {
                     stringRequest = new StringRequest("https://portal-one.example/question/Appquestionares?job_id=" + text+"&app_id="+accessor_id_text,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    System.out.println("data->" + response);
                                    try {
                                        // responseData must be set before the task runs, because
                                        // doInBackground reads it from the field rather than from
                                        // the execute argument.
                                        responseData=response;
                                        NotificationLoadTask m1 = new NotificationLoadTask();
                                        m1.execute("");

                                    } catch (Exception e) {

                                    }
                                }

                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("error--->" + error);

                        }
                    });

               } else if(subdomain.equals("careerlauncheriguru")){
                    stringRequest = new StringRequest("https://portal-two.example/question/Appquestionarescl?job_id=" + text+"&app_id="+accessor_id_text,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    System.out.println("data->" + response);
                                    try {
                                        responseData=response;
                                        NotificationLoadTask m1 = new NotificationLoadTask();
                                        m1.execute("");

                                    } catch (Exception e) {

                                    }
                                }

                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("error--->" + error);
                            // On failure the dimmed overlay is left visible; only a task's
                            // onPostExecute hides it again.
                            main.setAlpha(0.5f);
                            logo_view.setVisibility(View.VISIBLE);

                        }
                    });

                }else{
                    stringRequest = new StringRequest("https://portal-demo.example/question/AppquestionaresDemo?job_id=" + text+"&app_id="+accessor_id_text,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    System.out.println("data->" + response);
                                    try {
                                        responseData=response;
                                        NotificationLoadTask m1 = new NotificationLoadTask();
                                        m1.execute("");

                                    } catch (Exception e) {

                                    }
                                }

                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("error--->" + error);

                        }
                    });

                }

                // A new request queue is created on each click. DefaultRetryPolicy takes the
                // initial timeout, the retry count and the backoff multiplier, so the first
                // attempt waits 30000 ms and the single retry waits 30000 + 30000 * 1.0 = 60000
                // ms, which is about 90 seconds at worst before the error listener fires.
                RequestQueue rq = Volley.newRequestQueue (getActivity());
                int socketTimeout = 30000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                stringRequest.setRetryPolicy(policy);
                rq.add (stringRequest);
            }
        });
        // Uses the same three endpoints and query as the start button, but a successful response
        // leads to VerificationLoadTask and so to the verification screen instead of the
        // notification screen.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("data->"+"https://portal-one.example/question/Appquestionares?job_id="+text+"&app_id="+accessor_id_text);
                StringRequest stringRequest;
                if(subdomain.equals("naukri")) {
                    stringRequest = new StringRequest("https://portal-one.example/question/Appquestionares?job_id=" + text+"&app_id="+accessor_id_text,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    System.out.println("data->" + response);
                                    try {

                                        // Stored in the shared field first so the verification
                                        // task parses this response body.
                                        responseData=response;
                                        VerificationLoadTask m1 = new VerificationLoadTask();
                                        m1.execute("");

                                    } catch (Exception e) {

                                    }
                                }

                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("error--->" + error);
                            // Dims the main layout to half opacity and shows the logo overlay,
                            // which stays in place until a later successful load hides it.
                            main.setAlpha(0.5f);
                            logo_view.setVisibility(View.VISIBLE);

                        }
                    });

                } else if(subdomain.equals("careerlauncheriguru")){
                    stringRequest = new StringRequest("https://portal-two.example/question/Appquestionarescl?job_id=" + text+"&app_id="+accessor_id_text,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    System.out.println("data->" + response);
                                    try {
                                        responseData=response;
                                        VerificationLoadTask m1 = new VerificationLoadTask();
                                        m1.execute("");

                                    } catch (Exception e) {

                                    }
                                }

                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("error--->" + error);
                            main.setAlpha(0.5f);
                            logo_view.setVisibility(View.VISIBLE);

                        }
                    });

                }else{
                    stringRequest = new StringRequest("https://portal-demo.example/question/AppquestionaresDemo?job_id=" + text+"&app_id="+accessor_id_text,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    System.out.println("data->" + response);
                                    try {
                                        responseData=response;
                                        VerificationLoadTask m1 = new VerificationLoadTask();
                                        m1.execute("");

                                    } catch (Exception e) {

                                    }
                                }

                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("error--->" + error);
                            main.setAlpha(0.5f);
                            logo_view.setVisibility(View.VISIBLE);

                        }
                    });

                }

                // Same request setup as the start button: a fresh queue, a 30000 ms first timeout
                // and one retry.
                RequestQueue rq = Volley.newRequestQueue (getActivity());
                int socketTimeout = 30000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                stringRequest.setRetryPolicy(policy);
                rq.add(stringRequest);

            }
        });

        return RootView;
    }
    // Parses the question list and opens the verification screen.
    private class VerificationLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Clears the previous result so a second press does not append to questions that were
            // loaded earlier.
            questionList= new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // responseData must be a JSON array of objects. getInt and getString throw when a
                // key is missing or has the wrong type, and the catch then ends parsing, so
                // Sample_camera.sample_list is left unchanged. An empty array publishes an empty
                // list.
                JSONArray ja = new JSONArray(responseData);
                for(int i=0;i<ja.length();i++) {

                    JSONObject jo = ja.getJSONObject(i);

                    live_test = new Meta_data_live_test();
                    // The ids and the retake count are read as ints; the timing, description,
                    // audio and response type fields are read as strings.
                    live_test.setJob_app_id(jo.getInt("job_app_id"));
                    live_test.setQuesId(jo.getInt("quenareId"));

                    live_test.setresptime(jo.getString("resp_time"));
                    live_test.setDesc(jo.getString("ques_descrip"));
                    live_test.setmp3(jo.getString("ques_polly"));

                    live_test.setpreptime(jo.getString("prep_time"));
                    live_test.setHasresponse(jo.getString("resp_type"));
                    live_test.setAttempts(jo.getInt("retake"));
                    questionList.add(live_test);
                }
                System.out.println("data->"+questionList.size());
                // Published only after the whole array has parsed, so other screens never see a
                // partly built list through this field.
                Sample_camera.sample_list=questionList;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The candidate may have left this screen while the list loaded.
            if (getActivity() == null) return;
            // Restores the screen dimmed by an earlier error before leaving. Navigation happens
            // even when parsing failed.
            logo_view.setVisibility(View.GONE);
            main.setAlpha(1f);
            // Forwards the original Base64 ids rather than the decoded text, so the receiving
            // activity gets the same encoded values this fragment was given.
            Intent i = new Intent(getActivity(),dob_and_number_verificationActivity.class);
            i.putExtra("job_id",job_id);
            i.putExtra("accessor_id",accessor_id);
            i.putExtra("color_topbar",color_topbar);
            i.putExtra("color_header",color_header);
            i.putExtra("image_string",image_string);
            i.putExtra("subdomain",subdomain);
            startActivity(i);
            // Finishing the host activity takes it off the back stack, so pressing back does not
            // return to this intro screen.
            getActivity().finish();
        }

    }
    // Parses the question list and opens the practice test notification screen.
    private class NotificationLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Starts with an empty list so repeated presses replace the earlier result instead of
            // adding to it.
            questionList= new ArrayList<>();
            // Dims the screen and shows the logo overlay while the response is parsed;
            // onPostExecute undoes both.
            logo_view.setVisibility(View.VISIBLE);
            main.setAlpha(0.5f);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Parses the same JSON array layout and follows the same failure rule as
                // VerificationLoadTask: a missing or mistyped key stops the loop and skips
                // publishing the list.
                JSONArray ja = new JSONArray(responseData);
                for(int i=0;i<ja.length();i++) {

                    JSONObject jo = ja.getJSONObject(i);

            live_test = new Meta_data_live_test();
            live_test.setJob_app_id(jo.getInt("job_app_id"));
            live_test.setQuesId(jo.getInt("quenareId"));

            live_test.setresptime(jo.getString("resp_time"));
            live_test.setDesc(jo.getString("ques_descrip"));
            live_test.setmp3(jo.getString("ques_polly"));

            live_test.setpreptime(jo.getString("prep_time"));
            live_test.setHasresponse(jo.getString("resp_type"));
            live_test.setAttempts(jo.getInt("retake"));
            questionList.add(live_test);
        }
                System.out.println("data->"+questionList.size());
                // Shares the static hand-off with the verification path, so whichever task
                // finishes last decides the list that is stored.
                Sample_camera.sample_list=questionList;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The candidate may have left this screen while the list loaded.
            if (getActivity() == null) return;
            // Undoes the overlay and dimming set in onPreExecute before starting the next screen.
            logo_view.setVisibility(View.GONE);
            main.setAlpha(1f);

            // Passes the same six extras as the verification path, including the still-encoded
            // ids, then finishes the host activity.
            Intent i = new Intent(getActivity(), PracticeTest_notificationActivity.class);
            i.putExtra("job_id",job_id);
            i.putExtra("accessor_id",accessor_id);
            i.putExtra("color_topbar",color_topbar);
            i.putExtra("color_header",color_header);
            i.putExtra("image_string",image_string);
            i.putExtra("subdomain",subdomain);
            startActivity(i);
            getActivity().finish();
        }

    }
}
