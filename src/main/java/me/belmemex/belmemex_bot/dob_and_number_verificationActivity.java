/*
 * Collects a candidate's phone number and date of birth, sends them with a job id to a server, and
 * on a good reply opens an OTP verification fragment. onCreate reads the job id, branding colors,
 * logo image and subdomain from the launching Intent, then wires the date picker and the submit
 * button. The submit button starts CandidateDataTask, which builds the query on the UI thread,
 * sends the request in the background and then either swaps in the fragment or shows an error. The
 * Connectivity receiver shares the count field and loader_view with the task, so it can cancel the
 * loading state if the network drops mid-request.
 */
package me.belmemex.belmemex_bot;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Takes its branding and job data only from Intent extras, so every extra read in onCreate must be
 * supplied by the caller.
 */
public class dob_and_number_verificationActivity extends AppCompatActivity {
    RelativeLayout main;
    EditText ph_number;
    TextView error_message;
    TextView dob;
    DatePickerDialog datePickerDialog;
    Button otp;
    private String job_id;
    private RelativeLayout error_message_layout;
    private RelativeLayout loader_view;
    ProgressDialog pg;
    /**
     * Goes up by one for each request sent and is set back to 0 by the receiver; the receiver acts
     * only while it is exactly 1.
     */
    int count =0;
    /**
     * Holds the Base64-decoded form of job_id and is sent as cn_job_id; job_id itself, still
     * encoded, is what gets passed on to the fragment.
     */
    private String text;

