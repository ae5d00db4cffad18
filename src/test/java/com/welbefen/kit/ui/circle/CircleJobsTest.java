/*
 * Runs the work circle end to end. It opens the circle through the app center's work-circle app
 * and its host activity, waits for the main group's posts, and likes one. It then replies to that
 * post after an empty reply is refused and votes in the poll. Last, it reads the group's messages
 * from the server as another user to confirm all three were stored. The helpers find posts by
 * their plain body text: bodies lists them in adapter order, post returns the model object, row
 * scrolls to and returns the shown view, and actions opens a post's action pop-up.
 */
package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.dortefen.crm.qudao.logic.mx.activity.WorkCircleActivity;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs in the work circle (MXCircleActivity, opened from the app center's work-circle app). */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

    /**
     * Open the work circle from the app center, browse the main group's posts, like one,
     * reply to it (an empty reply is refused) and vote in the poll.
     */
    @Test
    public void browseLikeReplyAndVote() throws Exception {
        Activity appCenter = SignIn.tabPage("zhangsan", "123456", "appcenter");
        MXUIEngine.getInstance().getAppCenterManager().getAppListener().onClick(appCenter, "qd_workcircle");
        Intent host = null;
        // The app listener may start several activities; the loop takes every recorded intent and
        // keeps the last one aimed at WorkCircleActivity.
        for (Intent next; (next = shadowOf(appCenter).getNextStartedActivity()) != null; ) {
            if (WorkCircleActivity.class.getName().equals(next.getComponent().getClassName())) {
                host = next;
            }
        }
        WorkCircleActivity workCircle = Robolectric.buildActivity(WorkCircleActivity.class, host).setup().get();
        // The work-circle host starts MXCircleActivity for a result during setup, so the circle is
        // built from that recorded intent.
        final MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class,
                shadowOf(workCircle).getNextStartedActivityForResult().intent).setup().get();
        final ListView list = (ListView) circle.findViewById(R.id.mx_kcircle_list);
        final String visit = "#渠道拜访# 朝阳区新开的三家门店已经拜访完毕";
        StandIns.waitFor(() -> bodies(list).contains(visit) && bodies(list).contains("本周例会时间投票，请大家选择"), 20000);

        // The MessagePO object is kept because the like and reply checks read its fields after the
        // screen updates them.
        final MessagePO post = post(list, visit);
        actions(list, visit).findViewById(R.id.like_container).performClick();
        // The like counts once the kept post's liked-by ids include 1001, not once the pop-up
        // closes.
        StandIns.waitFor(() -> post.getMessageItemPO().getLiked_by().getIds().contains("1001"), 20000);

        actions(list, visit).findViewById(R.id.comment_container).performClick();
        Intent replyIntent = shadowOf(circle).getNextStartedActivityForResult().intent;
        final MessageReplyActivity reply = Robolectric.buildActivity(MessageReplyActivity.class, replyIntent).setup().get();
        // Sending with an empty input only shows the empty-reply toast; the reply screen stays
        // open for the real reply typed next.
        reply.findViewById(R.id.title_right_button).performClick();
        assertEquals(reply.getString(R.string.mx_kcircle_reply_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.mx_kcircle_reply_input)).setText("辛苦了");
        reply.findViewById(R.id.title_right_button).performClick();
        StandIns.waitFor(reply::isFinishing, 20000);
        // Robolectric does not pass results between activities, so the reply screen's result is
        // handed to the circle here; only after this does the new reply appear in the post's reply
        // list.
        shadowOf(circle).receiveResult(replyIntent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        assertEquals("辛苦了", post.getReplyList().get(post.getReplyList().size() - 1).getMessageItemPO().getBody().getPlain());

        View poll = row(list, "本周例会时间投票，请大家选择");
        LinearLayout options = (LinearLayout) poll.findViewById(R.id.vote_radio_group);
        assertEquals(3, options.getChildCount());
        // Child 1 is the second of the three options; the server check below expects exactly one
        // vote on option index 1.
        options.getChildAt(1).performClick();
        poll.findViewById(R.id.vote_button).performClick();
        StandIns.waitFor(() -> circle.getString(R.string.mx_toast_vote_success).equals(ShadowToast.getTextOfLatestToast()), 20000);

        // Reading from the server as another account checks stored data rather than the circle
        // screen's own objects.
        JSONArray onServer = JSON.parseObject(StandIns.kit().callAs("lisi", "GET", "/api/v1/circle/groups/11/messages"))
                .getJSONArray("items");
        for (int i = 0; i < onServer.size(); i++) {
            JSONObject item = onServer.getJSONObject(i);
            String body = item.getJSONObject("message").getJSONObject("body").getString("plain");
            if (visit.equals(body)) {
                assertTrue(item.getJSONObject("message").getJSONObject("liked_by").getJSONArray("ids").contains("1001"));
                JSONArray replies = item.getJSONArray("replies");
                assertEquals("辛苦了", replies.getJSONObject(replies.size() - 1).getJSONObject("body").getString("plain"));
            } else if (item.getJSONObject("message").containsKey("voteVO")) {
                JSONArray votes = item.getJSONObject("message").getJSONObject("voteVO").getJSONArray("options");
                assertEquals(1, votes.getJSONObject(1).getIntValue("users_count"));
            }
        }
    }

    private static MessagePO post(ListView list, String body) {
        return (MessagePO) list.getAdapter().getItem(bodies(list).indexOf(body));
    }

    /** The post's row as the list shows it (scrolled to). */
    private static View row(ListView list, String body) {
        int position = bodies(list).indexOf(body);
        list.setSelection(position);
        // Idling the main looper for 100 ms lets the list lay out after setSelection, so a child
        // view exists for the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt takes an index among visible children, hence the subtraction: with position 7
        // and first visible position 5 the row is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the post's comment button and returns the action pop-up it opens. */
    private static View actions(ListView list, String body) {
        row(list, body).findViewById(R.id.comment_btn).performClick();
        // The pop-up is taken as the application's latest popup window, so it is read right after
        // the click that opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<String> bodies(ListView list) {
        List<String> bodies = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessagePO) {
                bodies.add(((MessagePO) item).getMessageItemPO().getBody().getPlain());
            }
        }
        return bodies;
    }
}
