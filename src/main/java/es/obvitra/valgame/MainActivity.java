/*
 * Registers the four native plugins before super.onCreate, so the bridge created there can expose
 * them to the web layer.
 */
package es.obvitra.valgame;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(AudioRoutePlugin.class);
        registerPlugin(MediaAccessPlugin.class);
        registerPlugin(GooglePlayBillingPlugin.class);
        registerPlugin(VideoPerformancePlugin.class);
        super.onCreate(savedInstanceState);
    }
}
