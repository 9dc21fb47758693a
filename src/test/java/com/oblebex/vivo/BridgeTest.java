package com.oblebex.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebSettings;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeTest.ShadowFirebaseAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class BridgeTest {

    /** Records what the app hands the Analytics SDK; measurement stays off. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        static String name;
        static Bundle params;

        @Implementation
        public void logEvent(String eventName, Bundle eventParams) {
            name = eventName;
            params = eventParams;
        }
    }

    static List<String> unity() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static String lastUnity() {
        List<String> messages = unity();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void launchExtrasReachUnityOneEach() {
        assertTrue(unity().isEmpty());
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", 3).putExtra("msg", "hi");
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        List<String> messages = unity();
        assertEquals(2, messages.size());
        assertTrue(messages.contains("SDKManager ReceiveAndroidNotifiData type=3|"));
        assertTrue(messages.contains("SDKManager ReceiveAndroidNotifiData msg=hi|"));
    }

    @Test
    public void versionComesFromManifest() {
        activity.GetVersionCode();
        assertEquals("GameManager InterfaceToLuaFun {\"luafunc\":\"Interface.GetVersionCode\",\"value\":\"11\"}", lastUnity());
        activity.GetVersionName();
        assertTrue(lastUnity().contains("\"luafunc\":\"Interface.GetVersionName\",\"value\":\"11.0\""));
    }

    @Test
    public void freeDiskSpaceInWholeMiB() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 600, 393);
        activity.GetFreeDiskSpace();
        // 393 blocks of 4096 bytes are 1.53 MiB
        assertTrue(lastUnity().endsWith("\"value\":\"1\"}"));
    }

    @Test
    public void clipboardRoundTripAndEmpty() {
        activity.GetClipboard();
        assertTrue(lastUnity().endsWith("{\"luafunc\":\"Interface.GetClipboard\",\"value\":\"\"}"));
        activity.CopyTextToClipboard("player-7");
        activity.GetClipboard();
        assertTrue(lastUnity().endsWith("\"value\":\"player-7\"}"));
    }

    @Test
    public void loadAbReadsPackedAssetAndMissingOneGivesNoBytes() {
        assertEquals("test bundle", new String(activity.LoadAB("test.ab")));
        assertEquals(0, activity.LoadAB("missing.ab").length);
    }

    @Test
    public void firebaseLogEventHandsNameAndParameter() {
        activity.FirebaseLogEvent("level_up", "level", "3");
        assertEquals("level_up", ShadowFirebaseAnalytics.name);
        assertEquals("3", ShadowFirebaseAnalytics.params.getString("level"));
    }

    private ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    @Test
    public void wifiAndRadioTypes() {
        connectivity().setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING));
        assertFalse(activity.IsWiFiConnected());
        connectivity().setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertTrue(activity.IsWiFiConnected());
        assertEquals(NetWorkUtils.NetWorkType.WIFI, NetWorkUtils.GetNetworkType(activity));

        connectivity().setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        assertFalse(activity.IsWiFiConnected());
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        int[] radios = {TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_NR};
        NetWorkUtils.NetWorkType[] expected = {NetWorkUtils.NetWorkType.NET_4_G, NetWorkUtils.NetWorkType.NET_3_G,
                NetWorkUtils.NetWorkType.NET_2_G, NetWorkUtils.NetWorkType.UN_KNOWN};
        for (int i = 0; i < radios.length; i++) {
            shadowOf(telephony).setNetworkType(radios[i]);
            assertEquals(expected[i], NetWorkUtils.GetNetworkType(activity));
        }
    }

    @Test
    public void netTypeAndAvailabilityFollowReportedNetworks() {
        connectivity().clearAllNetworks();
        connectivity().setActiveNetworkInfo(null);
        assertEquals(NetWorkUtils.NetType.NONE, NetWorkUtils.GetNetType(activity));
        assertFalse(NetWorkUtils.IsNetworkConnected(activity));
        assertFalse(NetWorkUtils.IsHaveAvailableWifi(activity));

        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
        connectivity().addNetwork(Shadow.newInstanceOf(Network.class), mobile);
        connectivity().setActiveNetworkInfo(mobile);
        assertEquals(NetWorkUtils.NetType.MOBILE, NetWorkUtils.GetNetType(activity));
        assertTrue(NetWorkUtils.IsNetworkConnected(activity));
        assertTrue(NetWorkUtils.IsHaveAvailableMobile(activity));
        assertFalse(NetWorkUtils.IsHaveAvailableWifi(activity));
    }

    @Test
    public void kernelVersionIsTheTokenAfterVersion() throws Exception {
        String[] words = new String(Files.readAllBytes(Paths.get("/proc/version"))).split(" ");
        assertEquals(words[2], GetKerneConfig.getKernelVersion());
    }

    @Test
    public void userAgentEscapesControlAndNonAscii() {
        ShadowWebSettings.setDefaultUserAgent("Agent\u00e9\t1");
        assertEquals("Agent\\u00e9\\u00091", GetKerneConfig.GetWeviewAgent(activity));
    }
}
