/*
 * Builds the emoji keyboard in Robolectric activities over rows saved by savePackage or over a
 * real download. It checks the keyboard's tabs, pages and pictures, and what a tap sends through
 * the listener set on the BQMM singleton. It also checks how received codes turn back into Emoji
 * objects and what usage and download reports reach the server. Each test gets a fresh BQMM from
 * SdkTestBase, so the listener, edit view and send button set here do not carry over. page()
 * selects a tab on the keyboard's pager and returns the grid of the fragment now visible.
 */
package com.ixdetec.bqmmsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.sdk.SdkInfo;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.ui.keyboard.DefaultEmojiFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.RecommendFragment;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;
import com.ixdetec.bqmmsdk.widget.EmojiPackageFragment;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class KeyboardTest extends SdkTestBase {
    /**
     * What the listener reports, in order: a sent face adds one Emoji, and a mixed message adds
     * its pieces list and then its hasEmoji flag.
     */
    private final List<Object> sent = new ArrayList<Object>();

    private final IBqmmSendMessageListener listener = new IBqmmSendMessageListener() {
        @Override
        public void onSendFace(Emoji emoji) {
            sent.add(emoji);
        }

        @Override
        public void onSendMixedMessage(List<Object> contents, boolean hasEmoji) {
            sent.add(contents);
            sent.add(hasEmoji);
        }
    };

    /** The shown page's grid, after selecting the page of the given tab. */
    private static GridView page(FragmentActivity activity, BQMMKeyboard keyboard, int tab, Class<?> type) throws Exception {
        ((ViewPager) keyboard.findViewById(10000001)).setCurrentItem(tab);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // An exact class match together with the user-visible hint picks the page just
            // selected, because the pager also keeps the fragments of neighbouring pages alive.
            if (f.getClass() == type && f.getUserVisibleHint()) {
                // The fragment's root view is the grid itself.
                return (GridView) f.getView();
            }
        }
        // Reached when no visible fragment of that class exists, such as a tab index that holds
        // another kind of page.
        throw new AssertionError("no page " + type);
    }

    @Test
    public void keyboardShowsRecommendTabAndPackagePages() throws Exception {
        // One big-sticker package ("0") and one small-emoji package ("1").
        savePackage("cat", "0", "cat_hi");
        savePackage("smile", "1", "ok");
        final FragmentActivity activity = activity();
        BQMMKeyboard keyboard = keyboard(activity);
        // Two packages give three pages and three tab views, one more than the packages; the wait
        // below finds a RecommendFragment among them.
        assertEquals(3, ((ViewPager) keyboard.findViewById(10000001)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) ((ViewGroup) keyboard.findViewById(10000004)).getChildAt(0)).getChildCount());
        // The recommend page fills from the server's answer, so the wait passes once some
        // RecommendFragment shows "小狗".
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof RecommendFragment && "小狗".equals(((TextView) f.getView().findViewById(130000002)).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void keyboardTipsNewPackagesInTheStore() throws Exception {
        final BQMMKeyboard keyboard = keyboard(activity());
        // The keyboard is built with no packages saved; the test waits until the view with this id
        // turns visible.
        await(() -> keyboard.findViewById(100000021).getVisibility() == View.VISIBLE);
    }

    /** The store button and a downloaded sticker have pictures that show. */
    @Test
    public void storeButtonAndStickerHavePictures() throws Exception {
        // A real download, so the sticker has an image file on disk to decode.
        EmojiDownEntry cat = download("cat", false);
        await(() -> cat.status == EmojiDownEntry.DownLoadStatus.DONE);
        FragmentActivity activity = activity();
        BQMMKeyboard keyboard = keyboard(activity);
        // The cast fails if the store button's background is not a BitmapDrawable.
        assertNotNull(((BitmapDrawable) keyboard.findViewById(10000003).getBackground()).getBitmap());
        Emoji sticker = (Emoji) page(activity, keyboard, 1, EmojiPackageFragment.class).getAdapter().getItem(0);
        Bitmap picture = BitmapFactory.decodeFile(sticker.getPathofImage());
        // Full alpha at the centre shows the decoded file has opaque content.
        assertEquals(255, Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
    }

    @Test
    public void pickingABigEmojiSendsIt() throws Exception {
        // Saved with two codes in this order, so grid position 1 is cat_bye.
        savePackage("cat", "0", "cat_hi", "cat_bye");
        FragmentActivity activity = activity();
        BQMM.getInstance().setBqmmSendMsgListener(listener);
        GridView grid = page(activity, keyboard(activity), 1, EmojiPackageFragment.class);
        // The arguments are a null view, position 1 and id 1; the second sticker reaches the
        // listener through onSendFace.
        grid.performItemClick(null, 1, 1);
        assertEquals("cat_bye", ((Emoji) sent.get(0)).getEmoCode());
    }

    @Test
    public void textWithSmallEmojisIsSentAsPieces() throws Exception {
        savePackage("smile", "1", "ok");
        FragmentActivity activity = activity();
        BQMMEditView edit = new BQMMEditView(activity);
        BQMMSendButton send = new BQMMSendButton(activity);
        // The edit view and send button are registered before the taps, because the taps write
        // into the registered edit view.
        BQMM.getInstance().setEditView(edit);
        BQMM.getInstance().setSendButton(send);
        BQMM.getInstance().setBqmmSendMsgListener(listener);
        GridView grid = page(activity, keyboard(activity), 1, DefaultEmojiFragment.class);
        edit.setText("hi ");
        edit.setSelection(3);
        // Two taps at position 0 and one at position 1 leave "hi [ok]". Position 0 inserts [ok],
        // and the position-1 tap removes the last code as a whole.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals("hi [ok]", edit.getText().toString());
        // Sending splits the text into a string and an Emoji, reports true for hasEmoji and clears
        // the edit view.
        send.performClick();
        List<Object> pieces = (List<Object>) sent.get(0);
        assertEquals("hi ", pieces.get(0));
        assertEquals("ok", ((Emoji) pieces.get(1)).getEmoCode());
        assertEquals(true, sent.get(1));
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void receivedCodesBecomeEmojis() throws Exception {
        final List<Emoji> big = new ArrayList<Emoji>();
        final List<Emoji> small = new ArrayList<Emoji>();
        // Each pair is a text and a flag; in the mixed data "0" stays a string and "1" is looked
        // up as an emoji code.
        JSONArray face = new JSONArray("[[\"dog_run\",\"1\"]]");
        BQMM.getInstance().fetchBigEmojiByCodeList(app, BQMMMessageHelper.parseFaceMsgData(face), collect(big));
        final List<Object> mixed = BQMMMessageHelper.parseMixedMsgData(new JSONArray("[[\"hi \",\"0\"],[\"lol\",\"1\"]]"));
        // Only the emoji pieces are fetched; "hi " stays text.
        BQMM.getInstance().fetchSmallEmojiByCodeList(app, BQMMMessageHelper.findEmojiFormMixedMsg(mixed), collect(small));
        await(() -> big.size() == 1 && small.size() == 1);
        assertTrue(big.get(0).getMainImage().endsWith("/img/dog/dog-run.gif"));
        assertEquals("dog", big.get(0).getPackageId());
        // A round trip: mixed data to a string and back, with the fetched small emoji put in place
        // of its code.
        List<Object> pieces = BQMMMessageHelper.parseMixedMsg(BQMMMessageHelper.parseMixedMsgToString(mixed), small);
        assertEquals(Arrays.asList("hi ", small.get(0)), pieces);
    }

    /**
     * Adds successful results to the list and ignores errors, so a failed fetch shows only as the
     * await timing out.
     */
    private static IFetchEmojisByCodeListCallback collect(final List<Emoji> into) {
        return new IFetchEmojisByCodeListCallback() {
            @Override
            public void onSuccess(List<Emoji> emojis) {
                into.addAll(emojis);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        };
    }

    @Test
    public void usageAndDownloadsAreReported() throws Exception {
        Emoji emoji = new Emoji();
        emoji.setGuid("cat-hi");
        emoji.setPackageId("cat");
        // A sent face is reported as usage and trackEvent as a download; both reach the server
        // asynchronously, so the test waits on the server's records.
        BQMM.getInstance().onSendFace(emoji);
        SdkInfo.trackEvent("dog", "download");
        await(() -> server.usages.size() == 1 && server.downloads.containsKey("dog"));
        // The usage body is JSON that carries the emoji's guid under emoji_id.
        assertTrue(server.usages.get(0).contains("\"emoji_id\":\"cat-hi\""));
    }
}
