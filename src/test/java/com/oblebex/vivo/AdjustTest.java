/*
 * Drives MainActivity's Adjust bridge the way the game does, through FlyerEven with a type and a
 * value. It checks what the SDK would send by reading the SDK's serialized package queue from the
 * app's files. Every https connection is replaced by one that always fails, so nothing leaves the
 * machine. Each test sets tokens with SetAdjustParameter, fires bridge calls, then compares event
 * token, revenue, currency and order id in queue order.
 */
package com.oblebex.vivo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {
    /** Answers every https request on this machine: it fails, and no socket is opened. */
    static class OfflineConnection extends HttpsURLConnection {
        OfflineConnection(URL url) {
            super(url);
        }
        @Override public void connect() throws IOException { throw new IOException("offline: " + url); }
        @Override public java.io.OutputStream getOutputStream() throws IOException { throw new IOException("offline: " + url); }
        @Override public java.io.InputStream getInputStream() throws IOException { throw new IOException("offline: " + url); }
        @Override public int getResponseCode() throws IOException { throw new IOException("offline: " + url); }
        @Override public void disconnect() { }
        @Override public boolean usingProxy() { return false; }
        @Override public String getCipherSuite() { return null; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return null; }
    }

    static {
        // The stream handler factory is process-wide and can be set only once. Returning null for
        // every protocol except https keeps the JVM's default handlers for those protocols.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new OfflineConnection(url);
            }
        });
    }

    MainActivity activity;

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // setup runs onCreate, onStart and onResume in one go, after INTERNET has been granted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Tears down the SDK's shared default instance, so state it holds does not carry into the
        // next test.
        Adjust.getDefaultInstance().teardown();
    }

    private void flyer(String type, String value) {
        activity.FlyerEven(new String[]{type, value});
    }

    private void startWithTokens() {
        // The register token is left empty, so Register here tracks only bindPhone and
        // registerUnique. The other tests rely on the remaining tokens set here.
        flyer("SetAdjustParameter", "{\"appIdentifier\":\"abcdefghijkl\",\"login\":\"login1\","
                + "\"firstPay\":\"fpay01\",\"firstPayUnique\":\"fpayu1\",\"register\":\"\","
                + "\"registerUnique\":\"regu01\",\"bindPhone\":\"bind01\",\"newUserNDL\":\"ndl001\","
                + "\"newPayUserNDL\":\"ndlpay\",\"newPayUserRepeatPay\":\"repay1\",\"viewShop\":\"view01\","
                + "\"addToCart\":\"cart01\"}");
    }

    /** The parameters of the first count event packages that the SDK queued, waiting up to 10 s for them. */
    @SuppressWarnings("unchecked")
    private List<Map<String, String>> events(int count) throws Exception {
        List<Map<String, String>> events = new ArrayList<>();
        // The SDK writes its whole queue to this file as a List<ActivityPackage>. Only EVENT
        // packages are kept; sessions and other kinds are skipped.
        File file = new File(activity.getFilesDir(), "AdjustIoPackageQueue");
        // Polls every 50 ms for up to 10 s. On timeout the shorter list is returned, so the
        // callers' size checks or get calls fail instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; events.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            // Cleared on each pass because every read returns the full queue from its start, not
            // only the new packages.
            events.clear();
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                for (ActivityPackage queued : (List<ActivityPackage>) in.readObject()) {
                    if (queued.getActivityKind() == ActivityKind.EVENT) {
                        events.add(queued.getParameters());
                    }
                }
            } catch (IOException notWrittenYet) {
                // the SDK writes the queue on its own thread
            }
        }
        return events.subList(0, Math.min(count, events.size()));
    }

    private static void assertEvent(Map<String, String> event, String token, String revenue, String currency, String orderId) {
        assertEquals(token, event.get("event_token"));
        assertEquals(revenue, event.get("revenue"));
        assertEquals(currency, event.get("currency"));
        assertEquals(orderId, event.get("order_id"));
    }

    @Test
    public void registerTracksRegisterThenBindPhoneThenUnique() throws Exception {
        flyer("SetAdjustParameter", "{\"appIdentifier\":\"abcdefghijkl\",\"register\":\"reg001\","
                + "\"registerUnique\":\"regu01\",\"bindPhone\":\"bind01\"}");
        flyer("Register", "");
        List<Map<String, String>> events = events(3);
        assertEquals(3, events.size());
        assertEquals("abcdefghijkl", events.get(0).get("app_token"));
        assertEquals("production", events.get(0).get("environment"));
        // Queue order follows the bridge: register, then bindPhone, then registerUnique with order
        // id "Registration". None of these carries revenue or currency.
        assertEvent(events.get(0), "reg001", null, null, null);
        assertEvent(events.get(1), "bind01", null, null, null);
        assertEvent(events.get(2), "regu01", null, null, "Registration");
    }

    @Test
    public void purchaseTracksFirstPayThenUniqueOnlyForFirstPay() throws Exception {
        startWithTokens();
        // With af_firstPay 0 nothing is tracked, so only the second purchase appears. Its 500
        // reaches the package as "500.00000" in PKR, and the unique event carries order id
        // "firstPay".
        flyer("Purchase", "{\"af_firstPay\":0,\"af_revenue\":100}");
        flyer("Purchase", "{\"af_firstPay\":1,\"af_revenue\":500}");
        List<Map<String, String>> events = events(2);
        assertEvent(events.get(0), "fpay01", "500.00000", "PKR", null);
        assertEvent(events.get(1), "fpayu1", "500.00000", "PKR", "firstPay");
    }

    @Test
    public void loginNextDayEvents() throws Exception {
        startWithTokens();
        flyer("LoginNextDay", "");
        flyer("LoginNextDayFirstPay", "");
        // Only the repeat-pay event carries revenue, here 120 as "120.00000" in PHP.
        flyer("LoginNextDayPay", "{\"af_revenue\":120}");
        List<Map<String, String>> events = events(3);
        assertEvent(events.get(0), "ndl001", null, null, null);
        assertEvent(events.get(1), "ndlpay", null, null, null);
        assertEvent(events.get(2), "repay1", "120.00000", "PHP", null);
    }

    @Test
    public void emptyOrClearedTokensTrackNothingButViewContentAndAddToCart() throws Exception {
        startWithTokens();
        flyer("Register", "");
        // After clearing, the second Register and the Purchase add nothing, while ViewContent and
        // AddToCart still track, so exactly four events are queued.
        activity.ClearAdjustEvent();
        flyer("Register", "");
        flyer("Purchase", "{\"af_firstPay\":1,\"af_revenue\":500}");
        flyer("ViewContent", "gem_01");
        flyer("AddToCart", "gem_02");
        List<Map<String, String>> events = events(4);
        assertEvent(events.get(0), "bind01", null, null, null);
        assertEvent(events.get(1), "regu01", null, null, "Registration");
        assertEvent(events.get(2), "view01", null, null, null);
        // The item id passed as value is wrapped into partner params as one content of quantity 1
        // and type product.
        assertEquals("{\"contents\":\"[{id:'gem_01',quantity:1}]\",\"content_type\":\"product\"}",
                events.get(2).get("partner_params"));
        assertEvent(events.get(3), "cart01", null, null, null);
        assertEquals("{\"contents\":\"[{id:'gem_02',quantity:1}]\",\"content_type\":\"product\"}",
                events.get(3).get("partner_params"));
    }

    @Test
    public void webViewResumesAdjustOnceAfterRepeatedSetup() {
        startWithTokens();
        startWithTokens();
        // Cleared so that logs from the two setups don't count. The WebViewActivity launch must
        // then log onResume exactly once, even though parameters were set twice.
        ShadowLog.clear();
        Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("weburl", "https://games.example/")).setup();
        assertEquals(1, ShadowLog.getLogsForTag("adjust:").stream().filter(log -> log.msg.equals("onResume")).count());
    }

    @Test
    public void getAdidSendsEmptyIdWithoutPlayServices() {
        // Without Play Services the advertising id reaches Unity as an empty value.
        flyer("GetADID", "");
        assertEquals("GameManager InterfaceToLuaFun {\"luafunc\":\"Interface.FlyerEven\",\"value\":\"\"}",
                BridgeTest.lastUnity());
    }
}