    Animation zoomin,zoomout;
    LinearLayout fm;
    private String accessor_id;
    private ImageView image;
    private String color_topbar;
    private String color_header;
    DisplayMetrics displayMetrics;
    private ImageView belmemex_logo;
    String image_string;
    ImageView background_logo;
    private Button submit;
    private String subdomain;
    private TextView dob_a;
    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private Connectivity br;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dob_and_number_verification);

        // Screen size in pixels, used to size the logos as fractions of the display, e.g. a
        // 1920-pixel-high screen gives a 240-pixel logo (1920/8) and a 960-pixel background logo
        // (1920/2).
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        belmemex_logo = findViewById(R.id.belmemex_logo);
        belmemex_logo.getLayoutParams().height = (displayMetrics.heightPixels)/8;
        belmemex_logo.getLayoutParams().width = (displayMetrics.widthPixels)/2;

            Intent i = getIntent();
        job_id = i.getStringExtra("job_id");
        accessor_id =i.getStringExtra("accessor_id");
        color_topbar=i.getStringExtra("color_topbar");
        color_header=i.getStringExtra("color_header");
        image_string=i.getStringExtra("image_string");
        subdomain=i.getStringExtra("subdomain");

        System.out.println("text_image--->"+image_string);

        byte[] data = Base64.decode(job_id,Base64.DEFAULT);
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Color.parseColor throws IllegalArgumentException if color_topbar is not a color string
        // it accepts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color_topbar));
        }
        // Any failure while decoding the image or choosing the logo is caught and dropped, so the
        // logo keeps its layout default.
        try{
            byte[] encodeByte = Base64.decode(image_string, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            // The demo subdomain always shows the bundled drawable and ignores the passed-in
            // image.
            if(subdomain.equals("demo")){
                belmemex_logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_purple));
            }else{
                belmemex_logo.setImageBitmap(bitmap);
            }
        }catch(Exception e) {
            e.getMessage();
        }


         background_logo = findViewById(R.id.background_logo);
        background_logo.getLayoutParams().height = (displayMetrics.heightPixels)/2;

        ph_number = findViewById(R.id.ph_number);
        dob = findViewById(R.id.dob);
        dob_a = findViewById(R.id.dob_a);
        otp = findViewById(R.id.otp);
        main = findViewById(R.id.main);
        loader_view = findViewById(R.id.loader_view) ;
        error_message_layout = findViewById(R.id.error_message_layout);
        fm = findViewById(R.id.fm);
        image = findViewById(R.id.image);

        zoomin = AnimationUtils.loadAnimation(this, R.anim.zoon_in_image);
        zoomout = AnimationUtils.loadAnimation(this, R.anim.zoom_out_image);

        image.setAnimation(zoomin);
        image.setAnimation(zoomout);

        // Each animation starts the other when it ends, so once either runs the image keeps
        // zooming in and out.
        zoomin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                image.startAnimation(zoomout);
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
                image.startAnimation(zoomin);
            }
        });



        error_message = findViewById(R.id.error_message);
        // Listens for connectivity broadcasts so a request in progress can be abandoned when the
        // network goes away.
        br = new Connectivity();
        registerReceiver(br, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // dob_a shows the chosen date to the user as dd/mm/yyyy, while the hidden-format text in
        // dob is what gets sent and checked for emptiness.
        dob_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);


                datePickerDialog = new DatePickerDialog(dob_and_number_verificationActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox

                                int month_real = monthOfYear+1;

                                // Worked example: picking 5 March 2000 gives monthOfYear 2, so
                                // month_real is 3, dob_a becomes "05/03/2000" and dob becomes
                                // "2000-3-05"; picking 15 November 2000 gives "15/11/2000" and
                                // "2000-11-15".
                                if(month_real < 10 ) {
                                    if (dayOfMonth < 10) {
                                        dob_a.setText("0" + dayOfMonth + "/0"+ (month_real) + "/" + year);
                                        dob.setText(year + "-" + (month_real) + "-0" + dayOfMonth);
                                    } else {
                                        dob_a.setText(dayOfMonth + "/0" + (month_real) + "/" + year);
                                        dob.setText(year + "-" + (month_real) + "-" + dayOfMonth);
                                    }
                                    System.out.println("dob-->" + dob.getText().toString());
                                } else{
                                    if (dayOfMonth < 10) {
                                        dob_a.setText("0" + dayOfMonth + "/" + (month_real) + "/" + year);
                                        dob.setText(year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth);
                                    } else {
                                        dob_a.setText(dayOfMonth + "/" +(month_real) + "/" + year);
                                        dob.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                    }
                                    System.out.println("dob-->"+dob.getText().toString());
                                }
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 31556926000L);    // backwards in time 1 year
                datePickerDialog.show();

            }
        });

        otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; dob stays empty until a date is picked, so
                // picking a date is required.
                if(ph_number.getText().toString().equals("")||dob.getText().toString().equals("")){
                    Toast.makeText(dob_and_number_verificationActivity.this, "Please fill the mandatory details.", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isConnected(dob_and_number_verificationActivity.this)) {
                        Toast.makeText(dob_and_number_verificationActivity.this, "Internet Connection not Detected.", Toast.LENGTH_SHORT).show();
                    } else {
                        // A new task object is needed for each press because an AsyncTask instance
                        // can be executed only once.
                        CandidateDataTask m1 = new CandidateDataTask();
                        m1.execute();
                        count++;
                    }
                }
            }
        });
    }

    /**
     * Returns true only when there is an active network that is connected or connecting and either
     * the Wi-Fi or the mobile network is connected or connecting; other network types give false.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();

        if (netinfo != null && netinfo.isConnectedOrConnecting()) {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting())) return true;
            else return false;
        }
        else
            return false;
    }

    /**
     * Inner class so it can read and reset the activity's count, loader_view and main views.
     */
    public class Connectivity extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Acts only when one request has been sent, the network is down and the loader is
            // still showing; it then hides the loader, greys out the form and resets count to 0.
            if (count == 1) {
                if (!isConnected(dob_and_number_verificationActivity.this)) {
                    if (loader_view.getVisibility() == View.VISIBLE) {
                        Toast.makeText(dob_and_number_verificationActivity.this, "Internet Connection not Detected.", Toast.LENGTH_SHORT).show();
                        main.setEnabled(false);
                        main.setAlpha(0.5f);
                        loader_view.setVisibility(View.GONE);
                        count = 0;
                    }
                }
            }
        }
    }



    /**
     * Runs one candidate-data request: onPreExecute prepares the URL and shows the loader,
     * doInBackground sends it and parses the reply, and onPostExecute updates the screen.
     */
    private class CandidateDataTask extends AsyncTask<String,String,String>{
        String line= "";
        String result="";
        /**
         * Defaults to 0 if no reply is parsed, which onPostExecute treats the same as a success
         * code.
         */
        int code;

        String url;
        String mobile;
        String date;
        String otp;
        StringBuilder s1;
        /**
         * Stays 0 unless the reply includes candidateId; it is passed on to the fragment as a
         * string.
         */
        int candidate_id;

        @Override
        protected void onPreExecute() {

            // The endpoint is chosen by subdomain: one for demo, one for a second named subdomain
            // and a shared one for all others.
            if(subdomain.equals("demo")){
                url =    "https://www.candidate-portal.example/MVP-HTML/api/createCandidateDataDemo.php?";
            } else if(subdomain.equals("careerlauncheriguru")){
                url =    "https://www.candidate-portal.example/MVP-HTML/api/createCandidateDataCL.php?";
            } else{
                url =    "https://www.candidate-portal.example/MVP-HTML/api/createCandidateData.php?";
            }

            s1 = new StringBuilder(url);

            // Runs on the UI thread before the request, so the form is greyed out and the loader
            // shown before any network work begins.
            main.setEnabled(false);
            main.setAlpha(0.5f);
            loader_view.setVisibility(View.VISIBLE);
            mobile = ph_number.getText().toString();
            date = dob.getText().toString();
            // query values are encoded so user input cannot add parameters
            try {
                // Worked example: for mobile 9876543210 and dob 2000-3-05 this appends
                // cn_job_id=<encoded text>&msisdn=9876543210&dob=2000-3-05&phonecode=91; the
                // country code is always 91.
                s1.append("cn_job_id="+URLEncoder.encode(String.valueOf(text), "UTF-8")
                        +"&msisdn="+URLEncoder.encode(mobile, "UTF-8")
                        +"&dob="+URLEncoder.encode(date, "UTF-8")+"&phonecode=91");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                URL url = new URL(s1.toString());
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // The data travels only in the URL query; no request body is written.
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                InputStream is = httpURLConnection.getInputStream();
                BufferedReader br=new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));

                /*for fetching data from server*/
                while((line = br.readLine()) != null){
                    // Lines are joined without separators, which is fine for JSON because line
                    // breaks carry no meaning there.
                    result = result + line;
                }

                // The reply must be a JSON object with code, otp and candidateId; a missing key or
                // bad JSON throws and is caught below, leaving otp null.
                JSONObject jo = new JSONObject(result);

                for(int i = 0 ;i<jo.length();i++) {
                    code = jo.getInt("code");
                    otp = jo.getString("otp");
                    candidate_id=jo.getInt("candidateId");
                }

            }catch(Exception e){
                e.printStackTrace();
            }
            // Returns null if anything failed; onPostExecute reads the fields directly rather than
            // this value.
            return otp;
        }

        @Override
        protected void onPostExecute(String s) {
            System.out.println("Job_id-------->"+text);
            System.out.println("Candidate ID--------->"+candidate_id);
            System.out.println("URL---------->"+s1);
            // Three outcomes: code 0 with an OTP opens the verification fragment; code 0 without
            // an OTP, including any request failure, shows the error banner; any other code clears
            // the fields and reports invalid credentials.
            if(code == 0){
                if(otp!=null) {
                    loader_view.setVisibility(View.GONE);
                    main.setVisibility(View.GONE);

                    // The fragment receives, through its arguments, everything it needs to verify
                    // the OTP and carry the branding forward.
                    Otp_VerficationFragment fragment = new Otp_VerficationFragment();
                    android.app.FragmentManager fragmentManager = getFragmentManager();
                    android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putString("ph_number",ph_number.getText().toString());
                    bundle.putString("dob",dob.getText().toString());
                    bundle.putString("otp",otp);
                    bundle.putString("candidate_id",String.valueOf(candidate_id));
                    bundle.putString("job_id",job_id);
                    bundle.putString("accessor_id",accessor_id);
                    bundle.putString("image_string",image_string);
                    bundle.putString("color_topbar",color_topbar);
                    bundle.putString("color_header",color_header);
                    bundle.putString("subdomain",subdomain);
                    fragment.setArguments(bundle);

                    // Placed in the fm container and added to the back stack so the fragment can
                    // be popped.
                    fragmentTransaction.replace(R.id.fm, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                } else {
                    error_message_layout.setVisibility(View.VISIBLE);
                    // Hides the error banner again after 4500 ms.
                    Handler hnd=new Handler();
                    hnd.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            error_message_layout.setVisibility(View.GONE);

                        }
                    }, 4500);

                    loader_view.setVisibility(View.GONE);
                    main.setAlpha(1f);
                }
            } else {
                // Clears both inputs and re-enables the form, so the user must enter the number
                // and pick the date again.
                loader_view.setVisibility(View.GONE);
                main.setEnabled(true);
                main.setAlpha(1f);
                ph_number.setText("");
                dob.setText("");
                Toast.makeText(dob_and_number_verificationActivity.this,"Invalid Credentials",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(br);
    }

    /**
     * Back presses are consumed with no action, so the back key never closes this activity.
     */
    @Override
    public void onBackPressed() {
    }
}
