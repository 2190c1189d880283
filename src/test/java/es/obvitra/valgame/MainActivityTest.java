/*
 * Starts MainActivity, checks that the bridge registered each of the four plugin ids, and sends
 * one VideoPerformance call to prove that a web page message gets an answer, with a processor
 * count matching this JVM's.
 */
package es.obvitra.valgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsTheBridgeWithItsFourPluginsAndAnswersAWebPage() throws Exception {
        WebPage page = new WebPage();
        Bridge bridge = page.activity.getBridge();
        for (String pluginId : new String[] {"AudioRoute", "MediaAccess", "GooglePlayBilling", "VideoPerformance"}) {
            assertNotNull(pluginId, bridge.getPlugin(pluginId));
        }

        assertEquals(Runtime.getRuntime().availableProcessors(),
                page.resolved("VideoPerformance", "getPerformanceProfile", "{}").getInt("availableProcessors"));
    }
}
