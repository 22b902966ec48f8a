/*
 * Opens the gallery picker in onCreate with single selection, the camera offered and a 1:1 crop at
 * 500 by 500; the picker's callbacks drive the rest. The picked image is decoded, passed through
 * scaleAndCropForShare and saved as a new JPEG in the app's external files directory. On my page,
 * an upload and then a fetch of the user's info run in a chain that shares one error listener, and
 * every path ends by finishing the activity.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.UpdateProfileImageRequest;
import com.britevia.amazer.network.request.UserInfoRequest;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.List;

/**
 * Profile photo from the gallery or the camera, cropped square and scaled down. The JPEG path goes back as
 * "result_path"; opened from my page ("isMyPage") it becomes the signed-in user's profile image at once.
 */
public class ProfileCameraActivity extends ApiBaseActivity {

    /**
     * Read once from the intent; it decides whether the photo is uploaded here or only returned as
     * a path.
     */
    private boolean isMyPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMyPage = getIntent().getBooleanExtra("isMyPage", false);

        GalleryConfig config = new GalleryConfig.Builder()
                .iHandlerCallBack(new IHandlerCallBack() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(List<String> photoList) {
                        // Only the first path is used; multiSelect is off.
                        onPhotoPicked(photoList.get(0));
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling and a picker error both end with RESULT_CANCELED and no path.
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .provider(getPackageName() + ".fileprovider")
                .multiSelect(false)
                .crop(true, 1, 1, 500, 500)
                .isShowCamera(true)
                .build();
        GalleryPick.getInstance().setConfig(config).open(this);
    }

    private void onPhotoPicked(String path) {
        // The timestamp in the name gives each pick a new file.
        File photoFile = new File(getExternalFilesDir(null), "profile_" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = CommonUtils.scaleAndCropForShare(BitmapFactory.decodeFile(path), true, false);
        CommonUtils.saveJpeg(bitmap, photoFile.getAbsolutePath());

        if (!isMyPage) {
            setResult(RESULT_OK, new Intent().putExtra("result_path", photoFile.getAbsolutePath()));
            finish();
            return;
        }

        showProgressDialog();
        final String loginIdx = AppPrefs.getLoginIdx(this);
        // Shared by both requests, so either failure closes with RESULT_CANCELED, even when the
        // upload itself has succeeded.
        final ApiResponse.ErrorListener cancelOnError = new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {
                dismissProgressDialog();
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        new UpdateProfileImageRequest(this, loginIdx, photoFile.getAbsolutePath(), "Y").setSuccessListener(new ApiResponse.SuccessListener<String>() {
            @Override
            public void onSuccess(ApiRequest<?> request, String result) {
                // The user is fetched again after the upload so MainActivity.userInfo holds the
                // new image before the update is broadcast.
                new UserInfoRequest(ProfileCameraActivity.this, loginIdx).setSuccessListener(new ApiResponse.SuccessListener<UserInfo>() {
                    @Override
                    public void onSuccess(ApiRequest<?> request, UserInfo user) {
                        MainActivity.userInfo = user;
                        LocalBroadcastManager.getInstance(ProfileCameraActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_PROFILE_UPDATE"));
                        dismissProgressDialog();
                        // This branch returns RESULT_OK without "result_path".
                        setResult(RESULT_OK);
                        finish();
                    }
                }).setErrorListener(cancelOnError).execute(ProfileCameraActivity.this);
            }
        }).setErrorListener(cancelOnError).execute(this);
    }
}
