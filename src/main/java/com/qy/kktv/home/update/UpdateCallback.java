/*
 * Receives an update check's outcome: either the parsed update or the error that stopped it.
 */
package com.qy.kktv.home.update;

import com.qy.kktv.home.d.UpdateEntity;

/**
 * Result of an update check (UpdateManager.check).
 */
public interface UpdateCallback {
    void onUpdateReturned(UpdateEntity update);

    void onError(Throwable e);
}
