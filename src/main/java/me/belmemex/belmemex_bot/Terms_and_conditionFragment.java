/*
 * Shows the terms. The accept button hides this view and replaces the lv_main content with
 * User_informationFragment, handing it a copy of this fragment's arguments.
 */
package me.belmemex.belmemex_bot;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the terms and conditions; accepting opens User_informationFragment with the same
 * arguments.
 */
public class Terms_and_conditionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View RootView = inflater.inflate(R.layout.fragment_terms_and_condition, container, false);
        RootView.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RootView.setVisibility(View.GONE);
                User_informationFragment fragment = new User_informationFragment();
                // A copy, so whatever the next screen puts in its own arguments leaves these
                // untouched.
                fragment.setArguments(new Bundle(getArguments()));
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.lv_main, fragment);
                // Back then undoes the replace and returns to the terms.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        return RootView;
    }
}
