/*
 * Exercises the post-bar screens of the social tab from start to finish: joining a recommended
 * bar, reading a bar with its pinned post while following and unfollowing it, ending a
 * pull-to-refresh on a bar without posts, and publishing a post that is then praised, replied to
 * and deleted. openBar clicks a bar's row in the post-bar sub-tab and builds the SocialActivity
 * that the click starts for a result. row finds list rows by their text and is reused by other
 * test classes. Effects that are not visible on screen are checked through call with the account's
 * session id.
 */
package com.solmeza.ztx.neighbor;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.solmeza.ztx.R;
import com.solmeza.ztx.neighbor.postbar.PostBarFragment;
import com.solmeza.ztx.neighbor.postbar.PostBarListFragment;
import com.solmeza.ztx.neighbor.postbar.PostDetailFrag;
import com.solmeza.ztx.neighbor.postbar.PostPublishActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.find;
import static com.solmeza.ztx.AppTestSupport.signIn;
import static com.solmeza.ztx.AppTestSupport.texts;
import static com.solmeza.ztx.AppTestSupport.withText;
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
public class PostBarTest {

    /**
     * Clears requests left queued by earlier tests before each test.
     */
    @Before
    public void dropStaleRequests() throws Exception {
        SocialTestSupport.dropStaleRequests();
    }

