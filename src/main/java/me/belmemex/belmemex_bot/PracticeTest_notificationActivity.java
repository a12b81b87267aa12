/*
 * Runs one timed practice video answer. An AsyncTask posts to the practice API, and the first
 * returned question supplies the question text, the audio URL, the preparation and response times
 * and the retake count. execute_a then plays the question audio and shows a 3-2-1 countdown spread
 * over the preparation time. After that it records camera2 frames plus microphone audio into an
 * MP4 until Submit or the response time ends, with banners 100, 20 and 10 seconds before the end.
 * The camera is opened in onResume and closed in onPause. The mRecording flag and the
 * Handler/Runnable pairs made per take are shared by the lifecycle methods, the submit button and
 * the timers, which all stop a take the same way.
 */
package me.belmemex.belmemex_bot;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeTest_notificationActivity extends AppCompatActivity {
    /**
     * Each animation's end listener starts the other one, so the image keeps zooming in and out.
     */
    Animation zoomin, zoomout;
    TextView recording_now,countdown, timer_text,timer_message,thinking, time_allowed, question, t1;
    RelativeLayout rv1,main_r_layout, recording_dot,question_text;
    LinearLayout lv1;
    FrameLayout fm1;
    TextureView fm2;
    Button submit, view_recording, record_again,start_interview, resume;
    /**
     * Every Handler except mHandlerbackground is made in execute_a with the no-argument
     * constructor on the UI thread, so its runnables run there. mHandlerbackground belongs to the
     * camera background thread and is null between stopBackgroundThread and the next
     * startBackgroundThread.
     */
    private android.os.Handler hnd, hnd1,hnd2, main, remove_100, remove_20, handler_20,countdown_handler, handler_10,mHandlerbackground;
    Intent i;
    private String job_id;
    private HandlerThread mbackgroundThread;
    View recording_dot_view;
    /**
     * These are rebuilt on every execute_a call. onPause and Submit cancel them with
     * removeCallbacks, which matches by instance, so they must be cancelled before execute_a
     * replaces them.
     */
    Runnable runnable_warning_100, runnable_warning_20, runnable_warning_10,runnable_remove_100,runnable_remove_20, runnable_main;
    private Runnable go, show_two, show_one;
    private MediaPlayer mediaplayer;
    private Size imageDimension, mVideoSize;
    private String cameraId;
    /**
     * Maps the Surface rotation constants to degrees. It is filled once in the static block below.
     */
    private static final SparseIntArray ORIENTATION = new SparseIntArray();



    private ImageView image;
    private String desc;
    private String mp3, subdomain;
    private String prep_time;
    ArrayList<Meta_Data> al;
    public Meta_Data m1;
    private String resp_time;
    /**
     * Seconds, taken from the minutes part of resp_time times 60. For example, "2:00" gives 120.
     */
    int response_time;
    /**
     * Retake count from the server. count_1 starts equal to it and drops by one on each Record
     * Again.
     */
    private int attempts;
    private int response_time_in_mins;
    private ProgressDialog pg;
    private String accessor_id,color_topbar,color_header,image_string;
    /**
     * True only while the MediaRecorder is started. Every stop path checks it first and clears it,
     * so stop() is not called on a recorder that isn't recording.
     */
    public boolean mRecording = false;
    /**
     * Set only by the offline dialog's Go Back, so that onPause skips the take teardown while the
     * activity finishes.
     */
    boolean go_back;
    private static final int camera_request_permission = 200;
    /**
     * preperation_time holds seconds, parsed from the seconds part of prep_time.
     */
    int count = 3, preperation_time;
    int count_main;
    /**
     * True from the start of a take until the go runnable fires. onPause uses it to tell a paused
     * countdown (which offers Resume) from an active recording.
     */
    private boolean three_two_one = true;
    /**
     * Index into al of the question in use.
     */
    private int check = 0;
    /**
     * Absolute path of the current take's file. VideoFileName sets it, the recorder writes to it
     * and View Recording plays it.
     */
    private String mVideoFileName;
    private File mVideoFolder;
    private int count_1;
    static {
        // Filled in the static initializer, before any instance exists.
        ORIENTATION.append(Surface.ROTATION_0, 0);

        ORIENTATION.append(Surface.ROTATION_90, 90);

        ORIENTATION.append(Surface.ROTATION_180, 180);
        ORIENTATION.append(Surface.ROTATION_270, 270);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_test_notification);

        // The folder must exist before VideoFileName creates a take file in it.
        CreateVideoFolder();
        // One recorder serves every take. After stop(), reset() returns it to its initial state so
        // setUpMediaRecorder can configure it again.
        mediaRecorder = new MediaRecorder();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fm1 = findViewById(R.id.fm1); fm2 = findViewById(R.id.fm2); lv1 = findViewById(R.id.lv1);
        thinking = findViewById(R.id.thinking);
        recording_dot_view =  findViewById(R.id.recording_dot);
        recording_dot = findViewById(R.id.recording_dot);
        countdown = findViewById(R.id.countdown);
        recording_now = findViewById(R.id.recording_now);
        time_allowed = findViewById(R.id.time_allowed);
        submit = findViewById(R.id.submit); rv1 = findViewById(R.id.rv1);  timer_text = findViewById(R.id.timer_text);
        main_r_layout = findViewById(R.id.main_r_layout); timer_message = findViewById(R.id.timer_message);
        view_recording = findViewById(R.id.view_recording); record_again = findViewById(R.id.record_again);
        start_interview = findViewById(R.id.start_interview);t1 = findViewById(R.id.t1);
        question = findViewById(R.id.question);  resume = findViewById(R.id.resume);
        // These extras are only carried forward to the next activity when Start Interview is
        // pressed.
        i = getIntent(); job_id = i.getStringExtra("job_id"); accessor_id = i.getStringExtra("accessor_id");
        color_topbar = i.getStringExtra("color_topbar"); image_string = i.getStringExtra("image_string"); color_header = i.getStringExtra("color_header");
        subdomain = i.getStringExtra("subdomain");
        question_text = findViewById(R.id.question_text);
        image = findViewById(R.id.image); zoomin = AnimationUtils.loadAnimation(this, R.anim.zoon_in_image); zoomout = AnimationUtils.loadAnimation(this, R.anim.zoom_out_image);
        // The two end listeners below start each animation when the other finishes, so the zoom
        // loops.
        image.setAnimation(zoomin); image.setAnimation(zoomout);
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
        // Alpha fade from invisible to fully visible over 1000 ms after a 20 ms offset. REVERSE
        // with INFINITE repeats makes it pulse continuously.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);

        anim.setDuration(1000);

        anim.setStartOffset(20);

        anim.setRepeatMode(Animation.REVERSE);

        anim.setRepeatCount(Animation.INFINITE);
        // Checked before any request is made. The dialog can't be cancelled, and Go Back sets
        // go_back first so the onPause that follows finish() skips the take teardown.
        if (!isConnected(PracticeTest_notificationActivity.this)) {
            AlertDialog.Builder adp = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            adp.setTitle("No Connection Found");
            adp.setMessage("Data cannot be retrieved. Please check your internet connection");
            adp.setCancelable(false);
            adp.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss(); go_back = true;
                  finish();
                }
            });
            AlertDialog a = adp.create();
            a.show();
        }
        else{
            // This local shadows the field m1. The task fills the field on its background thread.
            PracticeQuestionsTask m1 = new PracticeQuestionsTask();
            m1.execute();
        }

        record_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is decreased before it is tested. With attempts 3, the first press
                // leaves 2 and the second leaves 1, so both start a take. The third press leaves 0
                // and disables the button, giving three takes in all.
                count_1 = count_1 - 1;
                if (count_1 > 0){
                    three_two_one = true;
                    lv1.setVisibility(View.VISIBLE);
                    t1.setVisibility(View.VISIBLE);
                    question_text.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.VISIBLE);
                    // Since i no longer equals attempts, the countdown panel shows "You have N
                    // Attempts left" instead of the thinking-time text.
                    execute_a(count_1);
                    view_recording.setVisibility(View.GONE);
                    record_again.setVisibility(View.GONE);
                    start_interview.setVisibility(View.GONE);
                }
                else{
                    record_again.setEnabled(false);
                }

            }
        });
        start_interview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // java.io.File.delete removes a directory only when it is empty.
                mVideoFolder.delete();
                // Carries the same identifying and styling extras forward. finish() then removes
                // this activity from the back stack.
                Intent i = new Intent(PracticeTest_notificationActivity.this, dob_and_number_verificationActivity.class);
                i.putExtra("job_id", job_id); i.putExtra("accessor_id", accessor_id);
                i.putExtra("color_topbar", color_topbar); i.putExtra("color_header", color_header);
                i.putExtra("image_string", image_string); i.putExtra("subdomain", subdomain);
                startActivity(i); finish();
            }
        });
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                three_two_one = true;
                resume.setVisibility(View.GONE);
                // execute_a restarts the countdown and every timer from zero, for the current take.
                execute_a(count_1);
            }
        });

        view_recording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the path of the most recent take to the player activity.
                Intent i = new Intent(PracticeTest_notificationActivity.this, VideoPlayingActivity.class);
                i.putExtra("video_url", mVideoFileName);
                startActivity(i);
            }
        });
    }

    /**
     * Set in onOpened. It is closed in onPause and before opencamera opens it again.
     */
    private CameraDevice cameraDevice;

    /**
     * Installed only when the TextureView has no surface yet. Once the surface exists, it applies
     * the transform and opens the camera, the same as the immediate path in onResume.
     */
    TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {

            TransformImage(fm2.getWidth(), fm2.getHeight());
            opencamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * openCamera reports here on the calling thread's looper, since it is passed a null handler.
     */
    CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            // mRecording is cleared in onResume and onPostResume before opencamera, so this branch
            // runs only if a take started recording before the device finished opening.
            if (mRecording) {
                try {
                    VideoFileName();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                startRecord();
                mediaRecorder.start();
            }
            createCameraPreview();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            // The parameter shadows the field, so the device is closed but the field keeps its
            // reference.
            cameraDevice.close();

        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int i) {
            cameraDevice.close();

        }
    };

    private CameraCaptureSession cameraCaptureSessions;
    private CaptureRequest.Builder captureRequestBuilder;

    /**
     * Builds a preview-only session that draws into the TextureView. A new session on the same
     * device replaces the current one, which is how the stop paths drop the recorder surface and
     * go back to plain preview.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createCameraPreview() {
        try {
            SurfaceTexture texture = fm2.getSurfaceTexture();
            assert texture != null;
            // imageDimension comes from opencamera. If it is still null, the NullPointerException
            // is caught and printed below.
            texture.setDefaultBufferSize(imageDimension.getWidth(), imageDimension.getHeight());
            Surface surface = new Surface(texture);
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(surface);
            cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    // The device may have been closed by the time the session configures.
                    if (cameraDevice == null) {
                        return;
                    }
                    cameraCaptureSessions = cameraCaptureSession;
                    updatepreview();

                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Toast.makeText(PracticeTest_notificationActivity.this, "changed", Toast.LENGTH_SHORT).show();
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void updatepreview() {
        if (cameraDevice == null) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
        // CONTROL_MODE_AUTO lets the device run auto-exposure, auto-focus and auto-white-balance
        // for the repeating preview.
        captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        try {
            cameraCaptureSessions.setRepeatingRequest(captureRequestBuilder.build(), null, mHandlerbackground);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void opencamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        try {
            cameraId = manager.getCameraIdList()[1];
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            assert map != null;
            // imageDimension sizes the preview buffer and mVideoSize sets the recorder's video
            // size, so both must be set before createCameraPreview or setUpMediaRecorder run.
            imageDimension = map.getOutputSizes(SurfaceTexture.class)[1];
            mVideoSize = map.getOutputSizes(MediaRecorder.class)[1];
            if (ActivityCompat.checkSelfPermission(PracticeTest_notificationActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(PracticeTest_notificationActivity.this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, camera_request_permission);
            }
            else{
                // A camera still open from an earlier take is let go before it is opened again.
                if (cameraDevice != null) cameraDevice.close();
                manager.openCamera(cameraId, stateCallback, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults follows the order of the request array: index 0 is CAMERA, 1 is
        // WRITE_EXTERNAL_STORAGE and 2 is RECORD_AUDIO. Only camera and audio can end the activity
        // here.
        if (requestCode == camera_request_permission) {

            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "You cannot use camera", Toast.LENGTH_SHORT).show();
                finish();

            }
            if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "You cannot use audio", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        // On a storage grant recording starts, as in CheckWriteStoragePermission.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // This request asks for the storage permission alone, so its answer is at index 0.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    mRecording = true;
                    VideoFileName();
                    startRecord();
                    mediaRecorder.start();
                } catch (Exception e) {
                    mRecording = false;
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Permission required", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs right after onResume. The null check in startBackgroundThread keeps a second thread
        // from being made, and the camera is reopened if the surface is ready.
        mRecording = false;
        startBackgroundThread();
        if (fm2.isAvailable()) {
            TransformImage(fm2.getWidth(), fm2.getHeight());
            opencamera();
        }
    }

    private void startBackgroundThread()
    {
        // onResume and onPostResume both call this; one thread serves until onPause stops it.
        if (mbackgroundThread != null) return;
        mbackgroundThread = new HandlerThread("camera Background");
        mbackgroundThread.start();
        mHandlerbackground = new Handler(mbackgroundThread.getLooper());

    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onPause() {
        if (!go_back){
            stopBackgroundThread();
            // A recording in progress is ended exactly like Submit: the recorder is stopped and
            // reset, the timers are cancelled, and the result buttons replace the question, so the
            // take is kept.
            if (mRecording){
                mRecording = false;
                mediaRecorder.stop(); mediaRecorder.reset();
                if (mediaplayer.isPlaying()) {
                    mediaplayer.stop();
                }
                countdown_handler.removeCallbacks(runnable_warning_100);
                remove_100.removeCallbacks(runnable_remove_100);
                handler_20.removeCallbacks(runnable_warning_20);
                remove_20.removeCallbacks(runnable_remove_20);
                handler_10.removeCallbacks(runnable_warning_10);
                main.removeCallbacks(runnable_main);
                recording_dot.setVisibility(View.GONE); time_allowed.setVisibility(View.GONE);
                recording_now.setVisibility(View.GONE);view_recording.setVisibility(View.VISIBLE); record_again.setVisibility(View.VISIBLE);
                start_interview.setVisibility(View.VISIBLE);
                t1.setVisibility(View.GONE); question_text.setVisibility(View.GONE);
                submit.setVisibility(View.GONE); rv1.setVisibility(View.GONE);
                timer_message.setVisibility(View.GONE);
                try {
                    createCameraPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // the countdown handlers only exist once execute_a has run
            else if (three_two_one && hnd != null){
                // Resume calls execute_a again, so the countdown, the audio and every timer
                // restart from zero. The 3-2-1 runnables are cancelled along with the warnings.
                resume.setVisibility(View.VISIBLE);
                countdown_handler.removeCallbacks(runnable_warning_100);
                remove_100.removeCallbacks(runnable_remove_100);
                handler_20.removeCallbacks(runnable_warning_20);
                remove_20.removeCallbacks(runnable_remove_20);
                handler_10.removeCallbacks(runnable_warning_10);
                main.removeCallbacks(runnable_main);
                hnd.removeCallbacks(go);
                hnd1.removeCallbacks(show_two);
                hnd2.removeCallbacks(show_one);
                if (mediaplayer.isPlaying()) {
                    mediaplayer.stop();
                }
                recording_dot.setVisibility(View.GONE); time_allowed.setVisibility(View.GONE);
                recording_now.setVisibility(View.GONE);
                // Undoes the 0.5 alpha that execute_a applies during the countdown.
                lv1.setVisibility(View.GONE); fm1.setAlpha(1.0f);
            }
        }
        // The camera is let go while paused; onResume opens it again.
        if (cameraDevice != null) cameraDevice.close();
        super.onPause();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void stopBackgroundThread(){
        // quitSafely lets already-due messages finish and join waits for the thread to end.
        // Clearing both fields lets startBackgroundThread build a fresh thread on the next resume.
        mbackgroundThread.quitSafely();
        try {
            mbackgroundThread.join();
            mbackgroundThread = null;
            mHandlerbackground = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorview = getWindow().getDecorView();
        if (hasFocus){
            // While the window has focus, the status and navigation bars stay hidden.
            // IMMERSIVE_STICKY brings them back only briefly after a swipe.
            decorview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void TransformImage(int width, int height) {
        // On the first call from onResume, opencamera hasn't chosen imageDimension yet, so no
        // transform is applied.
        if (imageDimension == null || fm2 == null) {
            return;
        }
        Matrix matrix = new Matrix();
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        RectF textureRectf = new RectF(0, 0, width, height);
        RectF previewRectF = new RectF(0, 0, imageDimension.getHeight(), imageDimension.getWidth());
        float centreX = textureRectf.centerX();
        float centreY = textureRectf.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            previewRectF.offset(centreX - previewRectF.centerX(), centreY - previewRectF.centerY());
            matrix.setRectToRect(textureRectf, previewRectF, Matrix.ScaleToFit.FILL);

            // Covers the view rather than fitting inside it. For a 1920x1080 view and a 1280x720
            // output, the scale is max(1.5, 1.5) = 1.5.
            float scale = Math.max(

                    (float) width / imageDimension.getWidth(),
                    (float) height / imageDimension.getHeight()
            );

            matrix.postScale(scale, scale, centreX, centreY);
            matrix.postRotate(90 * (rotation - 2), centreX, centreY);
        }
        fm2.setTransform(matrix);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();
        mRecording = false;
        startBackgroundThread();

            // If the surface exists, the camera opens now. Otherwise textureListener opens it once
            // the surface becomes available.
            if (fm2.isAvailable()) {
                TransformImage(fm2.getWidth(), fm2.getHeight());
                opencamera();
            }
            else {
                fm2.setSurfaceTextureListener(textureListener);
            }

    }

    private void CreateVideoFolder() {
        // Takes are stored under a camera2Video folder inside the shared public Movies directory.
        File movieFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        mVideoFolder = new File(movieFile, "camera2Video");
        if (!mVideoFolder.exists()) {
            mVideoFolder.mkdirs();
        }

    }

    private File VideoFileName() throws IOException {
        // createTempFile adds a generated part between prefix and suffix, so two takes in the same
        // second still get distinct names such as VIDEO_<date>_<time>_<digits>.mp4. The file is
        // created empty, and the recorder writes into it.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String prepend = "VIDEO_" + timestamp + "_";
        File VideoFile = File.createTempFile(prepend, ".mp4", mVideoFolder);
        mVideoFileName = VideoFile.getAbsolutePath();

        return VideoFile;
    }
    private static final int REQUEST_WRITE_STORAGE = 2;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void CheckWriteStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(PracticeTest_notificationActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                mRecording = true;
                try {
                    VideoFileName();
                    startRecord();
                    // start() runs right after the session is requested on this thread. Frames
                    // reach the recorder surface once onConfigured sets the repeating request.
                    mediaRecorder.start();
                } catch (Exception e) {
                    mRecording = false;
                    e.printStackTrace();
                }
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Permission-Required", Toast.LENGTH_SHORT).show();

                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }
        } else {
            try {
                mRecording = true;
                VideoFileName();
                startRecord();
                mediaRecorder.start();
            } catch (Exception e) {
                mRecording = false;
                e.printStackTrace();
            }
        }
    }

    private MediaRecorder mediaRecorder;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startRecord() {
        try {
            setUpMediaRecorder();
            SurfaceTexture surfaceTexture = fm2.getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(imageDimension.getWidth(), imageDimension.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);
            Surface recordSurface = mediaRecorder.getSurface();
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            captureRequestBuilder.addTarget(previewSurface);
            captureRequestBuilder.addTarget(recordSurface);


            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, recordSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    try {
                        // A null handler means capture callbacks would arrive on this thread's
                        // looper. There is no listener here anyway.
                        cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), null, null);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {

                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setUpMediaRecorder() throws IOException {
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(mVideoFileName);
        mediaRecorder.setVideoEncodingBitRate(1000000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.prepare();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void execute_a(final int i) {

            countdown.setText("3");
            fm1.setAlpha(0.5f);
            // A new MediaPlayer is made for each take, the last one released. prepare is
            // synchronous, so the question audio is loaded before start is called.
            if (mediaplayer != null) mediaplayer.release();
            mediaplayer = new MediaPlayer();

            time_allowed.setText("Time Allowed " + response_time_in_mins + " mins");
            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // mp3 is the question-audio URL from the server. A failure to load or play it is
                // printed, and the take goes on without audio.
                mediaplayer.setDataSource(mp3);
                mediaplayer.prepare();
                mediaplayer.start();

            } catch (Exception e) {
                e.printStackTrace();
            }

            lv1.setVisibility(View.VISIBLE);

            // FROM_HTML_MODE_COMPACT needs API 24. Older devices use the single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                question.setText(Html.fromHtml("<h2>" + desc + "</h2>", Html.FROM_HTML_MODE_COMPACT ));

            } else {

                question.setText(Html.fromHtml("<h2>" + desc + "</h2>"));
            }

            recording_dot.setVisibility(View.GONE); recording_now.setVisibility(View.GONE); time_allowed.setVisibility(View.GONE);
            if (i == attempts)  thinking.setText("THINKING TIME\nRecording will start Soon");  else thinking.setText("You have "+count_1 + "\n Attempts left");
            // Submit stays disabled until the go runnable marks recording as started.
            submit.setEnabled(false);
            assert fm2 != null;
            if (fm2.isAvailable()) {
                TransformImage(fm2.getWidth(), fm2.getHeight());
                opencamera();
            }
            else{
                TransformImage(fm2.getWidth(), fm2.getHeight());
                fm2.setSurfaceTextureListener(textureListener);
            }

            show_two = new Runnable() {
                @Override
                public void run() {
                    countdown.setText("2");
                }
            };
            show_one = new Runnable() {
                @Override
                public void run() {
                    countdown.setText("1");
                }
            };
            go = new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void run() {

                    fm1.setAlpha(1.0f); submit.setEnabled(true);
                    recording_dot.setVisibility(View.VISIBLE);
                    recording_now.setVisibility(View.VISIBLE);
                    time_allowed.setVisibility(View.VISIBLE);
                    lv1.setVisibility(View.GONE); three_two_one = false;
                    CheckWriteStoragePermission();
                }
            };
            // The countdown splits the preparation time into thirds using integer milliseconds.
            // For 30 s, "2" shows at 10000 ms, "1" at 20000 ms and recording starts at 30000 ms.
            // For 10 s, the marks are 3333, 6666 and 10000 ms.
            int two_sec = ((preperation_time * 1000)/3);
            int one_sec = (two_sec)+((preperation_time * 1000)/3);
            hnd1 = new Handler();
            hnd1.postDelayed(show_two, two_sec);
            hnd2 = new Handler();
            hnd2.postDelayed(show_one, one_sec);
            hnd = new Handler();
            hnd.postDelayed(go, (preperation_time * 1000));
            // For prep 30 s and response 120 s, the total is 150000 ms, and the 100, 20 and 10
            // second warnings fire at 50000, 130000 and 140000 ms. With a response of 60 s,
            // warning_100 becomes -10000, and a negative delay makes the banner show at once
            // during the countdown.
            int total_time = (preperation_time * 1000 + response_time * 1000);
            int warning_100 = total_time - 100000;
            int warning_20 = total_time - 20000;
            int warning_10 = total_time - 10000;

            //100 seconds left...
            runnable_warning_100 = new Runnable() {

                @Override
                public void run() {
                    rv1.setVisibility(View.VISIBLE);
                    timer_message.setVisibility(View.VISIBLE);
                    timer_text.setText("100");
                    timer_message.setText("Last 100 seconds Left");
                }
            };

            runnable_warning_20 = new Runnable() {
                @Override
                public void run() {
                    rv1.setVisibility(View.VISIBLE);
                    timer_message.setVisibility(View.VISIBLE);
                    timer_text.setText("20");
                    timer_message.setText("Last 20 Sec Left.\nSubmit your answer quickly");
                }
            };
            //10 sec left..
            runnable_warning_10 = new Runnable() {

                @Override
                public void run() {
                    rv1.setVisibility(View.VISIBLE);
                    timer_message.setVisibility(View.VISIBLE);
                    timer_text.setText("10");
                    timer_message.setText("Auto-Submit will get enabled soon");
                }
            };

            //remove the countdown
            runnable_remove_100 = new Runnable() {

                @Override
                public void run() {
                    rv1.setVisibility(View.GONE);
                    timer_message.setVisibility(View.GONE);

                }
            };
            runnable_remove_20 = new Runnable() {

                @Override
                public void run() {
                    rv1.setVisibility(View.GONE);
                    timer_message.setVisibility(View.GONE);

                }
            };

            // Ends the take when the total time is reached, like Submit but without cancelling
            // timers. By then every warning and removal runnable has already run, the last at
            // total minus 10 s.
            runnable_main = new Runnable() {

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void run() {
                    if (mRecording) {
                        mRecording = false;
                        mediaRecorder.stop();
                        mediaRecorder.reset();
                        rv1.setVisibility(View.GONE);
                        timer_message.setVisibility(View.GONE);
                        recording_now.setVisibility(View.GONE);
                        recording_dot.setVisibility(View.GONE);
                        view_recording.setVisibility(View.VISIBLE);
                        rv1.setVisibility(View.GONE);
                        timer_message.setVisibility(View.GONE);
                        recording_dot.setVisibility(View.GONE);
                        recording_now.setVisibility(View.GONE);
                        time_allowed.setVisibility(View.GONE);
                        start_interview.setVisibility(View.VISIBLE);
                        record_again.setVisibility(View.VISIBLE);
                        t1.setVisibility(View.GONE);
                        submit.setVisibility(View.GONE);
                        question_text.setVisibility(View.GONE);
                        try {
                            createCameraPreview();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            main = new Handler();
            main.postDelayed(runnable_main, (preperation_time * 1000) + (response_time * 1000));
            countdown_handler = new Handler();
            countdown_handler.postDelayed(runnable_warning_100, warning_100);
            remove_100 = new Handler();
            // The 100-second and 20-second banners hide 4 s after they appear. The 10-second
            // banner has no removal and stays until the take ends.
            remove_100.postDelayed(runnable_remove_100, warning_100 + 4000);
            handler_20 = new Handler();
            handler_20.postDelayed(runnable_warning_20, warning_20);
            remove_20 = new Handler();
            remove_20.postDelayed(runnable_remove_20, warning_20 + 4000);
            handler_10 = new Handler();
            handler_10.postDelayed(runnable_warning_10, warning_10);
            // A new listener replaces the old one on each take, so it always sees the current
            // take's handlers and runnables. Presses before recording starts only show a toast.
            submit.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View v) {
                        if (mRecording) {
                            mRecording = false;
                            mediaRecorder.stop();
                            mediaRecorder.reset();
                            try {
                                // Replaces the recording session with a preview-only one, so the
                                // camera stops feeding the recorder's surface.
                                createCameraPreview();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mediaplayer.isPlaying()) {
                                mediaplayer.stop();
                            }
                            countdown_handler.removeCallbacks(runnable_warning_100);
                            remove_100.removeCallbacks(runnable_remove_100);
                            handler_20.removeCallbacks(runnable_warning_20);
                            remove_20.removeCallbacks(runnable_remove_20);
                            handler_10.removeCallbacks(runnable_warning_10);
                            main.removeCallbacks(runnable_main);
                            recording_dot.setVisibility(View.GONE);
                            recording_now.setVisibility(View.GONE);
                            time_allowed.setVisibility(View.GONE);
                            rv1.setVisibility(View.GONE);
                            timer_message.setVisibility(View.GONE);

                            question_text.setVisibility(View.GONE);
                            submit.setVisibility(View.GONE);
                            view_recording.setVisibility(View.VISIBLE);
                            record_again.setVisibility(View.VISIBLE);
                            start_interview.setVisibility(View.VISIBLE);
                            t1.setVisibility(View.GONE);
                            rv1.setVisibility(View.GONE);
                            timer_message.setVisibility(View.GONE);

                        } else {
                            Toast.makeText(PracticeTest_notificationActivity.this, "you are not recording a video", Toast.LENGTH_SHORT).show();
                        }

                    }


            });

        }


    /**
     * Toggles the recording dot every second. A new thread sleeps, then posts the toggle to the UI
     * handler, and the toggle calls blink again, so it never stops on its own. The Handler is
     * created on the calling thread, so this must be called from a thread with a Looper.
     */
    private void blink() {

        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int timeToBlink = 1000; // in ms
                try {
                    Thread.sleep(timeToBlink);
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recording_dot.getVisibility() == View.VISIBLE) {
                            recording_dot.setVisibility(View.GONE);
                        } else {
                            recording_dot.setVisibility(View.VISIBLE);
                        }

                        blink();
                    }
                });
            }
        }).start();
    }
    @Override
    public void onBackPressed() {

    }

    /**
     * Fetches the practice questions off the UI thread and starts the first take when it finishes.
     */
    private class PracticeQuestionsTask extends AsyncTask<String, String, String> {
        /**
         * result accumulates the whole response body across readLine calls.
         */
        String msg = "", line = "", result = "";
        String man[]; ArrayList<String> length;
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. The modal progress dialog and dimmed
            // layout block input, and al is recreated so only this response's questions are used.
            pg = new ProgressDialog(PracticeTest_notificationActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            pg.setMessage("Please Wait..");
            pg.setCancelable(false);
            pg.show();
            main_r_layout.setAlpha(0.5f);
            al = new ArrayList<>();
            length = new ArrayList<>();
        }
        @Override
        protected String doInBackground(String... urls) {
            try {
                // Sends a POST with no body. The response is decoded as ISO-8859-1, and lines are
                // joined without separators before JSON parsing.
                URL url = new URL("https://www.practice-api.example/MVP-HTML/api/practice");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true); httpURLConnection.setDoInput(true);
                InputStream is = httpURLConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
                while ((line = br.readLine()) != null) {
                    result = result + line;
                }
                JSONObject jb = new JSONObject(result);
                // Expects an object whose PracticeQuestions array holds objects with ques_descrip,
                // ques_polly, resp_time, prep_time and an integer retake. A missing key throws,
                // which ends the loop with the questions parsed so far kept in al.
                if (jb.has("PracticeQuestions")) {
                    JSONArray ja = jb.getJSONArray("PracticeQuestions");
                    System.out.println("ja ki length----->" + ja.length());
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        m1 = new Meta_Data();
                        m1.setDesc(jo.getString("ques_descrip")); m1.setmp3(jo.getString("ques_polly"));
                        m1.setresptime(jo.getString("resp_time")); m1.setpreptime(jo.getString("prep_time"));
                        m1.setAttempts(jo.getInt("retake"));
                        al.add(m1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns null. onPostExecute reads the parsed questions from al, not from its
            // parameter.
            return null;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so it can dismiss the dialog and start the take.
            pg.dismiss();
            main_r_layout.setAlpha(1f);
            // check is never changed, so only the first question returned is
            // used. An empty list or any null field shows the same dialog as an offline start.
            if (!al.isEmpty() && (al.get(check).getDesc() != null) && (al.get(check).getmp3() != null) && (al.get(check).getpreptime() != null) && (al.get(check).getresptime() != null)) {

                desc = al.get(check).getDesc();
                attempts = al.get(check).getAttempts();
                count_1 = attempts;
                mp3 = al.get(check).getmp3();
                prep_time = al.get(check).getpreptime();
                resp_time = al.get(check).getresptime();

                // preparation time is taken from the seconds part, response time from the minutes part
                String[] ar = prep_time.split(":");
                // For prep_time "00:30" this gives 30 s, and for resp_time "2:00" it gives 120 s
                // and 2 minutes. A string without a colon, or with a non-numeric part, throws here
                // and is not caught.
                preperation_time = Integer.parseInt(ar[1]);
                String[] br = resp_time.split(":");
                response_time = (60 * Integer.parseInt(br[0]));
                response_time_in_mins= Integer.parseInt(br[0]);
                // count_1 equals attempts at this point, so the first take shows the thinking-time
                // message.
                execute_a(count_1);
            } else {

                AlertDialog.Builder adp = new AlertDialog.Builder(PracticeTest_notificationActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                adp.setTitle("No Connection Found");
                adp.setMessage("Data cannot be retrieved. Please check your internet connection");
                adp.setCancelable(false);
                adp.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
                AlertDialog a = adp.create();
                a.show();
            }
        }

    }

    /**
     * Reports a connection only when the active network is connected or connecting and the Wi-Fi
     * or mobile network is too. Any other network type, a missing service or any exception counts
     * as disconnected.
     */
    public boolean isConnected(Context context) {
        boolean connected = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            if (nInfo != null && nInfo.isConnectedOrConnecting()) {
                NetworkInfo nInfo1 = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo nInfo2 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // && binds tighter than ||, so this is true when either mobile or Wi-Fi is
                // connected or connecting.
                connected = nInfo2 != null && nInfo2.isConnectedOrConnecting() || nInfo1 != null && nInfo1.isConnectedOrConnecting();
            } else {
                connected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            connected = false;
        }
        return connected;
    }
}
