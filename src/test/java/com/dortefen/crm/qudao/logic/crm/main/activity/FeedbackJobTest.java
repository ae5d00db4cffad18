/*
 * Checks the advise-feedback screen: an empty submit shows the please-input toast and leaves the
 * screen open, while a filled one finishes the screen with the thanks toast.
 */
package com.dortefen.crm.qudao.logic.crm.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Advise feedback from the "me" page. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    @Test
    public void feedbackIsSentAndEmptyTextRefused() throws Exception {
        SignIn.as("zhangsan", "123456");
        final AdviseFeedbackActivity feedback = Robolectric.buildActivity(AdviseFeedbackActivity.class).setup().get();

        // With nothing typed, the submit is refused on the screen itself, and the toast must match
        // the string resource exactly.
        feedback.findViewById(R.id.advise_feedback_submit_btn).performClick();
        assertEquals(feedback.getString(R.string.please_input_advise), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.advise_feedback_remark_text)).setText("希望商机列表支持按城市筛选");
        feedback.findViewById(R.id.advise_feedback_submit_btn).performClick();
        // Sending is asynchronous, so the test waits for the screen to finish before reading the
        // toast.
        StandIns.waitFor(() -> feedback.isFinishing(), 10000);
        assertEquals(feedback.getString(R.string.commit_success_thanks), ShadowToast.getTextOfLatestToast());
    }
}
