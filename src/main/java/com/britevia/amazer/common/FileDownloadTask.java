/*
 * Downloads a file from a URL to a local path on a background thread, optionally followed by a
 * second file. The parameters are the source URL and its destination path, then an optional second
 * URL and its path. While the first file loads, its percentage is published to the progress
 * listener. Afterwards the task reports success or failure to whichever single callback type it
 * was built with. The result of doInBackground is checked against the byte count kept in a field.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Async Task to download file from URL
 * */
public class FileDownloadTask extends AsyncTask<String, String, Long> {
    private DownloadCallback callback;
    private DownloadProgressListener progressListener;

    private Context context;
    /**
     * Both are reset to describe the second file once it starts, so by onPostExecute they refer to
     * the last file downloaded.
     */
    long contentLength = -1, downloadedBytes=0;
    String filePath;

    public FileDownloadTask(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public FileDownloadTask(Context context, DownloadProgressListener progressListener) {
        this.context = context;
        this.progressListener = progressListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Downloading file in background thread.
     * Returns the content length of the last file, or -1 when cancelled or failed.
     */
    @Override
    protected Long doInBackground(String... f_url) {
        InputStream input = null;
        OutputStream output = null;
        URLConnection connection = null;
        try {
            URL url = new URL(f_url[0]);
            // The content length comes from this connection, while the bytes are read from a
            // separate stream opened on the same URL below.
            connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();

            // this will be useful so that you can show a typical 0-100%
            // progress bar
            contentLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);

            // Output stream
            filePath = f_url[1];
            File out = new File(filePath);
            output = new FileOutputStream(out);

            byte data[] = new byte[1024];
            int count;

            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    out.delete();
                    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so neither
                    // callback fires; the output stream is closed in finally.
                    return -1L;
                }

                downloadedBytes += count;

                // publishing the progress....
                if (contentLength > 0) {
                    // Percentage in floating point; for example, 512 of 2048 bytes gives 25.
                    String message = "Downloaded " + downloadedBytes + "KB / " + contentLength + "KB (" + (int)((float) downloadedBytes / contentLength * 100f) + "%)";

                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((downloadedBytes * 100) / contentLength), message);
                }
                // writing data to file
                output.write(data, 0, count);
            }

            output.flush();

            // closing streams
            output.close();
            input.close();

            // optional second file, downloaded without progress updates
            if (f_url.length > 2 && !TextUtils.isEmpty(f_url[2])) {
                // Same read loop as the first file but with no progress publishing; only the byte
                // count is kept for the final check.
                URL urlZip = new URL(f_url[2]);
                connection = (URLConnection) FirebasePerfUrlConnection.instrument(urlZip.openConnection());
                connection.connect();

                contentLength = connection.getContentLength();
                downloadedBytes = 0L;

                // download the file
                input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(urlZip), 8192);

                // Output stream
                filePath = f_url[3];
                File outZip = new File(filePath);
                output = new FileOutputStream(outZip);

                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        outZip.delete();
                        return -1L;
                    }

                    downloadedBytes += count;

                    // writing data to file
                    output.write(data, 0, count);
                }

                output.flush();

                // closing streams
                output.close();
                input.close();
            }

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            // Any exception, including a malformed URL or an I/O failure, makes the result -1,
            // which onPostExecute treats as a failure.
            return -1L;
        } finally {
            // closing streams
            try {
                // Runs on every exit, including the early returns, so the streams are released
                // however the loop ends.
                if(output != null) output.close();
                if(input != null) input.close();
            } catch (IOException ignored) {
            }
        }

        // equals downloadedBytes only when the whole file was received
        if (contentLength < 0) contentLength = downloadedBytes;
        return contentLength;
    }

    /**
     * Updating progress bar
     */
    protected void onProgressUpdate(String... pr) {
        // setting progress percentage
        super.onProgressUpdate(pr);

        // Only the percentage string is passed on; the message in pr[1] is not used here.
        if(progressListener != null) progressListener.onProgress(pr[0]);

    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // The Long result is unboxed for this comparison. A complete download with a known length,
        // or with an unknown length replaced by the count, matches downloadedBytes; -1 does not,
        // except in the case where the byte count is also -1.
        if(result == downloadedBytes) {
            if(callback != null) callback.onSuccess();
            if(progressListener != null) progressListener.onSuccess();
        }else{
            try{
                // filePath is the last destination assigned, so after a failure on the second file
                // that file is removed, not the first. If it failed before any path was set,
                // filePath is null, and the exception from new File is swallowed here.
                File imgFile = new File(filePath);
                if(imgFile.exists()){
                    imgFile.delete();
                }

            }catch (Exception e){}

            if(callback != null) callback.onFail();
            if(progressListener != null) progressListener.onFail();
        }
    }

    /**
     * For a caller that only needs the outcome; used by the first constructor.
     */
    public interface DownloadCallback{
        void onSuccess();
        void onFail();
    }

    /**
     * Adds percentage updates; used by the second constructor. A task holds only one of the two
     * listener types.
     */
    public interface DownloadProgressListener{
        void onSuccess();
        void onProgress(String message);
        void onFail();
    }
}
