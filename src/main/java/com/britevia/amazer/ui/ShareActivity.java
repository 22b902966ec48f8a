/*
 * Shows a two-player battle share card, built from the images, nicknames and battle items passed
 * in the launching intent, and offers Facebook and Instagram sharing. Half a second after creation
 * it captures the card as a JPEG in app-specific external storage and uploads it. A successful
 * upload yields the landing link that Facebook sharing needs, while Instagram shares the saved
 * file directly. The sharing flag stops back presses and root taps from closing the screen until
 * the capture is saved.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.ScreenshotUploadRequest;
import com.britevia.amazer.network.request.ShareLogRequest;
import com.facebook.CallbackManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShareActivity extends TypeKitBaseActivity {
    /**
     * Read directly by the Facebook listener; stays null until an upload returns a non-empty shot
     * id.
     */
    String shareUrl;
    /**
     * True from the end of onCreate until the delayed capture has saved its image.
     */
    private boolean sharing;
    private Handler handler = new Handler();

    private DisplayImageOptions imageOptions;

    /**
     * Absolute path of the saved capture; null before the capture runs or if writing failed, and
     * Instagram sharing requires it.
     */
    private String imagePath;

    /**
     * Created by the Facebook listener on its first tap, then fed results by onActivityResult.
     */
    CallbackManager callbackManager;

    /**
     * Writes the bitmap as a JPEG at quality 90 into share_img under the app's external files
     * directory, named by the current millisecond, and returns the absolute path, or null if
     * writing threw.
     */
    private String saveBitmap(Bitmap bitmap){
        String path = null;
        File dir = new File(getExternalFilesDir(null), "share_img");
        dir.mkdirs();
        String fileName = "image-"+System.currentTimeMillis()+".jpg";
        File file = new File(dir, fileName);
        // A same-named file exists only when two saves land in the same millisecond; it is
        // replaced.
        if (file.exists())
            file.delete();
        try(FileOutputStream fo = new FileOutputStream(file)){
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fo);
            fo.flush();
            fo.close();
            path = file.getAbsolutePath();
        }catch(Exception e){
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, so the view must already be
     * laid out; a zero width or height makes createBitmap throw.
     */
    public static Bitmap captureView(final View view) {
        Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // A SurfaceView is put on top in Z order only while it is drawn, then restored.
        if( view instanceof SurfaceView){
            ((SurfaceView) view).setZOrderOnTop(true);
            ((SurfaceView) view).draw(canvas);
            ((SurfaceView) view).setZOrderOnTop(false);
        }else{
            view.draw(canvas);
        }
        return bm;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook SDK deliver the share outcome to FacebookShareCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if(!sharing) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        setContentView(R.layout.activity_share);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

        TextView textView = (TextView) findViewById(R.id.tv_title);
        // The app name is inserted into the title, then the same text is styled as a coloured,
        // non-underlined link.
        textView.setText(String.format(getString(R.string.share_amazer_come2), getString(R.string.app_name)));
        List<Link> clickableTermLinks = new ArrayList<>();
        Link amazerLink = new Link(getString(R.string.app_name));
        amazerLink.setTextColor(Color.parseColor("#4df8f6"));
        amazerLink.setUnderlined(false);
        clickableTermLinks.add(amazerLink);
        LinkBuilder.on(textView).addLinks(clickableTermLinks).build();

        String img1 = getIntent().getStringExtra("img1");
        String img2 = getIntent().getStringExtra("img2");
        String nickname1 = getIntent().getStringExtra("name1");
        String nickname2 = getIntent().getStringExtra("name2");
        // The battle items are not used until a share is logged.
        final BattleItemInfo battleInfo1 = getIntent().getParcelableExtra("info1");
        final BattleItemInfo battleInfo2 = getIntent().getParcelableExtra("info2");
        ImageView image1 = (ImageView) findViewById(R.id.iv_img1);
        ImageView image2 = (ImageView) findViewById(R.id.iv_img2);

        TextView txtNickname1 = (TextView) findViewById(R.id.tv_name1);
        TextView txtNickname2 = (TextView) findViewById(R.id.tv_name2);

        ImageLoader.getInstance().displayImage(img1, image1, imageOptions);
        ImageLoader.getInstance().displayImage(img2, image2, imageOptions);

        txtNickname1.setText(nickname1);
        txtNickname2.setText(nickname2);

        // Tapping the outer root closes the screen, but not while the capture is still pending.
        findViewById(R.id.layout_root_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!sharing) {
                    finish();
                }
            }
        });

        findViewById(R.id.layout_facebook).setOnClickListener(new FacebookShareListener(this, battleInfo1, battleInfo2));

        // Instagram counts as installed only if the package manager resolves its package;
        // otherwise its button is hidden.
        boolean isInstalledInstagram = true;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.instagram.android",0);
            int code = packageInfo.versionCode;
        } catch (Exception e) {
            isInstalledInstagram = false;
        }

        if(!isInstalledInstagram) {
            findViewById(R.id.layout_instagram).setVisibility(View.GONE);
        }

        findViewById(R.id.layout_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("share", "instagram");
                FirebaseAnalytics.getInstance(ShareActivity.this).logEvent("home", bundle);

                // Nothing is shared until the delayed capture has saved an image.
                if(TextUtils.isEmpty(imagePath)) {
                    return;
                }
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    PackageInfo packageInfo = getPackageManager().getPackageInfo("com.instagram.android",0);
                    int code = packageInfo.versionCode;
                    sharingIntent.setPackage("com.instagram.android");
                    sharingIntent.setType("image/*");
                    // The saved image goes to Instagram's package as a file URI with an image
                    // type.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    startActivity(sharingIntent);
                    // Logged as soon as the intent is started, without knowing whether the user
                    // actually posts.
                    new ShareLogRequest(ShareActivity.this, "instagram", battleInfo1.getJsonString(), battleInfo2.getJsonString()).execute(ShareActivity.this);
                } catch (PackageManager.NameNotFoundException ignored) {

                }
            }
        });

        // Set before the capture is scheduled, so the screen cannot be dismissed before the image
        // exists.
        sharing = true;
        // Capture the laid-out share card, upload it and build the landing link
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after onCreate posts it, by which time layout_root has a size to
                // draw at.
                Bitmap bitmap = captureView(findViewById(R.id.layout_root));
                String path = saveBitmap(bitmap);
                imagePath = path;
                // Dismissal is allowed again as soon as the file is saved, before the upload
                // finishes.
                ShareActivity.this.sharing = false;

                String language = null;
                String systemLanguage = Locale.getDefault().getLanguage();

                // Uses the device language when it appears in AppGlobals.languageCodes, otherwise
                // "en"; a device set to an unlisted language therefore uploads and links with en.
                for(String lang : AppGlobals.languageCodes) {
                    if(lang.equals(systemLanguage)) {
                        language = systemLanguage;
                    }
                }
                if(language == null) {
                    language = "en";
                }
                final String finalLanguage = language;
                // The language sent with the upload is the one also placed in the landing link,
                // through the final copy the listener captures.
                new ScreenshotUploadRequest(ShareActivity.this, path, language).setSuccessListener(new ApiResponse.SuccessListener<String>() {
                    @Override
                    public void onSuccess(ApiRequest<?> request, String shot) {
                        // An empty shot id leaves shareUrl unset, so Facebook taps keep doing
                        // nothing.
                        if(!TextUtils.isEmpty(shot)) {
                            shareUrl = "https://api.showdown.example/landing?shot="+shot+"&lang="+finalLanguage;
                        }
                    }
                }).setErrorListener(new ApiResponse.ErrorListener() {
                    @Override
                    public void onError(ApiRequest<?> request, HttpError error) {
                        // On failure only a toast is shown: shareUrl stays null, while Instagram
                        // can still share the saved file.
                        Toast.makeText(ShareActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
                    }
                }).execute(ShareActivity.this);
            }
        }, 500);
    }
}
