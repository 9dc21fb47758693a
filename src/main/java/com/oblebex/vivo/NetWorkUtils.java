/*
 * Static helpers that classify the device's connection using ConnectivityManager and
 * TelephonyManager. GetConnectedTypeINT is the common base: it returns the active network's
 * ConnectivityManager type constant, or -1 when there is no active network. GetNetworkType and
 * GetNetType map that number onto the two enums. The other checks query the active network or scan
 * the list from getAllNetworkInfo, and PrintNetworkInfo only logs that state. No method keeps
 * state between calls; each one uses the Context only to look up system services.
 */
package com.oblebex.vivo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetWorkUtils {
    private static final String TAG = "NetWorkUtils";

    /**
     * The values are distinct single bits (1, 2, 4, 8) and could be combined into a mask, but
     * GetNetType returns exactly one of them.
     */
    public enum NetType {
        NONE(0x0001),
        MOBILE(0x0002),
        WIFI(0x0004),
        OTHER(0x0008);

        NetType(int i) {
            value = i;
        }

        public int value;
    }

    /**
     * WIFI is 1, each cellular value equals the generation it names, and -1 stands for unknown.
     */
    public enum NetWorkType {
        UN_KNOWN(-1),
        WIFI(1),
        NET_2_G(2),
        NET_3_G(3),
        NET_4_G(4);

        NetWorkType(int i) {
            value = i;
        }
        public int value;
    }

    public static ConnectivityManager GetConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static TelephonyManager GetTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The value -1 is the "nothing active" sentinel. GetNetType maps it to NONE, and
     * GetNetworkType leaves it as UN_KNOWN.
     */
    public static int GetConnectedTypeINT(Context context) {
        ConnectivityManager conMan = GetConnectivityManager(context);
        if(conMan != null) {
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if(netInfo != null) {
                return netInfo.getType();
            }
        }

        return -1;
    }

    public static NetWorkType GetNetworkType(Context context){
        NetWorkType netWorkType = NetWorkType.UN_KNOWN;
        int extraInfo;

        //WIFI TYPE: ConnectivityManager.TYPE_WIFI
        //MOBILE TYPE: ConnectivityManager.TYPE_MOBILE=0，ConnectivityManager.TYPE_MOBILE_MMS=2，ConnectivityManager.TYPE_MOBILE_SUPL=3，ConnectivityManager.TYPE_MOBILE_DUN=4，ConnectivityManager.TYPE_MOBILE_HIPRI=5
        int type = GetConnectedTypeINT(context);

        // A type that is neither Wi-Fi nor one of the five mobile constants, including -1, skips
        // both branches and returns UN_KNOWN.
        if(type==ConnectivityManager.TYPE_WIFI)
        {
            netWorkType = NetWorkType.WIFI;
        }
        else if((type==ConnectivityManager.TYPE_MOBILE)
                ||(type==ConnectivityManager.TYPE_MOBILE_MMS)
                ||(type==ConnectivityManager.TYPE_MOBILE_SUPL)
                ||(type==ConnectivityManager.TYPE_MOBILE_DUN)
                ||(type==ConnectivityManager.TYPE_MOBILE_HIPRI))
        {
            // The generation comes from TelephonyManager's current radio technology. For example,
            // NETWORK_TYPE_LTE gives NET_4_G, NETWORK_TYPE_HSPAP gives NET_3_G, and
            // NETWORK_TYPE_EDGE gives NET_2_G.
            extraInfo = GetTelephonyManager(context).getNetworkType();
            if(extraInfo==TelephonyManager.NETWORK_TYPE_LTE)
            {
                netWorkType = NetWorkType.NET_4_G;
            }
            else if((extraInfo==TelephonyManager.NETWORK_TYPE_UMTS)
                    ||(extraInfo==TelephonyManager.NETWORK_TYPE_EVDO_0)
                    ||(extraInfo==TelephonyManager.NETWORK_TYPE_EVDO_A)
                    ||(extraInfo==TelephonyManager.NETWORK_TYPE_HSDPA)
                    ||(extraInfo==TelephonyManager.NETWORK_TYPE_HSUPA)
                    ||(extraInfo==TelephonyManager.NETWORK_TYPE_HSPA)
                    ||(extraInfo==TelephonyManager.NETWORK_TYPE_EVDO_B)
                    ||(extraInfo==TelephonyManager.NETWORK_TYPE_EHRPD)
                    ||(extraInfo==TelephonyManager.NETWORK_TYPE_HSPAP))
            {
                netWorkType = NetWorkType.NET_3_G;
            }
            else if((extraInfo==TelephonyManager.NETWORK_TYPE_GPRS)
                    ||(extraInfo==TelephonyManager.NETWORK_TYPE_EDGE)
                    ||(extraInfo==TelephonyManager.NETWORK_TYPE_CDMA)
                    ||(extraInfo==TelephonyManager.NETWORK_TYPE_1xRTT)
                    ||(extraInfo==TelephonyManager.NETWORK_TYPE_IDEN))
            {
                netWorkType = NetWorkType.NET_2_G;
            }
            else
            {
                // Radio codes not listed above fall here, for example NETWORK_TYPE_NR or
                // NETWORK_TYPE_UNKNOWN.
                netWorkType = NetWorkType.UN_KNOWN;
            }
        }
        return netWorkType;
    }

    /**
     * Only TYPE_MOBILE and TYPE_WIFI are named. The other mobile sub-types (MMS, SUPL, DUN, HIPRI)
     * therefore land in OTHER here, while GetNetworkType counts them as mobile.
     */
    public static NetType GetNetType(Context context) {
        final int type = GetConnectedTypeINT(context);
        switch (type)
        {
            // GetConnectedTypeINT returns -1 when there is no manager or no active network.
            case -1:
                return NetType.NONE;
            case ConnectivityManager.TYPE_MOBILE:
                return NetType.MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return NetType.WIFI;
            default:
                return NetType.OTHER;
        }
    }

    /**
     * Checks every network in the list, not only the active one, so a network that is still
     * connecting already counts as connected.
     */
    public static boolean IsNetworkConnected(Context context) {
        ConnectivityManager conMan = GetConnectivityManager(context);
        if(conMan != null) {
            NetworkInfo[] netInfo = conMan.getAllNetworkInfo();
            if(netInfo != null) {
                for(NetworkInfo info : netInfo) {
                    if(info.isConnectedOrConnecting()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Looks only at the active network and requires isConnected, so a Wi-Fi link that is still
     * connecting gives false.
     */
    public static boolean IsNetworkConnectedWifi(Context context) {
        ConnectivityManager conMan = GetConnectivityManager(context);
        if(conMan != null) {
            NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetInfo.isConnected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only TYPE_MOBILE counts here. An active MMS, SUPL, DUN or HIPRI connection gives false,
     * although GetNetworkType treats those types as mobile.
     */
    public static boolean IsNetworkConnectedMobile(Context context) {
        ConnectivityManager conMan = GetConnectivityManager(context);
        if(conMan != null) {
            NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE && activeNetInfo.isConnected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the availability of the first Wi-Fi entry and stops looking. Available means the
     * network could be used, not that it is connected.
     */
    public static boolean IsHaveAvailableWifi(Context context){
        ConnectivityManager conMan = GetConnectivityManager(context);
        if(conMan != null) {
            NetworkInfo[] netInfos = conMan.getAllNetworkInfo();
            if(netInfos != null) {
                for (NetworkInfo info : netInfos) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI){
                        return info.isAvailable();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Like the Wi-Fi check, this answers from the first TYPE_MOBILE entry only; other mobile
     * sub-types are never examined.
     */
    public static boolean IsHaveAvailableMobile(Context context){
        ConnectivityManager conMan = GetConnectivityManager(context);
        if(conMan != null) {
            NetworkInfo[] netInfos = conMan.getAllNetworkInfo();
            if(netInfos != null) {
                for (NetworkInfo info : netInfos) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE){
                        return info.isAvailable();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Logs the active network, then the available, connected and connected-or-connecting flags of
     * each entry. Every path returns false, so the result carries no information.
     */
    public static boolean PrintNetworkInfo(Context context) {
        ConnectivityManager conMan = GetConnectivityManager(context);
        if(conMan != null) {
            NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
            Log.i(TAG, "-------------$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$-------------");
            Log.i(TAG, "getActiveNetworkInfo: " + activeNetwork);
            NetworkInfo[] networkInfos = conMan.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; ++i) {
                    boolean isAv = networkInfos[i].isAvailable();
                    boolean isCon = networkInfos[i].isConnected();
                    boolean isConOrCon = networkInfos[i].isConnectedOrConnecting();

                    Log.i(TAG, "NetworkInfo[" + i + "]isAvailable : " + isAv);
                    Log.i(TAG, "NetworkInfo[" + i + "]isConnected : " + isCon);
                    Log.i(TAG, "NetworkInfo[" + i + "]isConnectedOrConnecting : " + isConOrCon);
                    Log.i(TAG, "NetworkInfo[" + i + "]: " + networkInfos[i]);

                }
                Log.i(TAG, "\n");
            } else {
                Log.i(TAG, "getAllNetworkInfo is null");
            }
        }

        return false;
    }
}
