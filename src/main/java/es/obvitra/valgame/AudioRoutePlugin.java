/*
 * Switches audio to the built-in speaker in communication mode and can later put back the route
 * that was in place before the first switch. setSpeaker saves the previous mode and speakerphone
 * flag once through capturePreviousRoute, then sets MODE_IN_COMMUNICATION and chooses the output.
 * restore applies the saved state and clears the capture flag, so the next setSpeaker records a
 * fresh starting point. On API 31 and later, routing goes through communication devices; earlier
 * versions use the speakerphone flag.
 */
package es.obvitra.valgame;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.List;

// Cambia la salida de audio al manos libres y permite restaurar la ruta anterior.
@CapacitorPlugin(name = "AudioRoute")
public class AudioRoutePlugin extends Plugin {
    /**
     * Set in load; stays null if the service is unavailable, and both plugin methods check for
     * that before using it.
     */
    private AudioManager audioManager;
    private int previousAudioMode = AudioManager.MODE_NORMAL;
    private boolean previousSpeakerphoneOn;
    /**
     * True from the first setSpeaker until a successful restore, so a second setSpeaker call does
     * not overwrite the saved route with one that was already changed.
     */
    private boolean routeStateCaptured;

    @Override
    public void load() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @PluginMethod
    public void setSpeaker(PluginCall call) {
        Boolean enabled = call.getBoolean("enabled");
        if (enabled == null) {
            call.reject("Falta indicar si se activa el manos libres.");
            return;
        }

        if (audioManager == null) {
            call.reject("No se puede acceder a la salida de audio.");
            return;
        }

        try {
            // Capturing must come before setMode, or the saved mode would already be
            // MODE_IN_COMMUNICATION.
            capturePreviousRoute();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (enabled) {
                    AudioDeviceInfo speaker = findBuiltInSpeaker();
                    // A missing speaker and a refused setCommunicationDevice both throw, so the
                    // catch below rejects the call; the mode has already been changed and
                    // captured, so restore can still undo it.
                    if (speaker == null || !audioManager.setCommunicationDevice(speaker)) {
                        throw new IllegalStateException("El manos libres no está disponible.");
                    }
                } else {
                    // Turning the speaker off clears the chosen device rather than picking another
                    // one, which leaves routing to the system.
                    audioManager.clearCommunicationDevice();
                }
            } else {
                //noinspection deprecation
                audioManager.setSpeakerphoneOn(enabled);
            }

            call.resolve(new JSObject());
        } catch (RuntimeException error) {
            call.reject("No se pudo cambiar la salida de audio.", error);
        }
    }

    @PluginMethod
    public void restore(PluginCall call) {
        // With nothing captured there is nothing to undo, so restore without an earlier setSpeaker
        // resolves as a successful no-op.
        if (audioManager == null || !routeStateCaptured) {
            call.resolve(new JSObject());
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31 and later the saved speakerphone flag is not used; clearing the device
                // is what undoes the routing.
                audioManager.clearCommunicationDevice();
            } else {
                //noinspection deprecation
                audioManager.setSpeakerphoneOn(previousSpeakerphoneOn);
            }
            audioManager.setMode(previousAudioMode);
            // Cleared only after both steps succeed, so a failed restore leaves the state captured
            // and can be retried.
            routeStateCaptured = false;
            call.resolve(new JSObject());
        } catch (RuntimeException error) {
            call.reject("No se pudo restaurar la salida de audio.", error);
        }
    }

    private void capturePreviousRoute() {
        if (routeStateCaptured) return;
        previousAudioMode = audioManager.getMode();
        //noinspection deprecation
        previousSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        routeStateCaptured = true;
    }

    @TargetApi(Build.VERSION_CODES.S)
    private AudioDeviceInfo findBuiltInSpeaker() {
        // Returns the first device whose type is the built-in speaker, or null if the list has
        // none.
        List<AudioDeviceInfo> devices = audioManager.getAvailableCommunicationDevices();
        for (AudioDeviceInfo device : devices) {
            if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                return device;
            }
        }
        return null;
    }
}
