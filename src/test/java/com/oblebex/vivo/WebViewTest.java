/*
 * Robolectric tests that open web pages through MainActivity.OpenWebView, then build whichever web
 * activity the started intent names and check how it loads, closes and reports back. A fresh
 * `main` is built for each test, and `open` reads the intent it started for a result. Every
 * closing path must end in assertClosedAndUnityTold, which replays the web activity's result into
 * `main` and checks the close message that reached Unity. The quit tests run a real local HTTP
 * server and poll the main looper until the loading dialog hides; the last test drags the float
 * button and checks where it snaps.
 */
package com.oblebex.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * Result code that every closing path must set; assertClosedAndUnityTold checks it before
     * handing it back to `main`.
     */
    private static final int WEB_RESULT_OK = 46254312;
    /**
     * The returnurl query value is what returnUrlClosesOtherLinksLoadInPlace later navigates to in
     * order to close the page.
     */
    private static final String PAGE = "https://games.example/play?id=1&returnurl=https://games.example/back&x=2";

    /**
     * JUnit makes a new instance per test, so each test gets its own resumed MainActivity with no
     * earlier started intents.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * OpenWebView's work is drained from the main looper first; getNextStartedActivityForResult
     * then consumes one started intent, so two calls in one test return the first and the second
     * intent in order.
     */
    private Intent open(String... args) {
        main.OpenWebView(args);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * setClass overwrites the intent's component, so a test can start either web activity from any
     * intent; the passed intent is changed in place.
     */
    private static Activity start(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.wb);
    }

    private static void tapFloatButton(Activity activity) {
        ((FloatButtonLayout) activity.findViewById(R.id.float_button)).getChildAt(0).performClick();
    }

    /**
     * The order matters: the result code is read from the finishing web activity, delivered to
     * `main` as an activity result, and only then is the exact Unity message compared.
     */
    private void assertClosedAndUnityTold(Activity web) {
        assertTrue(web.isFinishing());
        assertEquals(WEB_RESULT_OK, shadowOf(web).getResultCode());
        Intent opened = new Intent(main, web.getClass());
        shadowOf(main).receiveResult(opened, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals("GameManager InterfaceToLuaFun {\"luafunc\":\"Interface.OpenWebView\",\"value\":\"close\"}",
                BridgeTest.lastUnity());
    }

    @Test
    public void openChoosesActivityAndLoadsUrlWithSettings() {
        // With "false" OpenWebView starts WebViewActivity; with "true" it starts WebViewActivity2
        // and puts the third argument into the "quiturl" extra.
        Intent first = open(PAGE, "false");
        assertEquals(WebViewActivity.class.getName(), first.getComponent().getClassName());
        Activity web = start(WebViewActivity.class, first);
        assertEquals(PAGE, shadowOf(webView(web)).getLastLoadedUrl());
        WebSettings settings = webView(web).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());

        // Port 1 is never contacted here; only the extra is compared.
        Intent second = open(PAGE, "true", "http://127.0.0.1:1/quit");
        assertEquals(WebViewActivity2.class.getName(), second.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/quit", second.getStringExtra("quiturl"));
    }

    @Test
    public void backKeyCloses() {
        Activity web = start(WebViewActivity.class, open(PAGE, "false"));
        // A single ACTION_DOWN of the back key is enough to close the page.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertClosedAndUnityTold(web);
    }

    @Test
    public void returnUrlClosesOtherLinksLoadInPlace() {
        Activity web = start(WebViewActivity2.class, open(PAGE, "true"));
        WebView view = webView(web);
        // True means the client handled the link itself by loading it in the same view, so the
        // page stays open.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://games.example/other"));
        assertEquals("https://games.example/other", shadowOf(view).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        // This URL is PAGE's returnurl with a query of its own added, and it closes the activity.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://games.example/back?ok=1");
        assertClosedAndUnityTold(web);
    }

    @Test
    public void floatButtonWithoutQuitUrlCloses() {
        // Only two arguments are passed, so neither activity gets a quit URL.
        for (String openSecond : new String[]{"false", "true"}) {
            Activity web = start(openSecond.equals("true") ? WebViewActivity2.class : WebViewActivity.class,
                    open(PAGE, openSecond));
            tapFloatButton(web);
            assertClosedAndUnityTold(web);
        }
    }

    /** Taps the float button of each web view activity with the quit URL served by a local server. */
    private void quit(String reply, boolean serve, boolean closes) throws Exception {
        // Port 0 lets the system pick a free port, so runs do not collide.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/quit", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // HttpExchange takes -1 to mean no body; 0 would mean chunked, so an empty reply must
            // be sent as -1.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Stopping at once leaves a quit URL with nothing listening, so the request fails.
        if (!serve) {
            server.stop(0);
        }
        String quitUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/quit";
        try {
            for (Class<? extends Activity> type : List.of(WebViewActivity.class, WebViewActivity2.class)) {
                // Clearing toasts makes the later toast check see only this activity's toast.
                ShadowToast.reset();
                // The intent is built directly, skipping `main`, so both activities get the same
                // "weburl" and "quiturl" extras.
                Activity web = start(type, new Intent().putExtra("weburl", PAGE).putExtra("quiturl", quitUrl));
                tapFloatButton(web);
                assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                // The reply arrives asynchronously, so the loop sleeps and drains the main looper
                // until the dialog hides or 5000 ms pass.
                long end = System.currentTimeMillis() + 5000;
                while (ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertEquals(closes, web.isFinishing());
                if (closes) {
                    assertEquals(WEB_RESULT_OK, shadowOf(web).getResultCode());
                } else {
                    // Only a page that stays open shows this toast.
                    assertEquals("The game has not been settled, please do not exit the game",
                            ShadowToast.getTextOfLatestToast());
                }
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unsettledGameKeepsPage() throws Exception {
        // A reply with code -70004 keeps both activities open.
        quit("{\"code\":-70004}", true, false);
    }

    @Test
    public void otherCodeEmptyBodyOrNoServerClosePage() throws Exception {
        // Any other code, an empty body and a failed connection all close the page.
        quit("{\"code\":0}", true, true);
        quit("", true, true);
        quit("", false, true);
    }

    @Test
    public void inlineHtmlShownWithoutUrlAndItsLinksOpen() {
        // The static field is set before each activity starts, because the "webhtml" extra makes
        // the activity load this HTML instead of a URL.
        MainActivity.WebHtmlStr = "<p>rules</p>";
        for (Class<? extends Activity> type : List.of(WebViewActivity.class, WebViewActivity2.class)) {
            Activity web = start(type, new Intent().putExtra("webhtml", 1));
            WebView view = webView(web);
            assertEquals("<p>rules</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
            // Links from inline HTML load in place and never close the page, since there is no
            // returnurl to match.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://games.example/rules");
            assertEquals("https://games.example/rules", shadowOf(view).getLastLoadedUrl());
            assertFalse(web.isFinishing());
        }
    }

    private static boolean touch(View view, int action, float x, float y) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the event
        // goes to the layout in its own coordinates.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void floatButtonDragsInsideSnapsToSideAndClicks() {
        Activity web = start(WebViewActivity.class, new Intent().putExtra("weburl", PAGE));
        FloatButtonLayout layout = web.findViewById(R.id.float_button);
        boolean[] clicked = {false};
        // A one-element array lets the lambda record the click.
        layout.SetOnClickListener(v -> clicked[0] = true);
        // Idling runs the first layout pass, so the width, height and button size read below are
        // real.
        shadowOf(Looper.getMainLooper()).idle();
        int width = layout.getWidth();
        int height = layout.getHeight();
        View button = layout.getChildAt(0);
        int size = FloatButtonLayout.dp2px(web, 55);
        assertEquals(size, button.getWidth());

        // A 2 px move between down and up still counts as a click.
        touch(layout, MotionEvent.ACTION_DOWN, 5, 5);
        touch(layout, MotionEvent.ACTION_MOVE, 7, 7);
        touch(layout, MotionEvent.ACTION_UP, 7, 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
        clicked[0] = false;

        // The button follows the finger's offset: moves of (50,100) and then (75,100) from (5,5)
        // put its top-left at (75,100); on release it snaps to the left edge, keeps its top and
        // reports no click.
        touch(layout, MotionEvent.ACTION_DOWN, 5, 5);
        touch(layout, MotionEvent.ACTION_MOVE, 55, 105);
        touch(layout, MotionEvent.ACTION_MOVE, 80, 105);
        assertEquals(75, button.getLeft());
        assertEquals(100, button.getTop());
        touch(layout, MotionEvent.ACTION_UP, 80, 105);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clicked[0]);
        assertEquals(0, button.getLeft());
        assertEquals(100, button.getTop());

        // Moving far below the layout clamps the top to height - size; releasing right of the
        // middle snaps the button to width - size.
        touch(layout, MotionEvent.ACTION_DOWN, 5, 105);
        touch(layout, MotionEvent.ACTION_MOVE, width / 2 + 20, 10 * height);
        assertEquals(height - size, button.getTop());
        touch(layout, MotionEvent.ACTION_UP, width / 2 + 20, 10 * height);
        assertEquals(width - size, button.getLeft());
        assertEquals(height - size, button.getTop());
        // A later layout pass keeps the snapped position instead of resetting it.
        layout.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width - size, button.getLeft());
    }
}
