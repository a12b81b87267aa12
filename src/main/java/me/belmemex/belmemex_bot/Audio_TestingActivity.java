/*
 * Records one microphone clip per press of b1 into its own file, stops it after a fixed delay, and
 * only then lets b2 play that file back. The shared path_Save field links the steps: the b1
 * listener sets it, SetupMediaRecorder writes to it, and the b2 listener reads it, so playback
 * always uses the newest recording. The b3 listener forwards every extra this activity received to
 * the next screen.
 */
package me.belmemex.belmemex_bot;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.UUID;

/**
 * Records ten seconds of microphone audio to a new file, then enables playback of that file; b3
 * moves on to dob_and_number_verificationActivity.
 */
public class Audio_TestingActivity extends AppCompatActivity {
    Button b1,b2,b3;
    MediaPlayer mp;
    MediaRecorder mr;
    String path_Save="";
    int REQUEST_PERMISSION_CODE=1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio__testing);
        b1 = findViewById(R.id.b1);
        b2 = findViewById(R.id.b2);
        b3 = findViewById(R.id.b3);
        // Playback starts disabled because path_Save does not name a recorded file until the first
        // ten-second recording has been stopped.
        b2.setEnabled(false);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press builds a new unique name, such as <storage root>/<random
                // UUID>_audiorecord.3gp, so an earlier recording is never overwritten.
                path_Save = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"
                        + UUID.randomUUID().toString()+"_audiorecord.3gp";
                // This must follow the path assignment, because SetupMediaRecorder passes
                // path_Save to setOutputFile.
                SetupMediaRecorder();
                try {
                    mr.prepare();
                    mr.start();
                }
                catch (Exception e)
                {
                    // Nothing is recording, so there is nothing to stop or play.
                    e.printStackTrace();
                    return;
                }
                // b1 is disabled only after start succeeds, so a failed prepare leaves the button
                // usable for another try.
                b1.setEnabled(false);
                Toast.makeText(Audio_TestingActivity.this,"Recording....",Toast.LENGTH_SHORT).show();
                Handler hnd = new Handler();
                // After 10000 ms the recorder is stopped and released on the main thread, and only
                // then is playback enabled.
                hnd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mr.stop();
                        mr.release();
                        Toast.makeText(Audio_TestingActivity.this,"Voice Detected " +
                                "Successfully :)",Toast.LENGTH_SHORT).show();
                        b2.setEnabled(true);
                    }
                },10000);
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b1.setEnabled(false);
                // Any earlier player is released before a new one is made, so repeated presses do
                // not leave old players holding resources.
                if (mp != null) mp.release();
                mp = new MediaPlayer();
                try {
                    mp.setDataSource(path_Save);
                    mp.prepare();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                mp.start();
                Toast.makeText(Audio_TestingActivity.this,"Playing....",Toast.LENGTH_SHORT).show();

            }
        });
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Audio_TestingActivity.this,
                        dob_and_number_verificationActivity.class);
                // Copies all extras of the incoming intent onto the outgoing one, so the next
                // activity gets the same values.
                i.putExtras(getIntent());
                startActivity(i);

            }
        });

    }
    /**
     * The calls go in the order MediaRecorder requires: audio source, then output format, then
     * encoder, then output file.
     */
    private void SetupMediaRecorder() {
        mr = new MediaRecorder();
        mr.setAudioSource(MediaRecorder.AudioSource.MIC);
        mr.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mr.setOutputFile(path_Save);
    }

}
