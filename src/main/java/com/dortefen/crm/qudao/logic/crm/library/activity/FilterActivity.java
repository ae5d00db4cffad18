/*
 * Shows a filter screen with three lists of options: completion degree, source and city. The user
 * switches between the lists with the buttons of a FilterHeadView and picks at most one option per
 * list. onCreate sets things up in a fixed order. First readIntent builds the three FilterLabel
 * lists from the intent extras and the JSON strings stored in PrefsUtil. Then initViews marks the
 * selections passed in and shows the degree list, and bindListeners attaches the handlers. Taps
 * update completeId, sourceId and cityId, which the save button sends back as the activity result.
 */
package com.dortefen.crm.qudao.logic.crm.library.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.pinyin.CharacterParser;
import com.dortefen.crm.qudao.api.pinyin.PinyinComparator;
import com.dortefen.crm.qudao.api.pinyin.SideBar;
import com.dortefen.crm.qudao.api.pinyin.SideBar.OnTouchingLetterChangedListener;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.FilterLabel;
import com.dortefen.crm.qudao.logic.base.bean.FilterModel;
import com.dortefen.crm.qudao.logic.crm.library.adapter.FilterAdapter;
import com.dortefen.crm.qudao.view.widget.filterhead.FilterHeadView;
import com.dortefen.crm.qudao.view.widget.filterhead.OnFilterChangeListener;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FilterActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnTouchingLetterChangedListener,
		OnFilterChangeListener {

	private ListView listView;
	private FilterAdapter adapter;
	private SideBar sideBar;
	private TextView dialogTextView;
	private TextView allTextView;
	private View headerView = null;
	private FilterHeadView filterHead;
	/**
	 * 待筛选的类型，在跳转至此页面时通过意图传递
	 */
	private int filterType = -1;
	/**
	 * 完成度筛选项
	 */
	private FilterLabel degreeLabel = null;
	/**
	 * 来源筛选项
	 */
	private FilterLabel sourceLabel = null;
	/**
	 * 城市筛选项
	 */
	private FilterLabel cityLabel = null;
	/**
	 * 当前显示，所选中的筛选条件，用来刷新列表。
	 */
	private FilterLabel currentLabel = null;
	/**
	 * 筛选项集合
	 */
	private List<FilterLabel> filterLabels = null;
	/**
	 * 当前选项的key，用来判断选择行为。
	 */
	private String currentKey = null;
	/**
	 * 筛选项的键值，该数组中存放为在列表中，其对应位置的所对应的筛选项Key值
	 * 
	 * @see FilterLabel#getLabel()
	 */
	private String[] labelKeys = new String[3];

	/**
	 * 表示完成度的相应id
	 */
	private String completeId = "18000";
	/**
	 * 表示完来源的相应id
	 */
	private String sourceId = "16000";
	/**
	 * 表示城市的相应id
	 */
	private String cityId = "";
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	/**
	 * Builds the fixed completion list of five entries, whose keys are not in the same order as
	 * their percentage values. Every entry gets the sort letter "#". Nothing groups these entries
	 * by letter, because the degree list is always shown without section headers or the side bar.
	 */
	private FilterLabel createPercentLabel(String label) {
		FilterLabel fl = new FilterLabel();
		fl.setLabel(label);
		FilterModel fm = new FilterModel();
		fm.setKey("18010");
		fm.setValue("0%");
		fm.setSortLetters("#");
		fl.getFilterModel().add(fm);

		fm = new FilterModel();
		fm.setKey("18030");
		fm.setValue("20%");
		fm.setSortLetters("#");
		fl.getFilterModel().add(fm);

		fm = new FilterModel();
		fm.setKey("18050");
		fm.setValue("40%");
		fm.setSortLetters("#");
		fl.getFilterModel().add(fm);

		fm = new FilterModel();
		fm.setKey("18020");
		fm.setValue("60%");
		fm.setSortLetters("#");
		fl.getFilterModel().add(fm);

		fm = new FilterModel();
		fm.setKey("18040");
		fm.setValue("80%");
		fm.setSortLetters("#");
		fl.getFilterModel().add(fm);
		return fl;
	}

	/**
	 * 读取JSONArray格式中转换成筛选项
	 */
	private FilterLabel parseLabelArray(String label, String jsonArrayStr) {
		// The first element of the array is read as a JSON object, and each key/value pair becomes
		// one entry. The sort letter is the first letter of the value's pinyin, upper-cased, or
		// "#" if there is none. For example, a value whose pinyin starts with "bei" gets "B", and
		// a value starting with a digit gets "#". A bad entry is skipped by the inner catch. A
		// parse failure returns the label with whatever was added so far, which may be empty.
		FilterLabel fl = new FilterLabel();
		fl.setLabel(label);
		JSONArray jarr = JSON.parseArray(jsonArrayStr);
		try {
			// Elements after index 0 are never read.
			JSONObject json = new JSONObject(jarr.getString(0));
			Object key;
			Iterator<?> it = json.keys();
			while (it.hasNext()) {
				try {
					FilterModel fm = new FilterModel();
					key = it.next();
					fm.setKey(key + "");
					fm.setValue(json.getString(key + ""));
					String pinyin = characterParser.getSelling(json
							.getString(key + ""));
					String sortString = "";
					// An empty pinyin leaves sortString as "", which fails the [A-Z] test and
					// falls back to "#".
					if (pinyin.length() > 0) {
						sortString = pinyin.substring(0, 1).toUpperCase();
					}

					if (sortString.matches("[A-Z]")) {
						fm.setSortLetters(sortString.toUpperCase());
					} else {
						fm.setSortLetters("#");
					}
					fl.getFilterModel().add(fm);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return fl;
	}

	/**
	 * 读取意图，并做初期的判断
	 */
	private void readIntent() {
		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, and that null replaces the default id
		// held in the field.
		filterType = intent.getIntExtra("filtertype", -1);
		sourceId = intent.getStringExtra("action_to_filter_source");
		completeId = intent.getStringExtra("action_to_filter_complate");
		cityId = intent.getStringExtra("action_to_filter_city");
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// Only filter types 2, 5 and 6 build the labels and fill labelKeys. Any other type leaves
		// them unset.
		switch (filterType) {
		case 2:
			currentKey = "1";
			// labelKeys maps a head-button index to a label name. The same strings are passed as
			// the label names below, so onItemClick's check that the current label's name equals
			// currentKey succeeds.
			labelKeys[0] = "1";
			labelKeys[1] = "3";
			labelKeys[2] = "10";
			String sourceStr = PrefsUtil.getString("com.dortefen.crm.filter.opp.source");
			String cityStr = PrefsUtil.getString("com.dortefen.crm.user.cities");

			degreeLabel = createPercentLabel("1");
			sourceLabel = parseLabelArray("3", sourceStr);

			cityLabel = parseLabelObject("10", cityStr);

			// Sorting the source list by pinyin groups entries by sort letter, which lets the side
			// bar jump to a letter's first entry.
			Collections.sort(sourceLabel.getFilterModel(), pinyinComparator);
			break;
		case 5:
		case 6:
			currentKey = "1";
			labelKeys[0] = "1";
			labelKeys[1] = "3";
			labelKeys[2] = "10";
			// 完成度的缓存值被读取但未使用，完成度筛选项为固定的百分比
			PrefsUtil.getString("com.dortefen.crm.filter.complete.degree");
			sourceStr = PrefsUtil.getString("com.dortefen.crm.filter.opp.source");
			cityStr = PrefsUtil.getString("com.dortefen.crm.user.cities");

			degreeLabel = createPercentLabel("1");
			sourceLabel = parseLabelArray("3", sourceStr);

			cityLabel = parseLabelObject("10", cityStr);

			// 去掉key为"5"的来源项
			for (int i = 0; i < sourceLabel.getFilterModel().size(); i++) {
				if (sourceLabel.getFilterModel().get(i).getKey().equals("5")) {
					sourceLabel.getFilterModel().remove(i);
				}
			}

			Collections.sort(sourceLabel.getFilterModel(), pinyinComparator);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears any open head filter, then sets the three button captions. Only type 2 also forces
	 * the head view visible.
	 */
	private void updateHeadButtons(int filterType) {
		filterHead.resetFilter();
		switch (filterType) {
		case 2:
			filterHead.setVisibility(View.VISIBLE);
			filterHead.setBtnText(0, "完成度");
			filterHead.setBtnText(1, "商机来源");
			filterHead.setBtnText(2, "城市");
			break;
		case 5:
		case 6:
			filterHead.setBtnText(0, "完成度");
			filterHead.setBtnText(1, "商机来源");
			filterHead.setBtnText(2, "城市");
			break;
		default:
			break;
		}
	}

	/**
	 * 从列表中找选定条件的已选id，并加入对应筛选项的已选id列表中。
	 * 
	 * @param label
	 *            需要设置已选id的筛选项
	 */
	private void restoreSelection(FilterLabel label) {
		// Marks the entry whose key equals the id passed in, records its index as selected and
		// stops at the first match. For the city list, an empty cityId selects index 0. If no key
		// matches, nothing is selected and "all" stays highlighted.
		List<FilterModel> filterModels = label.getFilterModel();
		for (int i = 0; i < filterModels.size(); i++) {
			if (label.getLabel().equals("1")) {// 恢复初始时的已选项
				if (completeId.equals(filterModels.get(i).getKey())) {// 列表中匹配到之前选中的key
					label.addSelectedId(i);
					filterModels.get(i).setSelected(true);
					break;
				}
			} else if (label.getLabel().equals("3")) {
				if (sourceId.equals(filterModels.get(i).getKey())) {
					label.addSelectedId(i);
					filterModels.get(i).setSelected(true);
					break;
				}
			} else if (label.getLabel().equals("10")) {
				if (TextUtils.isEmpty(cityId)) {
					label.addSelectedId(0);
					filterModels.get(0).setSelected(true);
					break;
				} else {
					if (cityId.equals(filterModels.get(i).getKey())) {
						label.addSelectedId(i);
						filterModels.get(i).setSelected(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * 字符串转换成JSONObject格式时，提取出筛选项的转换方法。
	 */
	private FilterLabel parseLabelObject(String label, String json) {
		// Works like parseLabelArray, except that the whole string is one JSON object rather than
		// an array, with the same pinyin sort letters and the same silent skipping of bad input.
		FilterLabel fl = new FilterLabel();
		fl.setLabel(label);
		try {
			JSONObject obj = new JSONObject(json);
			Object key;
			Iterator<?> it = obj.keys();
			while (it.hasNext()) {
				try {
					FilterModel fm = new FilterModel();
					key = it.next();
					fm.setKey(key + "");
					fm.setValue(obj.getString(key + ""));
					String pinyin = characterParser.getSelling(obj
							.getString(key + ""));
					String sortString = "";
					if (pinyin.length() > 0) {
						sortString = pinyin.substring(0, 1).toUpperCase();
					}

					if (sortString.matches("[A-Z]")) {
						fm.setSortLetters(sortString.toUpperCase());
					} else {
						fm.setSortLetters("#");
					}
					fl.getFilterModel().add(fm);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return fl;
	}

	/**
	 * Relies on readIntent having run, because it reads labelKeys and the three labels.
	 */
	private void initViews() {
		sideBar = (SideBar) this.findViewById(R.id.sidrbar);
		dialogTextView = (TextView) this.findViewById(R.id.dialog);
		listView = (ListView) this.findViewById(R.id.country_lvcountry);

		sideBar.setVisibility(View.GONE);

		filterHead = (FilterHeadView) findViewById(R.id.filter_view);
		// labelKeys[2] is set only for filter types 2, 5 and 6, so the city button is shown only
		// for those types.
		if (labelKeys[2] != null) { // 有城市
			filterHead.setBtnVisibility(2, View.VISIBLE);
		} else { // 没有城市
			filterHead.setBtnVisibility(2, View.GONE);
		}

		headerView = getLayoutInflater()
				.inflate(R.layout.filter_item, null);
		// The same row layout as the list items is reused as an "all" header, with its catalog and
		// divider hidden.
		headerView.findViewById(R.id.catalog).setVisibility(View.GONE);
		headerView.findViewById(R.id.line).setVisibility(View.GONE);
		headerView.findViewById(R.id.line).setBackgroundColor(
				Color.argb(1, 175, 175, 175));
		allTextView = (TextView) headerView.findViewById(R.id.title);
		allTextView.setText(getResources().getString(R.string.all));
		allTextView.setOnClickListener(this);
		// The header takes list position 0, so item positions in onItemClick are one higher than
		// the model indexes while it is attached.
		listView.addHeaderView(headerView);
		sideBar.setTextView(dialogTextView);
		// Each label gets its selection restored before any list is shown, so switching tabs later
		// already shows the ids passed in.
		restoreSelection(degreeLabel);
		restoreSelection(sourceLabel);
		restoreSelection(cityLabel);

		if (filterType == 2) {
		}
		// 不管怎样，初始的筛选项列表都从完成度筛选项开始
		currentLabel = degreeLabel;
		// The orange "all" text is how the screen shows that a list has no selection.
		if (currentLabel.getSelectedIdList().size() == 0) {
			allTextView.setTextColor(this.getResources().getColor(
					R.color.color_fc8529));
		}
		adapter = new FilterAdapter(this, currentLabel.getFilterModel());
		adapter.setShowSectionHeader(false);
		listView.setAdapter(adapter);
		updateHeadButtons(filterType);
	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
		filterHead.setOnFilterChangedListener(this);
		sideBar.setOnTouchingLetterChangedListener(this);
	}

	/**
	 * Returns the three ids under the same extra keys readIntent reads, so the caller can reopen
	 * this screen with the same selection.
	 */
	private void returnResult() {
		 Intent intent = new Intent();
		 intent.putExtra("action_to_filter_source", sourceId);
		 intent.putExtra("action_to_filter_complate", completeId);
		 intent.putExtra("action_to_filter_city", cityId);
		 setResult(RESULT_OK, intent);
		 finish();
	}

	@Override
	public void onClick(View v) {
		// 点击 “全部”的效果：清除中的currentlabel的索引，设置“全部”字体为橘黄色，设置这个currentlabel所有筛选项中，
		// 设置所有为未选择状态，刷新ui。
		currentLabel.resetSelectedId();
		// Only the degree and source ids are reset. While the city list is shown its header is
		// removed, so "all" cannot be tapped there and cityId keeps its value.
		if (currentKey.equals("1")) {
			completeId = "18000";
		} else if (currentKey.equals("3")) {
			sourceId = "16000";
		}
		allTextView.setTextColor(this.getResources().getColor(
				R.color.color_fc8529));
		// Clearing the flags on the models, not only the index list, is what makes the adapter
		// draw every row as unselected.
		for (int i = 0; i < currentLabel.getFilterModel().size(); i++) {
			currentLabel.getFilterModel().get(i).setSelected(false);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// registers the activity with the application before setting its content view and
		// configuring the title bar.
		super.onCreate(savedInstanceState);
		MisApplication.getInstance().addActivity(this);
		setCRMContentView(R.layout.wuba_filter_layout);
		mTitleBar = getTitleBar();
		mTitleBar.setRightTxtBtnVisiable(true);
		mTitleBar.setTitleText(getResources().getString(R.string.filter));
		// Back finishes without calling setResult, so the caller gets no ids from this path.
		mTitleBar.setLeftBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar.setRightBtnTxt(getResources().getString(
				R.string.follow_opp_save));
		// The right text button saves: it returns the current ids with RESULT_OK.
		mTitleBar.setRightTxtBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
		// This order is required: labels and keys first, then views that read them, then listeners
		// that act on both.
		readIntent();
		initViews();
		bindListeners();
	}

	@Override
	public void onFilterChanged(int filterId, boolean open) {
		// The open flag is ignored. Each case swaps the label, key and adapter data and recolours
		// "all" to match that label's selection. Only the source list shows the side bar and
		// section headers, because only it is sorted by pinyin.
		switch (filterId) {
		case 0: // 第一个
			currentLabel = degreeLabel;
			adapter.setShowSectionHeader(false);
			currentKey = labelKeys[0];
			sideBar.setVisibility(View.GONE);

			adapter.setFilterModels(currentLabel.getFilterModel());
			if (currentLabel.getSelectedIdList().size() == 0) {
				allTextView.setTextColor(this.getResources().getColor(
						R.color.color_fc8529));
			} else {
				allTextView.setTextColor(this.getResources().getColor(
						R.color.color_555555));
			}
			// The header is re-added if an earlier switch to the city list removed it.
			if (listView.getHeaderViewsCount() == 0) {
				listView.addHeaderView(headerView);
			}
			break;
		case 1:
			currentLabel = sourceLabel;
			adapter.setShowSectionHeader(true);
			currentKey = labelKeys[1];
			sideBar.setVisibility(View.VISIBLE);
			adapter.setFilterModels(currentLabel.getFilterModel());
			if (currentLabel.getSelectedIdList().size() == 0) {
				allTextView.setTextColor(this.getResources().getColor(
						R.color.color_fc8529));
			} else {
				allTextView.setTextColor(this.getResources().getColor(
						R.color.color_555555));
			}
			if (listView.getHeaderViewsCount() == 0) {
				listView.addHeaderView(headerView);
			}
			break;
		case 2:
			currentLabel = cityLabel;
			adapter.setShowSectionHeader(false);
			currentKey = labelKeys[2];
			sideBar.setVisibility(View.GONE);
			adapter.setFilterModels(currentLabel.getFilterModel());
			if (currentLabel.getSelectedIdList().size() == 0) {
				allTextView.setTextColor(this.getResources().getColor(
						R.color.color_fc8529));
			} else {
				allTextView.setTextColor(this.getResources().getColor(
						R.color.color_555555));
			}
			// The city list has no "all" header, so its positions start at 0 and map straight to
			// model indexes.
			listView.removeHeaderView(headerView);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The handler acts only when the current label's name matches currentKey, which holds
		// while onFilterChanged keeps the two in step.
		FilterLabel cf = currentLabel;
		if (cf.getLabel().equals(currentKey)) {
			FilterModel clickedItem;
			// 城市列表没有“全部”头部，其余列表的位置需减去头部
			if (currentKey.equals("10"))
				clickedItem = currentLabel.getFilterModel().get(position);
			else
				clickedItem = currentLabel.getFilterModel().get(position - 1);
			// Tapping the selected row clears it, shown by "all" turning orange. The degree or
			// source id then goes back to its "all" value, while cityId keeps the key it had.
			if (clickedItem.isSelected()) {// 点击了已选的项，更改颜色
				clickedItem.setSelected(false);
				// The index passed here matches the one used to look up the row. For example, with
				// the header attached, tapping the first source entry gives position 1 and index
				// 0.
				currentLabel.removeSelectedId(currentKey.equals("10") ? position : position - 1);
				allTextView.setTextColor(this.getResources().getColor(
						R.color.color_fc8529));
				if (currentKey.equals("1")) {
					completeId = "18000";
				} else if (currentKey.equals("3")) {
					sourceId = "16000";
				}
			} else {// 点击了非已选项，更改颜色，该筛选标签的已选id 置为这个索引，注意所有的设为非。
				// Selection is single-choice: every flag is cleared and the index list is reset
				// before the tapped row is marked.
				for (int i = 0; i < cf.getFilterModel().size(); i++) {
					cf.getFilterModel().get(i).setSelected(false);
				}
				clickedItem.setSelected(true);

				currentLabel.resetSelectedId();
				currentLabel.addSelectedId(currentKey.equals("10") ? position : position - 1);
				allTextView.setTextColor(this.getResources().getColor(
						R.color.color_555555));
				if (currentKey.equals("1")) {
					completeId = clickedItem.getKey();
				} else if (currentKey.equals("3")) {
					sourceId = clickedItem.getKey();
				} else {
					cityId = clickedItem.getKey();
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// 该字母首次出现的位置
		int position = adapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			listView.setSelection(position + 1);
		}
	}

}
