/*
 * Inflates the static loading layout and adds no behaviour of its own; onViewCreated only passes
 * through to the superclass.
 */
package com.dortefen.crm.qudao.logic.mx.loading.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortefen.crm.qudao.R;

public class LoadingFragment extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wuba_frag_loading,null,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
