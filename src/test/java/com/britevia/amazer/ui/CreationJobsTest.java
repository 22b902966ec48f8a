/*
 * Drives the creation flows end to end under Robolectric: opening the camera from the main screen,
 * recording, applying and removing camera items, joining sections in the editor, previewing,
 * filling the upload form, sharing a posted video and saving a draft. Each step clicks a view,
 * picks up the intent the screen started with awaitStarted, and builds the next activity from that
 * intent, so the screens are chained as the app launches them. The test server starts once for the
 * class, earlier cases' state is forgotten before each case, and pending main-looper work is
 * settled after it. The static main field is set by openCamera and read later by the draft case,
 * so that case depends on uploadForm having gone through openCamera.
 */
package com.britevia.amazer.ui;

import static com.britevia.amazer.ui.JobSteps.app;
import static com.britevia.amazer.ui.JobSteps.awaitStarted;
import static com.britevia.amazer.ui.JobSteps.shownRow;
import static com.britevia.amazer.ui.JobSteps.tap;
import static com.britevia.amazer.ui.JobSteps.waitFor;
import static com.britevia.amazer.ui.VideoJobsTest.startSignedIn;
import static com.britevia.amazer.ui.VideoJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AmazerApplication;
import com.britevia.amazer.R;
import com.britevia.amazer.TestServer;
import com.britevia.amazer.ui.fragment.MyPageChildFragment;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import shoot.ShootDataManager;

