/*
 * Shows a task's result in textView1 by acting as the task's BaseResultListener. Both callbacks
 * cast the data to CharSequence and display it.
 */
package com.dortefen.crm.qudao.unit.http.in;

import android.os.Bundle;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;

public class BaseTaskTestActivity extends BaseActivity implements BaseResultListener {

	TextView view;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.show_result);
			view=(TextView) findViewById(R.id.textView1);
		}
		@Override
		public void onSuccess(BaseTaskType type, Object data) {
		    view.setText((CharSequence)data);
		}
		@Override
		public void onFail(BaseTaskType type, BaseTaskError error, String msg,
				Object data) {
			 // On failure it shows the data, not msg, so the RETURN_EMPTY path, which passes "",
			 // leaves the view empty.
			 view.setText((CharSequence)data);
		}
}
