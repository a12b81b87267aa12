// Stand-in for OpenTok's Android SDK PublisherKit: no camera or microphone is captured; its view
// is a plain View.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {
    private final Context context;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    private PublisherListener listener;
    private View view;

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisherKit, Stream stream);

        void onStreamDestroyed(PublisherKit publisherKit, Stream stream);

        void onError(PublisherKit publisherKit, OpentokError opentokError);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(PublisherKit publisherKit, float audioLevel);
    }

    PublisherKit(Context context) {
        this.context = context;
    }

    void streamCreated(Stream stream) {
        if (listener != null) listener.onStreamCreated(this, stream);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    /**
     * Ignored here, whereas the OpenTok SDK starts or stops sending the publisher's video.
     */
    public void setPublishVideo(boolean publishVideo) {
    }

    public void setPublishAudio(boolean publishAudio) {
    }

    /**
     * Empty here; the SDK releases the publisher and its capture.
     */
    public void destroy() {
    }

    public View getView() {
        if (view == null) view = new View(context);
        return view;
    }
}
