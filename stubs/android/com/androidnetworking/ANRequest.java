// Stand-in for Fast Android Networking's request and its builder (not served): real HTTP on the client given to initialize.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {
    private final Builder builder;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(Builder builder) {
        this.builder = builder;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public void getAsOkHttpResponseAndJSONObject(final OkHttpResponseAndJSONObjectRequestListener listener) {
        RequestBody body;
        if (builder.file != null) {
            String type = URLConnection.guessContentTypeFromName(builder.file.getName());
            body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(builder.fileKey, builder.file.getName(), RequestBody.create(
                            MediaType.parse(type == null ? "application/octet-stream" : type), builder.file))
                    .build();
        } else {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), builder.json.toString());
        }
        if (uploadProgressListener != null) {
            body = new CountingBody(body, uploadProgressListener);
        }
        Request request = new Request.Builder().url(target(builder.url)).post(body)
                .cacheControl(builder.cache.build()).build();
        AndroidNetworking.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The detail here is "connection error: " plus the exception, while the library
                // sets connectionError. The same goes for "server error" and "parse error" below,
                // where the library uses responseFromServerError and parseError.
                fail(listener, new ANError(0, "", "connection error: " + e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String text = response.body().string();
                if (AndroidNetworking.logging) {
                    Log.d("AndroidNetworking", response.code() + " " + call.request().url());
                }
                if (!response.isSuccessful()) {
                    fail(listener, new ANError(response.code(), text, "server error"));
                    return;
                }
                try {
                    final JSONObject json = new JSONObject(text);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response, json);
                        }
                    });
                } catch (JSONException e) {
                    fail(listener, new ANError(response.code(), text, "parse error: " + e.getMessage()));
                }
            }
        });
    }

    /** The request URL, moved to the base of the backend.url setting when it is set. */
    static String target(String url) {
        String base = System.getProperty("backend.url");
        if (base == null || base.isEmpty()) {
            return url;
        }
        HttpUrl to = HttpUrl.get(base);
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    private static void fail(final OkHttpResponseAndJSONObjectRequestListener listener, final ANError error) {
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Counts the bytes written and reports them on the main thread. */
    private static class CountingBody extends RequestBody {
        private final RequestBody body;
        private final UploadProgressListener listener;

        CountingBody(RequestBody body, UploadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long done = written;
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(done, total);
                        }
                    });
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    public static class Builder {
        private final String url;
        private final CacheControl.Builder cache = new CacheControl.Builder();
        private JSONObject json;
        private String fileKey;
        private File file;

        Builder(String url) {
            this.url = url;
        }

        public Builder addJSONObjectBody(JSONObject jsonObject) {
            json = jsonObject;
            return this;
        }

        public Builder addMultipartFile(String key, File file) {
            fileKey = key;
            this.file = file;
            return this;
        }

        public Builder doNotCacheResponse() {
            cache.noStore();
            return this;
        }

        public Builder getResponseOnlyFromNetwork() {
            cache.noCache();
            return this;
        }

        /**
         * The priority is dropped here, while the library uses it to order its queued requests.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
