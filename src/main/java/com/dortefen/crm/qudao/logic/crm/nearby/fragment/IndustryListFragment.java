/*
 * A Fragment that requests a list of categories, shows it sorted by initial letter with a header
 * on the first row of each letter, lets a side letter bar jump within it, and opens a
 * search-result screen when a row is tapped. onViewCreated finds the views, starts the category
 * request and attaches listeners. The response arrives through the NearByCallback methods, and
 * onSuccess parses it into sortModels, sorts it and installs the adapter. Until then sortModels
 * and adapter are null, and the letter handler checks for this. The host must be a BaseActivity,
 * and for row taps an IndustryListActivity, because both are cast directly.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.pinyin.CharacterParser;
import com.dortefen.crm.qudao.api.pinyin.PinyinComparator;
import com.dortefen.crm.qudao.api.pinyin.SideBar;
import com.dortefen.crm.qudao.api.pinyin.SortModel;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.FilterModel;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks.ResultCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.IndustryListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.SearchResultActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.KeyWordObject;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.CategoryQueryRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.map.ActivityRegistry;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class IndustryListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,SideBar.OnTouchingLetterChangedListener,NearByCallback {


      /**
       * Reads the outer sortModels directly. A section number is the character code of a row's
       * first sort letter, so the section logic depends on the list being sorted so that each
       * letter's rows are contiguous.
       */
      class IndustryAdapter extends BaseAdapter implements SectionIndexer {
            @Override
            public int getCount() {
                  // sortModels stays null until a successful response, so the list shows zero rows
                  // before then.
                  if(sortModels!=null){
                        return sortModels.size();
                  }
                  return 0;
            }

            @Override
            public Object getItem(int position) {
                  return sortModels.get(position);
            }

            @Override
            public long getItemId(int position) {
                  return position;
            }

            @Override
            public int getPositionForSection(int sectionIndex) {
                  // Linear scan for the first row whose letter matches. For example, sectionIndex
                  // 66 ('B') returns the index of the first "B" row, and -1 if no row has that
                  // letter.
                  for (int i = 0; i < getCount(); i++) {
                        String sortStr =sortModels.get(i).getSortLetters();
                        char firstChar = sortStr.toUpperCase().charAt(0);
                        if (firstChar == sectionIndex) {
                              return i;
                        }
                  }

                  return -1;
            }

            @Override
            public int getSectionForPosition(int position) {
                  // Returns the code of the first sort character, e.g. "C" gives 67 and "#" gives
                  // 35. filledData only ever assigns one uppercase letter or "#", so this matches
                  // the uppercased comparison in getPositionForSection.
                  return sortModels.get(position).getSortLetters().charAt(0);
            }

            @Override
            public Object[] getSections() {
                  return null;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                  ViewHolder holder;
                  final SortModel mContent = sortModels.get(position);
                  // Standard row recycling: the holder is built once per inflated row and fetched
                  // from the tag afterwards.
                  if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(getActivity())
                                    .inflate(R.layout.filter_item, null);
                        holder.titleView = (TextView) convertView.findViewById(R.id.title);
                        holder.lineView = convertView.findViewById(R.id.line);
                        holder.catalogView=(TextView)convertView.findViewById(R.id.catalog);
                        convertView.setTag(holder);
                  }
                  else {
                        holder = (ViewHolder) convertView.getTag();
                  }

                  // 根据position获取首字母的Char ascii值
                  int section = getSectionForPosition(position);

                  // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
                  if(position == getPositionForSection(section)){
                        // Reached only for the first row of a letter group. For sorted letters [A,
                        // A, B], rows 0 and 2 show a header and row 1 shows the divider line.
                        holder.catalogView.setVisibility(View.VISIBLE);
                        holder.lineView.setVisibility(View.GONE);
                        holder.catalogView.setText(mContent.getSortLetters());
                  }else{
                        // Both branches set both views because a recycled row may still have the
                        // other state's visibility.
                        holder.lineView.setVisibility(View.VISIBLE);
                        holder.catalogView.setVisibility(View.GONE);
                  }

                  holder.titleView.setText(sortModels.get(position).getValue());

                  return convertView;
            }
      }
      /**
       * Caches the three subviews of a row so getView skips findViewById on reuse.
       */
      class ViewHolder{
            TextView titleView;
            View lineView;
            TextView catalogView;
      }

      private IndustryAdapter adapter;
      private ListView listView;
      private ResultCallback navigationListener;
      private ImageButton backButton;

      private SideBar sideBar;
      private TextView dialogText;

      /**
       * Filled only in onSuccess. The adapter indexes it with the same positions the ListView
       * reports.
       */
      private List<SortModel> sortModels;
      private CharacterParser characterParser;
      private PinyinComparator pinyinComparator;


      // Builds sort models from a JSON object of key/value pairs, keyed by the pinyin initial of each value
      private List<SortModel> filledData(String json) {
            // Each JSON key becomes one FilterModel whose key is the JSON key and whose value is
            // the string stored under it.
            List<SortModel> mSortList = new ArrayList<SortModel>();
            try {
                  JSONObject jsonObject = new JSONObject(json);
                  Iterator iterator = jsonObject.keys();
                  while(iterator.hasNext()){
                        // The inner catch drops only the entry that failed, and the outer catch
                        // turns malformed JSON into an empty list.
                        try {
                              FilterModel filterModel = new FilterModel();
                              String key=(String)iterator.next();
                              filterModel.setKey(key);

                              filterModel.setValue(jsonObject.getString(key));
                              String pinyin = characterParser.getSelling(jsonObject.getString(key));
                              String sortString = "";
                              // Only the first character of getSelling's result is used,
                              // uppercased. A result starting with "b" gives "B". An empty result
                              // or one starting with a digit fails the [A-Z] test and files the
                              // row under "#".
                              if (pinyin.length() > 0) {
                                    sortString = pinyin.substring(0, 1).toUpperCase();
                              }
                              if (sortString.matches("[A-Z]")) {
                                    filterModel.setSortLetters(sortString.toUpperCase());
                              }
                              else {
                                    filterModel.setSortLetters("#");
                              }


                              mSortList.add(filterModel);
                        }
                        catch (Exception e) {
                        }

                  }


            }
            catch (Exception e) {
            }

            return mSortList;
      }



      private CategoryQueryRequest categoryPresenter = null;

      private void initDate(){

            // Starts the category request with this fragment as callback, then shows the loading
            // dialog that onSuccess or onFail dismisses. onSuccess reassigns the parser and
            // comparator before calling filledData, so filledData has them regardless of when the
            // response arrives.
            categoryPresenter = new CategoryQueryRequest(this);
            categoryPresenter.requestQueryCategory();

            ((BaseActivity)getActivity()).showLoadingDialog(R.string.loading_message);

            characterParser=CharacterParser.getInstance();
            pinyinComparator=new PinyinComparator();
      }

      private void findViews(View view){
            backButton = (ImageButton) view.findViewById(R.id.industry_back_btn);
            listView = (ListView) view.findViewById(R.id.industry_lv);

            dialogText=(TextView)view.findViewById(R.id.industry_dialog);
            sideBar=(SideBar)view.findViewById(R.id.industry_sidrbar);

            // Gives the side bar the text view it uses while a letter is touched.
            sideBar.setTextView(dialogText);

      }

      private void initListeners(){
            backButton.setOnClickListener(this);
            listView.setOnItemClickListener(this);
            sideBar.setOnTouchingLetterChangedListener(this);
      }

      /**
       * onClick calls this listener without a null check, so it has to be set before the back
       * button can be pressed.
       */
      public void setNavigationListener(ResultCallback navigationListener){
            this.navigationListener = navigationListener;
      }
      /**
       * Only dismisses the dialog. The list stays empty and adapter stays null, so side-bar
       * touches are ignored.
       */
      @Override
      public void onFail(NearByInterfaceType interfaceType, NearByErrorCode errorCode,VolleyError e, String responseString, Object tag) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();


      }
      @Override
      public void onSuccess(NearByInterfaceType interfaceType, Object data) {
            ((BaseActivity)getActivity()).dismissLoadingDialog();
            // The response body is treated as a JSON string. Any res_code other than "0" shows a
            // toast and leaves the list unchanged.
            com.alibaba.fastjson.JSONObject responeJson= JSON.parseObject((String)data);
            if(!responeJson.getString("res_code").equals("0")){
                  Toast.makeText(getActivity(), "数据错误！", Toast.LENGTH_SHORT).show();
            }else if(interfaceType.equals(NearByInterfaceType.ACTION_QUERY_CATEGORY)) {
                  String orgins=responeJson.getString("data");
                  characterParser=CharacterParser.getInstance();
                  pinyinComparator=new PinyinComparator();
                  sortModels=filledData(orgins);
                  // Sorting must happen before the adapter is attached, because header placement
                  // and letter jumps assume grouped order.
                  Collections.sort(sortModels,pinyinComparator);
                  adapter=new IndustryAdapter();
                  listView.setAdapter(adapter);
            }
      }
      @Override
      public void onClick(View view) {
            switch (view.getId()){
                  case R.id.industry_back_btn:
                        // Hands navigation back to whoever registered through
                        // setNavigationListener.
                        navigationListener.onResult(2,0,null);
                        break;
            }
      }
      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.wuba_crm_nearby_opp_fragment_industry_list,container,false);
      }
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Closes any registered search-result and map screens before opening a new search
            // result, so older instances are not left underneath it.
            if(ActivityRegistry.activities.get("SearchResultActivity")!=null){
                  ActivityRegistry.activities.get("SearchResultActivity").finish();
            }
            if(ActivityRegistry.activities.get("ShowPoiMapActivity")!=null){
                  ActivityRegistry.activities.get("ShowPoiMapActivity").finish();
            }
            KeyWordObject wordObject=new KeyWordObject();
            // Position indexes straight into sortModels, matching the adapter's getItem. The
            // tapped row's key becomes the id and its value the keyword.
            SortModel model=sortModels.get(position);
            wordObject.setId(model.getKey());
            wordObject.setKeyWord(model.getValue());
            Intent intent=new Intent();
            intent.setClass(getActivity(), SearchResultActivity.class);
            intent.putExtra("action_data_key_word", wordObject);
            intent.putExtra("action_to_search_result", "action_from_industry");
            // The location comes from the host, which must be an IndustryListActivity or this cast
            // throws.
            intent.putExtra("action_data_location", ((IndustryListActivity)getActivity()).getLocation());
            startActivity(intent);
            // Finishes the host so Back from the search result does not return to this list.
            getActivity().finish();

      }


      @Override
      public void onPause() {
            super.onPause();
            // Paired with onPageStart in onResume under the same page name, so each visible period
            // is recorded as one page view.
            MobclickAgent.onPageEnd("IndustryListFragment");
      }

      @Override
      public void onResume() {
            super.onResume();
            MobclickAgent.onPageStart("IndustryListFragment");

      }

      @Override
      public void onTouchingLetterChanged(String s) {
            // The list is not filled until the category request succeeds
            if(adapter == null){
                  return;
            }
            // The letter's char is widened to its code. "#" gives 35 and jumps to the first "#"
            // row, and -1 leaves the scroll position as it is.
            int position = adapter.getPositionForSection(s.charAt(0));
            if(position != -1){
                  listView.setSelection(position);
            }
      }

      @Override
      public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // findViews must run before initListeners, which sets listeners on the views it
            // assigns. initDate needs the host activity for the loading dialog.
            findViews(view);
            initDate();
            initListeners();
      }
}
