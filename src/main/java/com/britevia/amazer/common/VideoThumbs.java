/*
 * Extracts one frame from a video file with MediaMetadataRetriever and shrinks it with
 * CommonUtils.scaleForShare. saveVideoFrame then saves the frame as a JPEG, while
 * getVideoThumbnail returns it blurred. Both readers try the frame at time 0, fall back to a frame
 * the retriever picks, swallow any exception and release the retriever. With no frame,
 * saveVideoFrame returns false and getVideoThumbnail returns null.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoThumbs {

    public static boolean saveVideoFrame(String videoFile, String outputFile) {
        boolean ret = false;
        Bitmap bitmap = null;
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(videoFile);

            bitmap = media.getFrameAtTime(0);
            // A negative time lets the retriever choose any frame; it is used when no frame comes
            // back for time 0.
            if(bitmap == null) bitmap = media.getFrameAtTime(-1);

        } catch (Exception e) {
            // No frame could be read; fall through with a null bitmap.
        }
        finally {
            // Released in finally so the retriever is freed even when setDataSource throws for a
            // missing or unsupported file.
            if (media != null) {
                try { media.release(); } catch (java.io.IOException ignore) { }
            }
        }

        if(bitmap != null) {
            bitmap = CommonUtils.scaleForShare(bitmap, false);
            ret = saveBitmapAsJpeg(bitmap, outputFile);
        }

        return ret;
    }


    public static Bitmap getVideoThumbnail(Context ctx, String videoFile) {
        Bitmap bitmap = null;
        MediaMetadataRetriever media = null;

        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(videoFile);

            bitmap = media.getFrameAtTime(0);
            if(bitmap == null) bitmap = media.getFrameAtTime(-1);
        } catch (Exception e) {
            // No frame could be read; fall through with a null bitmap.
        }
        finally {
            if (media != null) {
                try { media.release(); } catch (java.io.IOException ignore) { }
            }
        }

        if (bitmap != null) {
            bitmap = CommonUtils.scaleForShare(bitmap, false);
            // Blurred with the value 10 after scaling, so the blur runs on the smaller bitmap.
            bitmap = CommonUtils.blurBitmap(ctx, bitmap, 10);
        }

        return bitmap;
    }


    public static boolean saveBitmapAsJpeg(Bitmap bm, String outputPath) {

        try {
            FileOutputStream out = new FileOutputStream(outputPath);
            // Quality 90 out of 100. The result is compress's own success flag, and a missing
            // directory or an unwritable path ends in the FileNotFoundException branch with false.
            boolean ok = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return ok;
        }
        catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        }
        return false;
    }
}