    /** The row of a list that shows the text, once it shows. */
    static View row(android.view.ViewGroup list, String text) throws Exception {
        // Waits first so a list that is still loading is not searched, then scans only the
        // laid-out children, since those are the views that can be returned.
        waitUntil(() -> texts(list).stream().anyMatch(t -> t.contains(text)));
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) return list.getChildAt(i);
        // Reached only if the text disappears between the wait and the scan.
        throw new AssertionError(text);
    }

    static View popupItem(int i) {
        // Looks up an item of the latest popup window by its integer tag; the publish test taps
        // item 0 and then expects the praise count to read 1赞.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(i);
    }

    /** The post bar tab of a signed-in user, the bar opened from its row. */
    static PostBarFragment openBar(String title) throws Exception {
        SocialFragment social = openSocialTab();
        // Sub-tab 1 of the title grid is the post-bar list.
        PostBarListFragment list = (PostBarListFragment) openSubTab(social, 1);
        // click passes the row's adapter position and item id, so the list's own item-click
        // handling runs.
        SocialTestSupport.click(find(list.getView(), AbsListView.class), row(find(list.getView(), AbsListView.class), title));
        // The bar is started for a result, so its intent comes from the next started-for-result
        // record and not from getNextStartedActivity.
        SocialActivity host = Robolectric.buildActivity(SocialActivity.class, shadowOf(social.getActivity()).getNextStartedActivityForResult().intent).setup().visible().get();
        return shown(host, PostBarFragment.class);
    }

    @Test
    public void joinARecommendedPostBar() throws Exception {
        // me keeps the session id for the check made through call at the end.
        String me = signIn("13900001421", "贴吧新人");
        PostBarListFragment list = (PostBarListFragment) openSubTab(openSocialTab(), 1);
        View row = row(find(list.getView(), AbsListView.class), "宠物之家");
        row.findViewById(R.id.tv_attention).performClick();
        // After joining, the header of the list must read a joined count of 1.
        waitUntil(() -> texts(list.getView()).contains("我加入的（1）"));
        // The regex requires the bar name inside the my_forum array, before its first closing
        // bracket, so a match elsewhere in the reply does not count.
        assertTrue(call("/sns/forum/getForum", "sess_id", me).matches(".*my_forum\":\\[\\{[^]]*宠物之家.*"));
    }

    @Test
    public void readABarWithItsPinnedPostFollowAndUnfollow() throws Exception {
        String other = signIn("13900001422", "老张");
        // Another account posts into forum id 1 through call, so the reader sees a post it did not
        // write when it opens 邻里生活.
        call("/sns/forum/add", "sess_id", other, "forumid", "1", "title", "邻里生活", "text", "电梯什么时候修好");
        signIn("13900001423", "小孙");
        PostBarFragment bar = openBar("邻里生活");
        row(bar.getUltimateRecycler().mRecyclerView, "电梯什么时候修好");
        ListView pinned = find(bar.getView(), ListView.class);
        // Pinned posts sit in a separate ListView of the bar, and exactly one must load with this
        // text.
        waitUntil(() -> pinned.getCount() == 1);
        assertTrue(texts(pinned.getAdapter().getView(0, null, pinned)).contains("文明发帖，友善交流。"));

        // Following flips the button to 取消关注 once the reply arrives, while unfollowing first needs
        // the confirm dialog.
        assertEquals("关注", bar.getFlexibleBar().getRightTextView().getText().toString());
        bar.getFlexibleBar().getRightTextView().performClick();
        waitUntil(() -> "取消关注".equals(bar.getFlexibleBar().getRightTextView().getText().toString()));
        bar.getFlexibleBar().getRightTextView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        waitUntil(() -> "关注".equals(bar.getFlexibleBar().getRightTextView().getText().toString()));
    }

    @Test
    public void aBarWithoutPostsEndsItsPullToRefresh() throws Exception {
        signIn("13900001425", "养猫的人");
        PostBarFragment bar = openBar("宠物之家");
        // autoRefresh must set the refreshing flag at once, and waitUntil moves the clock forward
        // until the empty reply clears it.
        bar.autoRefresh();
        assertTrue(bar.isRefresh());
        waitUntil(() -> !bar.isRefresh());
    }

    @Test
    public void publishAPostThenPraiseReplyAndDeleteIt() throws Exception {
        signIn("13900001424", "楼主");
        PostBarFragment bar = openBar("亲子教育");
        withText(bar.getView(), bar.getString(R.string.text_publish_topic)).performClick();
        PostPublishActivity publish = shown(bar.getActivity(), PostPublishActivity.class);
        ((EditText) publish.getView().findViewById(R.id.et_dynamic)).setText("周末亲子活动有人去吗");
        publish.getFlexibleBar().getRightTextView().performClick();
        // Sending returns to the bar, which must be resumed before its list is read.
        waitUntil(bar::isResumed);
        RecyclerView list = bar.getUltimateRecycler().mRecyclerView;
        View row = row(list, "周末亲子活动有人去吗");

        // The review icon opens a popup whose item 0 praises the post, after which the row's text
        // ending in 赞 must read 1赞.
        row.findViewById(R.id.tv_ic_review).performClick();
        popupItem(0).performClick();
        // The row is looked up again on each check, because a refreshed list can rebind its
        // children.
        waitUntil(() -> "1赞".equals(texts(row(list, "周末亲子活动有人去吗")).stream().filter(t -> t.endsWith("赞")).findFirst().orElse("")));

        row(list, "周末亲子活动有人去吗").performClick();
        PostDetailFrag detail = shown(bar.getActivity(), PostDetailFrag.class);
        waitUntil(() -> texts(detail.getView()).contains("1赞"));
        ((EditText) detail.getView().findViewById(R.id.et_review)).setText("我带孩子去");
        detail.getView().findViewById(R.id.tv_submit).performClick();
        // One entry in the detail's ListView shows the reply was posted.
        waitUntil(() -> ((ListView) detail.getView().findViewById(R.id.lv)).getAdapter().getCount() == 1);
        // Leaving through the left-button handler returns to the bar, whose row must then show a
        // text starting with 1.
        detail.onLeftClickListener();
        waitUntil(() -> bar.isResumed() && texts(row(list, "周末亲子活动有人去吗")).stream().anyMatch(t -> t.startsWith("1")));

        row(list, "周末亲子活动有人去吗").findViewById(R.id.tv_ic_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming the delete dialog must drop the post from the bar's list.
        confirm.findViewById(R.id.tv_positive).performClick();
        waitUntil(() -> !texts(list).stream().anyMatch(t -> t.contains("周末亲子活动有人去吗")));
        // A fresh login with the same mobile gives a session id, pulled out of the reply by regex,
        // which is used to fetch forum 3 and check that the post is gone there too.
        assertFalse(call("/sns/forum/index", "sess_id", call("/user/auth/login", "mobile", "13900001424", "password", "secret1").replaceAll(".*\"sess_id\":\"([^\"]*)\".*", "$1"), "forumid", "3").contains("周末亲子活动有人去吗"));
    }
}
