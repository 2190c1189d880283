/*
 * Gives the web layer a device profile: the low-RAM flag, processor count, total memory and
 * thermal status. It is a single stateless method that reads each value from system services at
 * call time.
 */
package es.obvitra.valgame;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

// Devuelve memoria, núcleos y estado térmico del dispositivo.
@CapacitorPlugin(name = "VideoPerformance")
public class VideoPerformancePlugin extends Plugin {
    @PluginMethod
    public void getPerformanceProfile(PluginCall call) {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            call.reject("No se pudo consultar el perfil del dispositivo.");
            return;
        }

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Stays 0 below API 29 or when PowerManager is unavailable; 0 is THERMAL_STATUS_NONE, so
        // those devices report no throttling.
        int thermalStatus = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                thermalStatus = powerManager.getCurrentThermalStatus();
            }
        }

        // totalMemoryBytes is the device's total memory in bytes, which getMemoryInfo filled in
        // above.
        JSObject profile = new JSObject()
                .put("lowRam", activityManager.isLowRamDevice())
                .put("availableProcessors", Runtime.getRuntime().availableProcessors())
                .put("totalMemoryBytes", memoryInfo.totalMem)
                .put("thermalStatus", thermalStatus);
        call.resolve(profile);
    }
}
