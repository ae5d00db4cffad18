/*
 * Signs in, starts the work circle host with group ID 11 and checks that it hands off to the kit's
 * circle activity for a result. The circle is then built from the exact intent the host started,
 * so whatever the host put in it reaches the circle. After rows load, backing out of the circle
 * must also finish the host.
 */
package com.dortefen.crm.qudao.logic.mx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The work circle host opens the kit's circle on the group asked for, under its own header. */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleJobTest {

    @Test
    public void circleOpensOnTheGroupAndBackClosesBoth() throws Exception {
        SignIn.as("zhangsan", "123456");
        Intent open = new Intent().putExtra("groupID", 11);
        WorkCircleActivity host = Robolectric.buildActivity(WorkCircleActivity.class, open).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MXCircleActivity.class.getName(), started.intent.getComponent().getClassName());

        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class, started.intent).setup().get();
        assertEquals("全员", ((TextView) circle.findViewById(R.id.title)).getText().toString());
        final ListView list = (ListView) circle.findViewById(com.welbefen.kit.R.id.mx_kcircle_list);
        // Footer views are subtracted so a loading footer alone never satisfies the wait; at least
        // three real rows must appear within ten seconds.
        StandIns.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= 3, 10000);

        circle.onBackPressed();
        assertTrue(host.isFinishing());
    }
}
