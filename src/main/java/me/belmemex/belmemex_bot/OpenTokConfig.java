package me.belmemex.belmemex_bot;

import android.webkit.URLUtil;

/**
 * Server endpoints used for sessions and archiving, and a check of the chat server URL.
 */
public class OpenTokConfig {
    public static String sub_Domain;

    public final static String SESSION_INFO_ENDPOINT_c = "https://clienttwo.portal.example/applicant/androidSessionGenerate";
    public final static String SESSION_INFO_ENDPOINT = "https://clientone.portal.example/applicant/androidSessionGenerate";
    public final static String SESSION_INFO_ENDPOINT_d = "https://demo.portal.example/applicant/androidSessionGenerate";

    public final static String ARCHIVE_START_ENDPOINT_c = " https://clienttwo.portal.example/question/archiveID";
    public final static String ARCHIVE_STOP_ENDPOINT_c = "https://clienttwo.portal.example/question/stopArchiving";

    public final static String ARCHIVE_START_ENDPOINT = "https://clientone.portal.example/question/archiveID";
    public final static String ARCHIVE_STOP_ENDPOINT = "https://clientone.portal.example/question/stopArchiving";

    public final static String ARCHIVE_START_ENDPOINT_d = "https://demo.portal.example/question/archiveID";
    public final static String ARCHIVE_STOP_ENDPOINT_d = "https://demo.portal.example/question/stopArchiving";

    public final static String ARCHIVE_PLAY_ENDPOINT = "https://chatserver.example/archive/:archiveId/view";
    public final static String CHAT_SERVER_URL = "https://chatserver.example";

    // Error message set when CHAT_SERVER_URL is not valid
    public static String configErrorMessage = null;

    public void setSub_Domain(String Sub_domain){
        this.sub_Domain=Sub_domain;
    }

    /**
     * Checks if CHAT_SERVER_URL has been set correctly and sets a configErrorMessage message if not.
     *
     * @return true if the config is valid
     */
    public static boolean isConfigUrlValid() {
        if (CHAT_SERVER_URL == null){
            configErrorMessage = "CHAT_SERVER_URL in OpenTokConfig.java must not be null";
        } else if ((!URLUtil.isHttpsUrl(CHAT_SERVER_URL) &&  !URLUtil.isHttpUrl(CHAT_SERVER_URL))) {
            configErrorMessage = "CHAT_SERVER_URL in OpenTokConfig.java must be specified as either  " +
                    "http or https";
        }else if (!URLUtil.isValidUrl(CHAT_SERVER_URL)) {
            configErrorMessage = "CHAT_SERVER_URL in OpenTokConfig.java is not a valid URL";
        } else {
            return true;
        }

        // no valid case specified
        return false;
    }

}
