package es.obvitra.valgame;

import android.Manifest;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

// Da acceso a la cámara y al micrófono; Capacitor consulta y pide los permisos.
@CapacitorPlugin(
        name = "MediaAccess",
        permissions = {
                @Permission(alias = "camera", strings = { Manifest.permission.CAMERA }),
                @Permission(alias = "microphone", strings = { Manifest.permission.RECORD_AUDIO })
        }
)
public class MediaAccessPlugin extends Plugin {
}
