/*
 * Checks two pieces of configuration. One is OpenTokConfig's URL check. The other is that
 * GenericFileProvider turns a recording in Movies/camera2Video into a content URI under the app's
 * provider authority.
 */
package me.belmemex.belmemex_bot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OthersTest {

    @Test
    public void theChatServerUrlIsValid() {
        assertTrue(OpenTokConfig.isConfigUrlValid());
    }

    @Test
    public void theFileProviderSharesRecordings() throws Exception {
        // FileProvider caches its roots statically, across tests whose storage differs
        ReflectionHelpers.<Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        // where the recordings go on a device: Movies/camera2Video in external storage
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies/camera2Video");
        // mkdirs returns false when the folder already exists, so isDirectory covers a rerun.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        File take = File.createTempFile("VIDEO_", ".mp4", folder);
        Uri uri = GenericFileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "me.belmemex.belmemex_bot.provider", take);
        assertEquals("content", uri.getScheme());
        assertEquals("me.belmemex.belmemex_bot.provider", uri.getAuthority());
        // The path keeps the folder and file name, so the provider has a root that covers that
        // folder.
        assertTrue(uri.getPath().endsWith("/Movies/camera2Video/" + take.getName()));
    }
}
