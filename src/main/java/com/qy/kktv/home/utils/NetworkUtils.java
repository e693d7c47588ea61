/*
 * Reads network state and interface details: connection type and class, availability, MAC
 * addresses, IP, Wi-Fi SSID, TCP reachability and ping output. Everything is static, and most
 * methods query ConnectivityManager or WifiManager and turn failures into "", false or "nont"
 * instead of throwing. MAC lookups read the sysfs address file first, fall back to a platform API,
 * and normalise through dealMacString to upper case without colons. testTCPDelay is asynchronous
 * and reports through NetworkTestListener from its own thread.
 */
package com.qy.kktv.home.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {
    private final static String TAG = "NetworkUtils";

    /**
     * Only static members are used, so instances are not created.
     */
    private NetworkUtils() {
    }

    // 网卡名称
    public static String wlanInterfaceName = "wlan0";
    /**
     * Both names are matched case-insensitively when enumerating interfaces. The sysfs paths in
     * getWlanMac and getEthMac name wlan0 and eth0 directly, so changing these fields does not
     * change those file reads.
     */
    public static String ethInterfaceName = "eth0";

    /**
     * Maps a TelephonyManager subtype to "2g", "3g" or "4g". LTE is the only 4g value, and any
     * unlisted subtype, including newer ones, gives "nont".
     */
    public static String getNetworkClass(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "nont";
        }
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null) {
                return "nont";
            }
            NetworkInfo nwInfo = conn.getActiveNetworkInfo();
            if (nwInfo == null) {
                return "nont";
            }
            Log.i(TAG, ":" + nwInfo.getType() + ":" + nwInfo.getTypeName());
            // Mobile connections are classed by subtype through getNetworkClass, Wi-Fi gives
            // "wifi", and every other type is reported as "wired".
            if (nwInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return getNetworkClass(nwInfo.getSubtype());
            } else if (nwInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else {
                return "wired";
            }
        } catch (Exception e) {
            Log.d(TAG, "", e);
            return "nont";
        }
    }

    /**
     * Applies the same test as hasConnect, but goes through the application context and has no
     * try/catch around the lookup.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        }
    }

    /**
     * True only when an active network exists and reports itself available; any exception gives
     * false.
     */
    public static boolean hasConnect(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null) {
                return false;
            }
            NetworkInfo nwInfo = conn.getActiveNetworkInfo();
            if (nwInfo == null || !nwInfo.isAvailable()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        }
    }

    public static boolean isMobileNetwork(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null) {
                Log.i("network type", "nont");
                return false;
            }
            NetworkInfo nwInfo = conn.getActiveNetworkInfo();
            if (nwInfo == null) {
                Log.i("network type", "nont");

                return false;
            }
            // Only a mobile connection returns true; the other branches just log the type and then
            // fall through to false.
            if (nwInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                Log.i("network type", getNetworkClass(nwInfo.getSubtype()));

                return true;
            } else if (nwInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                Log.i("network type", "wired");
            } else if (nwInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.i("network type", "wifi");
            } else {
                Log.i("network type", "PPPOE网络");
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取无线网卡 mac
     */
    public static String getWlanMac(Context context) {
        // The sysfs file is tried first, and WifiManager is consulted only when that read yields
        // "".
        String result = readAddress("/sys/class/net/wlan0/address");
        Log.d(TAG, "read wifi mac" + result);
        if (result.isEmpty()) {
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // If the manager or its connection info is null, the exception is caught and the
                // result stays "".
                result = wifi.getConnectionInfo().getMacAddress();
            } catch (Exception e) {
                Log.d(TAG, "getMacaddress err:" + e);
            }
        }
        Log.d(TAG, "getWifiMacAddr:" + result);
        return dealMacString(result);
    }

    public static String getEthMac() {
        String ret = "";
        try {
            ret = readAddress("/sys/class/net/eth0/address");
            // The fallback walks the interfaces and takes the first whose name matches
            // ethInterfaceName and that has a non-empty hardware address.
            if (ret.isEmpty() && NetworkInterface.getNetworkInterfaces() != null) {
                Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface nif = en.nextElement();
                    byte[] mac = nif.getHardwareAddress();
                    if (mac != null && mac.length > 0) {
                        if (ethInterfaceName.equalsIgnoreCase(nif.getName())) {
                            ret = bytesToHexString(mac);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        Log.d(TAG, "getEthMacAddr:" + ret);
        return dealMacString(ret);
    }

    /**
     * Returns the first address, IPv4 or IPv6 depending on enumeration order, that is neither
     * loopback nor link-local. Returns "" when there is none or on a SocketException.
     */
    public static String getIP() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, "", ex);
        }
        return "";

    }

    /**
     * For example, "aa:bb:cc:00:11:22" becomes "AABBCC001122"; null or empty input gives "".
     */
    private static String dealMacString(String temp) {
        if (TextUtils.isEmpty(temp)) {
            return "";
        } else {
            return temp.replace(":", "").toUpperCase();
        }
    }

    /**
     * 获得有线和无线网卡的mac地址
     */
    public static Map<String, String> getAllMac() {
        // Keys are the interface names as reported, in their own case, and values are
        // dash-separated upper-case hex such as "AA-BB-CC-00-11-22". Interfaces without a hardware
        // address are skipped, and a SocketException yields null rather than an empty map.
        try {
            Map<String, String> macMap = new HashMap<String, String>();
            Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iF = interfaces.nextElement();
                byte[] addr = iF.getHardwareAddress();
                if (addr == null || addr.length <= 0) {
                    continue;
                }
                if (ethInterfaceName.equalsIgnoreCase(iF.getName())
                        || wlanInterfaceName.equalsIgnoreCase(iF.getName())) {
                    macMap.put(iF.getName(), bytesToHexWithDelimiter(addr));
                }
            }
            return macMap;
        } catch (SocketException e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Callbacks for testTCPDelay; except for the empty-list case, they run on its worker thread,
     * not the caller's.
     */
    public interface NetworkTestListener {
        void onNetworkSuccess();

        void onNetworkError();
    }

    /**
     * TCP延时检测
     */
    public static void testTCPDelay(final String[] addresses, final NetworkTestListener listener) {
        // A null or empty list reports success at once on the calling thread, without starting a
        // thread.
        if (addresses == null || addresses.length == 0) {
            listener.onNetworkSuccess();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each address is tried in order, and every successful connect calls
                // onNetworkSuccess, so several successes can be reported. Entries must look like
                // "host:port", because splitting and parsing happen outside the try block.
                for (int i = 0; i < addresses.length; i++) {
                    String address = addresses[i];
                    String[] strings = address.split(":");
                    String host = strings[0];
                    int port = Integer.parseInt(strings[1]);

                    // 使用 Socket.connect(remoteAddr, timeout) 才能实现超时，Socket.connect(remoteAddr) 无效
                    Socket socket = new Socket();
                    try {
                        // 每个地址连接一次，2秒超时
                        socket.connect(new InetSocketAddress(host, port), 2000);
                        if (listener != null) {
                            listener.onNetworkSuccess();
                        }
                    } catch (Throwable e) {
                        // Failures on earlier addresses stay silent; onNetworkError fires only
                        // when the last address fails.
                        if (i >= addresses.length - 1) {
                            if (listener != null) {
                                listener.onNetworkError();
                            }
                        }
                    } finally {
                        // Runs after every attempt, connected or not, so each socket is released
                        // before the next address.
                        IoUtils.closeQuietly(socket);
                    }
                }
            }
        }).start();
    }

    /**
     * 读取网卡mac
     */
    private static String readAddress(String file) {
        String ret = "";
        FileReader mfileReader = null;
        BufferedReader mbufferedReader = null;
        try {
            mfileReader = new FileReader(file);
            mbufferedReader = new BufferedReader(mfileReader, 8192);
            String line = null;
            // Keeps the last line read, so a one-line sysfs file yields that line; a missing file
            // or a read error leaves "".
            while ((line = mbufferedReader.readLine()) != null) {
                ret = line;
            }
        } catch (Exception e) {
            Log.i(TAG, "readAddress err:" + e.toString());
        } finally {
            try {
                if (mbufferedReader != null) {
                    mbufferedReader.close();
                }
                if (mfileReader != null) {
                    mfileReader.close();
                }
            } catch (Exception e) {
                Log.i(TAG, "readAddress error:" + e.toString());
            }
        }
        return ret != null ? ret : "";
    }

    @SuppressLint("DefaultLocale")
    private static String bytesToHexString(byte[] src) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        if (src == null)
            return null;
        for (int n = 0; n < src.length; n++) {
            // Masking with 0xFF makes the byte unsigned, so -1 becomes "ff" rather than
            // "ffffffff". Single digits are zero-padded, so {0x0A, (byte)0xFF} gives "0AFF".
            stmp = Integer.toHexString(src[n] & 0xFF);
            sb.append((1 == stmp.length()) ? ("0" + stmp) : stmp);
        }
        return sb.toString().toUpperCase();
    }

    @SuppressLint("DefaultLocale")
    private static String bytesToHexWithDelimiter(byte[] src) {
        String stmp = "";
        StringBuilder sb = new StringBuilder();
        if (src == null)
            return null;
        for (int n = 0; n < src.length; n++) {
            // A dash goes before every byte except the first, so {0x0A, (byte)0xFF} gives "0A-FF".
            if (sb.length() > 0) {
                sb.append("-");
            }
            stmp = Integer.toHexString(src[n] & 0xFF);
            sb.append((1 == stmp.length()) ? ("0" + stmp) : stmp);
        }
        return sb.toString().toUpperCase();
    }

    public static String getWlanSsid(Context context) {
        String ssid = "";
        try {
            String netType = getNetworkType(context);
            // The SSID is read only when getNetworkType reports "wifi"; otherwise "" is returned.
            if ("wifi".equals(netType)) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        Log.d(TAG, wifiInfo.getSSID() + "");
                        // Removes every double-quote character, which strips the quotes around the
                        // SSID and also any inside the name.
                        ssid = wifiInfo.getSSID().replace("\"", "");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return ssid;
    }

    /**
     * Unlike getWlanMac, this asks only WifiManager and returns the value unchanged, with colons
     * and original case.
     */
    public static String getMacAddress(Context context) {
        String macAddr = "";
        if (context == null) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
            macAddr = wifiInfo.getMacAddress();
        }
        return macAddr;
    }

    public static String getPingInfo(int count, String pingIp) {

        StringBuffer pingInfo = new StringBuffer();
        Process pingProcess = null;
        try {
            //执行ping命令行，目标地址作为单独参数传入
            pingProcess = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", String.valueOf(count), pingIp});

            // Waits for ping to exit, then reads standard output, ending each line with "\r\n". On
            // an exception, whatever was collected so far is returned, "" if nothing.
            pingProcess.waitFor();

            String inline = new String();
            BufferedReader successReader = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
            while ((inline = successReader.readLine()) != null) {
                pingInfo.append(inline + "\r\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pingInfo.toString();
    }

}
