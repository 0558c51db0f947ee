/*
 * Checks that BS_WriteToSdcard writes to a directory on external storage only when the statistics
 * package is installed. setUp mounts storage with free space, locates the output directory and
 * clears the singleton's mCtx by reflection. The first test installs that package, triggers
 * setBuryAcId5 and polls for the file, because the file may appear after the call returns. It then
 * expects a profile line with a uuid, followed by the event line. The second test expects no
 * directory at all.
 */
package com.tallalix.sc.common.buried.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BS_WriteToSdcardTest {

    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // Registers block counts for the storage path, so StatFs queries on it report free space.
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        dir = new File(storage, BS_Utils.saveFile);
        // the writer is a process-wide singleton: let this test's application be its first caller
        Field holder = Class.forName(BS_WriteToSdcard.class.getName() + "$BS_WriteToSdcardHolder")
                .getDeclaredField("bs_writeSd");
        holder.setAccessible(true);
        Field context = BS_WriteToSdcard.class.getDeclaredField("mCtx");
        context.setAccessible(true);
        context.set(holder.get(null), null);
    }

    @Test
    public void writesAProfileAndTheLineWhenTheStatisticsAppIsInstalled() throws Exception {
        PackageInfo stats = new PackageInfo();
        stats.packageName = "com.tallalix.statisticaldata";
        shadowOf(app.getPackageManager()).installPackage(stats);
        BS_WriteToSdcard.getInstance(app).setBuryAcId5("03");
        File[] files = null;
        String text = "";
        // Polls up to 50 times at 100 ms, about five seconds, and stops once the text holds
        // ch2_id.
        for (int i = 0; i < 50 && !text.contains("ch2_id"); i++) {
            Thread.sleep(100);
            files = dir.listFiles();
            text = files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        }
        assertEquals(1, files.length);
        // The file name must begin with the device UUID followed by an underscore.
        assertTrue(files[0].getName().startsWith(BS_CPUtils.getInstance().getDeviceUUID(app) + "_"));
        String[] lines = text.split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].contains("\"uuid\""));
        assertTrue(lines[1], lines[1].startsWith("{\"ac_id\":5,\"xm\":\"001002\",\"v\":\"1.0_1\",\"ch2_id\":\"03\""));
    }

    @Test
    public void writesNothingWithoutTheStatisticsApp() throws Exception {
        BS_WriteToSdcard.getInstance(app).setBuryAcId5("03");
        // A fixed 300 ms wait gives any write time to happen before the test checks that nothing
        // was created.
        Thread.sleep(300);
        assertFalse(dir.exists());
    }
}
