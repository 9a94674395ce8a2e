/*
 * Checks under Robolectric how the download record written by
 * AudioDownloader.putDownloaded(context, path, size) is read back against a 10-byte file in the
 * cache folder. The record counts as downloaded only while the file exists and its length matches
 * the recorded size; a size mismatch moves it from the with-file check to the without-file check.
 */
package com.ralvivex.skesl.env;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloaderTest {

    @Test
    public void aRecordCountsAsDownloadedWithAFileOnlyWhenTheFileIsWhole() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "a.mp3");
        FileOutputStream out = new FileOutputStream(file);
        // Ten zero bytes, so a recorded size of 10 matches the file's length and a size of 20 does
        // not.
        out.write(new byte[10]);
        out.close();

        // There is no record yet, so an existing file alone does not count as downloaded.
        assertFalse(AudioDownloader.isDownloaded(context, file.getPath()));
        AudioDownloader.putDownloaded(context, file.getPath(), 10);
        assertTrue(AudioDownloader.isDownloaded(context, file.getPath()));

        // Re-recording the same 10-byte file with size 20 drops it from isDownloadedWithFile and
        // puts it in isDownloadedWithoutFile.
        AudioDownloader.putDownloaded(context, file.getPath(), 20);
        assertFalse(AudioDownloader.isDownloadedWithFile(context, file.getPath()));
        assertTrue(AudioDownloader.isDownloadedWithoutFile(context, file.getPath()));

        file.delete();
        // Once the file is gone, even a matching size of 10 leaves the path not downloaded.
        AudioDownloader.putDownloaded(context, file.getPath(), 10);
        assertFalse(AudioDownloader.isDownloaded(context, file.getPath()));
    }
}
