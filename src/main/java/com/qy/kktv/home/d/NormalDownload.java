/*
 * Immutable event carrying one flag; force is fixed at construction and only read afterwards.
 */
package com.qy.kktv.home.d;

/**
 * Bus event: the user chose to download the update; force is true for a forced update.
 */
public class NormalDownload {
    private final boolean force;

    public NormalDownload(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }
}
