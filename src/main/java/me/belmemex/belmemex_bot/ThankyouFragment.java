/*
 * Displays the fixed thank-you layout that closes the feedback flow; it reads no arguments.
 */
package me.belmemex.belmemex_bot;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The end of the feedback: a thank-you message.
 */
public class ThankyouFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_thankyou, container, false);
    }
}
