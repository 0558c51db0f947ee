/*
 * Tests the archive list screen against real package files. makeArchives builds four small
 * packages with aapt, once per class. setUp copies them into Download, adds each to the media
 * provider under authority media, and installs three of them at chosen versions in the shadow
 * package manager. open grants storage permissions, starts the activity and pumps the main looper
 * until its load task finishes. The tests cover the refused-permission dialog, the two groups with
 * their version labels and buttons, the empty text, cancelling on destroy, sortList, the installer
 * intent and batch delete.
 */
package com.tallalix.sc.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallalix.sc.installation.utils.IP_InstallApkInfo;
import com.tallalix.sc.installation.utils.IP_InstallApkUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class IP_ListApkActivityTest {

    /**
     * aapt links each manifest against this framework resource archive through -I.
     */
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * One temporary directory of archives, built once and copied by every test.
     */
    private static File archives;

    private IP_MediaFilesStandIn media;
    private File download;
    private ActivityController<IP_ListApkActivity> controller;
    private IP_ListApkActivity activity;

    /** Real archives built by aapt, as Robolectric's package manager parses them. */
    @BeforeClass
    public static void makeArchives() throws Exception {
        archives = Files.createTempDirectory("ip_archives").toFile();
        makeArchive("org.example.alpha", 3, "1.3", "Alpha");
        makeArchive("org.example.beta", 5, "5.0", "Beta");
        makeArchive("org.example.gamma", 1, "1.0", "Gamma");
        makeArchive("org.example.delta", 1, "1.0", "Delta");
    }

    private static void makeArchive(String pkg, int code, String name, String label) throws Exception {
        File src = new File(archives, pkg);
        File drawable = new File(src, "res/drawable");
        drawable.mkdirs();
        // Each archive reuses a drawable from the app's own resources as its icon.
        Files.copy(Paths.get("src/main/res/drawable/c_loading_funnel.png"), new File(drawable, "icon.png").toPath());
        // A minimal manifest with package, versionCode and versionName, plus an application label
        // and icon.
        Files.write(new File(src, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"" + code + "\" android:versionName=\"" + name + "\">"
                + "<application android:label=\"" + label + "\" android:icon=\"@drawable/icon\" /></manifest>").getBytes());
        // Writes the archive as archives/<last name segment>.apk; inheritIO sends aapt's output to
        // the test log.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", src + "/AndroidManifest.xml", "-S", src + "/res",
                "-I", FRAMEWORK_RES, "-F", archives + "/" + name(pkg)).inheritIO().start();
        // Any non-zero aapt exit code fails the class setup.
        assertEquals(0, aapt.waitFor());
    }

    private static String name(String pkg) {
        // Keeps the text after the last dot, so org.example.gamma becomes gamma.apk.
        return pkg.substring(pkg.lastIndexOf('.') + 1) + ".apk";
    }

    /** alpha installed at its version, beta older than its archive, delta newer, gamma absent. */
    @Before
    public void setUp() throws Exception {
        // Registers the media provider class under authority media, which the activity's
        // MediaStore queries reach.
        media = Robolectric.setupContentProvider(IP_MediaFilesStandIn.class, "media");
        download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        for (String pkg : new String[]{"org.example.alpha", "org.example.beta", "org.example.gamma", "org.example.delta"}) {
            File apk = new File(download, name(pkg));
            Files.copy(new File(archives, name(pkg)).toPath(), apk.toPath());
            // scan adds the file to the provider, so the activity's MediaStore query can find it.
            media.scan(apk);
        }
        install("org.example.alpha", 3);
        install("org.example.beta", 2);
        install("org.example.delta", 4);
    }

    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private void open() throws Exception {
        // Both storage permissions are granted, so the activity loads the list instead of asking
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(IP_ListApkActivity.class).setup();
        activity = controller.get();
        waitForList();
    }

    private void waitForList() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The status reaches FINISHED only once the result is handed over on the main looper, so
        // the looper is idled on each pass, for up to ten seconds.
        while (activity.asyncTaskLoadDataSource.getStatus() != AsyncTask.Status.FINISHED) {
            assertTrue("list load timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle runs whatever the finished task posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private View row(String label) {
        ExpandableListView list = view(R.id.ip_eplist_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child rows are those with a name view; group rows lack it and are skipped.
            TextView name = list.getChildAt(i).findViewById(R.id.ip_list_item_childre_txt_name);
            if (name != null && label.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> groups() {
        ExpandableListView list = view(R.id.ip_eplist_view);
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Group rows carry a name view; the name and the count are joined, as in Installed(2).
            View name = list.getChildAt(i).findViewById(R.id.ip_eplist_group_name);
            if (name != null) {
                groups.add(((TextView) name).getText() + text(list.getChildAt(i), R.id.ip_eplist_group_count));
            }
        }
        return groups;
    }

    @Test
    public void refusedStoragePermissionShowsItsDialogAndCloses() {
        // Nothing is granted here, so setup requests the permissions with code 10001.
        activity = Robolectric.buildActivity(IP_ListApkActivity.class).setup().get();
        assertEquals(10001, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Both permissions are denied.
        activity.onRequestPermissionsResult(10001, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message names the write permission.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Confirming the dialog finishes the activity once the looper runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsTheArchivesInTheirTwoGroups() throws Exception {
        open();
        // Installed holds alpha and delta, whose installed versions are at or above their
        // archives. Not installed holds beta, which is installed at a version older than its
        // archive, and gamma, which is absent.
        assertEquals(List.of("Installed(2)", "Not installed(2)"), groups());

        View alpha = row("Alpha");
        // The label is versionName_versionCode; alpha's archive equals the installed version, so
        // its install button is hidden.
        assertEquals("1.3_3", text(alpha, R.id.ip_list_item_children_txt_version));
        assertEquals(View.GONE, alpha.findViewById(R.id.ip_list_item_children_btn_install).getVisibility());
        // Delta's archive code 1 is below the installed 4, hence the Older prefix.
        assertEquals("Older: 1.0_1", text(row("Delta"), R.id.ip_list_item_children_txt_version));

        View beta = row("Beta");
        // Beta's archive code 5 is above the installed 2, which gives the Newer prefix and an
        // Update button.
        assertEquals("Newer: 5.0_5", text(beta, R.id.ip_list_item_children_txt_version));
        assertEquals("Update", text(beta, R.id.ip_list_item_children_btn_install));
        // The size is the archive's byte length formatted by Formatter.
        assertEquals(Formatter.formatFileSize(activity, new File(download, "beta.apk").length()),
                text(beta, R.id.ip_list_item_children_text_size));
        View gamma = row("Gamma");
        assertEquals("Install", text(gamma, R.id.ip_list_item_children_btn_install));
        // The icon comes from the archive's own drawable and is checked by its intrinsic width.
        assertEquals(16, ((ImageView) gamma.findViewById(R.id.ip_list_item_children_icon)).getDrawable().getIntrinsicWidth());
        assertEquals(View.VISIBLE, view(R.id.ip_list_apk_batch_delete_btn).getVisibility());
    }

    @Test
    public void withNoArchivesShowsTheEmptyText() throws Exception {
        // Deleting every external file row leaves the query nothing to list.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Files.getContentUri("external"), null, null);
        open();
        assertEquals(View.VISIBLE, view(R.id.ip_list_txt_empty).getVisibility());
        assertEquals(View.GONE, view(R.id.ip_eplist_view).getVisibility());
        assertEquals(View.GONE, view(R.id.ip_list_apk_batch_delete_btn).getVisibility());
    }

    @Test
    public void destroyedWhileLoadingCancelsTheLoad() throws Exception {
        // Only the write permission is granted, and destroy runs right after setup, before
        // waitForList lets the task finish.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(IP_ListApkActivity.class).setup().pause().stop().destroy().get();
        waitForList();
        assertTrue(activity.asyncTaskLoadDataSource.isCancelled());
    }

    @Test
    public void sortListPutsTheSelectedFirstAndEachPartLargestFirst() {
        IP_InstallApkInfo[] apks = new IP_InstallApkInfo[4];
        for (int i = 0; i < apks.length; i++) {
            apks[i] = new IP_InstallApkInfo();
            // The sizes are 1, 9, 2 and 5; the last two, 2 and 5, are marked selected.
            apks[i].setSize(new long[]{1, 9, 2, 5}[i]);
            apks[i].setState(i >= 2);
        }
        List<Long> sizes = new ArrayList<>();
        IP_InstallApkUtils utils = IP_InstallApkUtils.getInstance(RuntimeEnvironment.getApplication());
        // The input is copied into a mutable list, and the second argument is null.
        for (IP_InstallApkInfo apk : utils.sortList(new ArrayList<>(Arrays.asList(apks)), null)) {
            sizes.add(apk.getSize());
        }
        assertEquals("selected 5 and 2, then 9 and 1", List.of(5L, 2L, 9L, 1L), sizes);
    }

    @Test
    public void installButtonOpensTheSystemInstaller() throws Exception {
        open();
        // Gamma is not installed, so its button starts an install.
        row("Gamma").findViewById(R.id.ip_list_item_children_btn_install).performClick();

        long end = System.currentTimeMillis() + 10000;
        Intent intent;
        // Polls for the started intent for up to ten seconds, without idling the looper.
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null) {
            assertTrue("installer not started", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent carries a file Uri to the archive's absolute path, with the package-archive
        // MIME type.
        assertEquals(Uri.parse("file://" + new File(download, "gamma.apk").getAbsolutePath()), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void batchDeleteRemovesTheChosenArchives() throws Exception {
        open();
        Button batch = view(R.id.ip_list_apk_batch_delete_btn);
        Button delete = view(R.id.ip_list_apk_delete_all_btn);
        // Enters select mode; the idle runs what the click posted.
        batch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cancel", batch.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.ip_list_apk_ll).getVisibility());
        // The ad view is hidden, not removed, while selecting.
        assertEquals(View.INVISIBLE, view(R.id.install_package_adView).getVisibility());
        // Alpha starts checked. Because unchecking alpha and delta below disables delete, delta
        // must also start checked and no other row can.
        assertTrue(((CheckBox) row("Alpha").findViewById(R.id.ip_list_item_children_cbx_selected)).isChecked());
        assertTrue(delete.isEnabled());

        // Unchecking alpha and delta leaves nothing selected, which disables delete.
        click("Alpha");
        click("Delta");
        assertFalse(delete.isEnabled());
        // Checking gamma and delta selects the two archives to delete.
        click("Gamma");
        click("Delta");
        assertTrue(delete.isEnabled());

        // The sizes are summed before deletion, because the files are gone afterwards.
        long freed = new File(download, "gamma.apk").length() + new File(download, "delta.apk").length();
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(download, "gamma.apk").exists());
        assertFalse(new File(download, "delta.apk").exists());
        assertTrue(new File(download, "alpha.apk").exists());
        Cursor left = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_data"}, null, null, null);
        // Only alpha and beta remain in the media table.
        assertEquals(2, left.getCount());
        left.close();
        // One archive is left in each group.
        assertEquals(List.of("Installed(1)", "Not installed(1)"), groups());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.ct_cleantask_toast_text);
        // The toast reports the count and the freed bytes, formatted by Formatter.
        assertEquals("Deleted 2 apks , " + Formatter.formatFileSize(activity, freed) + " freed", toast.getText().toString());

        // Pressing the button again, now labelled Cancel, leaves select mode; a full second of
        // looper time lets delayed UI work run.
        batch.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("Batch delete", batch.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.install_package_adView).getVisibility());
        assertEquals(View.GONE, view(R.id.ip_list_apk_ll).getVisibility());
    }

    private void click(String label) {
        ExpandableListView list = view(R.id.ip_eplist_view);
        View row = row(label);
        // Clicks at the row's flat position as a tap would, then idles so the check state and the
        // delete button update.
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
