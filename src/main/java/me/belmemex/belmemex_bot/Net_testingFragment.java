/*
 * Checks the network by connecting to the video session whose api key, session id and token arrive
 * as arguments, then publishing to it. The connect call in onCreateView starts the flow.
 * onConnected is the only listener method with a body: it publishes, shows t2, disconnects,
 * destroys the publisher and, two seconds later, opens Live_TestActivity. The disconnect, stream
 * and error callbacks do nothing, so a session that never connects leaves the screen as it is.
 */
package me.belmemex.belmemex_bot;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;

/**
 * Network check: connects the session Mic_TestingFragment hands over and publishes; once
 * connected it shows the check as done, tears the session down and opens Live_TestActivity.
 */
public class Net_testingFragment extends Fragment implements Session.SessionListener {
    private TextView t2;
    private Session mSession;
    private Publisher mPublisher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_net_testing, container, false);
        t2 = RootView.findViewById(R.id.t2);
        // Mic_TestingFragment fills these three keys, and DeviceCheckTest checks that session_id
        // and token match its own.
        mSession = new Session.Builder(getActivity(), getArguments().getString("api_key"),
                getArguments().getString("session_id")).build();
        mSession.setSessionListener(this);
        mSession.connect(getArguments().getString("token"));
        // Built here but published only once the session reports connected.
        mPublisher = new Publisher.Builder(getActivity()).build();
        return RootView;
    }

    @Override
    public void onConnected(Session session) {
        mSession.publish(mPublisher);
        t2.setVisibility(View.VISIBLE);
        mSession.disconnect();
        mPublisher.destroy();
        // Two seconds to read the result, as the camera check leaves before moving on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached by the time the two seconds pass; getActivity() is
                // then null and nothing opens.
                if (getActivity() != null) startActivity(new Intent(getActivity(), Live_TestActivity.class));
            }
        }, 2000);
    }

    @Override
    public void onDisconnected(Session session) {
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
    }
}
