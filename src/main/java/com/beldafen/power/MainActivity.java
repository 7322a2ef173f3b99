/*
 * Routes the Android back button through the loaded web page before falling back to native
 * navigation. Each press runs a script asking the page for an action string, then does nothing,
 * loads the local hub page, steps back in WebView history, or requires a second press within two
 * seconds to close the activity. The only state kept between presses is the time of the last
 * unconfirmed press.
 */
package com.beldafen.power;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    /**
     * Time of the last press that showed the exit toast; starting at 0 makes the first press at
     * the hub warn rather than exit.
     */
    private long lastBackPressMs = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                final WebView webView = getBridge() != null ? getBridge().getWebView() : null;
                if (webView == null) {
                    finish();
                    return;
                }

                // Read before the asynchronous script runs, so the hub check uses the page on
                // which back was pressed.
                final String currentUrl = webView.getUrl();
                webView.evaluateJavascript(
                    "(function(){" +
                    "try{" +
                    /* Ask the page itself what back should do */
                    "if(typeof window.__mesHandleBack==='function')" +
                    "return String(window.__mesHandleBack());" +
                    "}catch(e){}" +
                    "return 'NONE';" +
                    "})()",
                    value -> {
                        // The callback receives a JSON-encoded result, so a returned string
                        // arrives quoted; stripping the quotes turns "\"HANDLED\"" into HANDLED.
                        String action = value == null ? "NONE" : value.replace("\"", "").trim();

                        if ("HANDLED".equals(action)) {
                            /* Page handled it — do nothing */
                            return;
                        }

                        if ("EXIT_TO_HUB".equals(action)) {
                            webView.loadUrl("https://localhost/index.html?hub=1");
                            return;
                        }

                        boolean atHubRoot = "HUB_ROOT".equals(action)
                                || currentUrl == null
                                || currentUrl.startsWith("https://localhost");

                        if (!atHubRoot) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                webView.loadUrl("https://localhost/index.html?hub=1");
                            }
                            return;
                        }

                        /* At hub root or on a local page — double-back exit */
                        long now = System.currentTimeMillis();
                        // Presses at 1000 ms and 2500 ms differ by 1500, under 2000, so the second
                        // exits; a press at 3500 after 1000 only re-arms the timer.
                        if (now - lastBackPressMs < 2000) {
                            finish();
                        } else {
                            lastBackPressMs = now;
                            Toast.makeText(MainActivity.this, "Press Back again to exit MES Power", Toast.LENGTH_SHORT).show();
                        }
                    }
                );
            }
        });
    }
}
