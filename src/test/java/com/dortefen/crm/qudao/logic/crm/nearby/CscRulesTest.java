/*
 * Checks two rules the customer-service screens rest on: a follow-record row filled by setData
 * holds a single child, and a record opened from another staff member's row offers no editing and
 * does not save. The second test reaches the record through CscCustomerJobsTest's customerDetail
 * and records helpers, then builds the follow detail itself from the started intent.
 */
package com.dortefen.crm.qudao.logic.crm.nearby;

import static com.dortefen.crm.qudao.logic.crm.nearby.CscCustomerJobsTest.customerDetail;
import static com.dortefen.crm.qudao.logic.crm.nearby.CscCustomerJobsTest.records;
import static com.dortefen.crm.qudao.logic.crm.nearby.CscCustomerJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.CustomerDetailsActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.FollowDetailActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;
import com.dortefen.crm.qudao.logic.crm.nearby.view.FollowRecordItemView;
import com.dortefen.crm.qudao.testing.ShadowAssetListing;
import com.dortefen.crm.qudao.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules the customer-service screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetListing.class, qualifiers = "w400dp-h2000dp")
public class CscRulesTest {

    /** A follow record row holds its record's views once (its base class already builds them). */
    @Test
    public void aFollowRecordRowShowsItsRecordOnce() {
        // The row is built from the application context and given a record with only its content
        // set.
        FollowRecordItemView row = new FollowRecordItemView(RuntimeEnvironment.getApplication());
        CustomerDetailInfo.FollowRecord record = new CustomerDetailInfo.FollowRecord();
        record.problemContent = "门店照片更新";
        row.setData(record);
        // One child shows that setData did not inflate a second copy of the row layout.
        assertEquals(1, row.getChildCount());
        assertEquals("门店照片更新", text(row, R.id.csc_xiaoji_tv));
    }

    /** Only a record's creator may change it: another's opens without edit controls or saving. */
    @Test
    public void anotherStaffMembersRecordCannotBeChanged() throws Exception {
        CustomerDetailsActivity detail = customerDetail("北京西单汽车美容服务中心");
        // Row 0 of this company's records is the one the test treats as another staff member's.
        records(detail).get(0).findViewById(R.id.csc_arrow).performClick();
        final FollowDetailActivity other = Robolectric.buildActivity(FollowDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        StandIns.waitFor(() -> "账户余额冻结原因咨询".equals(text(other, R.id.csc_record_content_tv)), 10000);
        assertEquals("lisi", text(other, R.id.csc_handle_person_tv));
        // The edit icon is invisible but still takes the click, and the click must not bring up
        // the picker.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.csc_handle_status_edit_img).getVisibility());
        other.findViewById(R.id.csc_handle_status_edit_img).performClick();
        assertEquals(View.GONE, other.findViewById(R.id.csc_double_picker).getVisibility());
        // Saving must do nothing: after settle the screen is still open.
        other.getTitleBar().getRightBtn().performClick();
        StandIns.settle();
        assertEquals(false, other.isFinishing());
    }
}
