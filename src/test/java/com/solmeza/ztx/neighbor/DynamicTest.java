/*
 * Checks the social tab's feed under Robolectric with the h1500dp qualifier. The tests cover
 * paging, posting with a photo, praise and comments, deleting from a detail, a neighbour's own
 * feed with a report, and a session ended elsewhere. Posts are created with direct server calls
 * under one signed-in account before the viewing account signs in. The feed is then found in the
 * social fragment's content container. row() polls until a text appears in the recycler and
 * returns the laid-out child holding it. SocialTestSupport drops stale requests before each test.
 */
package com.solmeza.ztx.neighbor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.ztx.R;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.neighbor.dynamic.ApplyDynamicFragment;
import com.solmeza.ztx.neighbor.dynamic.DynamicFragment;
import com.solmeza.ztx.neighbor.dynamic.TweetDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.signIn;
import static com.solmeza.ztx.AppTestSupport.texts;
import static com.solmeza.ztx.neighbor.PostBarTest.popupItem;
import static com.solmeza.ztx.neighbor.SocialTestSupport.choose;
import static com.solmeza.ztx.neighbor.SocialTestSupport.openSocialTab;
import static com.solmeza.ztx.neighbor.SocialTestSupport.openSubTab;
import static com.solmeza.ztx.neighbor.SocialTestSupport.shown;
import static com.solmeza.ztx.neighbor.SocialTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class DynamicTest {

    @Before
    public void dropStaleRequests() throws Exception {
        SocialTestSupport.dropStaleRequests();
    }

    static DynamicFragment feed(SocialFragment social) {
        // The feed is the fragment in R.id.content of the social fragment's child manager; the
        // cast fails when another sub-tab sits there.
        return (DynamicFragment) social.getChildFragmentManager().findFragmentById(R.id.content);
    }

    static View row(DynamicFragment feed, String text) throws Exception {
        RecyclerView list = feed.getUltimateRecycler().mRecyclerView;
        // The wait covers the whole list, and the scan then returns the first laid-out child
        // containing the text; a row outside the laid-out children is never returned.
        waitUntil(() -> texts(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError(text);
    }

    @Test
    public void feedShowsTenDynamicsAndLoadsTheOlderOnesAtTheEnd() throws Exception {
        String other = signIn("13900001401", "阿明");
        // Twelve posts from another account against a first page of ten: the feed shows 动态12 and
        // holds exactly ten items, and older posts remain for the next page.
        for (int i = 1; i <= 12; i++) call("/sns/tweetTwo/sendTweet", "sess_id", other, "text", "动态" + i);
        signIn("13900001402", "小红");

        DynamicFragment feed = feed(openSocialTab());
        row(feed, "动态12");
        assertEquals(10, feed.getAdapter().getAdapterItemCount());
        // Scrolling far past the end makes the feed load more, after which the count exceeds ten.
        feed.getUltimateRecycler().mRecyclerView.scrollBy(0, 100000);
        waitUntil(() -> feed.getAdapter().getAdapterItemCount() > 10);
    }

    @Test
    public void postADynamicWithAPhotoFromTheAlbum() throws Exception {
        signIn("13900001403", "阿强");
        SocialFragment social = openSocialTab();
        MainActivity main = (MainActivity) social.getActivity();
        openSubTab(social, 2);
        DynamicFragment feed = (DynamicFragment) openSubTab(social, 0);
        feed.getUltimateRecycler().getCustomFloatingActionView().performClick();
        // The floating button starts SocialActivity for a result, and the test builds that
        // activity itself from the captured intent.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        SocialActivity host = Robolectric.buildActivity(SocialActivity.class, open).setup().visible().get();
        ApplyDynamicFragment apply = (ApplyDynamicFragment) host.getSupportFragmentManager().getFragments().get(0);

        ((EditText) apply.getView().findViewById(R.id.et_dynamic)).setText("今天天气真好");
        GridView grid = apply.getView().findViewById(R.id.gv);
        // Tapping the grid's first cell brings up the chooser, whose photo entry starts the album
        // picker captured next.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        choose(host.getString(R.string.text_choose_photo));
        ShadowActivity.IntentForResult album = shadowOf(host).getNextStartedActivityForResult();
        File photo = new File(host.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The album result returns the one PNG path under pickImage.
        shadowOf(host).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));
        // The bar's right text sends the post; the host then finishes with RESULT_OK.
        apply.getFlexibleBar().getRightTextView().performClick();
        waitUntil(host::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());

        // Handing that result back to main is followed by the new row appearing with one image in
        // its grid.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        View row = row(feed, "今天天气真好");
        assertEquals(1, ((GridView) row.findViewById(R.id.gv)).getAdapter().getCount());
    }

    @Test
    public void praiseCommentAndWithdrawThePraise() throws Exception {
        String other = signIn("13900001404", "老王");
        call("/sns/tweetTwo/sendTweet", "sess_id", other, "text", "求推荐装修师傅");
        signIn("13900001405", "小李");
        DynamicFragment feed = feed(openSocialTab());
        View row = row(feed, "求推荐装修师傅");

        // The review icon opens a popup; item 0 praises the post, after which the row reads
        // 1人觉得很赞.
        row.findViewById(R.id.tv_ic_review).performClick();
        popupItem(0).performClick();
        waitUntil(() -> texts(row).contains("1人觉得很赞"));

        row.findViewById(R.id.tv_ic_review).performClick();
        // Item 1 opens the comment box, which lives in the feed fragment's view rather than the
        // row, and submitting adds one entry to the row's comment list.
        popupItem(1).performClick();
        ((EditText) feed.getView().findViewById(R.id.et_review)).setText("我认识一个");
        feed.getView().findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> ((ListView) row.findViewById(R.id.lv)).getAdapter().getCount() == 1);

        row.findViewById(R.id.tv_ic_review).performClick();
        // Once praised, item 0's second text is the platform cancel string; tapping it hides the
        // praise bar and the author's feed reports number 0.
        assertEquals(feed.getString(android.R.string.cancel), texts(popupItem(0)).get(1));
        popupItem(0).performClick();
        waitUntil(() -> row.findViewById(R.id.lin_praise).getVisibility() == View.GONE);
        assertTrue(call("/sns/tweetTwo/index", "sess_id", other, "way", "up").contains("\"number\":0"));
    }

    @Test
    public void detailOfMyDynamicDeletesIt() throws Exception {
        String me = signIn("13900001406", "小周");
        call("/sns/tweetTwo/sendTweet", "sess_id", me, "text", "出售旧自行车");
        SocialFragment social = openSocialTab();
        View row = row(feed(social), "出售旧自行车");

        row.findViewById(R.id.tv_dynamic).performClick();
        // The detail is added to the manager that holds the social fragment, so it is looked up
        // there and awaited until resumed.
        waitUntil(() -> social.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TweetDetailFragment && f.isResumed()));
        Fragment detail = social.getFragmentManager().getFragments().stream().filter(f -> f instanceof TweetDetailFragment).findFirst().get();
        // The delete control is awaited visible because this post belongs to the signed-in
        // account; on a neighbour's post it stays GONE.
        waitUntil(() -> detail.getView().findViewById(R.id.tv_delete).getVisibility() == View.VISIBLE);
        assertTrue(texts(detail.getView()).contains("出售旧自行车"));
        detail.getView().findViewById(R.id.tv_delete).performClick();
        // The latest dialog is the delete confirmation; confirming removes the post from the
        // server and from the feed once the social fragment is resumed again.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_positive).performClick();
        waitUntil(() -> social.isResumed() && !texts(feed(social).getView()).contains("出售旧自行车"));
        assertFalse(call("/sns/tweetTwo/index", "sess_id", me, "way", "up").contains("出售旧自行车"));
    }

    @Test
    public void backFromADetailTheFeedShowsEachDynamicOnce() throws Exception {
        String other = signIn("13900001410", "老刘");
        call("/sns/tweetTwo/sendTweet", "sess_id", other, "text", "面包店开业了");
        signIn("13900001411", "小陈");
        SocialFragment social = openSocialTab();
        DynamicFragment feed = feed(social);
        row(feed, "面包店开业了").findViewById(R.id.tv_dynamic).performClick();
        waitUntil(() -> social.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TweetDetailFragment && f.isResumed()));
        // A post made while the detail is open must show up on return without repeating posts the
        // feed already held.
        call("/sns/tweetTwo/sendTweet", "sess_id", other, "text", "面包店明天打折");

        ((UltimateFragment) social.getFragmentManager().getFragments().stream().filter(f -> f instanceof TweetDetailFragment).findFirst().get()).onLeftClickListener();
        // The adapter's data list is kept and polled until the new post appears; comparing
        // distinct tweet values with the list size shows that no post appears twice.
        java.util.List<?> shown = feed.getAdapter().getAdapterData();
        waitUntil(() -> String.valueOf(shown).contains("面包店明天打折"));
        assertEquals(shown.size(), shown.stream().map(m -> String.valueOf(((java.util.Map<?, ?>) m).get("tweet"))).distinct().count());
    }

    @Test
    public void aNeighboursDynamicsFromTheirPortraitAndReportOne() throws Exception {
        String other = signIn("13900001407", "陈阿姨");
        call("/sns/tweetTwo/sendTweet", "sess_id", other, "text", "广场舞八点开始");
        signIn("13900001408", "小吴");
        SocialFragment social = openSocialTab();
        row(feed(social), "广场舞八点开始").findViewById(R.id.iv_portrait).performClick();
        // Tapping the portrait starts SocialActivity, which is built from the captured intent and
        // shows the stranger-info fragment.
        SocialActivity host = Robolectric.buildActivity(SocialActivity.class, shadowOf(social.getActivity()).getNextStartedActivity()).setup().visible().get();
        UltimateFragment info = shown(host, com.solmeza.ztx.neighbor.group.StrangerInfoFragment.class);
        // Waits for a tag on the dynamic entry before tapping it.
        waitUntil(() -> info.getView().findViewById(R.id.lin_dynamic).getTag() != null);
        info.getView().findViewById(R.id.lin_dynamic).performClick();

        DynamicFragment theirs = shown(host, DynamicFragment.class);
        // The neighbour feed's title is the nickname followed by 的 and text_dynamic.
        assertEquals("陈阿姨的" + host.getString(R.string.text_dynamic), theirs.getFlexibleBar().getTitle());
        row(theirs, "广场舞八点开始").findViewById(R.id.tv_dynamic).performClick();
        TweetDetailFragment detail = shown(host, TweetDetailFragment.class);
        waitUntil(() -> texts(detail.getView()).contains("广场舞八点开始"));
        // Another account's post shows no delete control.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.tv_delete).getVisibility());

        detail.getFlexibleBar().getRightTextView().performClick();
        com.solmeza.ztx.neighbor.dynamic.UserProfileFrag report = shown(host, com.solmeza.ztx.neighbor.dynamic.UserProfileFrag.class);
        report.getFlexibleBar().getRightTextView().performClick();
        // Reporting without a reason yields the server's missing-content error as a toast;
        // choosing the advertising reason then gets the success toast.
        waitUntil(() -> "缺少参数 content".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        report.getView().findViewById(R.id.rl_advertising).performClick();
        report.getFlexibleBar().getRightTextView().performClick();
        waitUntil(() -> host.getString(R.string.text_report_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSessionEndedElsewhereLeadsBackToTheEntryScreen() throws Exception {
        String me = signIn("13900001409", "换手机的人");
        call("/sns/tweetTwo/sendTweet", "sess_id", me, "text", "今天搬家");
        SocialFragment social = openSocialTab();
        View row = row(feed(social), "今天搬家");
        // Logging in again with the same mobile ends this device's session on the server.
        call("/user/auth/login", "mobile", "13900001409", "password", "secret1");

        // The next praise request meets the ended session, so the stored session is cleared and
        // the configured entry activity is started.
        row.findViewById(R.id.tv_ic_review).performClick();
        popupItem(0).performClick();
        waitUntil(() -> "".equals(String.valueOf(com.bellebex.ultimatefram.util.UltimatePreferenceHelper.get("app_info", "s_sess_id").get("s_sess_id"))));
        Intent entry = shadowOf(social.getActivity()).getNextStartedActivity();
        assertEquals(com.bellebex.ultimatefram.ui.UltimateOptions.entryActClass.getName(), entry.getComponent().getClassName());
    }
}
