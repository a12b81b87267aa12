/*
 * An activity that only inflates the activity_live__test layout when created; it keeps no state
 * and handles no input.
 */
package me.belmemex.belmemex_bot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Live_TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live__test);
    }
}
