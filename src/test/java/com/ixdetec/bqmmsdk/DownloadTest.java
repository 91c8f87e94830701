/*
 * Drives the SDK's package download, package deletion, emoji save and cache migration against the
 * server that SdkTestBase starts. It then checks the files under the app's files directory, the
 * rows read back through BQMMDBService, the local broadcasts and the preference values. Download
 * results reach the test by being posted to the main looper, so the assertions first wait in
 * await, which idles that looper until the condition holds or fifteen seconds pass.
 */
package com.ixdetec.bqmmsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;
import com.ixdetec.bqmmsdk.ui.store.EmojiSetting;
import com.ixdetec.bqmmsdk.utils.DownloadObservable;
import com.ixdetec.bqmmsdk.utils.DownloadObserver;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry.DownLoadStatus;
import com.ixdetec.common.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DownloadTest extends SdkTestBase {
    /**
     * Every intent received on the "notification_package" local broadcast after listen() runs; the
     * tests read index 0 as the first package-change notice.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    /**
     * Registers on this test's application, so it has to be called before the action that
     * broadcasts, or the notice is missed.
     */
    private void listen() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("notification_package"));
    }

    /**
     * Where downloads land and where migration moves files: files dir plus mmemoji_cache/<guid>,
     * not the cache dir of the old layout.
     */
    private File dir(String guid) {
        return new File(app.getFilesDir(), "mmemoji_cache/" + guid);
    }

    @Test
    public void downloadSavesFilesAndRowsAndTellsOfIt() throws Exception {
        final List<Integer> progress = new ArrayList<Integer>();
        DownloadObservable.getInstance().addObserver(new DownloadObserver() {
            @Override
            public void onEntryChanged(EmojiDownEntry entry) {
                progress.add(entry.getProgress());
            }
        });
        listen();
        // The false argument goes to setIsEmoji, marking a package of big stickers rather than
        // small emojis.
        final EmojiDownEntry entry = download("cat", false);
        await(() -> entry.status == DownLoadStatus.DONE);
        assertTrue(new File(dir("cat"), "title_keyboard_icon.png").isFile());
        assertTrue(new File(dir("cat"), "IMAGE_cat-bye.gif").isFile());
        BQMMDBService db = new BQMMDBService(app);
        assertEquals("cat", db.getPackagesByGuid("cat").get(0).getGuid());
        // Two rows are expected for the server's cat package, counted among the emojis of packages
        // that are not default.
        assertEquals(2, db.getNonDefaultEmojis().size());
        assertEquals("packagechange_action_add", broadcasts.get(0).getStringExtra("packagechange_action"));
        assertEquals(5, entry.getTotal_size());
        // The next-to-last progress report is checked rather than the last one; with a total of 5
        // it must read 4.
        assertEquals(Integer.valueOf(4), progress.get(progress.size() - 2));
    }

    @Test
    public void failedDownloadLetsTheNextPendingOneRun() throws Exception {
        // Three downloads start at once. "missing" is expected to fail, and the test checks that
        // its failure still lets the queued dog and cat downloads finish.
        final EmojiDownEntry missing = download("missing", false);
        final EmojiDownEntry dog = download("dog", false);
        final EmojiDownEntry cat = download("cat", false);
        await(() -> missing.status == DownLoadStatus.FAIL);
        await(() -> cat.status == DownLoadStatus.DONE && dog.status == DownLoadStatus.DONE);
        // After the failure, the download state stored for "missing" must read "nomal".
        assertEquals("nomal", PreferenceUtils.getString(app, "package_downstate", "missing"));
    }

    @Test
    public void settingsDeleteAPackage() throws Exception {
        savePackage("dog", "0", "dog_run");
        // savePackage writes only rows, so the directory is made by hand to prove that deletion
        // removes files as well as rows.
        assertTrue(dir("dog").mkdirs());
        listen();
        // setup() runs create, start and resume, so the list is filled from the database before
        // its adapter is read.
        Activity a = Robolectric.buildActivity(EmojiSetting.class).setup().get();
        final ListView list = (ListView) a.findViewById(804);
        assertEquals(1, list.getAdapter().getCount());
        // Clicks a view inside the first row; deletion finishes later, hence the wait on the
        // adapter count.
        list.getAdapter().getView(0, null, list).findViewById(903).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        assertTrue(new BQMMDBService(app).getAllPackages().isEmpty());
        assertTrue(new BQMMDBService(app).getAllEmojis().isEmpty());
        assertFalse(dir("dog").exists());
        assertEquals("packagechange_action_remove", broadcasts.get(0).getStringExtra("packagechange_action"));
    }

    @Test
    public void saveEmojiUpdatesTheRowOfItsGuid() {
        savePackage("dog", "0", "dog_run");
        Emoji again = new BQMMDBService(app).getEmojisByCode("dog_run").get(0);
        // Id 0 makes the emoji look new, so a single row afterwards shows that saveEmoji matched
        // the row on its guid and updated it instead of inserting.
        again.setId(0);
        again.setEmoText("跑");
        new BQMMDBService(app).saveEmoji(again);
        assertEquals(1, new BQMMDBService(app).getAllEmojis().size());
        assertEquals("跑", new BQMMDBService(app).getAllEmojis().get(0).getEmoText());
    }

    @Test
    public void migrationMovesOldCacheOrDownloadsAgain() throws Exception {
        BQMMDBService db = new BQMMDBService(app);
        // The pre-migration location: mmemoji_cache under the cache dir.
        String old = new File(app.getCacheDir(), "mmemoji_cache").getPath();
        for (String guid : new String[]{"cat", "dog"}) {
            String emoji = guid.equals("cat") ? "cat-e" : "dog-run";
            EmojiPackage p = new EmojiPackage();
            p.setGuid(guid);
            p.setIsDefaultPackage("0");
            db.savePackage(p);
            Emoji e = new Emoji();
            e.setGuid(emoji);
            e.setPackageId(guid);
            e.setPathofImage(old + "/" + guid + "/IMAGE_" + emoji + ".gif");
            db.saveEmoji(e);
        }
        // Only cat gets old files; dog's image path points at nothing, so migration has to move
        // cat and download dog again.
        new File(old, "cat").mkdirs();
        assertTrue(new File(old, "cat/IMAGE_cat-e.gif").createNewFile());
        assertTrue(new File(old, "cat/THUMB_cat-e.png").createNewFile());
        // A stored SDK version of 0 marks the cache as old; afterwards the value must be 1.
        PreferenceUtils.putInt(app, "BQMMSDKVersion", "BQMMSDKVersion", 0);
        EmojiCacheMigrator.migrateEmojiCache(app);
        assertTrue(new File(dir("cat"), "THUMB_cat-e.png").isFile());
        // The row's image path is rewritten to the new directory.
        assertEquals(new File(dir("cat"), "IMAGE_cat-e.gif").getPath(), db.getEmojisByPackageId("cat").get(0).getPathofImage());
        await(() -> new File(dir("dog"), "IMAGE_dog-run.gif").isFile());
        assertEquals(1, PreferenceUtils.getInt(app, "BQMMSDKVersion", "BQMMSDKVersion"));
    }
}
