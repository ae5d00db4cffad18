/*
 * Signs in and opens the CRM home, waits for its asynchronous replies to fill the line chart, the
 * rank text and stored preferences, then checks the values against today's date from Calendar. The
 * last test drives the lifecycle by hand so the home is destroyed before those replies land.
 */
package com.dortefen.crm.qudao.logic.crm.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.crm.library.activity.LibraryOppActivity;
import com.dortefen.crm.qudao.logic.mx.ClientTabActivity;
import com.dortefen.crm.qudao.testing.SignIn;
import com.dortefen.crm.qudao.testing.StandIns;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** The CRM home shows the user's ranks, this year's achievement chart and the library entries. */
@RunWith(RobolectricTestRunner.class)
public class CrmHomeJobTest {

    @Test
    public void homeShowsRanksChartAndOpensThePrivateLibrary() throws Exception {
        final CrmClientActivity home = SignIn.crmHome("zhangsan", "123456");
        final LineChart chart = (LineChart) home.findViewById(R.id.line_chart);
        final TextView rank = (TextView) home.findViewById(R.id.rank_country_txt);
        // The wait also needs the opp-source preference to be written, so every reply the
        // assertions depend on has landed.
        StandIns.waitFor(() -> chart.getData() != null && rank.getText().length() > 0
                && PrefsUtil.getString("com.dortefen.crm.filter.opp.source") != null, 20000);

        assertTrue(rank.getText().toString().matches("\\d+"));
        // There are always twelve x labels, one per month, whatever the date.
        assertEquals(12, chart.getData().getXVals().size());
        // One point per month of this year up to now.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1,
                chart.getData().getDataSetByIndex(0).getEntryCount());
        // The stored user cities are a JSON object keyed by city id, and key "2" must be present.
        assertTrue(JSON.parseObject(PrefsUtil.getString("com.dortefen.crm.user.cities")).containsKey("2"));

        home.findViewById(R.id.client_library_private_btn).performClick();
        // The private library button must pass libType 6; the default 0 would show that the extra
        // was missing.
        assertEquals(6, SignIn.started(home, LibraryOppActivity.class).getIntExtra("libType", 0));
    }

    @Test
    public void eachMonthsOrderAmountLandsUnderItsOwnMonth() throws Exception {
        final CrmClientActivity home = SignIn.crmHome("zhangsan", "123456");
        final LineChart chart = (LineChart) home.findViewById(R.id.line_chart);
        StandIns.waitFor(() -> chart.getData() != null, 20000);
        // The stand-in's only closed order of this user: 3600 two days ago.
        Calendar ordered = Calendar.getInstance();
        ordered.add(Calendar.DAY_OF_MONTH, -2);
        // Early in January, two days ago falls in last year, and then no month of this year's
        // chart may show the order.
        boolean thisYear = ordered.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        for (Entry e : chart.getData().getDataSetByIndex(0).getYVals()) {
            // getXIndex is 0-based like Calendar.MONTH, so the two compare directly; the message
            // adds 1, for example "month 3" for index 2.
            boolean orderMonth = thisYear && e.getXIndex() == ordered.get(Calendar.MONTH);
            assertEquals("month " + (e.getXIndex() + 1), orderMonth ? 3600f : 0f, e.getVal(), 0.01f);
        }
        // close_rank_txt shows 3600 only if the order falls in the current month; on the 1st or
        // 2nd it falls in the previous month, so "0" is expected.
        boolean thisMonth = thisYear && ordered.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
        assertEquals(thisMonth ? "3600" : "0", ((TextView) home.findViewById(R.id.close_rank_txt)).getText().toString());
    }

    /** Leaving the home before its replies arrive: the replies still land, and nothing crashes. */
    @Test
    public void leavingTheHomeBeforeItsRepliesArrive() throws Exception {
        // The Intent returned by SignIn.as starts the tab host, from which the CRM home is
        // requested.
        final Activity host = Robolectric.buildActivity(ClientTabActivity.class, SignIn.as("zhangsan", "123456")).setup().get();
        ((TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Intent toHome = SignIn.started(host, CrmClientActivity.class);
        // Removing the opp-source preference means the final wait can pass only once a fresh reply
        // writes it.
        PrefsUtil.remove("com.dortefen.crm.filter.opp.source");
        // Uses create, start and resume instead of setup, so the test can pause, stop and destroy
        // the activity itself.
        ActivityController<CrmClientActivity> home = Robolectric.buildActivity(CrmClientActivity.class, toHome).create().start().resume();
        final LineChart chart = (LineChart) home.get().findViewById(R.id.line_chart);
        final TextView rank = (TextView) home.get().findViewById(R.id.rank_country_txt);
        home.get().findViewById(R.id.radar_client_back_btn).performClick();
        home.pause().stop().destroy();
        // The chart and rank views captured before destroy must still be filled, and the
        // preference must be non-empty, within 20000 ms.
        StandIns.waitFor(() -> chart.getData() != null && rank.getText().length() > 0
                && !PrefsUtil.getString("com.dortefen.crm.filter.opp.source").isEmpty(), 20000);
    }
}
