/*
 * Opens the DaoJia activity under a signed-in user and calls its WebView clients directly through
 * Robolectric shadows. It invokes shouldOverrideUrlLoading, onReceivedError, onPageFinished and
 * the geolocation prompt by hand instead of loading real pages. Assertions read the shadow's last
 * loaded URL, the started intents, and the visibility of the timeout, loading and empty-data
 * layouts.
 */
package com.dortefen.crm.qudao.logic.crm.daojia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.testing.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The DaoJia page in a WebView. */
@RunWith(RobolectricTestRunner.class)
public class DaoJiaJobTest {

    /**
     * The exact URL, query string included, that the activity must load first; a later test also
     * uses it as a normal page that clears the empty-data state.
     */
    private static final String HOME = "https://home.example/home/index?hmsr=partnerchannel&channel=partnerchannel&comm_pf=skinforpartnerchannel.css";

    /**
     * Signs in before building the activity, so the activity starts with a session.
     */
    private static DaoJiaMainActivity open() throws Exception {
        SignIn.as("zhangsan", "123456");
        return Robolectric.buildActivity(DaoJiaMainActivity.class).setup().get();
    }

    /** The home page loads with scripts on; web links stay inside, other links go to the system. */
    @Test
    public void homePageLoadsAndLinksAreRouted() throws Exception {
        DaoJiaMainActivity page = open();
        WebView web = (WebView) page.findViewById(R.id.daojia_main_web_layout);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // An https link on the same host is loaded into the same WebView, so it becomes the last
        // loaded URL.
        client.shouldOverrideUrlLoading(web, "https://home.example/home/detail?id=3");
        assertEquals("https://home.example/home/detail?id=3", shadowOf(web).getLastLoadedUrl());
        // A tel: link is not loaded in the page; it must leave as an ACTION_VIEW intent carrying
        // the same URI.
        client.shouldOverrideUrlLoading(web, "tel:4008005858");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:4008005858", call.getDataString());
    }

    /** A failed page offers a reload that retries it; the portal's "none here" pages show no data. */
    @Test
    public void failedPageReloadsAndPortalPagesShowNoData() throws Exception {
        DaoJiaMainActivity page = open();
        WebView web = (WebView) page.findViewById(R.id.daojia_main_web_layout);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Reports a connection error for a list page, which must bring up the timeout layout.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "unreachable", "https://home.example/home/list");
        assertEquals(View.VISIBLE, page.findViewById(R.id.base_timeout_layout).getVisibility());
        // Reload must retry the failed list URL, not the home URL, and must hide both the timeout
        // and the loading layouts.
        page.findViewById(R.id.reload_btn).performClick();
        assertEquals("https://home.example/home/list", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.base_timeout_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.base_loding_layout).getVisibility());

        // A page on the 404 portal host shows the empty-data layout; finishing HOME afterwards
        // must hide it again, so the state is decided page by page.
        client.onPageFinished(web, "http://404.portal.example/none");
        assertEquals(View.VISIBLE, page.findViewById(R.id.base_empty_data_layout).getVisibility());
        client.onPageFinished(web, HOME);
        assertEquals(View.GONE, page.findViewById(R.id.base_empty_data_layout).getVisibility());
    }

    /** Location is granted to the DaoJia site only. */
    @Test
    public void geolocationOnlyForTheHomeOrigin() throws Exception {
        DaoJiaMainActivity page = open();
        WebView web = (WebView) page.findViewById(R.id.daojia_main_web_layout);
        final boolean[] granted = new boolean[1];
        // The callback keeps only the allow flag, in a one-element array, because a lambda can
        // only capture effectively final locals.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted[0] = allow;
        // The origin with an explicit port 443 still counts as the home site. The second prompt
        // reuses the same array, so its denial overwrites the first answer.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://home.example:443/", callback);
        assertTrue(granted[0]);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://other.example/", callback);
        assertFalse(granted[0]);
    }
}
