/*
 * Checks the AudioRoute plugin through the same bridge messages a web page sends, with
 * Robolectric's AudioManager shadow supplying communication devices and reporting the chosen
 * device and mode. One test walks through restore, speaker on, speaker off and restore again, and
 * the other checks the two rejection messages.
 */
package es.obvitra.valgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRoutePluginTest {
    private final WebPage page = new WebPage();
    private final AudioManager audio = page.activity.getSystemService(AudioManager.class);

    @Test
    public void setSpeakerRoutesToTheSpeakerAndRestoreBringsBackTheModeFromBefore() throws Exception {
        AudioDeviceInfo earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build();
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        shadowOf(audio).setAvailableCommunicationDevices(List.of(earpiece, speaker));
        // Ringtone mode is a starting value distinct from MODE_IN_COMMUNICATION, so both restores
        // show the mode from before rather than the one setSpeaker switched to.
        audio.setMode(AudioManager.MODE_RINGTONE);

        page.resolved("AudioRoute", "restore", "{}");
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());

        page.resolved("AudioRoute", "setSpeaker", "{\"enabled\":true}");
        assertEquals(speaker, audio.getCommunicationDevice());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        page.resolved("AudioRoute", "setSpeaker", "{\"enabled\":false}");
        assertNull(audio.getCommunicationDevice());

        page.resolved("AudioRoute", "restore", "{}");
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
    }

    @Test
    public void setSpeakerRejectsAMissingFlagAndADeviceWithoutASpeaker() throws Exception {
        // Messages must match word for word, and the second call runs with no communication
        // devices registered on the shadow.
        assertEquals("Falta indicar si se activa el manos libres.", page.rejected("AudioRoute", "setSpeaker", "{}"));
        assertEquals("No se pudo cambiar la salida de audio.",
                page.rejected("AudioRoute", "setSpeaker", "{\"enabled\":true}"));
    }
}
