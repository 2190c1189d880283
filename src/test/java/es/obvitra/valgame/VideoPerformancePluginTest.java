/*
 * Fakes the device through Robolectric shadows, setting total memory, low-RAM status and thermal
 * status, and checks that getPerformanceProfile reports each value unchanged.
 */
package es.obvitra.valgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.PowerManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPerformancePluginTest {
    @Test
    public void getPerformanceProfileReportsTheDevice() throws Exception {
        WebPage page = new WebPage();
        ActivityManager activityManager = page.activity.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Six billion bytes is above the int maximum of 2,147,483,647, so the profile is read with
        // getLong and the value must survive the JSON trip as a long.
        memoryInfo.totalMem = 6_000_000_000L;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);
        shadowOf(activityManager).setIsLowRamDevice(true);
        shadowOf(page.activity.getSystemService(PowerManager.class))
                .setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);

        JSONObject profile = page.resolved("VideoPerformance", "getPerformanceProfile", "{}");
        assertTrue(profile.getBoolean("lowRam"));
        assertEquals(6_000_000_000L, profile.getLong("totalMemoryBytes"));
        assertEquals(PowerManager.THERMAL_STATUS_SEVERE, profile.getInt("thermalStatus"));
    }
}
