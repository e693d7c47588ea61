/*
 * Reports whether the runtime looks tampered with or observed. It checks, in this order, for known
 * hooking packages, hooking classes reachable from the system class loader, hooking frames on the
 * current stack, and hooking libraries mapped into this process. It also checks separately for an
 * active VPN. Each check swallows its own errors and then answers false for that check, and every
 * positive finding is logged under the tag.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Looks at the device for what would let others tamper with the app or watch its traffic:
 * hooking frameworks (installed, loaded into this process, or on the call stack) and an active
 * VPN. Each answer comes from what is found; nothing is assumed safe.
 */
public class SecurityCheck {
    private static final String TAG = "SecurityCheck";

    /**
     * Package names are probed through PackageManager; finding any one of them means a hooking
     * tool is installed.
     */
    private static final String[] HOOK_PACKAGES = {
            "de.robv.android.xposed.installer",
            "org.meowcat.edxposed.manager",
            "org.lsposed.manager",
            "com.saurik.substrate",
            "io.va.exposed",
            "com.topjohnwu.magisk",
    };

    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge",
            "de.robv.android.xposed.XposedHelpers",
            "com.saurik.substrate.MS",
    };

    /**
     * These lowercase substrings are matched against the file name of every mapped library.
     */
    private static final String[] HOOK_LIBRARY_MARKS = {
            "xposed", "substrate", "frida", "libriru", "edxp", "lspd",
    };

    /**
     * True when a hooking framework is installed, loaded, or calling into this process.
     */
    public static boolean isHook(Context context) {
        // Evaluation stops at the first check that finds something, so later checks are skipped.
        return hasHookPackage(context) || hasHookClass() || hasHookOnStack() || hasHookLibrary();
    }

    static boolean hasHookPackage(Context context) {
        if (context == null) {
            return false;
        }
        // getPackageInfo throws NameNotFoundException for an absent package, so reaching the log
        // line proves it is installed. Other runtime errors from the package service are ignored.
        PackageManager pm = context.getPackageManager();
        for (String pkg : HOOK_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                Log.w(TAG, "hook package installed: " + pkg);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            } catch (RuntimeException ignored) {
            }
        }
        return false;
    }

    static boolean hasHookClass() {
        for (String name : HOOK_CLASSES) {
            try {
                // With initialize set to false, a class that is found is not run. Catching
                // Throwable covers both ClassNotFoundException and linkage errors.
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                Log.w(TAG, "hook class loaded: " + name);
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    static boolean hasHookOnStack() {
        // A fresh Throwable captures the current thread's frames, so any hooking frame between the
        // caller and this point shows up.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String cls = element.getClassName();
            if (cls.startsWith("de.robv.android.xposed.") || cls.startsWith("com.saurik.substrate")) {
                Log.w(TAG, "hook frame on stack: " + cls);
                return true;
            }
        }
        return false;
    }

    static boolean hasHookLibrary() {
        File maps = new File("/proc/self/maps");
        if (!maps.canRead()) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(maps))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without a path (anonymous mappings) are skipped. For example,
                // ".../libfrida-gadget.so" reduces to "libfrida-gadget.so", which contains
                // "frida".
                int slash = line.lastIndexOf('/');
                if (slash < 0) {
                    continue;
                }
                String lib = line.substring(slash + 1).toLowerCase(Locale.ROOT);
                for (String mark : HOOK_LIBRARY_MARKS) {
                    if (lib.contains(mark)) {
                        Log.w(TAG, "hook library mapped: " + lib);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // An unreadable maps file counts as finding no library.
            Log.w(TAG, "maps unreadable", e);
        }
        return false;
    }

    /**
     * True when traffic goes through a VPN: the active network has the VPN transport, or a
     * tunnel interface (tun, ppp, tap, ipsec) is up.
     */
    public boolean checkVpn(Context context) {
        boolean vpn = false;
        try {
            ConnectivityManager cm = context == null ? null
                    : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                Network network = cm.getActiveNetwork();
                NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
                // A VPN counts only when the active network itself carries the VPN transport.
                vpn = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        } catch (Exception e) {
            Log.w(TAG, "connectivity unreadable", e);
        }
        // The interface scan runs only when the capability check found no VPN or could not run.
        if (!vpn) {
            try {
                for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    String name = nif.getName().toLowerCase(Locale.ROOT);
                    // An interface counts only while it is up. For example, "tun0" that is up
                    // gives true, while a "ppp0" that is down is ignored.
                    if (nif.isUp() && (name.startsWith("tun") || name.startsWith("ppp")
                            || name.startsWith("tap") || name.startsWith("ipsec"))) {
                        vpn = true;
                        break;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "interfaces unreadable", e);
            }
        }
        if (vpn) {
            Log.w(TAG, "VPN in use");
        }
        return vpn;
    }
}