/** The creation jobs through the app's own screens, on the video SDK's stand-in and the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmazerApplication.class)
public class CreationJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, so every case talks to the same server.
        TestServer.start();
    }

    @Before
    public void fresh() throws ReflectiveOperationException {
        // Runs before each case so that what an earlier case left behind does not reach this one.
        VideoJobsTest.forgetEarlierTests();
    }

    @After
    public void settle() {
        // Lets answers still on their way run out on the main looper before the next case's
        // application is built.
        JobSteps.settle();
    }

    /** The main screen the camera was opened from. */
    private static MainActivity main;

    /** The camera as the videos tab's camera button opens it, with the permissions granted. */
    private static CameraDemoActivity_new openCamera() {
        // Granted on the application's shadow before the main screen starts, so every activity
        // started later in the case already holds them.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = startSignedIn();
        // Switches tabs first; the camera button only exists once that tab's content is in place,
        // which can take several looper turns, hence the wait.
        main.findViewById(R.id.layout_bottom2).performClick();
        waitFor(() -> main.findViewById(R.id.button_feed_camera) != null);
        main.findViewById(R.id.button_feed_camera).performClick();
        // The click only records an intent; it is taken from main and built through create, start
        // and resume and made visible, so its views get real sizes.
        return Robolectric.buildActivity(CameraDemoActivity_new.class, awaitStarted(main, CameraDemoActivity_new.class)).setup().visible().get();
    }

    /** Holds the record button down for that long, as a finger does. */
    private static void record(CameraDemoActivity_new camera, int seconds) {
        View button = camera.findViewById(R.id.iv_record);
        // Both events carry t as their down time, so the UP belongs to the same gesture as the
        // DOWN.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moves the main looper's clock forward by the hold, for example 6 s, so timers the
        // pressed button runs fire as during a real hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The event time is read again after idleFor, so it lies the whole hold after t, for
        // example t + 6000 ms.
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs what the release posted before the caller taps Next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecordedSectionGoesOnToTheEditor() {
        CameraDemoActivity_new camera = openCamera();
        record(camera, 6);
        camera.findViewById(R.id.iv_next).performClick();
        // Only the intent is awaited; the editor is not built, as the checks below read what the
        // camera stored.
        awaitStarted(camera, EditVideoActivity.class);
        // One press and release must give exactly one section, and its file must exist on disk.
        assertEquals(1, ShootDataManager.getInstance().getSectionInfoList().size());
        assertTrue(new File(ShootDataManager.getInstance().getSectionInfoList().get(0).getPath()).isFile());
    }

    /**
     * Native graphics are needed so that drawing the sticker tile into a bitmap gives real pixels
     * for the check at the end of this case.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTappedFilterFxAndArStickerDownloadAndApplyAndASecondTapRemovesThem() {
        CameraDemoActivity_new camera = openCamera();
        NvsStreamingContext engine = NvsStreamingContext.getInstance();
        tap(camera.findViewById(R.id.layout_right_filter));
        // The filter list's first item counts as applied once any capture video effect carries the
        // package id "warm".
        applyAndRemove(camera.findViewById(R.id.hlistview), 0, () -> captureHolds(engine, "warm"));
        // The second filter tab shows another list; its first item is checked the same way against
        // "glitch".
        tap(camera.findViewById(R.id.tv_filter_tab2));
        applyAndRemove(camera.findViewById(R.id.hlistview2), 0, () -> captureHolds(engine, "glitch"));
        // The sticker list is opened next; there the item at position 1 is used, and it counts as
        // applied while the current capture scene id is "cat_ears".
        tap(camera.findViewById(R.id.layout_filter));
        tap(camera.findViewById(R.id.layout_sticker));
        applyAndRemove(camera.findViewById(R.id.sticker_list), 1, () -> engine.getCurrentCaptureSceneId().equals("cat_ears"));
        // the sticker's tile shows its picture, not a plain square
        View tile = shownRow(camera.findViewById(R.id.sticker_list), 1).findViewById(R.id.iv_img);
        // Draws the tile into a bitmap of its own size and counts distinct pixel values; one value
        // means a plain square. Retried by waitFor because the picture may still be loading.
        waitFor(() -> {
            Bitmap drawn = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
            tile.draw(new Canvas(drawn));
            int[] px = new int[drawn.getWidth() * drawn.getHeight()];
            drawn.getPixels(px, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
            return Arrays.stream(px).distinct().count() > 1;
        });
    }

    /** Taps a camera item that is not yet here: it shows its download, then is applied; a second tap removes it. */
    private static void applyAndRemove(RecyclerView list, int position, BooleanSupplier applied) {
        // The item must start undownloaded, with its download icon visible, and show its progress
        // bar right after the tap.
        assertTrue(list.isShown());
        View item = shownRow(list, position);
        assertTrue(item.findViewById(R.id.iv_download).isShown());
        tap(item.findViewById(R.id.layout_root));
        assertTrue(item.findViewById(R.id.solid_progress).isShown());
        waitFor(applied);
        // Once applied, the download icon must be gone, as the item is now held locally.
        assertFalse(item.findViewById(R.id.iv_download).isShown());
        // The row is looked up again since the list may have rebound or replaced its view after
        // the download.
        tap(shownRow(list, position).findViewById(R.id.layout_root));
        // Checked at once, with no wait, so removal must take effect within the tap.
        assertFalse(applied.getAsBoolean());
    }

    private static boolean captureHolds(NvsStreamingContext engine, String packageId) {
        // Walks capture effect indices from 0 until the engine returns null; a match at any index
        // is enough.
        for (int i = 0; engine.getCaptureVideoFxByIndex(i) != null; i++) {
            if (packageId.equals(engine.getCaptureVideoFxByIndex(i).getCaptureVideoFxPackageId())) return true;
        }
        return false;
    }

    /** The editor of a freshly recorded take, as the camera's Next opens it. */
    private static EditVideoActivity editor() {
        CameraDemoActivity_new camera = openCamera();
        record(camera, 6);
        camera.findViewById(R.id.iv_next).performClick();
        // Same chain as the first case, but the editor is built from its intent so the caller can
        // work on its views.
        return Robolectric.buildActivity(EditVideoActivity.class, awaitStarted(camera, EditVideoActivity.class)).setup().visible().get();
    }

    @Test
    public void theEditorJoinsTheSectionsIntoOneVideoForThePreview() {
        EditVideoActivity editor = editor();
        tap(editor.findViewById(R.id.ok_button));
        Intent preview = awaitStarted(editor, PreviewActivity.class);
        // The editor's result_path and the preview's video_path must be the same file, and it must
        // not be empty.
        assertEquals(editor.getIntent().getStringExtra("result_path"), preview.getStringExtra("video_path"));
        assertTrue(new File(preview.getStringExtra("video_path")).length() > 0);
    }

    @Test
    public void aQuickCaptureHandsBackAFrameOfTheClip() {
        // Only camera and audio are granted here, since this screen is built directly rather than
        // through the main screen.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().visible().get();
        // A single click, not a held press, is enough for this screen's capture.
        capture.findViewById(R.id.iv_record).performClick();
        waitFor(capture::isFinishing);
        // Once the screen finishes, its result must be OK and result_path must name a non-empty
        // file.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertTrue(new File(shadowOf(capture).getResultIntent().getStringExtra("result_path")).length() > 0);
    }

    /** What the device's media retriever reads from the edited clip: a 5 ms clip and a frame at each point the upload screen samples. */
    private static void clipFrames(String path) {
        DataSource clip = DataSource.toDataSource(app(), Uri.parse(path));
        // Duration "5" is in milliseconds, so frames are added at 0, 1000, 2000, 3000 and 4000 µs:
        // five blank 72×128 bitmaps, one per microsecond point below 5000.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "5");
        for (long us = 0; us < 5000; us += 1000) {
            ShadowMediaMetadataRetriever.addFrame(clip, us, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        }
    }

    /** The upload form of a freshly recorded and edited take, as the preview's Next opens it, once its stillcuts show. */
    private static VideoUploadActivity2 uploadForm() {
        EditVideoActivity editor = editor();
        editor.findViewById(R.id.ok_button).performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, awaitStarted(editor, PreviewActivity.class)).setup().visible().get();
        preview.findViewById(R.id.iv_next).performClick();
        Intent uploadIntent = awaitStarted(preview, VideoUploadActivity2.class);
        // Frames are registered before the upload form is built, so they are there when the form
        // reads the clip.
        clipFrames(uploadIntent.getStringExtra("file_path"));
        VideoUploadActivity2 upload = Robolectric.buildActivity(VideoUploadActivity2.class, uploadIntent).setup().visible().get();
        RecyclerView stillcuts = upload.findViewById(R.id.list_child);
        // The form counts as ready only once its stillcut list has at least one item.
        waitFor(() -> stillcuts.getAdapter().getItemCount() > 0);
        return upload;
    }

    @Test
    public void anUploadWithItsTitleReachesTheTagPage() {
        VideoUploadActivity2 upload = uploadForm();
        upload.findViewById(R.id.tv_choose_category).performClick();
        Intent categoryIntent = awaitStarted(upload, CategorySelectActivity.class);
        CategorySelectActivity category = Robolectric.buildActivity(CategorySelectActivity.class, categoryIntent).setup().visible().get();
        RecyclerView categories = category.findViewById(R.id.recyclerview);
        // laidOut forces a layout so the rows exist as children for withText; the next line relies
        // on that same layout.
        waitFor(() -> withText(laidOut(categories), "Dance") != null);
        ((View) withText(categories, "Dance").getParent()).findViewById(R.id.layout_root).performClick();
        waitFor(category::isFinishing);
        // The category's result is handed to the upload form by hand, as the framework would on
        // return, since the two activities were built separately.
        shadowOf(upload).receiveResult(categoryIntent, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());

        ((EditText) upload.findViewById(R.id.et_thanksmsg)).setText("My first take #firsttake");
        // The title carries the hashtag #firsttake, which the tag page below looks up.
        upload.findViewById(R.id.layout_post).performClick();
        awaitStarted(upload, PostedFinishActivity.class);

        // The tag page is opened directly for that keyword; exactly one item in its grid shows
        // that the post reached the server under that tag.
        SearchTagActivity tag = Robolectric.buildActivity(SearchTagActivity.class,
                new Intent(app(), SearchTagActivity.class).putExtra("keyword", "firsttake").putExtra("title", "firsttake")).setup().visible().get();
        RecyclerView grid = tag.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void sharingAfterPostingHandsOnTheWatermarkedVideo() throws Exception {
        startSignedIn();
        File posted = new File(app().getExternalFilesDir(null), "posted.mp4");
        // A tiny file that begins like an MP4 ftyp box, enough to stand as the posted video.
        Files.write(posted.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        VideoJobsTest.videoSize(posted);
        PostedFinishActivity finished = Robolectric.buildActivity(PostedFinishActivity.class,
                new Intent(app(), PostedFinishActivity.class).putExtra("video_path", posted.getPath())).setup().visible().get();
        finished.findViewById(R.id.layout_share6).performClick();
        // Takes the chooser intent, unwraps the share intent inside it and reads the stream URI it
        // hands on.
        Uri video = VideoJobsTest.awaitAction(Intent.ACTION_CHOOSER).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file must have another name than posted.mp4, so a new file was written, and
        // it must be non-empty in the external files folder.
        assertNotEquals(posted.getName(), video.getLastPathSegment());
        assertTrue(new File(app().getExternalFilesDir(null), video.getLastPathSegment()).length() > 0);
    }

    @Test
    public void aSavedDraftIsListedUntilDeleted() {
        VideoUploadActivity2 upload = uploadForm();
        ((EditText) upload.findViewById(R.id.et_thanksmsg)).setText("Not ready yet");
        // Saving privately finishes the upload form at once, without waiting on the server.
        upload.findViewById(R.id.layout_private).performClick();
        assertTrue(upload.isFinishing());

        // frames follow the clock as on a device, so the notice stays its 4.6 s instead of one idle
        ShadowChoreographer.setPaused(true);
        // main was set by openCamera; the intent the form started is delivered to it by hand, as
        // the framework would for a running main screen.
        main.onNewIntent(awaitStarted(upload, MainActivity.class));
        View notice = main.findViewById(R.id.layout_private_save);
        waitFor(() -> notice.isShown() && notice.getWidth() > 0);
        tap(notice);
        // Frames are resumed after the tap so the following waits are not slowed by the paused
        // choreographer.
        ShadowChoreographer.setPaused(false);
        waitFor(() -> VideoJobsTest.find(main.getSupportFragmentManager(), MyPageChildFragment.class) != null);
        RecyclerView myVideos = VideoJobsTest.find(main.getSupportFragmentManager(), MyPageChildFragment.class).getView().findViewById(R.id.list);
        // The second row of the my-page list is the one that opens the draft list.
        tap(shownRow(myVideos, 1).findViewById(R.id.iv_img));
        PrivateVideoListActivity drafts = Robolectric.buildActivity(PrivateVideoListActivity.class,
                awaitStarted(main, PrivateVideoListActivity.class)).setup().visible().get();
        RecyclerView grid = drafts.findViewById(R.id.recyclerview);
        // Exactly one draft, the take saved above; laidOut then makes its row a child so
        // getChildAt(0) finds it.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        laidOut(grid);
        tap(grid.getChildAt(0).findViewById(R.id.iv_img));
        // The player is started for a result, so it is taken from the for-result queue, not the
        // plain started queue.
        Intent playIntent = shadowOf(drafts).getNextStartedActivityForResult().intent;
        VideoPlayActivity2 player = Robolectric.buildActivity(VideoPlayActivity2.class, playIntent).setup().visible().get();
        tap(player.findViewById(R.id.iv_share));
        shadowOf(Looper.getMainLooper()).idle();
        tap(player.findViewById(R.id.layout_share4));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        // The player's result code is passed back to the draft list with no data; the list must
        // then be empty.
        shadowOf(drafts).receiveResult(playIntent, shadowOf(player).getResultCode(), null);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    /**
     * Runs VideoJobsTest.layout and hands back the same view, so it can be used inside an
     * expression.
     */
    private static View laidOut(View v) {
        VideoJobsTest.layout(v);
        return v;
    }
}
