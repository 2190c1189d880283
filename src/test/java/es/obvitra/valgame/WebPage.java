/*
 * Plays the web side of Capacitor's bridge for tests. Each call posts a JSON message to the
 * handler registered as androidBridge, then runs the main looper until the WebView's last
 * evaluated script is the answer with the same callback id. resolved and rejected wrap call and
 * fail the test when the answer has the other outcome.
 */
package es.obvitra.valgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Starts MainActivity and calls its plugins as the app's web pages do, through "androidBridge". */
final class WebPage {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView webView = activity.getBridge().getWebView();
    private int lastCallbackId;

    /** Posts one plugin call and returns Capacitor's answer: success, then data or error. */
    JSONObject call(String pluginId, String methodName, String options) throws Exception {
        // Ids count up from 1 for each page, so an answer left over from an earlier call has a
        // different id and is skipped.
        String callbackId = String.valueOf(++lastCallbackId);
        MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        handler.postMessage(new JSONObject()
                .put("callbackId", callbackId)
                .put("pluginId", pluginId)
                .put("methodName", methodName)
                .put("options", new JSONObject(options))
                .toString());
        String prefix = "window.Capacitor.fromNative(";
        // Polls up to 500 times, 10 ms apart, for about five seconds, because answers may come
        // from posted main-looper tasks or from other threads.
        for (int attempt = 0; attempt < 500; attempt++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != null && script.startsWith(prefix)) {
                // Cuts off the prefix and the final closing parenthesis, so
                // window.Capacitor.fromNative({...}) leaves {...}.
                JSONObject answer = new JSONObject(script.substring(prefix.length(), script.length() - 1));
                if (callbackId.equals(answer.getString("callbackId"))) return answer;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No answer to " + pluginId + "." + methodName);
    }

    JSONObject resolved(String pluginId, String methodName, String options) throws Exception {
        JSONObject answer = call(pluginId, methodName, options);
        if (!answer.getBoolean("success")) throw new AssertionError(answer.toString());
        // Gives null when the answer has no data object.
        return answer.optJSONObject("data");
    }

    String rejected(String pluginId, String methodName, String options) throws Exception {
        JSONObject answer = call(pluginId, methodName, options);
        if (answer.getBoolean("success")) throw new AssertionError(answer.toString());
        return answer.getJSONObject("error").getString("message");
    }
}
