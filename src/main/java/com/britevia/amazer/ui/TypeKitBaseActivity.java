/*
 * Base activity that gives its subclasses a single-request permission helper and an audio focus
 * request. checkAmazerPermission stores the listener and a random request code and asks the system
 * when the permission is missing. onRequestPermissionsResult later matches that code and calls
 * exactly one listener method. requestAudioFocus takes media focus through the API that fits the
 * running Android version, and keeps the AudioManager in mAudioManager for subclasses.
 */
package com.britevia.amazer.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Random;

public class TypeKitBaseActivity extends AppCompatActivity {

    /**
     * Only the latest request is held. A second check before the first result arrives replaces
     * both fields, and the earlier result is then ignored unless its code happens to equal the new
     * one.
     */
    private PermissionListener mPermissionListener;
    private int mPermissionRequestCode = 0;
    protected AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * Shorthand that calls onPermissionGranted at once when the permission is already held.
     */
    protected boolean checkAmazerPermission(String permission, PermissionListener permissionListener) {
        return checkAmazerPermission(permission, true, permissionListener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results with any other request code are ignored.
        if(requestCode == mPermissionRequestCode) {
            // Only the first permission and result are read, matching the single-permission
            // request. Granted calls onPermissionGranted, denied with a rationale to show calls
            // onPermissionRationale, and denied with no rationale calls
            // onPermissionDeniedPermanently.
            if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(mPermissionListener != null) {
                    mPermissionListener.onPermissionGranted();
                }
            }
            else if(permissions != null && permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                if(mPermissionListener != null) {
                    mPermissionListener.onPermissionRationale();
                }
            }
            else {
                if(mPermissionListener != null) {
                    mPermissionListener.onPermissionDeniedPermanently();
                }
            }
        }

    }

    /**
     * Requests permanent media focus. On Android O and later the request also accepts delayed
     * gain, and its listener ignores every focus change; older versions pass no listener and use
     * the music stream.
     */
    protected void requestAudioFocus() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Request audio focus for playback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAudioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .build())
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(
                            new AudioManager.OnAudioFocusChangeListener() {
                                @Override
                                public void onAudioFocusChange(int i) {
                                    // Ignore
                                }
                            }).build());
        } else {
            mAudioManager.requestAudioFocus(null,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public interface PermissionListener {
        void onPermissionRationale();
        void onPermissionDeniedPermanently();
        void onPermissionGranted();
    }

    /**
     * Returns true only when the permission is already held, or on versions before M, where it is
     * treated as held. False means a request was started and the answer comes later through the
     * listener. Passing invokeOnGranted as false suppresses the immediate onPermissionGranted
     * call, but not the one made after a request is granted.
     */
    public boolean checkAmazerPermission(String permission, boolean invokeOnGranted, PermissionListener permissionListener) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionListener = permissionListener;
            boolean permission_ok = false;
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                permission_ok = false;
                // For example, nextInt returning 0 gives code 8, and 79 gives 87.
                mPermissionRequestCode = new Random().nextInt(80) + 8; // 8 <= x < 88

                ActivityCompat.requestPermissions(this, new String[] { permission },mPermissionRequestCode);
            }
            else {
                if (invokeOnGranted && mPermissionListener != null) {
                    mPermissionListener.onPermissionGranted();
                }
                permission_ok = true;
            }
            return permission_ok;
        }
        else {
            if (invokeOnGranted && permissionListener != null) {
                permissionListener.onPermissionGranted();
            }
            return true;
        }
    }
}
