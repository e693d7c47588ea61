/*
 * Base for sub-services that register with an AppService under a root key, receive actions through
 * handleAction, and publish data to the tv.yuyin package. A subclass writes JSON into a shared
 * directory with writeJsonFile, then broadcasts an intent with sendToSmartControl. The intent
 * tells the receiver to read that file. Registration happens in the constructor, and removal
 * happens on finalization.
 */
package com.iflytek.xiri;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

abstract class AbstractSubService {
    
    protected AppService service;
    
    public AbstractSubService(AppService service) {
        this.service = service;
        
        // Registering here calls getRootKey before any subclass field is assigned, so
        // implementations must return a constant.
        service.addSubService(getRootKey(), this);
    }
    
    /**
     * Asks the package manager of a context created for pkgName; returns false when that package
     * is not installed or no service matches.
     */
    private boolean _hasService(String pkgName, Intent intent) {
        try {
            List<ResolveInfo> list = service.createPackageContext(pkgName, Context.CONTEXT_INCLUDE_CODE
                    | Context.CONTEXT_IGNORE_SECURITY).getPackageManager().queryIntentServices(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return (list != null && !list.isEmpty());
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector finalizes this object, so the key stays registered
        // until then.
        service.removeSubService(getRootKey());
        
        super.finalize();
    }
    
    // Writes the JSON into a world-readable file under <app data>/xiri
    protected final void writeJsonFile(String fileName, JSONObject content) throws IOException {
        // Resolves to the app data root (the parent of the files directory) plus /xiri.
        File dir = new File(service.getFilesDir().getParentFile().getAbsolutePath() + "/xiri");
        if (!dir.exists()) {
            dir.mkdirs();
            // Only a directory created here gets search permission for all users, which other apps
            // need to reach the files inside.
            dir.setExecutable(true, false);
        }
        // An existing file with this name is overwritten.
        File file = new File(dir + "/" + fileName);
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(content.toString().getBytes("utf-8"));
        fos.close();
        // Permission is widened after the content is written, so the file is never readable by
        // others while only partly written.
        file.setReadable(true, false);
    }
    
    protected abstract String getRootKey();
    
    protected abstract void handleAction(String action, Bundle extras);
    
    protected void sendToSmartControl(Intent intent) {
        // The receiver learns the sender from this extra, and setPackage limits delivery to that
        // one package.
        intent.putExtra("packagename", service.getPackageName());
        intent.setPackage("tv.yuyin");
        // Without this flag, the broadcast would not reach the receiver while its app is in the
        // stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        service.sendBroadcast(intent);
        Log.d("testtag", "===> intent:" + Uri.decode(intent.toURI()));
    }
}
