/*
 * Checks how the app's activity handles Back, by launching it under Robolectric and playing each
 * script answer the page may give. Each test presses Back through the dispatcher, hands a
 * JSON-quoted answer to the last script callback, then checks loaded URLs, goBack counts, toasts
 * and finishing.
 */
package com.beldafen.power;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * URL the activity is expected to load whenever Back sends the user to the hub.
     */
    private static final String HUB = "https://localhost/index.html?hub=1";
    private MainActivity activity;
    private ShadowWebView web;

    @Before
    public void launch() {
        // A current WebView package is registered before the activity is built, so the activity's
        // setup already sees it.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120";
        ShadowWebView.setCurrentWebViewPackage(webView);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf(activity.getBridge().getWebView());
    }

    // Presses Back and gives the page's answer, JSON-encoded as a WebView does.
    private void back(String answer) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Only the callback of the latest evaluation is answered, so each press must start a new
        // evaluation.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(answer == null ? null : '"' + answer + '"');
    }

    @Test
    public void launchLoadsTheAppPage() {
        assertEquals("https://localhost", web.getLastLoadedUrl());
    }

    @Test
    public void pageDecides() {
        back("HANDLED");
        assertEquals("https://localhost", web.getLastLoadedUrl());
        assertEquals(0, web.getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        back("EXIT_TO_HUB");
        assertEquals(HUB, web.getLastLoadedUrl());
    }

    @Test
    public void remotePageStepsBackOrReturnsToHub() {
        activity.getBridge().getWebView().loadUrl("https://example.com/");
        web.setCanGoBack(true);
        // Over these two presses, exactly one goBack is expected while history exists.
        back("HUB_ROOT");
        back("NONE");
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        back("NONE");
        assertEquals(HUB, web.getLastLoadedUrl());
    }

    @Test
    public void hubExitsOnSecondPress() {
        // A null answer on the first press only warns with a toast, and the activity stays open.
        back(null);
        assertEquals("Press Back again to exit MES Power", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back("NONE");
        assertTrue(activity.isFinishing());
    }
}
