/*
 * Runs a timed camera check before handing off to a mic test. onCreate sizes and colours the
 * screen, starts a progress animation and a connectivity receiver. A connectivity broadcast or the
 * retry button reaches netchecking, which calls requestPermissions; once permissions are granted
 * it fetches session data through WebServiceCoordinator. The fetched data connects an OpenTok
 * Session and publishes the camera for five seconds. After seven seconds the Mic_TestingFragment
 * replaces the content. The shared fields mSession, mPublisher, br and the visibility of t2 and
 * network_connectivity decide which step runs next.
 */
package me.belmemex.belmemex_bot;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as listener for the session, the publisher and the web service, so all three report back
 * through the callbacks below.
 */
public class camera_testingActivity extends AppCompatActivity implements  Session.SessionListener,
        PublisherKit.PublisherListener,WebServiceCoordinator.Listener{
    private static final int RC_SETTINGS_SCREEN_PERM = 123;
    private static final int RC_VIDEO_APP_PERM = 124;
    private static final String LOG_TAG = Live_TestActivity.class.getSimpleName();
    private FrameLayout camera_view;
    private Session mSession;

    private Publisher mPublisher;

    ProgressBar pg1;
    private ImageView iv1;
    private TextView t2;
    LinearLayout lv2,lv1,lv3,lv;
    FrameLayout fm;
    private TextView time_out;

    private LinearLayout network_connectivity;
    private RelativeLayout progress_main;
    private ImageView camera,mic,net;

    /**
     * These come from the launching Intent and are forwarded unchanged to the mic fragment, except
     * the two colours, which the branding check may rewrite first.
     */
    private String job_id,accessor_id,color_header,subdomain,color_topbar,image_string=null;

    private String mApiKey;
    private String mSessionId;

    private LinearLayout purple_layout;
    private RelativeLayout yellow_layout;
    private DisplayMetrics displayMetrics;
    private TextView start_interview_text;

    /**
     * A field, not a local, because the progress Runnable on its own thread writes it on every
     * step.
     */
    int i;

    private String color_branding="#ffffff";

    private WebServiceCoordinator mWebServiceCoordinator;
    private String mToken;

    /**
     * Set to null once unregistered in the hand-off step, so onDestroy does not unregister it a
     * second time.
     */
    Connectivity br;

    private Button retry;
    private Snackbar snackbar;
    View Root;
    IntentFilter intentFilter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_testing);


        lv2 = findViewById(R.id.lv2);
        lv1 = findViewById(R.id.lv1);
        lv3 = findViewById(R.id.lv3);
        lv = findViewById(R.id.lv);
        camera = findViewById(R.id.camera);
        mic = findViewById(R.id.mic);
        net = findViewById(R.id.net);
        fm =findViewById(R.id.fm);
        t2 = findViewById(R.id.t2);
        retry = findViewById(R.id.retry);
        start_interview_text = findViewById(R.id.start_interview_text);
        Root = findViewById(android.R.id.content);

        pg1 = findViewById(R.id.pg1);
        iv1 = findViewById(R.id.iv1);
        camera_view =findViewById(R.id.camera_view);
        purple_layout = findViewById(R.id.purple_layout);
        yellow_layout = findViewById(R.id.yellow_layout);
        network_connectivity = findViewById(R.id.network_connectivity);
        progress_main = findViewById(R.id.progress_main);
        time_out =findViewById(R.id.time_out);


        // Layouts are sized as fractions of the screen: on a 1080x1920 display the purple band is
        // 480 px high, the logo 147x360, the yellow band 213 and the progress circle 640x640.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        purple_layout.getLayoutParams().height=displayMetrics.heightPixels/4;
        iv1.getLayoutParams().height=displayMetrics.heightPixels/13;
        iv1.getLayoutParams().width=displayMetrics.widthPixels/3;
        yellow_layout.getLayoutParams().height=displayMetrics.heightPixels/9;
        int pg = displayMetrics.heightPixels/3;
        pg1.getLayoutParams().height=pg;  pg1.getLayoutParams().width=pg;


        Intent intent = getIntent();
        job_id = intent.getStringExtra("job_id");
        accessor_id = intent.getStringExtra("accessor_id");
        color_header = intent.getStringExtra("color_header");
        subdomain= intent.getStringExtra("subdomain");
        color_topbar = intent.getStringExtra("color_topbar");
        System.out.println("color---->"+color_header);
        System.out.println("color---->"+color_topbar);
        image_string = intent.getStringExtra("image_string");

        // Only the pair white header with #48153d top bar switches the theme: the purple band
        // takes #48153d, the yellow band #B99750 and the start text turns white. Every other pair
        // leaves the purple band white.
        if (color_header.equals("#ffffff") && color_topbar.equals("#48153d")){
            color_topbar="#48153d";
            color_branding ="#48153d";
            color_header="#B99750";
            start_interview_text.setTextColor(getResources().getColor(R.color.white));
        }
        else{
            color_branding="#ffffff";
        }

        // The logo arrives as a Base64 string. Any exception while decoding or building the bitmap
        // is swallowed and leaves iv1 without an image.
        try {
            byte[] encodeByte =
                    Base64.decode(image_string, Base64.DEFAULT);
            Bitmap bitmap =
                    BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            iv1.setImageBitmap(bitmap);
        }
        catch(Exception e) {
            e.getMessage();
        }

        yellow_layout.setBackgroundColor(Color.parseColor(color_header));
        purple_layout.setBackgroundColor(Color.parseColor(color_branding));

        //changes the color of the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color_topbar));
        }
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            netchecking();
            }
        });

        snackbar=Snackbar.make(Root, "Please check your internet connection",  Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        View sbView = snackbar.getView();
        sbView.setBackgroundResource(R.color.golden);


        //Progress circle, loops until the camera check is done
        final Runnable rn= new Runnable() {
            @Override
            public void run() {
                // Steps the circle from 0 to 100 at 50 ms a step, about five seconds a cycle. It
                // stops at full as soon as t2 turns visible, which the five-second teardown in
                // onConnected does.
                for (i = 0; i <= 100; i++) {
                    try {
                        pg1.setProgress(i);
                        Thread.sleep(50);
                        if(t2.getVisibility()==View.VISIBLE) {
                            pg1.setProgress(100);
                            return;
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    // Resetting to 0 lets the loop's i++ continue at 1, so the animation repeats
                    // until the check finishes instead of ending after one pass.
                    if(i==100){
                        i=0;
                    }
                }
            }
        };
        // The animation thread starts only while the finished-check text is still hidden.
        if (t2.getVisibility()==View.GONE){
            Thread mythread= new Thread(rn);
            mythread.start();
        }
        // Connectivity changes call netchecking, which is one of the paths that starts the camera
        // check.
        br= new Connectivity();
        intentFilter=new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(br, intentFilter);

        // After 10 seconds, if no session has been built yet, the progress view gives way to the
        // retry panel with a camera error message.
        Handler time_out_hnd = new Handler();
        time_out_hnd.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSession == null) {
                    network_connectivity.setVisibility(View.VISIBLE);
                    progress_main.setVisibility(View.GONE);
                    time_out.setText("There is a problem connecting to camera. Please try again");
                    if (mSession != null) {
                        mSession.disconnect();
                        mPublisher.destroy();
                        camera_view.removeView(mPublisher.getView());
                    }
                }
            }
        }, 10000);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        // All three must be granted before a session is fetched; otherwise EasyPermissions asks
        // and the result returns through onRequestPermissionsResult.
        String[] perms = { Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
        if (EasyPermissions.hasPermissions(this, perms)) {
            camera_view =findViewById(R.id.camera_view);

            // A network change while a fetch or session is under way starts no second one; only a
            // retry from the panel fetches again.
            if (mWebServiceCoordinator != null && network_connectivity.getVisibility() != View.VISIBLE) return;
            // Passing this as the listener routes the result to onSessionConnectionDataReady or
            // onWebServiceCoordinatorError.
            mWebServiceCoordinator = new WebServiceCoordinator(this,this);

           // Each known subdomain maps to its own session endpoint. Any other value creates the
           // coordinator but fetches nothing, so no session starts and the 10-second timeout shows
           // the retry panel.
           if (subdomain.equals("naukri")) {
                mWebServiceCoordinator.fetchSessionConnectionData("https://portal-a.example/applicant/androidSessionGenerate");
            }else if (subdomain.equals("careerlauncheriguru")){
               mWebServiceCoordinator.fetchSessionConnectionData("https://portal-b.example/applicant/androidSessionGenerate");
           }
           else if (subdomain.equals("demo")){
               mWebServiceCoordinator.fetchSessionConnectionData("https://portal-c.example/applicant/androidSessionGenerate");
           }

        } else {
            EasyPermissions.requestPermissions(this, "This app needs access to your camera and mic to make video calls", RC_VIDEO_APP_PERM, perms);
        }
    }

    private void initializesession(String apiKey,String Session_id, String token) {

        // connect is asynchronous; the outcome arrives in onConnected or onError.
        mSession = new Session.Builder(this, apiKey, Session_id).build();
        mSession.setSessionListener(this);
        mSession.connect(token);
    }

    private void initializePublisher() {
        mPublisher = new Publisher.Builder(this).build();
        mPublisher.setPublisherListener(this);
        mPublisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
        // Index 0 puts the camera preview beneath any other children of camera_view.
        camera_view.addView(mPublisher.getView(), 0);

    }



    // SessionListener methods

    @Override
    public void onConnected(Session session) {
        Log.i(LOG_TAG, "Session Connected");
        // Publishing needs mPublisher, which onSessionConnectionDataReady creates right after
        // starting the connect.
        if (mPublisher != null) {
            mSession.publish(mPublisher);
        }

        // Five seconds after connecting, the preview is torn down and t2 is shown, which also
        // stops the progress thread.
        final Handler checking_done = new Handler();
        checking_done.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSession.disconnect();
                mPublisher.destroy();
                camera_view.removeAllViews();
                camera_view.setVisibility(View.GONE);
                t2.setVisibility(View.VISIBLE);
            }
        }, 5000);

        // Seven seconds after connecting, two seconds after the teardown, the screen hands over to
        // the mic test.
        final Handler move = new Handler();
        move.postDelayed(new Runnable() {
            @Override
            public void run() {
                lv.setVisibility(View.GONE);
                // mSession is never cleared, so this disconnects again and empties fm before the
                // fragment goes in.
                if(mSession != null) {
                    mSession.disconnect();
                    fm.removeAllViews();
                }
                // Unregistering here stops later network changes from calling netchecking once the
                // camera check is over. The catch keeps a failed unregister from aborting the
                // hand-off.
                try{
                    unregisterReceiver(br);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                br=null;

                // The mic fragment gets the same job, accessor, colour, logo and subdomain values
                // this activity received.
                Mic_TestingFragment fragment = new Mic_TestingFragment();
                Bundle bundle = new Bundle();
                bundle.putString("job_id", job_id);
                bundle.putString("accessor_id", accessor_id);
                bundle.putString("color_header",color_header);
                bundle.putString("color_topbar",color_topbar);
                bundle.putString("image_string",image_string);
                bundle.putString("subdomain",subdomain);
                fragment.setArguments(bundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fm, fragment);
                transaction.addToBackStack(null);
                // The activity may be in the background by now; the mic test then shows on return.
                transaction.commitAllowingStateLoss();


            }
        }, 7000);
    }

    @Override
    public void onDisconnected(Session session) {

    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i(LOG_TAG, "Stream Received");

    }


    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.i(LOG_TAG, "Stream Dropped");

        // Only a toast is shown; the check carries on with its timers.
        Toast.makeText(this,"OOPS... Something went wrong",Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        // A session error shows the same retry panel as the timeout, and retry goes back through
        // netchecking.
        network_connectivity.setVisibility(View.VISIBLE);
        progress_main.setVisibility(View.GONE);
        time_out.setText("There is a problem connecting to camera. Please try again");
    }

    // PublisherListener methods

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {

    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {

    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
    }


    @Override
    public void onSessionConnectionDataReady(String apiKey, String sessionId, String token) {
        // Kept in fields, while the current values are passed straight on to build the session.
        mApiKey = apiKey;
        mSessionId = sessionId;
        mToken = token;

        // The session is created before the publisher, so mSession is set by the time anything
        // checks it. onConnected publishes only if mPublisher exists by then.
        initializesession(apiKey,sessionId,token);
        initializePublisher();

    }

    @Override
    public void onWebServiceCoordinatorError(Exception error) {

    }

    /**
     * Reports true only when an active network is connected or connecting and the Wi-Fi or mobile
     * network is too. For example, an active Ethernet-only link gives false, and any exception
     * also gives false.
     */
    public boolean isConnected(Context ctx) {
        boolean connected = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) ctx
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network_info = cm.getActiveNetworkInfo();
            if (network_info != null
                    && network_info.isConnectedOrConnecting()) {
                NetworkInfo wifi = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if ((mobile != null && mobile.isConnectedOrConnecting())
                        || (wifi != null && wifi
                        .isConnectedOrConnecting()))
                    connected = true;
            }
        }

        catch(Exception e) {
            e.printStackTrace();
        }
        return connected;
    }



    public void netchecking() {
        // When online, the retry panel is hidden and the progress view comes back. The message is
        // reset to the internet text for a later failure.
        if (isConnected(camera_testingActivity.this)) {
            if(t2.getVisibility()==View.VISIBLE){
                network_connectivity.setVisibility(View.GONE);
                time_out.setText("Internet connection not detected. Please check your internet connection");
                progress_main.setVisibility(View.VISIBLE);
            }else{
                // Starts or restarts the fetch only while the check is unfinished.
                // requestPermissions itself skips a second fetch unless the retry panel is
                // showing.
                requestPermissions();
                network_connectivity.setVisibility(View.GONE);
                time_out.setText("Internet connection not detected. Please check your internet connection");
                progress_main.setVisibility(View.VISIBLE);
            }

        } else {
            // When offline, the retry panel replaces the progress view. Any live session is
            // disconnected and its preview removed, so a later retry builds a new one.
            network_connectivity.setVisibility(View.VISIBLE);
            progress_main.setVisibility(View.GONE);

            if (mSession != null) {
                mSession.disconnect();
                mPublisher.destroy();
                camera_view.removeView(mPublisher.getView());
            }
        }
    }

    /**
     * Reacts to connectivity broadcasts for as long as it stays registered, until the hand-off or
     * onDestroy.
     */
    public class Connectivity extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // While the retry panel is up, broadcasts are ignored, so only the retry button can
            // resume after a failure.
            if(network_connectivity.getVisibility()!=View.VISIBLE){
                netchecking();
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // br is null once the hand-off step has unregistered it, which avoids unregistering twice.
        if(br!=null)
        {
            unregisterReceiver(br);
            br=null;
        }
        finish();
    }

    //to disable back button of device
    @Override
    public void onBackPressed() {
    }
}
