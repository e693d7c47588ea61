/*
 * Lets the app push its smart-home devices, per-device status and scene names to the tv.yuyin
 * package, and forwards that package's commands to a SmartControlListener. Each update method
 * builds JSON under the "_smart_control" root key and writes it to a file. It then broadcasts
 * "tv.yuyin.smartcontrol.CALL" with an "_action" extra. The file is written before the broadcast,
 * so the receiver can read it when notified. Any failure while building or writing is rethrown as
 * AndroidRuntimeException, and then no broadcast is sent. Incoming OPEN_SETTING, EXECUTE and
 * APPLY_SCENE actions reach the listener through handleAction.
 */
package com.iflytek.xiri;

import android.content.Intent;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartControlService extends AbstractSubService {
    
    private static final String TAG = "SmartControlService";
    
    /**
     * Since org.json drops a key whose value is null, a device with this room has no "room" entry
     * in the written JSON.
     */
    public static final String DEFAULT_ROOM = null;
    
    public static final class DeviceInfo {
        public String id;
        public String type;
        public String name;
        public String room;
        public String status;
        
        /**
         * Every field ends up null because DEFAULT_ROOM is null.
         */
        public DeviceInfo() {
            this(null, DEFAULT_ROOM, null, null, null);
        }
        
        public DeviceInfo(String id, String type, String name, String room, String status) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.room = room;
            this.status = status;
        }
    }
    
    public static interface SmartControlListener {
        void onOpenSetting();
        void onExecute(String id, String cmd, Object value);
        void onApplyScene(String scene);
    }
    
    private SmartControlListener listener;
    
    protected SmartControlService(AppService service, SmartControlListener listener) {
        super(service);
        this.listener = listener;
    }

    public void updateDeviceStatus(String id, String status) {
        Log.d(TAG, "updateDeviceStatus id=" + id + ", status=" + status);
        
        try {
            JSONObject content = new JSONObject();
            JSONObject smartControl = new JSONObject();
            JSONArray devicesNode = new JSONArray();
            // A one-element "devices" array keeps the same layout as the full list written by
            // updateDevices.
            JSONObject deviceNode = new JSONObject();
            deviceNode.put("id", id);
            deviceNode.put("status", status);
            devicesNode.put(deviceNode);
            smartControl.put("devices", devicesNode);
            content.put(getRootKey(), smartControl);
            writeJsonFile(
                    "smart_control_device_status_" 
                    + Base64.encodeToString(id.getBytes("utf-8"), Base64.URL_SAFE) 
                    + ".xiri", content);
        } catch (Exception e) {
            // This also catches a null id, which fails in getBytes above.
            throw new AndroidRuntimeException(e);
        }
        
        Intent intent = new Intent("tv.yuyin.smartcontrol.CALL");
        intent.putExtra("_action", "UPDATE_DEVICE_STATUS");
        intent.putExtra("id", id);
        // The broadcast carries id and status directly, in addition to the file.
        intent.putExtra("status", status);
        sendToSmartControl(intent);
    }
    
    public final void updateDevices(DeviceInfo[] devices) {
        Log.d(TAG, "updateDevices");
        
        try {
            JSONObject content = new JSONObject();
            JSONObject smartControl = new JSONObject();
            JSONArray devicesNode = new JSONArray();
            // A null array throws here and is wrapped below; null fields of a DeviceInfo are left
            // out of its node.
            for (DeviceInfo info : devices) {
                JSONObject node = new JSONObject();
                node.put("id", info.id);
                node.put("type", info.type);
                node.put("name", info.name);
                node.put("room", info.room);
                node.put("status", info.status);
                devicesNode.put(node);
            }
            smartControl.put("devices", devicesNode);
            content.put(getRootKey(), smartControl);
            // The fixed name means each call replaces the whole previous device list.
            writeJsonFile("smart_control_devices.xiri", content);
        } catch (Exception e) {
            throw new AndroidRuntimeException(e);
        }
        
        Intent intent = new Intent("tv.yuyin.smartcontrol.CALL");
        intent.putExtra("_action", "UPDATE_DEVICES");
        sendToSmartControl(intent);
    }
    
    public void updateScenes(String[] scenes) {
        Log.d(TAG, "updateScenes");
        
        try {
            JSONObject content = new JSONObject();
            JSONObject smartControl = new JSONObject();
            JSONArray scenesNode = new JSONArray();
            for (String scene : scenes) {
                scenesNode.put(scene);
            }
            smartControl.put("scenes", scenesNode);
            content.put(getRootKey(), smartControl);
            // Like the device list, this fixed file is fully replaced on every call.
            writeJsonFile("smart_control_scenes.xiri", content);
        } catch (Exception e) {
            throw new AndroidRuntimeException(e);
        }
        
        Intent intent = new Intent("tv.yuyin.smartcontrol.CALL");
        intent.putExtra("_action", "UPDATE_SCENES");
        sendToSmartControl(intent);
    }
    
    @Override
    protected final void handleAction(String action, Bundle extras) {
        // Unknown actions are ignored. Extras are read only for EXECUTE and APPLY_SCENE, which
        // therefore need a non-null bundle.
        if ("OPEN_SETTING".equals(action)) {
            listener.onOpenSetting();
        } else if ("EXECUTE".equals(action)) {
            String id = extras.getString("id");
            String cmd = extras.getString("cmd");
            // Bundle.get returns the value untyped, so the listener receives whatever type the
            // sender stored.
            Object value = extras.get("value");
            listener.onExecute(id, cmd, value);
        } else if ("APPLY_SCENE".equals(action)) {
            String scene = extras.getString("scene");
            listener.onApplyScene(scene);
        }
    }

    @Override
    protected final String getRootKey() {
        return "_smart_control";
    }
}
