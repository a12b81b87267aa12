/*
 * Starts the interview flow. It adds Practice_test_explanationFragment to the container and gives
 * it the launching intent's extras as its arguments.
 */
package me.belmemex.belmemex_bot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's start: shows Practice_test_explanationFragment with the launching intent's extras as
 * its arguments.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a first launch: after recreation the fragment manager restores the fragment it
        // already holds, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            Practice_test_explanationFragment fragment = new Practice_test_explanationFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
