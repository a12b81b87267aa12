/*
 * Runs a short audio-only video-session test before handing off to Net_testingFragment. Once the
 * network is up and internet, camera and microphone permissions are granted, it fetches session
 * credentials for the tenant named by the subdomain argument, then connects an OpenTok session and
 * publishes audio only. A connectivity receiver and the retry button both go through netchecking,
 * which either starts that chain or shows the network panel and tears down any session. After the
 * session connects, handlers timed from that moment hide a notice at 3 s, disconnect and reveal t2
 * at 6 s, and at 8 s pass the arguments plus the session id, API key and token to the next
 * fragment. A background loop animates pg1 until t2 becomes visible.
 */
package me.belmemex.belmemex_bot;

import android.Manifest;
import android.app.Fragment;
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
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Mic_TestingFragment extends Fragment implements Session.SessionListener,
        PublisherKit.PublisherListener, WebServiceCoordinator.Listener, PublisherKit.AudioLevelListener {

    LinearLayout lv1,lv2, lv3,lv;
    private LinearLayout purple_layout,network_connectivity;
    FrameLayout fm;
    ProgressBar pg1;
    private TextView t2,start_interview_text;
    private ImageView camera, mic, net,iv1,image_logo;
    private String mApiKey,accessor_id;
    private String mSessionId,color_header,color_topbar,image_string,subdomain;
    private String mToken;
    private Session mSession;
    private Publisher mPublisher;
    private WebServiceCoordinator mWebServiceCoordinator;
    private String job_id;
    private final int RC_VIDEO_APP_PERM = 123;
    private RelativeLayout yellow_layout,progress_layout,progress_main,message_text;
    private Connectivity br;
    private IntentFilter intentFilter;
    private DisplayMetrics displayMetrics,displayMetrics1;
    private Button retry;
    /**
     * Background for purple_layout; onCreateView always overwrites it from the colour arguments.
     */
    private String color_branding="#ffffff";

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View RootView =inflater.inflate(R.layout.fragment_mic__testing, container, false);

        fm=RootView.findViewById(R.id.fm);
        lv2 = RootView.findViewById(R.id.lv2);
        lv1 = RootView.findViewById(R.id.lv1);
        lv3 = RootView.findViewById(R.id.lv3);
        lv = RootView.findViewById(R.id.lv);
        camera = RootView.findViewById(R.id.camera);
        mic = RootView.findViewById(R.id.mic);
        net = RootView.findViewById(R.id.net);
        start_interview_text = RootView.findViewById(R.id.start_interview_text);

        pg1 = RootView.findViewById(R.id.pg1);
        purple_layout = RootView.findViewById(R.id.purple_layout);
        yellow_layout=RootView.findViewById(R.id.yellow_layout);
        iv1=RootView.findViewById(R.id.iv1);
        progress_layout=RootView.findViewById(R.id.progress_layout);
        // Same id as progress_layout, so progress_main and progress_layout refer to the same view.
        progress_main=RootView.findViewById(R.id.progress_layout);
        network_connectivity=RootView.findViewById(R.id.network_connectivity);
        image_logo=RootView.findViewById(R.id.image_logo);
        t2 = RootView.findViewById(R.id.t2);
        retry=RootView.findViewById(R.id.retry);
        message_text=RootView.findViewById(R.id.message_text);



        // Retry re-runs the whole connectivity check; it is the only way back once the network
        // panel is showing, because the receiver ignores broadcasts while it is visible.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netchecking();
            }
        });

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Sizes are fractions of the screen height: on a 1920 px tall screen pg1 is 640 by 640,
        // purple_layout 480 tall, iv1 147 tall (1920/13 rounded down) and yellow_layout 213 tall;
        // iv1's width is a third of the screen width, 360 on a 1080 px wide screen.
        pg1.getLayoutParams().height = displayMetrics.heightPixels/3;
        pg1.getLayoutParams().width = displayMetrics.heightPixels/3;
        System.out.println("Height--------->" +pg1.getLayoutParams().height);
        purple_layout.getLayoutParams().height = displayMetrics.heightPixels/4;
        iv1.getLayoutParams().height = displayMetrics.heightPixels/13;
        iv1.getLayoutParams().width = displayMetrics.widthPixels/3;
        yellow_layout.getLayoutParams().height = displayMetrics.heightPixels/9;

        // The fragment needs arguments carrying these keys; color_header, color_topbar and
        // subdomain are dereferenced or parsed below, so each must be present.
        job_id = getArguments().getString("job_id");
        accessor_id = getArguments().getString("accessor_id");
        color_header=getArguments().getString("color_header");
        color_topbar=getArguments().getString("color_topbar");
        image_string=getArguments().getString("image_string");
        subdomain=getArguments().getString("subdomain");

        System.out.println("color---->"+color_header);
        System.out.println("color---->"+color_topbar);
        // Only this exact header and top-bar pair, compared case-sensitively, gets the dark
        // branding background and white start text; any other pair keeps a white background.
        if(color_header.equals("#B99750") && color_topbar.equals("#48153d"))
        {
            color_branding="#48153d";
            start_interview_text.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            color_branding="#ffffff";
        }
        // The logo arrives as a Base64 string; a decode exception is caught and ignored, leaving
        // iv1 with its layout image.
        try {
            byte[] encodeByte = Base64.decode(
                    image_string,
                    Base64.DEFAULT
            );
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            iv1.setImageBitmap(bitmap);
        }
        catch (Exception e) {
            e.getMessage();
        }

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so these
        // arguments must be in a form such as #RRGGBB.
        yellow_layout.setBackgroundColor(Color.parseColor(color_header));
        purple_layout.setBackgroundColor(Color.parseColor(color_branding));
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color_topbar));
        }

        // Cycles the progress bar until t2 becomes visible
        Runnable rn = new Runnable() {
            public void run() {
                // Each step sleeps 50 ms, about 5 s per sweep; setting i to 0 at 100 makes the
                // increment restart it at 1, so the loop ends only when t2 is visible, and it sets
                // pg1's progress from this background thread.
                for (int i = 0; i <= 100; i++) {
                    try {
                        pg1.setProgress(i);
                        Thread.sleep(50);
                        if (t2.getVisibility()==View.VISIBLE) {
                            pg1.setProgress(100);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (i == 100) {
                        i = 0;
                    }

                }

            }

        };
        // start thread for progress bar
        if (t2.getVisibility() == View.GONE) {
            new Thread(rn).start();
        }
        // CONNECTIVITY_CHANGE is a sticky broadcast, so registering delivers it at once, and
        // onReceive makes the first netchecking call. The receiver is unregistered in the 8 s
        // hand-off below, or when the view goes.
        br = new Connectivity();
        intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(br, intentFilter);

        return RootView;

    }

    /**
     * True only when an active network is connected or connecting and the Wi-Fi or mobile network
     * specifically is too; an active network of another type gives false.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netinfo = cm.getActiveNetworkInfo();

        if (netinfo != null && netinfo.isConnectedOrConnecting()) {

            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mob != null && mob.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting()))
            {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }

    }
    /**
     * Unregisters the receiver if the 8 s hand-off has not already done so; nulling br stops the
     * two paths from unregistering it twice.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (br != null) getActivity().unregisterReceiver(br);
        br = null;
    }

    @Override
    public void onAudioLevelUpdated(PublisherKit publisherKit, float audioLevel) {
        System.out.println("audio_level--------->"+audioLevel);
    }
    /**
     * Online with t2 visible means the test already finished, so it only swaps the network panel
     * for the progress area; online otherwise also calls requestPermissions, which starts the
     * fetch; offline shows the panel and ends any session.
     */
    private void netchecking(){
        if (isConnected(getActivity())) {
            if (t2.getVisibility() == View.VISIBLE) {
                network_connectivity.setVisibility(View.GONE);
                progress_main.setVisibility(View.VISIBLE);
            }
            else {
                requestPermissions();
                network_connectivity.setVisibility(View.GONE);
                progress_main.setVisibility(View.VISIBLE);
            }
        } else {
            network_connectivity.setVisibility(View.VISIBLE);
            progress_main.setVisibility(View.GONE);
            // mSession and mPublisher are both created in onSessionConnectionDataReady, so both
            // are destroyed together.
            if (mSession != null) {
                mSession.disconnect();
                mPublisher.destroy();
            }
        }
    }

    // run time permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * EasyPermissions calls this again once every permission requested under RC_VIDEO_APP_PERM is
     * granted.
     */
    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        String[] perms = { Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // A network change while a fetch or session is under way starts no second one; only a
            // retry from the panel fetches again.
            if (mWebServiceCoordinator != null && network_connectivity.getVisibility() != View.VISIBLE) return;
            mWebServiceCoordinator = new WebServiceCoordinator(getActivity(), this);
            // Only these three subdomains map to a session endpoint; any other value fetches
            // nothing and leaves the progress area showing.
            if(subdomain.equals("naukri")) {
                mWebServiceCoordinator.fetchSessionConnectionData("https://tenant-one.interviews.example/applicant/androidSessionGenerate");
            }else if(subdomain.equals("careerlauncheriguru"))
            {
                mWebServiceCoordinator.fetchSessionConnectionData("https://tenant-two.interviews.example/applicant/androidSessionGenerate");
            }else if(subdomain.equals("demo")){
                mWebServiceCoordinator.fetchSessionConnectionData("https://demo.interviews.example/applicant/androidSessionGenerate");
            }
        } else {
            // Shows the rationale and system prompt; the result comes back through
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, "This app needs access to your camera and mic to make video calls", RC_VIDEO_APP_PERM, perms);
        }
    }
    //initialize the session
    private void initializesession(String API_key,String Session_id,String Token)
    {
        // Session events return through this fragment's SessionListener methods: onConnected on
        // success, onError on failure.
        mSession = new Session.Builder(getActivity(), API_key, Session_id).build();
        mSession.setSessionListener(this);
        mSession.connect(Token);

    }
    //initialize the publisher inside the session
    private void initializePublisher() {
        mPublisher = new Publisher.Builder(getActivity()).build();
        mPublisher.setPublisherListener(this);
        mPublisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
        // Video is off and audio on, so only the microphone stream is published.
        mPublisher.setPublishVideo(false);
        mPublisher.setPublishAudio(true);

    }
    //class for network connectivity
    public class  Connectivity extends BroadcastReceiver{
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // While the network panel is visible, broadcasts are ignored so a reconnect does not
            // restart the flow without the retry button.
            if(network_connectivity.getVisibility()!=View.VISIBLE) {
                netchecking();
            }
        }
    }


    @Override
    public void onConnected(Session session) {
        Log.i("log", "Session Connected");
        // The publisher is built in onSessionConnectionDataReady right after connect is called;
        // this publishes it once the session is up.
        if (mPublisher != null) {
            mSession.publish(mPublisher);
        }
        message_text.setVisibility(View.VISIBLE);
        // All three delays count from this callback, not from one another: notice hidden at 3 s,
        // session ended at 6 s, hand-off at 8 s.
        Handler message_disable = new Handler();
        message_disable.postDelayed(new Runnable() {
            @Override
            public void run() {
                message_text.setVisibility(View.GONE);
            }
        }, 3000);

            // Disconnect the session and destroy the publisher
            Handler checking_done = new Handler();
            checking_done.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSession.disconnect();
                    mPublisher.destroy();
                    // Showing t2 stops the progress loop and makes later netchecking calls skip
                    // requestPermissions.
                    t2.setVisibility(View.VISIBLE);
                    image_logo.setVisibility(View.GONE);

                }
            }, 6000);

            Handler move = new Handler();
            move.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Nothing to hand over once the candidate has left this screen.
                    if (getActivity() == null) return;
                    // The receiver is unregistered before the replace so a network change cannot
                    // call netchecking during the hand-off; nulling br makes onDestroyView skip
                    // it.
                    getActivity().unregisterReceiver(br);
                    br = null;
                    Net_testingFragment fragment = new Net_testingFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("job_id", job_id);
                    bundle.putString("accessor_id", accessor_id);
                    bundle.putString("color_header",color_header);
                    bundle.putString("color_topbar",color_topbar);
                    bundle.putString("image_string",image_string);
                    bundle.putString("subdomain",subdomain);
                    // The credentials stored in onSessionConnectionDataReady are passed on
                    // alongside the original arguments.
                    bundle.putString("session_id",mSessionId);
                    bundle.putString("api_key",mApiKey);
                    bundle.putString("token",mToken);
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.fm, fragment);
                    transaction.addToBackStack(null);
                    // commitAllowingStateLoss lets the replace go through even after the activity
                    // has saved its state, though the transaction is then lost if that state is
                    // restored.
                    transaction.commitAllowingStateLoss();

                }
            }, 8000);
    }






    @Override
    public void onDisconnected(Session session) {
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i("log", "Stream Received");
        System.out.print("Stream Recieved-------->");

    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.i("log", "Stream Dropped");
        // A dropped stream only shows a toast; the timed steps continue.
        Toast.makeText(getActivity(),"OOPS... Something went wrong" ,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        // With the panel visible, retry passes the guard in requestPermissions and fetches fresh
        // credentials.
        network_connectivity.setVisibility(View.VISIBLE);
        progress_main.setVisibility(View.GONE);
    }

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

        // Kept for the 8 s hand-off to Net_testingFragment.
        mApiKey = apiKey;
        mSessionId = sessionId;
        mToken = token;

        // initialize Session Object
        initializesession(apiKey,sessionId,token);
        // Built after connect starts; onConnected publishes it when the session is up.
        initializePublisher();
    }

    @Override
    public void onWebServiceCoordinatorError(Exception error) {
        // Same recovery as a session error: the panel and retry button replace the progress area.
        network_connectivity.setVisibility(View.VISIBLE);
        progress_main.setVisibility(View.GONE);
    }

}
