/*
 * Drives FileDownloadTask by hand: doInBackground and onPostExecute are called directly on the
 * test thread, and the callback writes its outcome into a string. A complete copy reports success.
 * When fewer bytes arrived than expected, the task reports failure and deletes the partial file.
 */
package com.britevia.amazer.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each callback appends "success" or "fail", so an exact match shows exactly one callback ran.
     */
    private final StringBuilder result = new StringBuilder();

    private FileDownloadTask newTask() {
        return new FileDownloadTask(RuntimeEnvironment.getApplication(), new FileDownloadTask.DownloadCallback() {
            @Override
            public void onSuccess() {
                result.append("success");
            }

            @Override
            public void onFail() {
                result.append("fail");
            }
        });
    }

    @Test
    public void aDownloadOfTheAnnouncedLengthSucceeds() throws Exception {
        File source = tmp.newFile("src.bin");
        byte[] bytes = new byte[3000];
        // The nonzero last byte means a zero-filled or truncated file of the wrong content fails
        // the array comparison.
        bytes[2999] = 7;
        Files.write(source.toPath(), bytes);
        File target = new File(tmp.getRoot(), "out.bin");

        FileDownloadTask task = newTask();
        // A file URI stands in for the remote source, and the value returned here is the length
        // passed on to onPostExecute.
        Long length = task.doInBackground(source.toURI().toString(), target.getPath());
        task.onPostExecute(length);

        assertEquals("success", result.toString());
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aShortDownloadFailsAndItsFileIsDeleted() throws Exception {
        File target = tmp.newFile("partial.bin");
        FileDownloadTask task = newTask();
        // Setting filePath and downloadedBytes directly imitates a download that stopped after 100
        // of 3000 bytes, without any transfer.
        task.filePath = target.getPath();
        task.downloadedBytes = 100;
        // 100 bytes received against 3000 expected counts as a failure, and the target file is
        // removed.
        task.onPostExecute(3000L);

        assertEquals("fail", result.toString());
        assertFalse(target.exists());
    }
}
