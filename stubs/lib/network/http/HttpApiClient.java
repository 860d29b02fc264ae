// Stand-in for lib.network.http.HttpApiClient (an HTTP client library that isn't served): uploads a
// file to the clinic server's avatar upload (ClinicServer's header, "Avatar upload") and hands
// back its URL.
package lib.network.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welritor.android.network.request.ConnectManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import upload.service.client.FileUploader;

public class HttpApiClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String baseUrl;
    private final String session;

    public HttpApiClient(Context context, String baseUrl, String session, String appKey, String authType) {
        this.baseUrl = ConnectManager.resolveUrl(baseUrl);
        this.session = session;
    }

    /** Sends the file at localPath under key; the callback runs on the main thread. */
    public void upload(final String key, final String localPath, final FileUploader.UploadCallback callback) {
        final String target = baseUrl + "Upload/avatar";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = send(target, key, localPath, callback);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(key, url);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(key, String.valueOf(e.getMessage()), target);
                        }
                    });
                }
            }
        }, "avatar-upload").start();
    }

    private String send(String target, final String key, String localPath, final FileUploader.UploadCallback callback) throws IOException {
        File file = new File(localPath);
        HttpURLConnection connection = (HttpURLConnection) new URL(target + "?key=" + URLEncoder.encode(key, "UTF-8")
                + "&token=" + URLEncoder.encode(session == null ? "" : session, "UTF-8")).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                long sent = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    final long progress = sent;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(key, progress);
                        }
                    });
                }
            }
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            JsonNode answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new ObjectMapper().readTree(in);
            }
            if (answer.path("code").asInt(-1) != 0) {
                throw new IOException(answer.path("msg").asText("upload refused"));
            }
            String url = answer.path("data").path("URL").asText("");
            if (url.isEmpty()) {
                throw new IOException("no URL in the answer");
            }
            return url;
        } finally {
            connection.disconnect();
        }
    }
}
