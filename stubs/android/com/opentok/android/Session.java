// Stand-in for OpenTok's Android SDK Session (the SDK is not served by any registry here): no
// server and no media; connect, publish and disconnect report back on the main thread.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Session {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SessionListener listener;

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError opentokError);
    }

    public static class Builder {
        /**
         * Arguments are ignored here.
         */
        public Builder(Context context, String apiKey, String sessionId) {
        }

        public Session build() {
            return new Session();
        }
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the token and always calls onConnected, unlike the real SDK, which contacts the
     * OpenTok server and may report onError instead.
     */
    public void connect(String token) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onConnected(Session.this);
            }
        });
    }

    public void publish(final PublisherKit publisher) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                publisher.streamCreated(new Stream());
            }
        });
    }

    public void disconnect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDisconnected(Session.this);
            }
        });
    }
}
