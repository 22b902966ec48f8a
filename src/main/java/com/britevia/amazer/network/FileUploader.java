/*
 * Uploads a text, an optional meta string and a list of files as one multipart request through
 * ApiClient, and reports progress to an UploadListener. upload first calls prepare to reset the
 * byte counters and sum the file sizes, then wraps each file in a FileRequestBody. While OkHttp
 * writes each body, it posts ProgressRunnable tasks to the main thread, which turn the shared
 * counters into per-file and overall percentages. The outcome arrives through onResult with the
 * parsed JSON, or through onError when the call itself fails.
 */
package com.britevia.amazer.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUploader {
    private ApiClient apiClient;
    /**
     * Sum of all file lengths for the current upload; the denominator of the overall percentage.
     */
    private long totalBytes = 0;
    /**
     * Bytes of files already finished; FileRequestBody.writeTo adds to it and prepare resets it.
     */
    private long uploadedBytes = 0;
    public UploadListener listener;


    public FileUploader(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Progress snapshot for the main thread. position is the bytes of this file written before the
     * current chunk, and done is uploadedBytes at creation. For a 2048-byte file at position 1024,
     * with done 2048 and totalBytes 8192, run reports 50 and (2048+1024)*100/8192 = 37.
     */
    private class ProgressRunnable implements Runnable {

        private long position;
        private long length;
        private long done;

        public ProgressRunnable(long count, long length) {
            position = count;
            this.length = length;
            done = uploadedBytes;
        }

        @Override
        public void run() {

            int percentage = (int)(position * 100 / length);
            int totalPercentage = (int)((done + position)*100/totalBytes);

            if (listener != null) {
                listener.onProgress(percentage, totalPercentage);
            }
        }
    }

    /**
     * Stores the listener and resets both counters; a null file list leaves totalBytes at zero.
     */
    public void prepare(ArrayList<File> files, UploadListener cb) {
        this.listener = cb;

        uploadedBytes = 0;
        totalBytes = 0;

        if (files != null) {
            for (int i=0; i<files.size(); i++) {
                totalBytes += files.get(i).length();
            }
        }
    }

    public void upload(String path, String text, ArrayList<File> files, ArrayList<String> mimeExt, String meta, UploadListener cb) {

        prepare(files, cb);

        Map<String, RequestBody> map = new LinkedHashMap<>();
        map.put("text", RequestBody.create(MediaType.parse("text/plain"), text));

        if (!TextUtils.isEmpty(meta)) {
            map.put("meta", RequestBody.create(MediaType.parse("text/plain"), meta));
        }

        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                FileRequestBody fileRB = new FileRequestBody(files.get(i), mimeExt.get(i) + "/*");
                // Retrofit writes the key into the part's Content-Disposition name, so the
                // embedded quotes add a filename parameter: each part is named files and carries
                // its file's name. Files with the same name share a key, so the later one replaces
                // the earlier.
                map.put("files\"; filename=\"" + files.get(i).getName(), fileRB);
            }
        }

        Call<JsonObject> call = apiClient.getApi().uploadArtistPost(path, map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                // A transport failure reports the exception message, or unknown_fail when there is
                // no exception.
                if (listener != null) listener.onError((e != null) ? e.getMessage() : "unknown_fail");
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Success needs exactly status 200, so another 2xx such as 201 is reported as a
                // failure.
                boolean success = (response.isSuccessful() && response.code() == 200);
                JsonObject res = null;

                if (success) {
                    res = response.body();
                } else {
                    // On failure the error body is parsed as JSON; if it is missing or not a JSON
                    // object, res stays null and onResult still fires.
                    ResponseBody body = null;
                    try {
                        body = response.errorBody();
                        JsonParser parser = new JsonParser();
                        res = parser.parse(body.charStream()).getAsJsonObject();
                    } catch (Exception e) {
                    }
                }

                if (listener != null) listener.onResult(success, res);
            }
        });
    }

    /**
     * Streams a file in 2048-byte chunks and, from its second write on, reports progress for each
     * chunk.
     */
    public class FileRequestBody extends RequestBody {

        private File file;
        private String contentType;
        private boolean firstPass = true;

        public FileRequestBody(File file, String contentType) {
            this.file = file;
            this.contentType = contentType;
        }

        @Override
        public long contentLength() throws IOException {
            return file.length();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse(this.contentType);
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long fileLength = file.length();
            final int BUFFER_SIZE = 2048;
            byte[] buffer = new byte[BUFFER_SIZE];

            FileInputStream in = new FileInputStream(file);
            long uploaded = 0;

            try {
                Handler handler = new Handler(Looper.getMainLooper());

                int read;
                // Progress is posted before the chunk is counted, so a file's last report stays
                // below 100 percent; a 4096-byte file posts 0 and then 50.
                while ((read = in.read(buffer)) != -1) {
                    // progress is only reported after the first write of this body
                    if (!firstPass) {
                        // update progress on UI thread
                        handler.post(new ProgressRunnable(uploaded, fileLength));
                    }
                    uploaded += read;
                    sink.write(buffer, 0, read);
                }

                // A later pass adds the whole file length to uploadedBytes, so the next file's
                // overall percentage starts after it; the first pass adds nothing.
                if (!firstPass) {
                    uploadedBytes += fileLength;
                }
                firstPass = false;
            } finally {
                // The stream is closed even if a read or a sink write throws.
                in.close();
            }
        }
    }

    /**
     * onProgress runs on the main thread; onResult and onError run on the Retrofit callback
     * executor, which ApiClient sets to the main thread.
     */
    public interface UploadListener {
        void onProgress(int percentage, int totalPercentage);
        void onResult(boolean success, JsonObject result);
        void onError(String error);
    }
}
