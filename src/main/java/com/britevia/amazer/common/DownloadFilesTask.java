/*
 * Downloads one file, and optionally a second one, on a background thread and reports the outcome
 * to a listener. doInBackground reads url[0] into the path url[1], then url[2] into url[3] if
 * url[2] is not empty. While the first file is read it publishes a percentage, which
 * onProgressUpdate passes to the progress listener. The returned byte count, checked against
 * downloadedSize in onPostExecute, decides whether onSuccess or onFailure is called. Either
 * constructor sets exactly one of the two listeners.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFilesTask extends AsyncTask<String, String, Long> {

    public interface DownloadResultListener {
        void onSuccess();
        void onFailure();
    }
    
    public interface DownloadProgressListener {
        void onSuccess();
        void onFailure();
        /**
         * Receives the whole-number percentage string from onProgressUpdate, for example "25".
         */
        void onProgress(String message);
    }
    
    private PowerManager.WakeLock mWakeLock;
    /**
     * Bytes read so far for the file being downloaded; it is reset to 0 before the second file, so
     * after both downloads it holds only the second file's count.
     */
    long downloadedSize = 0;
    /**
     * Destination of the file currently being written; onPostExecute deletes this path on failure.
     */
    String outputPath;

    private DownloadResultListener mListener;
    private DownloadProgressListener mProgressListener;
    private Context context;

    /**
     * Stays -1 when the server sends no length, because getContentLength returns -1 in that case.
     */
    long FileSize = -1;

    public DownloadFilesTask(Context context, DownloadResultListener listener) {
        this.context = context;
        mListener = listener;
    }

    public DownloadFilesTask(Context context, DownloadProgressListener listener) {
        this.context = context;
        mProgressListener = listener;
    }

    @Override
    protected Long doInBackground(String... url) {
        BufferedInputStream input = null;
        FileOutputStream output = null;
        try {
         // url[0] is the source and url[1] the destination; url[2] and url[3] are read only when
         // more than two values are passed.
         URL target = new URL(url[0]);
         URLConnection connection = target.openConnection();
         connection.connect();

         // Only the length comes from this connection; the bytes are read through the separate
         // stream that openStream opens.
         FileSize = connection.getContentLength();
         
         input = new BufferedInputStream(target.openStream(), 8192);
         outputPath = url[1];
         File outputFile = new File(outputPath);
         output = new FileOutputStream(outputFile);
         
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                
                // To support cancel download
                if (isCancelled()) {
                    // The partial file is deleted and -1 is returned; the finally block closes the
                    // output stream.
                    input.close();
                    outputFile.delete();
                    
                    return -1L;
                }
                downloadedSize += count;
                float progress;
                
                // publishing the progress....
                if (FileSize > 0) {
                    progress = ((float) downloadedSize / FileSize) * 100;
                    String statusMsg = "Downloaded " + downloadedSize
                            + "KB / " + FileSize + "KB (" + (int) progress
                            + "%)";
                    // Integer arithmetic, so 512 of 2048 bytes gives "25".
                    String currentProgress = "" + (int) (downloadedSize * 100 / FileSize);
                    publishProgress(currentProgress, statusMsg);
                }

                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();

            // optional second file: url[2] is downloaded to url[3]
            if (url.length > 2 && !TextUtils.isEmpty(url[2])) {
             target = new URL(url[2]);
             connection = target.openConnection();
             connection.connect();

             // The second file publishes no progress; only its length and byte count replace the
             // first file's values.
             FileSize = connection.getContentLength();
             downloadedSize = 0;
             
             input = new BufferedInputStream(target.openStream(), 8192);
             outputPath = url[3];
             outputFile = new File(outputPath);
             output = new FileOutputStream(outputFile);
             
                byte data2[] = new byte[1024];
                while ((count = input.read(data2)) != -1) {
                    
                    // To support cancel download
                    if (isCancelled()) {
                        input.close();
                        outputFile.delete();
                        
                        return -1L;
                    }
                    downloadedSize += count;
                    output.write(data2, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } 

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            // Any exception returns -1, which never equals the non-negative downloadedSize, so
            // onPostExecute reports failure.
            return -1L;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
        }
        // With no known length the counted bytes are returned, so onPostExecute still sees a match
        // and reports success.
        if (FileSize < 0) FileSize = downloadedSize;
        return FileSize;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);

        if (mProgressListener != null) {
            // Only the percentage in progress[0] is forwarded; the status text in progress[1] is
            // dropped.
            mProgressListener.onProgress(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Success means the returned length equals the bytes read; after two downloads both values
        // describe the second file.
        if (result == downloadedSize) {   
            if (mListener != null) {
                mListener.onSuccess();
            }  
            
            if (mProgressListener != null) {
                mProgressListener.onSuccess();
            }
            
        } else {
            try {
                // Removes the file at the last destination assigned, which is url[3] if the second
                // download had started.
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
            if (mListener != null) {
                mListener.onFailure();
            }  
            
            if (mProgressListener != null) {
                mProgressListener.onFailure();
            }
        }
    }
}
