/*
 * Shows an OTP screen, takes the code either as typed input or from an incoming SMS, and opens the
 * terms screen once the entry matches. onCreateView reads the expected code and candidate data
 * from the arguments, styles the screen, registers an SMS receiver and starts a four-minute
 * countdown through starttimer. The receiver writes into the entry field, so both input paths end
 * in the text watcher, which compares the entry with the shared otp field. Resend runs
 * OtpRequestTask, which overwrites otp with the server's code and restarts the countdown.
 */
package me.belmemex.belmemex_bot;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Otp_VerficationFragment extends Fragment {

    ImageView background_logo;
    DisplayMetrics displayMetrics;
    EditText otp_enter;
    TextView otp_text, timer_text, error_message;
    RelativeLayout timer, main_layout;
    Button resend;
    /**
     * ph_number and dob come from the fragment arguments and are sent again with every resend
     * request.
     */
    String ph_number, dob, OTP, message;
    /**
     * The code the entry is compared against: it starts as the "otp" argument and is replaced when
     * a resend response parses.
     */
    private String otp;
    private IntentFilter intentFilter;
    /**
     * Registered in onCreateView and set to null once verification unregisters it, so
     * onDestroyView can skip the second unregister.
     */
    private smsReceiver receiver;
    /**
     * Holds the watcher added by the latest starttimer call, so the next call can remove it before
     * adding its own.
     */
    private TextWatcher otpWatcher;
    private ImageView belmemex_logo;
    /**
     * text is job_id Base64-decoded as UTF-8 and goes into the resend URL, while the still-encoded
     * job_id is what gets passed to the next fragment.
     */
    private String job_id, candidate_id, accessor_id, text, subdomain, color_topbar, color_header, image_string;
    int secondsLeft;
    LinearLayout lv_main,logo_loader;
    private Animation zoomin,zoomout;
    Handler h;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Initalize the layout
        View RootView = inflater.inflate(R.layout.fragment_otp__verfication, container, false);

        // Initalize the imageview
        background_logo = RootView.findViewById(R.id.background_logo);
        displayMetrics = new DisplayMetrics();
        // The background takes half the display height; for example, a 1920-pixel-tall display
        // gives it 960 pixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        background_logo.getLayoutParams().height = displayMetrics.heightPixels / 2;

        // Initalize the textview, edittext, button

        otp_text = RootView.findViewById(R.id.otp_text);
        otp_enter = RootView.findViewById(R.id.otp_enter);
        timer = RootView.findViewById(R.id.timer);
        resend = RootView.findViewById(R.id.resend);

        //linearlayout

        lv_main = RootView.findViewById(R.id.lv_main);

        //imageview
        belmemex_logo = RootView.findViewById(R.id.belmemex_logo);
        // The logo gets an eighth of the display height and half its width; on 1920x1080 that is
        // 240 by 540 pixels.
        belmemex_logo.getLayoutParams().height = (displayMetrics.heightPixels) / 8;
        belmemex_logo.getLayoutParams().width = (displayMetrics.widthPixels) / 2;

        //Retrieve data from bundles

        ph_number = getArguments().getString("ph_number");
        dob = getArguments().getString("dob");
        otp = getArguments().getString("otp");
        subdomain = getArguments().getString("subdomain");
        job_id = getArguments().getString("job_id");
        color_topbar = getArguments().getString("color_topbar");
        color_header = getArguments().getString("color_header");
        image_string = getArguments().getString("image_string");

        // Status bar colouring exists only from Lollipop on; color_topbar must be a string that
        // Color.parseColor accepts, such as "#RRGGBB".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color_topbar));

        }
        //set logo in imageview
        try {

            // The image is decoded before the subdomain check, so "demo" shows the bundled purple
            // logo and any other subdomain shows the decoded bitmap; a decode failure or a null
            // subdomain is caught and leaves the logo as laid out.
            byte[] encodeByte = Base64.decode(image_string, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            if(subdomain.equals("demo")) {
                belmemex_logo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.logo_purple));
            }else {
                belmemex_logo.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        logo_loader = RootView.findViewById(R.id.logo_loader);
        zoomin = AnimationUtils.loadAnimation(getActivity(),
                R.anim.zoon_in_image);
        zoomout = AnimationUtils.loadAnimation(getActivity(),
                R.anim.zoom_out_image);
        logo_loader.setAnimation(zoomin);
        logo_loader.setAnimation(zoomout);
        // The two listeners start each other's animation when one ends, so the loader keeps
        // pulsing between zoom in and zoom out.
        zoomin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) { }
            @Override
            public void onAnimationRepeat(Animation arg0) { }
            @Override
            public void onAnimationEnd(Animation arg0) {
                logo_loader.startAnimation(zoomout);
            }
        });
        zoomout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) { }
            @Override
            public void onAnimationRepeat(Animation arg0) { }
            @Override
            public void onAnimationEnd(Animation arg0) {
                logo_loader.startAnimation(zoomin);
            }
        });


        //decode job id string
        {
            // Decoding runs unguarded, so a null or malformed job_id argument fails view creation.
            byte[] data = Base64.decode(job_id, Base64.DEFAULT);
            try {
                text = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        accessor_id = getArguments().getString("accessor_id");
        candidate_id = getArguments().getString("candidate_id");

        //Print message textview

        otp_text.setText("The OTP sent on +91" + ph_number + " will be auto verified by this application");
        timer_text = RootView.findViewById(R.id.timer_text);
        error_message = RootView.findViewById(R.id.error_message);
        main_layout = RootView.findViewById(R.id.main_layout);

        //calling timer function

        starttimer();
        main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
            }
        });

        //filtering sms and broadcast receiver

        receiver = new smsReceiver();
        // The receiver is active from view creation on, so an SMS that arrives before the user
        // types anything still fills the field.
        intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        getActivity().registerReceiver(receiver, intentFilter);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the watcher with empty text, which triggers neither
                // branch, and the task then fetches a fresh code.
                otp_enter.setText("");
                OtpRequestTask m = new OtpRequestTask();
                m.execute("");
            }
        });
        return RootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // receiver is null here if verification already unregistered it.
        if (receiver != null) getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //Timer function

    public void starttimer() {
        // 240000 ms ticking every 1000 ms gives four minutes; when it finishes, the timer row is
        // hidden and resend is shown.
        final CountDownTimer countDownTimer = new CountDownTimer(240000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The formatting below gives, for example, 125 -> "02:05", 45 -> "00:45" and 7 ->
                // "00:07"; the fixed leading "0" is enough because minutes never exceed 4.
                secondsLeft = (int) (millisUntilFinished / 1000);
                if (secondsLeft <= 59) {
                    if (String.valueOf(secondsLeft % 60).length() == 2) {
                        timer_text.setText("0" + String.valueOf(secondsLeft / 60) + ":" + String.valueOf(secondsLeft % 60));

                    } else {
                        timer_text.setText("0" + String.valueOf(secondsLeft / 60) + ":0" + String.valueOf(secondsLeft % 60));
                    }
                }
                if (secondsLeft > 59) {
                    if (String.valueOf(secondsLeft % 60).length() < 2) {
                        timer_text.setText("0" + String.valueOf(secondsLeft / 60) + ":0" + String.valueOf(secondsLeft % 60));

                    } else {
                        timer_text.setText("0" + String.valueOf(secondsLeft / 60) + ":" + String.valueOf(secondsLeft % 60));
                    }
                }

            }

            @Override
            public void onFinish() {

                timer.setVisibility(View.GONE);
                if (resend.getVisibility() == View.GONE) {
                    resend.setVisibility(View.VISIBLE);
                }
            }
        };
        countDownTimer.start();

        //verify the entered OTP as soon as the text changes, with the watcher of the latest timer only

        if (otpWatcher != null) otp_enter.removeTextChangedListener(otpWatcher);
        otp_enter.addTextChangedListener(otpWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // otp is read at each edit, so after a resend the new server code is the one that
                // matches.
                if (otp_enter.getText().toString().equals(otp)) {
                    countDownTimer.cancel();
                    error_message.setVisibility(View.VISIBLE);
                    error_message.setText("Verified");

                    error_message.setTextColor(getActivity().getResources().getColor(R.color.green));
                    timer.setVisibility(View.GONE);
                    // The 1.5-second delay keeps "Verified" visible before the switch to
                    // Terms_and_conditionFragment.
                    h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            main_layout.setVisibility(View.GONE);
                            Terms_and_conditionFragment fragment = new Terms_and_conditionFragment();
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                            // The next screen gets the candidate, colour and subdomain data, with
                            // job_id still Base64-encoded.
                            Bundle bundle = new Bundle();
                            bundle.putString("candidate_id", candidate_id);
                            bundle.putString("job_id", job_id);
                            bundle.putString("color_header", color_header);
                            bundle.putString("color_topbar", color_topbar);
                            bundle.putString("subdomain", subdomain);
                            bundle.putString("accessor_id", accessor_id);

                            fragment.setArguments(bundle);
                            fragmentTransaction.replace(R.id.lv_main, fragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                            // Nulling receiver after unregistering it keeps onDestroyView from
                            // unregistering it again.
                            if (receiver != null) getActivity().unregisterReceiver(receiver);
                            receiver = null;
                        }
                    }, 1500);
                } else if (!otp_enter.getText().toString().equals(otp) && otp_enter.getText().toString().length() == 6) {

                    countDownTimer.cancel();
                    error_message.setVisibility(View.VISIBLE);
                    error_message.setText("Invalid OTP");
                    error_message.setTextColor(getActivity().getResources().getColor(R.color.red));
                    timer.setVisibility(View.GONE);
                    resend.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void hideKeyboard(View view) {
        // Hides the soft keyboard for the tapped view's window; main_layout taps call this.
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //to send data in backround

    private class OtpRequestTask extends AsyncTask<String, String, String> {
        String line = "";
        String result = "";

        /**
         * The base URL already ends in "?", so onPreExecute appends the parameters directly.
         */
        String url = "https://www.portal.example/MVP-HTML/api/createCandidateData.php?";

        /**
         * Each resend click creates a new task, so each builder receives the query parameters only
         * once.
         */
        StringBuilder urlBuilder = new StringBuilder(url);
        int code, candidate_id;
        String date, mobile, dob;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getActivity().registerReceiver(receiver, intentFilter);
            // The outer dob is named explicitly because the task's own dob field shadows it; text
            // is the decoded job id.
            urlBuilder.append("cn_job_id=" + text + "&msisdn=" + ph_number + "&dob=" + Otp_VerficationFragment.this.dob + "&phonecode=91");
            // The main layout is dimmed and disabled while the request runs, and onPostExecute
            // restores it.
            lv_main.setEnabled(false);
            lv_main.setAlpha(0.5f);

        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                URL url = new URL(urlBuilder.toString());
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                // getInputStream sends the request and throws on a connection or HTTP failure,
                // which the catch below absorbs; response lines are joined without separators.
                InputStream is = httpURLConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
                while ((line = br.readLine()) != null) {
                    result = result + line;
                }
                // otp here is the fragment's field because the task declares none, so a parsed
                // "otp" value replaces the expected code; on any exception the previous code stays
                // and is returned.
                JSONObject jo = new JSONObject(result);
                for (int i = 0; i < jo.length(); i++) {
                    code = jo.getInt("code");
                    otp = jo.getString("otp");


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return otp;
        }

        @Override
        protected void onPostExecute(String s) {
            // This runs whether or not the request succeeded: it starts a new countdown and
            // watcher, hides resend, restores the layout and clears any shown error.
            starttimer();
            resend.setVisibility(View.GONE);
            lv_main.setAlpha(1.0f);
            lv_main.setEnabled(true);
            if (error_message.getVisibility() == View.VISIBLE) {
                error_message.setVisibility(View.GONE);
            }
            timer.setVisibility(View.VISIBLE);
        }
    }

    //Broadcast receiver for filtering the sms by senders name

    private class smsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            final String SMS_BUNDLE = "pdus";

            if (bundle != null) {
                try {

                    // "pdus" holds the raw parts of the received message; each part is decoded
                    // into its own SmsMessage.
                    Object[] pdusObj = (Object[]) bundle.get(SMS_BUNDLE);

                    if (pdusObj != null) {
                        for (Object pdusObject : pdusObj) {
                            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObject);
                            String SenderNumber = currentMessage.getDisplayOriginatingAddress();
                            final String messageBody = currentMessage.getDisplayMessageBody();

                            // All non-digits are stripped and the first six digits are taken, so
                            // "Your code is 482913" gives "482913"; digits earlier in the text
                            // would come first, and fewer than six digits makes substring throw,
                            // which is caught.
                            String SearchMessage = messageBody.replaceAll("[^0-9]", "");

                            try {
                                // Only parts whose display sender equals this fixed id are used;
                                // setting the field fires the text watcher, which does the
                                // verifying.
                                if (SenderNumber.equals("AD-SENDER")) {

                                    String exact_otp = SearchMessage.substring(0, 6);
                                    otp_enter.setText(exact_otp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

}
