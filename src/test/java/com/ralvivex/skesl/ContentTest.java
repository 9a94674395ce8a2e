package com.ralvivex.skesl;

import android.content.Context;

import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Base of the tests that download: a fresh content database and the content server stand-in
 * serving the files a test puts in its temporary folder.
 */
public abstract class ContentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected ContentServer server;
    protected Context ctx;

    @Before
    public void startContent() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        resetContentDatabase();
        server = ContentServer.start(tmp.getRoot());
    }

    @After
    public void stopContent() {
        server.stop();
    }

    /**
     * DBHelper's singleton outlives each test's Application: dropping it makes the next use copy a
     * fresh content database.
     */
    public static void resetContentDatabase() throws Exception {
        Field f = DBHelper.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Puts a file of size bytes on the content server as http://hostPath. */
    protected File serve(String hostPath, int size) throws Exception {
        File file = new File(tmp.getRoot(), hostPath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }
}
