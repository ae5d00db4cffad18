/*
 * Shows the cities passed in the intent, sorted by the pinyin initial of each name, and returns
 * the one the user taps. loadCityData reads the UserCity list and builds one SortModel per city
 * with its initial letter or "#". initViews then sorts those models, binds them to the list and
 * wires the side letter bar to scroll the list. A tap maps the row back to its UserCity and
 * returns it with RESULT_OK under the same extra key it arrived with.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.pinyin.CharacterParser;
import com.dortefen.crm.qudao.api.pinyin.PinyinComparator;
import com.dortefen.crm.qudao.api.pinyin.SideBar;
import com.dortefen.crm.qudao.api.pinyin.SortAdapter;
import com.dortefen.crm.qudao.api.pinyin.SortModel;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.UserCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * buildSortModels calls toUpperCase without a Locale, and this annotation silences the lint
 * warning for that.
 */
@SuppressLint("DefaultLocale")
public class CityListActivity extends BaseActivity{

    private SortAdapter adapter;
    private ListView cityListView;
    private SideBar sideBar;
    private TextView dialogText;
    private CharacterParser characterParser;
    private List<SortModel> sortedModels;
    private PinyinComparator comparator;
    private List<UserCity> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MisApplication.getInstance().addActivity(this);

        setCRMContentView(R.layout.wuba_act_crm_city_list);
        mTitleBar = getTitleBar();
        mTitleBar.setRightLayoutVisiable(false);
        mTitleBar.setTitleText(getResources().getString(R.string.choose_city));
	    mTitleBar.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	    		finish();
		    }
		});
	    // Must run before initViews, which sorts and binds the sortedModels built here.
	    loadCityData();
	    initViews();
    }

    private void loadCityData() {
	    characterParser = CharacterParser.getInstance();
	    // The extra must be present; a null list throws at the size call below.
	    cities = (List<UserCity>) getIntent().getSerializableExtra("action_to_city_baseinfo");
	    String[] cityValueArray = new String[cities.size()];
	    for (int i = 0; i < cities.size(); i++) {
		    cityValueArray[i] = cities.get(i).getValue();
	    }
		sortedModels = buildSortModels(cityValueArray);
    }

    private void initViews() {
	    // 根据a-z进行排序源数据
	    comparator = new PinyinComparator();
	    sideBar = (SideBar) findViewById(R.id.sidrbar);
	    dialogText = (TextView) findViewById(R.id.dialog);
	    sideBar.setTextView(dialogText);
	    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

		    @Override
		    public void onTouchingLetterChanged(String s) {
		       // 该字母首次出现的位置
		    	int position = adapter.getPositionForSection(s.charAt(0));
		    	// -1 means no row starts with the touched letter, so the list stays where it is.
		    	if (position != -1) {
		    		cityListView.setSelection(position);
				}
		    }
	    });

	    cityListView = (ListView) findViewById(R.id.country_lvcountry);
	    cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position,
		                            long id) {
		    	// Returns the full UserCity object rather than the display string the row shows.
		    	Intent intent = new Intent();
				intent.putExtra("action_to_city_baseinfo",
						findCityByValue(((SortModel) adapter.getItem(position)).getValue()));
				setResult(RESULT_OK, intent);
				finish();
		    }

		    // Does a linear search by value, so with duplicate values the first match wins. An
		    // unmatched value falls back to the first city, and an empty list throws.
		    private UserCity findCityByValue(String value) {
		    	for (int i = 0; i < cities.size(); i++) {
		    		if (cities.get(i).getValue().equals(value)) {
		    			return cities.get(i);
		    		}
		    	}
		    	return cities.get(0);
		    }
	    });

		// 根据a-z进行排序
		Collections.sort(sortedModels, comparator);
		// The adapter is built after sorting, so its row order follows the comparator. Both
		// listeners read the adapter field only when an event fires.
		adapter = new SortAdapter(this, sortedModels);
		cityListView.setAdapter(adapter);
    }

	private List<SortModel> buildSortModels(String[] cityValues){
		List<SortModel> sortModelList = new ArrayList<SortModel>();
        
		for(int i=0; i<cityValues.length; i++){
			SortModel sortModel = new SortModel();
			sortModel.setValue(cityValues[i]);
			
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(cityValues[i]);
			// Assumes getSelling returns at least one character. The first pinyin letter is
			// uppercased, so a city whose pinyin starts with "b" is filed under "B".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				// Any initial outside A to Z, such as a digit, is grouped under "#".
				sortModel.setSortLetters("#");
			}
			
			sortModelList.add(sortModel);
		}
		return sortModelList;
	}

}
