/*
 * Shows a candidate-details form, pre-fills it from a profile fetched over HTTP, and on submit
 * passes the values on to Upload_documentsFragment. onCreateView binds the views, reads ids and
 * theme colors from the fragment arguments, tints the status bar and toolbar, and starts
 * ProfileFetchTask. doInBackground stores the parsed response in fields of the fragment, and
 * onPostExecute copies them into the form and builds both experience spinners. The submit listener
 * checks the form and, if it passes, replaces the lv_main container with the next fragment, whose
 * Bundle carries the form values, the fetched photo and CV values, and the incoming arguments.
 */
package me.belmemex.belmemex_bot;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class User_informationFragment extends Fragment {


    private EditText name;
    private EditText company_name;
    private EditText current_designation;
    private EditText highest_degree;
    private EditText current_location;
    private EditText linked_in;
    private Button submit;
    /**
     * Copied from the fragment arguments; candidate_id and job_id become the fetch query, and all
     * three are forwarded in the submit Bundle.
     */
    private String candidate_id;
    private String job_id;
    private String accessor_id;
    RelativeLayout main;
    private Spinner years;
    private Spinner months;
    /**
     * Raw fetched experience values, shown as the first entry of each spinner when the fetch
     * succeeds.
     */
    private String year_of_exp;
    private String month_of_exp;
    private String  color_topbar;
    /**
     * Written by doInBackground on the background thread and read on the main thread in
     * onPostExecute or onClick; each stays null if the fetch or parse fails before its key is
     * reached. Photo and CV are not shown in the form, only printed and forwarded.
     */
    String Photo;
    String CV;
    String Name;
    String Last_name;
     String Company_name;
    String Designation;
     String Degree;
     String Location;
     String Linked_in;
    String Ex_year;
    String Ex_month;
    LinearLayout lv_main;
    private RelativeLayout loader_view;
    private String color_header;
    private String subdomain;
    ImageView image;
    private Toolbar tool_bar;

    private RelativeLayout error_message_layout;
    ImageView background_logo;
    Animation zoomin,zoomout;
    DisplayMetrics displayMetrics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_user_information,container,false);

        background_logo=RootView.findViewById(R.id.background_logo);

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division gives half the screen height, e.g. a 1920-pixel-tall display makes the
        // logo 960 px high.
        background_logo.getLayoutParams().height = displayMetrics.heightPixels/2;

        submit=RootView.findViewById(R.id.submit);
        lv_main=RootView.findViewById(R.id.lv_main);
        main=RootView.findViewById(R.id.main);
        image=RootView.findViewById(R.id.image);
        tool_bar=RootView.findViewById(R.id.tool_bar);


        // getArguments() must not be null here; a missing key yields null, which then fails in
        // Color.parseColor below.
        candidate_id=getArguments().getString("candidate_id");
        job_id = getArguments().getString("job_id");
        accessor_id= getArguments().getString("accessor_id");
        color_topbar = getArguments().getString("color_topbar");
        subdomain=getArguments().getString("subdomain");
        color_header=getArguments().getString("color_header");
        error_message_layout=RootView.findViewById(R.id.error_message_layout);

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar while the toolbar is still tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for unknown input, so both color arguments must be in that
            // form.
            window.setStatusBarColor(Color.parseColor(color_topbar));
        }

        tool_bar.setBackgroundColor(Color.parseColor(color_header));

        System.out.println("id--->"+job_id);
        System.out.println("id--->"+candidate_id);
        name=RootView.findViewById(R.id.name);
        loader_view=RootView.findViewById(R.id.loader_view);
        company_name=RootView.findViewById(R.id.company_name);
        current_designation=RootView.findViewById(R.id.current_designation);
        highest_degree=RootView.findViewById(R.id.highest_degree);
        current_location=RootView.findViewById(R.id.current_location);
        linked_in=RootView.findViewById(R.id.linked_in);
        years=RootView.findViewById(R.id.years);
        months=RootView.findViewById(R.id.months);

        // setFilters replaces any existing filters and makes typed text upper case; linked_in gets
        // no filter, so it keeps the case it was typed in.
        name.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        company_name.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        current_designation.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        highest_degree.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        current_location.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        zoomin= AnimationUtils.loadAnimation(getActivity(),R.anim.zoon_in_image);
        zoomout=AnimationUtils.loadAnimation(getActivity(),R.anim.zoom_out_image);

        image.setAnimation(zoomin);
        image.setAnimation(zoomout);



        // The two listeners start each other, so once either animation runs, the image alternates
        // between zooming in and out without end.
        zoomin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                image.startAnimation(zoomout);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        zoomout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                image.startAnimation(zoomin);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        image.setVisibility(View.GONE);

        // An AsyncTask instance can be executed only once, so a retry needs a new
        // ProfileFetchTask; doInBackground ignores the "" argument.
        ProfileFetchTask m=new ProfileFetchTask();
        // The fetch runs in the background. The form and its submit button stay disabled and dimmed
        // until onPostExecute re-enables them in both branches.
        m.execute("");


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both spinners must be off their placeholder entry and the four text fields must
                // be non-empty; location and linked_in are optional. A prefilled spinner starting
                // on "3 years" already passes, since only the exact text "years" is rejected.
                if(!(years.getSelectedItem().toString().equals("years")) && !(months.getSelectedItem().toString().equals("months")) && !(name.getText().toString().equals("")) && !(company_name.getText().toString().equals("")) && !(current_designation.getText().toString().equals("")) && !(highest_degree.getText().toString().equals(""))) {
                    main.setVisibility(View.GONE);
                    Upload_documentsFragment fragment = new Upload_documentsFragment();
                    // With addToBackStack, pressing back reverses the replace; this fragment's
                    // view is then rebuilt by onCreateView, which starts a new fetch.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("name", name.getText().toString());
                    bundle.putString("company_name", company_name.getText().toString());
                    bundle.putString("designation", current_designation.getText().toString());
                    bundle.putString("degree", highest_degree.getText().toString());
                    // Sends the selected text as is, e.g. "3 years" if the prefilled first entry
                    // is kept, or "5" if the user picked a number.
                    bundle.putString("years", years.getSelectedItem().toString());
                    bundle.putString("color_header",color_header);
                    bundle.putString("color_topbar",color_topbar);
                    bundle.putString("subdomain",subdomain);
                    bundle.putString("months", months.getSelectedItem().toString());
                    bundle.putString("location", current_location.getText().toString());
                    bundle.putString("linked_in", linked_in.getText().toString());
                    bundle.putString("photo",Photo);
                    bundle.putString("CV",CV);
                    bundle.putString("job_id", job_id);
                    bundle.putString("candidate_id", candidate_id);
               bundle.putString("accessor_id",accessor_id);
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.lv_main, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                else{

                    // Only the four required text fields get a red background; an unselected
                    // spinner just shows the error layout.
                    error_message_layout.setVisibility(View.VISIBLE);

                    // Each branch also restores the white background, so a field that was red
                    // clears once it is filled on a later attempt.
                    if(name.getText().toString().equals("")){

                        name.setBackground(getActivity().getResources().getDrawable(R.drawable.red_error_view));
                    }else{

                        name.setBackground(getActivity().getResources().getDrawable(R.drawable.white_text_view));
                    }

                    if(company_name.getText().toString().equals("")){

                        company_name.setBackground(getActivity().getResources().getDrawable(R.drawable.red_error_view));
                    }else{

                        company_name.setBackground(getActivity().getResources().getDrawable(R.drawable.white_text_view));
                    }



                    if(current_designation.getText().toString().equals("")){

                        current_designation.setBackground(getActivity().getResources().getDrawable(R.drawable.red_error_view));
                    }else{

                        current_designation.setBackground(getActivity().getResources().getDrawable(R.drawable.white_text_view));
                    }



                    if(highest_degree.getText().toString().equals("")){

                        highest_degree.setBackground(getActivity().getResources().getDrawable(R.drawable.red_error_view));
                    }else{

                        highest_degree.setBackground(getActivity().getResources().getDrawable(R.drawable.white_text_view));
                    }

                }

            }
        });


        return RootView;
    }

    // Loads the candidate's saved profile and fills the form with it
    private class ProfileFetchTask extends AsyncTask<String,String,String> {
        /**
         * Base endpoint; onPreExecute appends the query parameters to requestUrl.
         */
        String url = "https://www.jobportal.example/MVP-HTML/api/OTPVerify.php?";
        /**
         * Belongs to the task instance, so the parameters are appended once per task; a second
         * append would repeat them.
         */
        StringBuilder requestUrl = new StringBuilder(url);
        String line = "";
        String result = "";

        @Override
        protected void onPreExecute() {
            main.setEnabled(false);
            submit.setEnabled(false);
            main.setAlpha(0.5f);
            loader_view.setVisibility(View.VISIBLE);
            // Runs on the main thread before doInBackground; e.g. candidate_id "42" and job_id "7"
            // produce a URL ending "?candidateid=42&cn_job_id=7".
            requestUrl.append("candidateid=" + candidate_id + "&cn_job_id=" + job_id);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(requestUrl.toString());
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // The request is a POST, but its parameters travel only in the query string;
                // nothing is written to the output stream.
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                InputStream inputStream = httpURLConnection.getInputStream();
                // Lines are joined without separators, which keeps JSON valid because line breaks
                // there are only whitespace.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }
                // The body must be a single JSON object; an HTTP error from getInputStream, bad
                // JSON or a missing key throws and lands in the catch below.
                JSONObject jsonObject = new JSONObject(result);
                for (int i = 0; i < jsonObject.length(); i++) {


                    // getString throws JSONException for an absent key, so fields before the first
                    // missing key keep their values and later ones stay null.
                    Name=jsonObject.getString("name");
                     Company_name=jsonObject.getString("company_name");
                     Designation=jsonObject.getString("designation");
                     Degree = jsonObject.getString("highest_deg");
                    year_of_exp=jsonObject.getString("yr_of_exp");
                    month_of_exp=jsonObject.getString("mnth_of_exp");
                     Location=jsonObject.getString("current_location");
                     Linked_in=jsonObject.getString("linkedin_url");
                    Photo=jsonObject.getString("photo_upload");
                    CV=jsonObject.getString("cv_upload");


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is always null; onPostExecute decides success from the Name field,
            // not from s.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The candidate may have left the screen while the fetch ran.
            if (getActivity() == null) return;
            // Submit is enabled again whether or not the fetch succeeded, once the spinners below
            // have adapters.
            submit.setEnabled(true);

            // A non-null Name is taken as the sign that the profile was fetched and parsed.
            if(Name!=null){
                System.out.println("PhotoURl------------->"+Photo);
                main.setEnabled(true);
                main.setAlpha(1f);
                loader_view.setVisibility(View.GONE);
                name.setText(Name);
                company_name.setText(Company_name);
                current_designation.setText(Designation);
                highest_degree.setText(Degree);
                current_location.setText(Location);
                linked_in.setText(Linked_in);

                // The fetched value is added as the first entry, e.g. yr_of_exp "3" gives "3
                // years", so the spinner opens showing it, followed by the choices 0 to 20.
                String[] ar = {year_of_exp+" years","0", "1", "2", "3", "4", "5","6", "7","8","9","10","11","12","13","14","15","16","17","18","19","20"};
                String[] br = {month_of_exp+" months","0", "1", "2", "3", "4", "5","6", "7","8","9","10","11","12"};


                ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout,ar);
                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout,br);

                adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                years.setAdapter(adp);
                months.setAdapter(adp1);
            }else{
                main.setEnabled(true);
                main.setAlpha(1f);
                loader_view.setVisibility(View.GONE);
                // The placeholder entries "years" and "months" must match the exact strings
                // onClick rejects; renaming one requires renaming the other.
                String[] ar = {"years","0", "1", "2", "3", "4", "5","6", "7","8","9","10","11","12","13","14","15","16","17","18","19","20"};
                String[] br = {"months","0", "1", "2", "3", "4", "5","6", "7","8","9","10","11","12"};


                ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout,ar);
                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout,br);

                adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                years.setAdapter(adp);
                months.setAdapter(adp1);
            }
        }
    }
}
