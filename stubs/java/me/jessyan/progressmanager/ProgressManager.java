/*
 * Stand-in for the ProgressManager library, which no registry here serves. A client built with
 * with(builder) wraps the response body of every URL that has listeners, counts the bytes read and
 * reports them, with the content length, to those listeners on the main thread.
 */
package me.jessyan.progressmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import me.jessyan.progressmanager.body.ProgressInfo;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps the response body of each URL that has listeners so that every read posts its running byte
 * count and the content length to the main thread; this stub takes no request-body listeners,
 * unlike the library.
 */
public class ProgressManager {

    private static final ProgressManager INSTANCE = new ProgressManager();
    private final Map<String, List<ProgressListener>> responseListeners = new ConcurrentHashMap<>();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void addResponseListener(String url, ProgressListener listener) {
        responseListeners.computeIfAbsent(url, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            List<ProgressListener> listeners = responseListeners.get(chain.request().url().toString());
            if (listeners == null || response.body() == null) {
                return response;
            }
            return response.newBuilder().body(new ProgressBody(response.body(), listeners)).build();
        });
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final List<ProgressListener> listeners;
        private final long id = System.nanoTime();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private BufferedSource source;

        ProgressBody(ResponseBody body, List<ProgressListener> listeners) {
            this.body = body;
            this.listeners = listeners;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long read = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long count;
                        try {
                            count = super.read(sink, byteCount);
                        } catch (IOException e) {
                            for (ProgressListener listener : listeners) {
                                handler.post(() -> listener.onError(id, e));
                            }
                            throw e;
                        }
                        read += count == -1 ? 0 : count;
                        ProgressInfo info = new ProgressInfo(id, read, contentLength(), count == -1);
                        // Posts a report on every read call, however small, whereas the library
                        // limits reports to one per refresh interval.
                        for (ProgressListener listener : listeners) {
                            handler.post(() -> listener.onProgress(info));
                        }
                        return count;
                    }
                });
            }
            return source;
        }
    }
}
