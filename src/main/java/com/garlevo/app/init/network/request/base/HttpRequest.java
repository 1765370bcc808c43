/*
 * Builds one OkHttp request from a URL, an optional method, form params and files, runs it on the
 * shared client and hands the result to one of three callback types. Every execute variant goes
 * through newCall, which builds the request and stores the Call so cancel can reach it; the
 * asynchronous variants enqueue it and post results to the main looper. The canceled flag is
 * shared state: it cancels a Call created later and suppresses every main-thread post.
 */
package com.garlevo.app.init.network.request.base;

import android.os.Handler;
import android.os.Looper;

import com.garlevo.app.init.network.ApiClient;
import com.garlevo.app.init.network.HttpClientHolder;
import com.garlevo.app.init.network.callback.ApiCallback;
import com.garlevo.app.init.network.callback.FileDownloadCallback;
import com.garlevo.app.init.network.callback.ResponseCallback;
import com.garlevo.app.init.network.model.HttpResponse;
import com.garlevo.app.init.network.model.Progress;
import com.garlevo.app.init.network.request.body.FormBodyWrapper;
import com.garlevo.app.utility.log.LoggerTool;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request through the shared client. With no method given it is a form POST when it has
 * params or files (multipart when files), a GET otherwise.
 */
public class HttpRequest<T, R extends HttpRequest<T, R>> {
    private final String url;
    private final String method;
    /**
     * Insertion order is kept, so params appear in the query or body in the order first added; a
     * repeated key keeps only its latest value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private String tag;
    /**
     * Written by newCall on whichever thread executes and read by cancel from another, hence
     * volatile.
     */
    private volatile Call call;
    /**
     * Once true it stays true: any later Call is canceled as soon as it is made, and no callback
     * is posted.
     */
    private volatile boolean canceled;

    public HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @SuppressWarnings("unchecked")
    public R addParams(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                // A null value becomes an empty string and any other its String.valueOf text, e.g.
                // 5 becomes "5".
                params.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R addFiles(Map<String, File> map) {
        if (map != null) {
            files.putAll(map);
        }
        return (R) this;
    }

    public void cancel() {
        // The flag is set before call is read, so a Call assigned after this point is still
        // canceled by the check in newCall.
        canceled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    private Request build() {
        Request.Builder builder = new Request.Builder();
        // With no method, params or files decide: no params and no files gives GET, {"a":"1"}
        // gives POST. With a method, anything other than GET or HEAD gets a body, so a DELETE with
        // params sends them as a form body.
        boolean post = method == null ? !(params.isEmpty() && files.isEmpty())
                : !"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method);
        String verb = method == null ? (post ? "POST" : "GET") : method.toUpperCase(Locale.ROOT);
        if (!post) {
            // HttpUrl encodes the params into the query; a malformed URL throws
            // IllegalArgumentException here, which newCall turns into an IOException.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(urlBuilder.build()).method(verb, null);
        } else if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            builder.url(url).method(verb, new FormBodyWrapper(form.build()));
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                // A null file is skipped, but its entry still made files non-empty, so the request
                // stays multipart.
                if (e.getValue() != null) {
                    multipart.addFormDataPart(e.getKey(), e.getValue().getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
                }
            }
            builder.url(url).method(verb, multipart.build());
        }
        // ApiClient decides the header per URL; null means no Authorization header is sent.
        String auth = ApiClient.authorization(url);
        if (auth != null) {
            builder.header("Authorization", auth);
        }
        return builder.tag(tag).build();
    }

    private Call newCall() throws IOException {
        try {
            call = HttpClientHolder.getClient().newCall(build());
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new IOException(e);
        }
        // Covers a cancel() that ran before call was assigned.
        if (canceled) {
            call.cancel();
        }
        return call;
    }

    /** Synchronous; an answer other than 2xx is an IOException. The caller reads the open body. */
    public HttpResponse<ResponseBody> execute() throws IOException {
        Response response = newCall().execute();
        // A non-2xx response is closed before throwing, so only a successful body is left open for
        // the caller.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + url);
        }
        return new HttpResponse<>(response.code(), response.body(), response);
    }

