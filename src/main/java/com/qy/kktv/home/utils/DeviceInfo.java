/*
 * Collects device identity and hardware facts, and keeps device-type flags in a PrefsStore named
 * SYSTEM_INFO. The static helpers read platform values directly; generateDeviceId concatenates the
 * IMEI, model, brand, both NetworkUtils MACs and the Android ID, then hashes the result. The
 * singleton owns the store. identifyDeviceType runs a fixed cascade of checks (stored factory
 * flag, SIM, wired MAC, stored touch flag, sensors) and writes the outcome to IS_MOBILE, which
 * isMobile later reads. putIsSupportTouch must run before identifyDeviceType or getDeviceType for
 * touch to count, because both read only the stored flag.
 */
package com.qy.kktv.home.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qy.kktv.home.settings.PrefsStore;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {
    public static final String IS_SUPPORT_TOUCH = "IS_SUPPORT_TOUCH";
    public static final String IS_SUPPORT_KEYBOARD = "IS_SUPPORT_KEYBOARD";
    private static final String SYSTEM_INFO_PREFERENCE_NAME = "SYSTEM_INFO";
    /**
     * The constant is named IS_FACTORY_MOD but the key it stores under is IS_FACTORY_MODE;
     * isFactoryMode tests whether this key is present, not what it holds.
     */
    private static final String IS_FACTORY_MOD = "IS_FACTORY_MODE";
    private static final String IS_MOBILE = "IS_MOBILE";
    public static final String IS_MOBILE_AD = "IS_MOBILE_AD";
    private static final String USER_SELECTED_NOT_MOBILE_AD = "USER_SELECTED_NOT_MOBILE_AD";

    /**
     * Values returned by getDeviceType.
     */
    public static final int TYPE_TV = 0;
    public static final int TYPE_MOBILE = 1;

    private static DeviceInfo instance;

    private Context context;
    private final PrefsStore prefs;

    /**
     * Double-checked creation keeps the context from the first call for the life of the process;
     * contexts passed on later calls are ignored.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }

    private DeviceInfo(Context context) {
        this.context = context;
        prefs = new PrefsStore(context, SYSTEM_INFO_PREFERENCE_NAME);
    }

    /**
     * The pieces are appended in a fixed order, so reordering or adding one changes every
     * generated id. An empty piece adds nothing, so the id stays stable as long as each source
     * keeps returning the same value.
     */
    public static String generateDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        deviceId.append(getIMEI(context));
        deviceId.append(getDeviceName());
        deviceId.append(getBrandName());
        deviceId.append(NetworkUtils.getWlanMac(context));
        deviceId.append(NetworkUtils.getEthMac());
        deviceId.append(getAndroidId(context));
        return FileHashUtils.getMD5String(deviceId.toString());
    }

    /**
     * Returns "" for a null context and for any exception from the settings lookup.
     */
    public static String getAndroidId(Context context) {
        if (context == null)
            return "";
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrandName() {
        String brand = android.os.Build.BRAND;
        // Returns "" for a missing brand, so getData's "-" placeholder never appears here.
        if (TextUtils.isEmpty(brand)) return "";
        return getData(brand);
    }
    public static String getData(String str) {
        // Returns "-" for null or empty input; otherwise spaces become underscores, e.g. "Some
        // Brand" gives "Some_Brand".
        return TextUtils.isEmpty(str)?"-":str.replace(" ","_");
    }

    public static String getDeviceName() {
        String name = android.os.Build.MODEL; // 设备型号
        return name;
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Method method;
        String resultImei = "";
        if (tm != null) {
            try {
                // First looks up a method named getLEUIDeviceId by reflection on the manager's
                // runtime class. If that is absent or its call fails, getDeviceId is used instead;
                // if that also throws, the result stays "".
                method = tm.getClass().getDeclaredMethod("getLEUIDeviceId");
                resultImei = (String) method.invoke(tm);
            } catch (Exception e) {
                try {
                    resultImei = tm.getDeviceId();
                } catch (Exception e1) {
                }
            }
        }
        return resultImei;
    }

    public static long getInstallTime(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                // An install time later than the clock is replaced by the current time, so callers
                // never get a future value; e.g. a firstInstallTime of now + 5000 ms returns now.
                if (pi.firstInstallTime > System.currentTimeMillis()) {
                    return System.currentTimeMillis();
                } else {
                    return pi.firstInstallTime;
                }
            } else {
                return System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    /**
     * 获取机器品牌、型号，系统版本号。
     *
     * @return b1=品牌&m1=型号&r1=系统版本&a1=SDK版本&b2=主板
     */
    public static String getSystemInfo() {
        StringBuffer systemInfo = new StringBuffer();
        // Values are appended as they are, without encoding, so an '&' or '=' inside a Build field
        // passes straight through.
        systemInfo.append("b1" + "=" + Build.BRAND).append("&m1" + "=" + Build.MODEL)
                .append("&r1" + "=" + Build.VERSION.RELEASE)
                .append("&a1" + "=" + Build.VERSION.SDK_INT).append("&b2" + "=" + Build.BOARD);
        return systemInfo.toString();
    }

    /**
     * 获取系统总内存
     *
     * @param context 可传入应用程序上下文。
     * @return 总内存大小
     */
    public static long getTotalRAM(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("context is null!");
        }
        long size = 0;
        // From JELLY_BEAN on, the total comes from MemoryInfo.totalMem in bytes; older releases
        // parse /proc/meminfo instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            size = outInfo.totalMem;
        } else {
            size = getTotalRAMForUnderApi15();
        }
        return size;
    }

    /*
     * 兼容低版本，读取/proc/meminfo获取系统总内存
     * 内存大小单位为B
     * */
    private static long getTotalRAMForUnderApi15() {
        // Stays -1 when the file cannot be opened or read.
        long size = -1;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo",
                    "r");
            // Only the first line is read, and the loop keeps its last run of digits. For example,
            // "MemTotal: 2048000 kB" gives 2048000, and multiplying by 1024 gives 2097152000
            // bytes.
            String line = reader.readLine();
            String regex = "(\\d+)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(line);
            String str = "";
            while (m.find()) {
                str = m.group(1);
            }
            reader.close();
            size = Long.parseLong(str) * 1024;
        } catch (IOException e) {
        }
        return size;
    }

    /**
     * @return 手机版的传感器是否都具备
     */
    private boolean haveSensors() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度传感器
        Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        Sensor magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // All four sensors must be present; if any one is missing, the result is false.
        return accelerometerSensor != null
                && light != null
                && magneticField != null
                && proximity != null;
    }

    /**
     * @return 是否有SIM卡
     */
    private static boolean isHaveSim(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }

        int state = telephonyManager.getSimState();
        // A SIM that is network-locked or waiting for a PIN or PUK still counts as present;
        // absent, unknown and other states count as no SIM.
        if (state == TelephonyManager.SIM_STATE_NETWORK_LOCKED
                || state == TelephonyManager.SIM_STATE_READY
                || state == TelephonyManager.SIM_STATE_PUK_REQUIRED
                || state == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMute(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // From Android M, the music stream's mute flag decides. Earlier releases count the device
        // as muted when music volume is zero or the ringer mode is anything but normal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
        else
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 || audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * 判断设备类型并保存是否为手机版
     * 按以下顺序判断：
     * 1.工厂模式已设置时，以工厂模式的值为准
     * 2.有SIM卡为手机版
     * 3.有有线网卡mac为TV版
     * 4.支持触屏为手机版
     * 5.传感器都具备为手机版
     * 否则为TV版
     *
     * @param context Context 上下文
     */
    public void identifyDeviceType(Context context) {
        // The first matching check wins. A stored factory flag is copied into IS_MOBILE whether it
        // is true or false. A wired MAC decides TV before touch or sensors are checked, so a
        // device with an eth0 address and a stored touch flag is saved as TV.
        if (isFactoryMode()) {
            putIsMobile(getFactoryMode());
        } else if (isHaveSim(context)) {
            putIsMobile(true);
        } else if (!TextUtils.isEmpty(NetworkUtils.getEthMac())) {
            putIsMobile(false);
        } else if (isSupportTouch()) {
            putIsMobile(true);
        } else if (haveSensors()) {
            putIsMobile(true);
        } else {
            putIsMobile(false);
        }
    }

    /**
     * @return 是否设置过工厂模式
     */
    public boolean isFactoryMode() {
        // Becomes true once putFactoryMode has been called with either value, and no code here
        // removes the key.
        return prefs.contains(IS_FACTORY_MOD);
    }

    /**
     * 是否为工厂模式
     *
     * @return true 是
     */
    public boolean getFactoryMode() {
        return prefs.getBoolean(IS_FACTORY_MOD, false);
    }

    /**
     * 设置为工厂模式，设置后 永久生效，无取消
     *
     * @param mode boolean 是否开启
     */
    public void putFactoryMode(boolean mode) {
        prefs.putBoolean(IS_FACTORY_MOD, mode);
    }

    /**
     * 核对是 手机版  or TV版
     *
     * @return true 是
     */
    public boolean isMobile() {
        // Defaults to false, meaning TV, until identifyDeviceType or putIsMobile has stored a
        // value.
        return prefs.getBoolean(IS_MOBILE, false);
    }

    /**
     * 设置是否为手机版
     *
     * @param isMobile boolean 是否为手机版
     */
    public void putIsMobile(boolean isMobile) {
        prefs.putBoolean(IS_MOBILE, isMobile);
    }

    /**
     * @return 手机端广告接口返回
     */
    public boolean isMobileAd() {
        return prefs.getBoolean(IS_MOBILE_AD, false);
    }

    /**
     * 设置手机端广告接口返回
     *
     * @param value 手机端广告接口返回的值，此值只针对手机端生效
     */
    public void putIsMobileAd(boolean value) {
        prefs.putBoolean(IS_MOBILE_AD, value);
    }

    /**
     * @return 是否支持触屏
     */
    public boolean isSupportTouch() {
        return prefs.getBoolean(IS_SUPPORT_TOUCH, false);
    }

    /**
     * @param value 是否支持触屏
     */
    public void putIsSupportTouch(boolean value) {
        prefs.putBoolean(IS_SUPPORT_TOUCH, value);
    }

    /**
     * @return 是否支持键盘
     */
    public boolean getIsSupportKeyboard() {
        return prefs.getBoolean(IS_SUPPORT_KEYBOARD, false);
    }

    /**
     * @param value 是否支持键盘
     */
    public void putIsSupportKeyboard(boolean value) {
        prefs.putBoolean(IS_SUPPORT_KEYBOARD, value);
    }

    /**
     * @return 获取权限是否允许版本跳转，以及广告接口请求
     */
    public boolean isUserPriorityMobileAd() {
        //用户自己选择了，非手机广告接口型号的选项，此次及随后的本地返回False，防止版本多次跳转
        if (prefs.getBoolean(USER_SELECTED_NOT_MOBILE_AD, false)) {
            return false;
        }
        // Without the user opt-out flag, this simply returns the stored IS_MOBILE_AD value.
        return prefs.getBoolean(IS_MOBILE_AD, false);
    }

    /**
     * 告知权限：用户选择了，非手机广告接口型号的选项
     * 此次及随后的本地返回False，防止版本多次跳转
     */
    public void userSelectedNotIsMobileAd() {
        // Once set, this flag makes isUserPriorityMobileAd return false whatever IS_MOBILE_AD
        // holds.
        prefs.putBoolean(USER_SELECTED_NOT_MOBILE_AD, true);
    }

    /**
     * @return 返回设备支持的功能范围
     */
    public int getDeviceType() {
        // Decided only by the stored touch flag, independently of IS_MOBILE and
        // identifyDeviceType.
        if (prefs.getBoolean(IS_SUPPORT_TOUCH, false)) {
            return TYPE_MOBILE;
        } else {
            return TYPE_TV;
        }
    }
}
