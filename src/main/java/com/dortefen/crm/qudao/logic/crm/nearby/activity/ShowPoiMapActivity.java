/*
 * Shows a map screen for a keyword search. onCreate starts location updates, inflates the layout
 * and sets the search button label to the keyword passed in the intent. It then wires the three
 * buttons and attaches a map fragment, but only if none is present yet. The search button opens
 * IndustryListActivity with the last known position and address packed into a LocationObject,
 * while the back and list buttons both just close this screen. The instance is also stored in
 * ActivityRegistry under the key "ShowPoiMapActivity".
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.baidu.mapapi.model.LatLng;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.KeyWordObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.LocationObject;
import com.dortefen.crm.qudao.logic.crm.nearby.fragment.ShowPoiMapFragment;
import com.dortefen.crm.qudao.logic.crm.nearby.map.ActivityRegistry;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;

public class ShowPoiMapActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton = null;

	private ImageButton toListButton = null;

	private Button searchButton = null;

	private ShowPoiMapFragment mapFragment = null;

	private void initViews() {

		// The keyword arrives as a Parcelable under "action_data_key_word" and is only used to
		// label the search button.
		KeyWordObject keyWordObject = getIntent().getParcelableExtra(
				"action_data_key_word");

		backButton = (ImageButton) findViewById(R.id.search_result_back_btn);
		searchButton = (Button) findViewById(R.id.search_result_search_btn);
		toListButton = (ImageButton) findViewById(R.id.search_result_to_list_btn);

		// An empty keyword leaves the search button with the text given by the layout.
		if (!TextUtils.isEmpty(keyWordObject.getKeyWord())) {
			searchButton.setText(keyWordObject.getKeyWord());
		}
	}

	private void bindListeners() {

		backButton.setOnClickListener(this);
		toListButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	private void addMapFragment() {

		// Reuses a fragment already in the container, such as one the fragment manager restored
		// when the activity was recreated, so a second copy is not added on top.
		mapFragment = (ShowPoiMapFragment) this.getSupportFragmentManager()
				.findFragmentById(R.id.search_result_frame_layout);
		if (mapFragment != null) {
			return;
		}
		mapFragment = new ShowPoiMapFragment();

		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.search_result_frame_layout, mapFragment);
		transaction.commit();
	}

	private LatLng getCurrentLatLng() {
		return LocationManager.getInstance().getLastLocation();
	}

	private LocationObject buildLocationObject() {
		LocationObject locationObject = new LocationObject();
		// Coordinates are stored as strings by concatenating with "", so a latitude of 31.2
		// becomes "31.2"; the address comes from the same LocationManager singleton.
		locationObject.setLatitude("" + getCurrentLatLng().latitude);
		locationObject.setLongitude("" + getCurrentLatLng().longitude);
		locationObject.setAddress(LocationManager.getInstance().getAddress());

		return locationObject;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_result_back_btn:
			this.finish();
			break;

		case R.id.search_result_search_btn:
			Intent intent = new Intent();
			intent.setClass(this, IndustryListActivity.class);
			intent.putExtra("action_data_location",
					buildLocationObject());
			// Marks this launch as coming from the map through the "action_to_industry" extra.
			intent.putExtra("action_to_industry",
					"action_from_map");
			startActivity(intent);
			break;

		// The list button has the same effect as back: this screen closes and the one below it
		// shows again.
		case R.id.search_result_to_list_btn:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MisApplication.getInstance().addActivity(this);
		LocationManager.getInstance().start();
		// setContentView must precede initViews, which finds the buttons by id, and initViews must
		// precede bindListeners, which uses the fields it fills.
		setContentView(R.layout.wuba_act_crm_nearby_opp_show_poi_map_layout);
		initViews();
		bindListeners();
		addMapFragment();
		ActivityRegistry.activities.put("ShowPoiMapActivity", this);
	}
}
