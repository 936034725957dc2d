/*
 * Searches communities in a city by keyword and returns the chosen name, id and coordinates to the
 * caller. onCreate turns the intent extras into a SearchCondition. init then puts the city name
 * into the input field, which fires the text watcher and starts the first search. Each search runs
 * protocal.search in an AsyncTask and posts the result to the handler, tagged with its keyword;
 * the handler shows it only if that keyword still equals searchText. A tapped row or the back key
 * fills the shared result intent. onResume and onStop toggle the application's terminate flag and
 * its notice, depending on isCreate.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.CommunitySearchBean;
import com.ixrelia.fytmobile.conditions.SearchCondition;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.protocals.Protocal_CommunitySearch;

import java.util.Vector;

public class CityListActivity extends Activity {

	/**
	 * 页面内容
	 */
	private EditText inputEdit = null;
	private ListView cityList = null;
	private ListAdapter adapter = new ListAdapter();

	
	private String city = "";
	private String cityCode = "";
	/**
	 * One-shot flag that lets the next text change skip its search; it is set just before the code
	 * itself writes the selected name into the field.
	 */
	boolean notSearch = false;

	/**
	 * One result intent is reused; each path removes the old extras before writing new ones, so no
	 * stale id or coordinates carry over.
	 */
	Intent inte = new Intent();
	/**
	 * True on start and again just before finishing; onResume skips the notice handling once when
	 * true, and onStop only touches the notice when it is false.
	 */
	boolean isCreate = true;
	private Handler handler = null;
	private SearchCondition condition = null;

	private CommunitySearchBean searchBean = null;
	private boolean isRent = false;
	private String searchText = "";
	private Protocal_CommunitySearch protocal = new Protocal_CommunitySearch();

	/**
	 * The first onStop that runs while isCreate is false shows the notice whatever app.terminate
	 * holds; later stops show it only when terminate is false.
	 */
	private boolean stopOnce = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_search_list);
		city = "";
		String type = "",buildingType=null,sizeLow=null,sizeHeight=null;
		
		Intent data = getIntent();
		if(data!=null){
			type = data.getStringExtra("type");
			cityCode = data.getStringExtra("cityCode");
			city = data.getStringExtra("city");
			buildingType = data.getStringExtra("buildingtype");
			sizeLow = data.getStringExtra("sizeLow");
			sizeHeight = data.getStringExtra("sizeHeight");
			isRent = data.getBooleanExtra("isRent", false);
		}
		if(city!=null){
			searchText = city;
		}
		// The condition asks for page 1 with 100 rows; a size range is applied only when both
		// bounds are given.
		condition = SearchCondition.createCondition(SearchCondition.getTypeByName(type));
		condition.setBuildingType(buildingType);
		condition.setRequestPageInfo((short)1, (short)100);
		if(sizeLow!=null&&sizeHeight!=null){
			try{
				condition.setSize(Integer.parseInt(sizeLow),Integer.parseInt(sizeHeight));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		inputEdit = (EditText) findViewById(R.id.input);
		cityList = (ListView) findViewById(R.id.list);
		init();
	}

	private void init() {
		cityList.setAdapter(adapter);
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					// searchText follows every change, even a skipped one, so the background task
					// and the handler always compare against the latest text.
					searchText = s.toString();

					if(notSearch){
						notSearch = false;
					}else{
						condition.setKeyWord(searchText);
						startSearch();
					}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Drops stale answers: typing "ab" then "abc" starts two searches, and when the
				// "ab" result arrives its keyword no longer matches, so the list is left alone.
				String keyword = msg.getData().getString("keyword");
				if(keyword.equals(searchText))
				{
					CommunitySearchBean result = (CommunitySearchBean)msg.obj;
					adapter.showDownload = false;
					adapter.list.clear();
					// The adapter now holds the result's own data vector rather than a copy.
					adapter.list = result.getData();
					adapter.notifyDataSetChanged();
					super.handleMessage(msg);
				}else{
					super.handleMessage(msg);
				}
			}
		};
		
		cityList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				try {
					CommunitySearchBean.HaData data = adapter.list.elementAt(position);
					
					// Must be set before setText, whose watcher callback consumes the flag and
					// skips a search for the selected name.
					notSearch = true;
					inputEdit.setText(data.name);
					
					Toast.makeText(CityListActivity.this, getString(R.string.selected) + data.name,Toast.LENGTH_SHORT).show();
					inte.removeExtra("name");
					inte.removeExtra("id");
					inte.removeExtra("location");
					inte.removeExtra("lat");
					inte.removeExtra("log");
					
					inte.putExtra("name", data.name);
					
					if(data!=null){
						inte.putExtra("id", data.id);
						if(data.lat!=null&&data.log!=null){
							if(data.lat.length()!=0&&data.log.length()!=0){
								inte.putExtra("lat", data.lat);
								inte.putExtra("log", data.log);
							}
						}
					}else{
						inte.removeExtra("name");
						inte.putExtra("name", "");
					}
					
					setResult(RESULT_OK, inte);
					FytApplication app = (FytApplication)getApplication();
					// isCreate is set back to true before finishing, so the onStop that follows
					// does not show the notice.
					app.terminate = true;
					isCreate = true;
					finish();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		// With notSearch false, this setText fires the watcher and starts a search for the city
		// name.
		if(city!=null){
			inputEdit.setText(city);
		}
	}
	
	/**
	 * Rounds up at 80 per page: total 160 gives 2 pages, 161 gives 3, and 0 is returned before any
	 * search result exists.
	 */
	private int getPageCount() {
		if(searchBean==null)
			return 0;
		else if(searchBean.total%80!=0){
			return searchBean.total/80+1;
		}else{
			return searchBean.total/80;
		}
	}
	/**
	 * Clears the list and shows the loading row at once, before the background search is started.
	 */
	private void startSearch(){
		adapter.list.clear();
		adapter.showDownload = true;
		adapter.notifyDataSetChanged();
		new AsyncTask<String, Object, Object>() {
			@Override
			protected Object doInBackground(String... strs) {
				// Checked when the task starts on its background thread: if the user has typed
				// since, the network search is skipped and nothing is posted.
				if(strs[0].equals(searchText)){
					//search 
					CommunitySearchBean result = protocal.search(cityCode, condition, isRent);
					//callback
					searchBean = result;
					Message msg = handler.obtainMessage();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putString("keyword", strs[0]);
					msg.setData(bundle);
					msg.obj = result;
					msg.sendToTarget();
				}
				return null;
			}
			
		}.execute(searchText);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after creation only clears the flag; later resumes mark the application
		// as active again and hide its notice.
		if (isCreate) {
			isCreate = false;
		} else {
			FytApplication app = (FytApplication) getApplication();
			app.terminate = false;
			app.notice.hideNotify();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (!isCreate) {
			FytApplication app = (FytApplication) getApplication();
			if(stopOnce||(!app.terminate))
				app.notice.showNotify(this, R.drawable.icon, getString(R.string.noticeText));
			stopOnce=false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the typed name only when the last search result holds an entry with exactly that
		// name, adding its id and, if both are non-empty, lat and log. Any other text, or no
		// search result yet, returns an empty name. The event is not consumed, so normal back
		// handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String txt = inputEdit.getText().toString();
			inte.removeExtra("name");
			inte.removeExtra("id");
			inte.removeExtra("location");
			inte.removeExtra("lat");
			inte.removeExtra("log");
			if(txt.length()!=0){
				inte.putExtra("name", txt);
				if(searchBean!=null){
					CommunitySearchBean.HaData data = searchBean.getDataByName(txt);
					if(data!=null){
						inte.putExtra("id", data.id);
						if(data.lat!=null&&data.log!=null){
							if(data.lat.length()!=0&&data.log.length()!=0){
								inte.putExtra("lat", data.lat);
								inte.putExtra("log", data.log);
							}
						}
					}else{
						inte.removeExtra("name");
						inte.putExtra("name", "");
					}
				}else{
					inte.removeExtra("name");
					inte.putExtra("name", "");
				}
			}else{
				inte.putExtra("name", "");
			}
			
			setResult(RESULT_OK, inte);
			FytApplication app = (FytApplication)getApplication();
			app.terminate = true;
			isCreate = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class ListAdapter extends BaseAdapter {

		public boolean showDownload = false;
		Vector<CommunitySearchBean.HaData> list = new Vector<CommunitySearchBean.HaData>();
		
		@Override
		public int getCount() {
			int size = list.size();
			// Adds one row when the list is empty but a search is loading or the field has text,
			// so the loading row or the not-found row can show.
			if (size == 0 && (showDownload || inputEdit.getText().toString().length()!=0)) 
				size = 1;
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the data, and item clicks read adapter.list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(showDownload){
				// Loading and not-found rows are inflated fresh each time and never reused.
				LinearLayout ll = (LinearLayout) LayoutInflater.from(CityListActivity.this).inflate(R.layout.listitem_downloading, null);
				convertView = ll;
			}else if(list.size() == 0){
				String txt = inputEdit.getText().toString();
				LinearLayout ll = (LinearLayout) LayoutInflater.from(CityListActivity.this).inflate(R.layout.listitem_downloading, null);
				convertView = ll;
				TextView tv = (TextView) ll.findViewById(R.id.textView1);
				ProgressBar progressBar = (ProgressBar) ll.findViewById(R.id.progressBar1);
				progressBar.setVisibility(View.GONE);
				// With an empty field the placeholder row is hidden instead of showing the
				// not-found text.
				if(txt.length()==0){
					ll.setVisibility(View.GONE);
				}else{
					tv.setText("未找到数据");
				}
			}else{
				CommunitySearchBean.HaData data = list.elementAt(position);
				StringBuffer districtText = new StringBuffer();
				StringBuffer addressText = new StringBuffer();
				
				LinearLayout ll = null;
				if (convertView == null) {
					ll = (LinearLayout) LayoutInflater.from(CityListActivity.this).inflate(R.layout.city_search_item, null);
					convertView = ll;
				} else {
					// A recycled view may be a placeholder row, which has no name view, so a real
					// item layout is inflated in its place.
					ll = (LinearLayout) convertView;
					TextView name = (TextView) ll.findViewById(R.id.name);
					if(name==null){
						ll = (LinearLayout) LayoutInflater.from(CityListActivity.this).inflate(R.layout.city_search_item, null);
						convertView = ll;
					}
				}
				TextView name = (TextView) ll.findViewById(R.id.name);
				TextView text1 = (TextView) ll.findViewById(R.id.text1);
				TextView text2 = (TextView) ll.findViewById(R.id.text2);
				
				name.setText("");
				text1.setText("");
				text2.setText("");
				
				if(data.name!=null&&data.name.length()!=0){
					name.setText(data.name);
				}else{
					name.setText("");
				}
				if(data.districtname!=null&&data.districtname.length()!=0){
					districtText.append(data.districtname);
				}
				// The address line falls back to the street name when no address is given.
				if(data.address!=null&&data.address.length()!=0){
					addressText.append(data.address);
				}else if(data.streetname!=null&&data.streetname.length()!=0){
					addressText.append(data.streetname);
				}
				text1.setText(districtText.toString());
				text2.setText(addressText.toString());
			}
			return convertView;
		}
	}
}
