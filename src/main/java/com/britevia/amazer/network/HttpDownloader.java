/*
 * Downloads an HTTP resource on a background thread, either as a string or into a file, and
 * reports the outcome to the enclosing class's callbacks. Each task takes an optional list of form
 * pairs: with none it sends a GET, otherwise a POST with a URL-encoded body. The file task opens
 * its own Apache client and streams the body to disk in 4 KB chunks. It publishes byte progress to
 * `onProgress`, then passes a `FileDownloadResult` to `onFileDownloaded` on the UI thread. The
 * string task delegates the fetch to `request` and passes a `StringDownloadResult` to
 * `onStringDownloaded`.
 */
package com.britevia.amazer.network;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

public class HttpDownloader implements HttpRequestHandler {
    // Always fails with a NullPointerException.
    @Override
    public String request(String reqUrl, ArrayList<NameValuePair> nameValuePairs) throws IOException {
        throw null;
    }

    // Always fails with a NullPointerException.
    void onStringDownloaded(StringDownloadResult result) {
        throw null;
    }

    // Always fails with a NullPointerException.
    void onFileDownloaded(FileDownloadResult result) {
        throw null;
    }

    // Always fails with a NullPointerException.
    void onProgress(long downloadedBytes, long totalBytes) {
        throw null;
    }

    /**
     * Only an `IOException` from `request` is recorded on the result; the result is then passed to
     * `onStringDownloaded` on the UI thread.
     */
    private class DownloadStringAsyncTask extends AsyncTask<String, Void, StringDownloadResult> {
        /**
         * The list is held strongly, so it is not collected before the task runs.
         */
        private final ArrayList<NameValuePair> nameValuePairs;

        DownloadStringAsyncTask(ArrayList<NameValuePair> nameValuePairs) {
            this.nameValuePairs = nameValuePairs;
        }

        @Override
        protected StringDownloadResult doInBackground(String... params) {
            StringDownloadResult result = new StringDownloadResult();

            try {
                request(params[0], nameValuePairs);
            } catch (IOException e) {
                result.exception = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(StringDownloadResult result) {
            onStringDownloaded(result);
        }
    }

    /**
     * Expects `params[0]` as the URL and `params[1]` as the output path. The outcome is read from
     * the result: `file` is set on success and `exception` on an I/O error.
     */
    private class DownloadFileAsyncTask extends AsyncTask<String, Long, FileDownloadResult> {

        // params[0] -> request url
        // params[1] -> output full file name
        @Override
        protected FileDownloadResult doInBackground(String... params) {
            final int MAX_BUFFER_SIZE = 4 * 1024;

            FileDownloadResult result = new FileDownloadResult();
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            org.apache.http.client.HttpClient httpClient = null;

            try {
                int responseCode = -1;
                // Plain HTTP is mapped to port 80, and HTTPS to port 443 with browser-compatible
                // hostname checking.
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(
                        new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

                SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
                sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

                // A fresh client is built for each download and its connection manager is shut
                // down in the `finally` block.
                httpClient = new DefaultHttpClient(
                        new ThreadSafeClientConnManager(new BasicHttpParams(), schemeRegistry),
                        new BasicHttpParams());

                HttpUriRequest request;

                if (nameValuePairs == null) {
                    request = new HttpGet(params[0]);
                } else {
                    HttpPost httpPost = new HttpPost(params[0]);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    request = httpPost;
                }

                HttpResponse httpResponse = httpClient.execute(request);
                responseCode = httpResponse.getStatusLine().getStatusCode();
                // Any status other than 200 returns a result with neither a file nor an exception
                // set, so a 404 and a 206 both look like that.
                if (responseCode != HttpStatus.SC_OK) {
                    return result;
                }

                HttpEntity httpEntity = httpResponse.getEntity();

                in = new BufferedInputStream(httpEntity.getContent());

                File outFile = new File(params[1]);
                // `FileOutputStream` truncates an existing file, so old contents at the path are
                // overwritten rather than appended to.
                if (!outFile.exists()) {
                    outFile.createNewFile();
                }
                out = new BufferedOutputStream(
                        new FileOutputStream(outFile));

                // The length is -1 when the server sends none, and progress is then reported with
                // a total of -1.
                long contentLength = httpEntity.getContentLength();
                if (contentLength == -1) {
                    contentLength = httpEntity.getContentLength();
                }
                long sumLength = 0;
                byte[] buf = new byte[MAX_BUFFER_SIZE];
                int readlen;
                // Progress is published after each read, before the write. A 10000-byte body
                // reports 4096, 8192 and then 10000.
                while ((readlen = in.read(buf)) != -1) {
                    sumLength += readlen;
                    publishProgress(sumLength, contentLength);
                    out.write(buf, 0, readlen);
                }
                out.flush();

                // The file is recorded only after the whole body has been copied and flushed.
                result.file = outFile;
            } catch (IOException e) {
                // Only I/O failures are captured; other exceptions leave the task without a
                // result.
                result.exception = e;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    // Close failures are ignored.
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // `values[0]` is the number of bytes read so far and `values[1]` is the reported total
            // length.
            onProgress(values[0], values[1]);
        }

        @Override
        protected void onPostExecute(FileDownloadResult result) {
            onFileDownloaded(result);

        }

        /**
         * Null selects a GET request; a non-null list is sent as the form body of a POST.
         */
        private final ArrayList<NameValuePair> nameValuePairs;

        DownloadFileAsyncTask(ArrayList<NameValuePair> nameValuePairs) {
            this.nameValuePairs = nameValuePairs;
        }

    }
}
