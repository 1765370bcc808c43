package com.garlevo.app.init.network.callback;

import com.garlevo.app.init.network.model.HttpResponse;
import com.garlevo.app.init.network.model.Progress;
import com.garlevo.app.init.network.request.base.HttpRequest;

import java.io.File;

/**
 * Main-thread callback of a download saved as destDir/fileName; onSuccess gets that file.
 */
public abstract class FileDownloadCallback {
    private final String destDir;
    private final String fileName;

    public FileDownloadCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    public File getTargetFile() {
        return new File(destDir, fileName);
    }

    public void onStart(HttpRequest<File, ? extends HttpRequest<File, ?>> request) {
    }

    public abstract void onSuccess(HttpResponse<File> response);

    public void onError(HttpResponse<File> response) {
    }

    /** The request writes the file itself; this hook is not needed for it. */
    public File convertResponse(byte[] bytes) {
        return null;
    }

    public void downloadProgress(Progress progress) {
    }
}