    /** Synchronous, on the caller's thread. */
    public void execute(ResponseCallback callback) {
        String body = null;
        int code = -1;
        try (Response response = newCall().execute()) {
            if (response.isSuccessful()) {
                code = response.code();
                body = response.body().string();
            }
        } catch (IOException e) {
            LoggerTool.d(e.getMessage());
        }
        // A failure or non-2xx answer leaves code -1 and body null, so the callback gets -1 and
        // whatever parseCache returns for an empty byte array.
        callback.onResponse(new HttpResponse<>(code, body != null ? body : callback.parseCache(new byte[0]), null));
    }

    /** Asynchronous; the envelope goes to the callback on the main thread, -1 when no answer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final ApiCallback callback) {
        callback.onStart((HttpRequest) this);
        enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A transport failure becomes a JSON envelope with code -1, so it takes the same
                // parse path and ends in onError.
                deliver(-1, "{\"code\":-1,\"message\":\"网络错误\"}");
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try (Response r = response) {
                    // Any HTTP status is passed on with its body; success is judged by the JSON
                    // code, so a 500 whose body carries the success code still reaches onSuccess.
                    deliver(r.code(), r.body().string());
                } catch (IOException e) {
                    onFailure(c, e);
                }
            }

            private void deliver(int httpCode, String text) {
                JSONObject json;
                try {
                    // Text that is not a JSON object, such as an HTML error page, leaves json null
                    // and goes to onError with a null body.
                    json = new JSONObject(text);
                } catch (Exception e) {
                    json = null;
                }
                final HttpResponse<JSONObject> result = new HttpResponse<>(httpCode, json, null);
                // optInt yields 0 for a missing or non-numeric code, which therefore fails unless
                // SUCCESS is 0.
                final boolean success = json != null && json.optInt("code") == ApiClient.SUCCESS;
                post(() -> {
                    if (success) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(result);
                    }
                    // onFinish runs in the same posted task right after onSuccess or onError, and
                    // is dropped with them after cancel.
                    callback.onFinish();
                });
            }
        });
    }

    /** Asynchronous download into the callback's target file; callbacks run on the main thread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final FileDownloadCallback callback) {
        callback.onStart((HttpRequest) this);
        enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                LoggerTool.d(e.getMessage());
                post(() -> callback.onError(new HttpResponse<>(-1, null, null)));
            }

            @Override
            public void onResponse(Call c, Response response) {
                File file = callback.getTargetFile();
                try (Response r = response) {
                    // Thrown here so a non-2xx answer goes through the same delete-and-report path
                    // as a write failure.
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    save(r.body(), file, callback);
                    post(() -> callback.onSuccess(new HttpResponse<>(r.code(), file, null)));
                } catch (IOException e) {
                    // Also runs for a non-2xx answer, so a file already at the target path is
                    // removed before onError.
                    file.delete();
                    onFailure(c, e);
                }
            }
        });
    }

    private void save(ResponseBody body, File file, FileDownloadCallback callback) throws IOException {
        File dir = file.getParentFile();
        // Missing parent directories are created; if that fails the download errors out before the
        // file is opened.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("mkdirs " + dir);
        }
        // -1 when the server sends no length, passed unchanged into Progress.totalSize.
        long total = body.contentLength();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            // One progress post per read of up to 8192 bytes: a 20000-byte body read in full
            // chunks reports 8192, 16384, then 20000.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                final Progress progress = new Progress(done, total);
                post(() -> callback.downloadProgress(progress));
            }
        }
    }

    private void enqueue(Callback callback) {
        try {
            newCall().enqueue(callback);
        } catch (IOException e) {
            // A build failure reaches the same callback with a null Call, synchronously on the
            // caller's thread.
            callback.onFailure(null, e);
        }
    }

    private void post(Runnable runnable) {
        // After cancel results are dropped here; a task posted before cancel still runs.
        if (!canceled) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
