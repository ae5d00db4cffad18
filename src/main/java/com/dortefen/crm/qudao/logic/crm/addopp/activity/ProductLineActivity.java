/*
 * Picker screen that lets the user choose one ProductLine from a list passed in the intent.
 * initData turns each line's value into a label for PickerView and starts with the first label
 * selected. Picks update selectedValue, and the confirm button maps that label back to a
 * ProductLine, which it returns under the same extra key.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.ProductLine;
import com.dortefen.crm.qudao.view.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class ProductLineActivity extends Activity implements View.OnClickListener {
	private PickerView pickerView;
	private Button confirmButton;
	private List<ProductLine> productLines;
	private List<String> labels;
	private String selectedValue;

	private void initViews() {
		pickerView = (PickerView) findViewById(R.id.product_line_pv);
		confirmButton = (Button) findViewById(R.id.confirm_btn);
	}

	private void initData() {
		// The extra must hold a non-empty list; labels.get(0) below needs at least one entry.
		productLines = (List<ProductLine>) getIntent().getSerializableExtra(
				"action_to_product_line_baseinfo");
		labels = new ArrayList<String>();
		for (int i = 0; i < productLines.size(); i++) {
			labels.add(productLines.get(i).getValue());
		}
		// Set before any pick, so confirming straight away returns the first line.
		selectedValue = labels.get(0);
		pickerView.setData(labels);
		pickerView.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				selectedValue = text;
			}
		});
		pickerView.setSelected(0);
		confirmButton.setOnClickListener(this);
	}

	private void confirmSelection() {
		ProductLine productLine = findSelectedLine();
		Intent intent = new Intent();
		intent.putExtra("action_to_product_line_baseinfo",
				productLine);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns the first line whose value equals the chosen label, so with duplicate values the
	 * earliest wins. If no line matches, it falls back to the first line.
	 */
	private ProductLine findSelectedLine() {
		for (int i = 0; i < productLines.size(); i++) {
			if (productLines.get(i).getValue().equals(selectedValue)) {
				return productLines.get(i);
			}
		}
		return productLines.get(0);
	}

	@Override
	public void finish() {
		super.finish();
		// Both finish paths, confirm and tap-outside, play the bottom show and hide animations.
		overridePendingTransition(R.anim.wuba_anim_bottom_show,
				R.anim.wuba_anim_bottom_hide);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			confirmSelection();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuba_product_line_layout);
		initViews();
		initData();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the picker and button end the screen without setting a result.
		finish();
		return true;
	}
}
