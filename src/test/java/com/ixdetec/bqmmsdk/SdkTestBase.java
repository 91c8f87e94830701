package com.ixdetec.bqmmsdk;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.net.NetworkExecutor;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;
import com.ixdetec.bqmmsdk.sdk.SdkInfo;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.utils.DownloadObservable;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.bqmm.EmojiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in per class and, per test, a fresh SDK (its singletons belong to the
 * previous test's application) configured for the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static EmojiServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() {
        server = EmojiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void initSdk() throws Exception {
        for (Class<?> c : new Class<?>[]{BQMM.class, DownloadManager.class, NetworkExecutor.class, DownloadObservable.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        SdkInfo.serverHost = "http://127.0.0.1:" + server.port();
        BQMM.getInstance().initConfig(app, "ztx_app_id", "ztx_app_secret"); // the app's own setting (CommunityApplication)
    }

    /** Runs the main looper until the condition holds (network and download threads post there). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Starts a download of the package as the store row's button does (the row has name, chat icon and kind). */
    protected static EmojiDownEntry download(String guid, boolean small) {
        EmoticonPackage emoticonPackage = new EmoticonPackage();
        emoticonPackage.setGuid(guid);
        emoticonPackage.setIsEmoji(small);
        emoticonPackage.setChatIcon(SdkInfo.serverHost + "/img/" + guid + "/icon.png");
        EmojiDownEntry entry = new EmojiDownEntry();
        entry.status = EmojiDownEntry.DownLoadStatus.DOWNLOADING;
        entry.setEmoticonPackage(emoticonPackage);
        EmojiDownloader.startDownload(entry);
        return entry;
    }

    /** Database rows of a downloaded package ("1" = small emojis), without its files. */
    protected void savePackage(String guid, String isDefault, String... codes) {
        BQMMDBService db = new BQMMDBService(app);
        EmojiPackage p = new EmojiPackage();
        p.setGuid(guid);
        p.setIsDefaultPackage(isDefault);
        db.savePackage(p);
        for (String code : codes) {
            Emoji e = new Emoji();
            e.setGuid(guid + "-" + code);
            e.setEmoCode(code);
            e.setPackageId(guid);
            e.setIsDefaultEmoji(isDefault);
            db.saveEmoji(e);
        }
    }

    /** A keyboard loaded in an activity, joined to the SDK. */
    protected BQMMKeyboard keyboard(FragmentActivity activity) {
        BQMMKeyboard keyboard = new BQMMKeyboard(activity, null);
        activity.setContentView(keyboard);
        BQMM.getInstance().setKeyboard(keyboard);
        BQMM.getInstance().load();
        shadowOf(Looper.getMainLooper()).idle();
        return keyboard;
    }

    protected static FragmentActivity activity() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }
}
