package com.garlevo.app.init.network.model;

/**
 * Download progress: bytes so far and total bytes (-1 when unknown).
 */
public class Progress {
    public final long currentSize;
    public final long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
