/*
 * Checks that MediaAccess answers checkPermissions for its camera and microphone aliases from the
 * app's granted permissions: both start as prompt, and granting each Android permission through
 * the application shadow turns only its own alias to granted.
 */
package es.obvitra.valgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaAccessPluginTest {
    @Test
    public void checkPermissionsAnswersCameraAndMicrophone() throws Exception {
        WebPage page = new WebPage();
        JSONObject states = page.resolved("MediaAccess", "checkPermissions", "{}");
        assertEquals("prompt", states.getString("camera"));
        assertEquals("prompt", states.getString("microphone"));

        // Only CAMERA is granted here, so microphone staying at prompt shows that each alias reads
        // its own permission.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        states = page.resolved("MediaAccess", "checkPermissions", "{}");
        assertEquals("granted", states.getString("camera"));
        assertEquals("prompt", states.getString("microphone"));

        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("granted", page.resolved("MediaAccess", "checkPermissions", "{}").getString("microphone"));
    }
}
