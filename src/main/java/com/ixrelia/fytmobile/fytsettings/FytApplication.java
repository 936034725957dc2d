/*
 * Holds process-wide app state that Android creates before any activity. onCreate reads the
 * package version, opens the settings preferences, publishes itself in the static app field, loads
 * the favourites and the filter conditions, and drops district choices that belong to an earlier
 * city. Screens read and write the public fields directly as shared state. A city change runs
 * rebuildDataByCityChanged: it stores the new city, tells registered rebuild listeners before,
 * during and after a background reload of the menu items, and then reloads the favourites on the
 * UI thread. Condition settings are saved at most once per process, guarded by
 * ConditionSettings.hasSaved.
 */
package com.ixrelia.fytmobile.fytsettings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import cn.ixrelia.android.comm.HouseFinder;
import cn.ixrelia.android.httpholder.HttpHolder;
import cn.ixrelia.android.resultitem.ResultItem;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.activities.TabFrameworkActivity;
import com.ixrelia.fytmobile.beans.CityListBean;
import com.ixrelia.fytmobile.beans.ConfigBean;
import com.ixrelia.fytmobile.beans.GPSBean;
import com.ixrelia.fytmobile.beans.GPSGuideBean;
import com.ixrelia.fytmobile.beans.GPSPositionInfoBean;
import com.ixrelia.fytmobile.beans.MenuItemBean;
import com.ixrelia.fytmobile.beans.PriceListBean;
import com.ixrelia.fytmobile.beans.PriceResultBean;
import com.ixrelia.fytmobile.fytproperties.ConditionSettings;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookMarkSettings;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookMarkSettings.OnStatusChangedListener;
import com.ixrelia.fytmobile.fytsettings.Bookmark.BookmarkStructure;
import com.ixrelia.fytmobile.moudles.CollectionAdapter;
import com.ixrelia.fytmobile.toolkit.NetworkTools;
import com.ixrelia.fytmobile.toolkit.NotifictionService;
import com.ixrelia.fytmobile.toolkit.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class FytApplication extends Application {

	public static final boolean APP_BJ_VERSION = false;

	public interface OnViewChangedListener {
		void onViewChanged(String strActivityFlag, int nPageViewIndex);
	}

	/**
	 * Set in onCreate and null until then; static so code without a Context can reach the single
	 * instance.
	 */
	public static FytApplication app = null;
	/**
	 * Holds the package versionName after onCreate; stays "0" if the package lookup fails.
	 */
	public static String apkVersion = "0";
	/**
	 * Static, so these can outlive one screen; onCreate and the favourite listeners refresh them
	 * only when they are non-null.
	 */
	public static CollectionAdapter business_adapter = null;
	public static CollectionAdapter rent_adapter = null;

	public HttpHolder httpHolder = new HttpHolder();
	public GPSBean gpsBean = new GPSBean();

	public Object updateAct = null;
	public boolean bUpdating = false;
	public boolean hasNewVersion = false;
	public String strUpdateURL = null;

	public CityListBean citylist = null;
	public MenuItemBean menuitem = null;

	public String strParam = "";
	public String strRentParam = "";
	public String strNavParam = "";
	public String strRentNavParam = "";
	public String strCollectionParam = "";
	public String strCollectionCurrentTitle = "";

	/**
	 * Device id cache; an empty string means it has not been read yet (see getPhoneIEMI).
	 */
	private String strIMEI = "";

	public boolean terminate = false;
	/**
	 * True from the start of rebuildDataByCityChanged until its onPostExecute, just before
	 * onRebuildFinished is sent.
	 */
	public boolean isRebuildding = false;

	public String cityCode = "";
	private boolean isShuttingDown = false;

	public String fyt_app_name = "";
	public SharedPreferences sharedPreferences = null;
	public SharedPreferences.Editor sharedPerferencesEditor = null;

	public TabFrameworkActivity tabAct = null;
	public NotifictionService notice = new NotifictionService();
	/**
	 * When true, onCreate starts method tracing and the shutdown handler stops it; nothing in this
	 * class sets it, so tracing stays off.
	 */
	private boolean enableDebug = false;
	/**
	 * Static, so it lasts for the whole process; InitBookMark does its work only while this is
	 * false.
	 */
	private static boolean hasInitBookMark = false;

	private ConditionSettings condition = null;
	private BookMarkSettings BookMarkSetting = null;

	/**
	 * Favourite titles split by type, filled by rebuildBookmarkList and kept in step by the status
	 * listener set up in createBookmark.
	 */
	public ArrayList<String> business_arraylist = null;
	public ArrayList<String> rent_arraylist = null;

	public boolean isLoging = false;

	public PriceListBean salePriceListBean = null;
	public PriceListBean leasePriceListBean = null;
	public PriceResultBean salePriceResultBean = null;
	public PriceResultBean leasePriceReaultBean = null;
	public PriceResultBean bookmarkResultBean = null;

	public GPSGuideBean saleGuideBean = null;
	public GPSGuideBean leaseGuideBean = null;

	public OnViewChangedListener viewChangedListener = null;
	public GPSPositionInfoBean gpsInfo = null;
	LocationManager locationManager = null;
	LocationListener GPSListener = null;
	LocationListener LocationListener = null;
	Criteria criteria = null;

	String strGPSProvider = null;

	public HouseFinder gpsFinder = null;
	public ResultItem detailItem = null;

	public static interface RebuilddingListener {
		void onRebuildding();

		void onPreBuild();

		void onRebuildFinished();
	}

	/**
	 * Keyed by listener.toString(), so two listeners with the same string count as one; the
	 * concurrent map lets the worker thread iterate while others register or remove.
	 */
	private ConcurrentHashMap<String, RebuilddingListener> rebuildListener = new ConcurrentHashMap<String, RebuilddingListener>();

	/**
	 * Maps an activity flag to its last page index, stored as a decimal string.
	 */
	private HashMap<String, String> page_view_list_map = new HashMap<String, String>();

	public void addRebuildListener(RebuilddingListener listener) {
		// A null listener is ignored, and a listener whose string key is already present is not
		// replaced.
		if (listener != null && rebuildListener.get(listener.toString()) == null) {
			rebuildListener.put(listener.toString(), listener);
		}
	}

	public void deleteRebuildListener(RebuilddingListener listener) {
		if (listener != null) {
			rebuildListener.remove(listener.toString());
		}
	}

	public void clearRebuildListener() {
		rebuildListener.clear();
	}

	@Override
	public void onCreate() {
		if (enableDebug) {
			// Trace buffer size works out to 80 * 1024 * 1000 = 81,920,000 bytes.
			Debug.startMethodTracing("hangqing", 80 * 1024 * 1000);
		}

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			apkVersion = packageInfo.versionName;
			// Notifications are switched off only when the version lookup succeeds.
			notice.setEnable(false);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		fyt_app_name = getString(R.string.fyt_app_name);

		sharedPreferences = getSharedPreferences(getString(R.string.fyt_app_settings_file), Context.MODE_PRIVATE);
		sharedPerferencesEditor = sharedPreferences.edit();

		// Published before the favourites and conditions are loaded, so code run from those steps
		// can already read FytApplication.app.
		app = this;
		InitBookMark();

		// The static adapters may still hold list views from earlier in the process; refresh them
		// against the lists just built.
		if (business_adapter != null) {
			business_adapter.notifyDataSetChanged();
		}

		if (rent_adapter != null) {
			rent_adapter.notifyDataSetChanged();
		}

		// Needs sharedPreferences and its editor, which are set above.
		rebuideCityCondition();

		// Called for its side effect: the condition settings are built and read from file now, not
		// on first use.
		getConditionSetting();
	}

	/**
	 * Compares the current city with the city each page last saw, stored under city_busi and
	 * city_rent, and falls back to a fixed default city. For each page whose stored city differs,
	 * it records the current city and removes that page's district index and name. Example: with
	 * the current city B, city_busi A and city_rent B, only the sale district keys are removed. It
	 * commits only when something changed.
	 */
	public void rebuideCityCondition() {
		String city = sharedPreferences.getString(SharedPreferencesStrings.STR_CITY_NAME, "青岛");
		String cityBusi = sharedPreferences.getString("city_busi", "");
		String cityRent = sharedPreferences.getString("city_rent", "");

		boolean cityDifferent = false;

		if (!city.equals(cityBusi)) {
			sharedPerferencesEditor.putString("city_busi", city);

			sharedPerferencesEditor.remove(SharedPreferencesStrings.STR_DISTRICT_NAME);
			sharedPerferencesEditor.remove(SharedPreferencesStrings.STR_DISTRICT);

			cityDifferent = true;
		}

		if (!city.equals(cityRent)) {
			sharedPerferencesEditor.putString("city_rent", city);

			sharedPerferencesEditor.remove(SharedPreferencesStrings.STR_RENT_DISTRICT_NAME);
			sharedPerferencesEditor.remove(SharedPreferencesStrings.STR_RENT_DISTRICT);

			cityDifferent = true;
		}

		if (cityDifferent) {
			sharedPerferencesEditor.commit();
		}
	}

	/**
	 * Synchronized lazy init: the first caller builds the settings and loads them from file, and
	 * every later caller gets that same instance.
	 */
	public synchronized ConditionSettings getConditionSetting() {
		if (condition == null) {
			condition = new ConditionSettings(this);
			condition.initFromFile();
		}

		return condition;
	}

	/**
	 * Replaces any existing favourites store with a new one named "fav". It also registers a
	 * listener that keeps business_arraylist and rent_arraylist in step with adds and deletes. The
	 * listener uses both lists without a null check, so they must exist before any add or delete
	 * event.
	 */
	synchronized void createBookmark() {

		if (BookMarkSetting != null) {
			BookMarkSetting = null;
			System.gc();
		}

		BookMarkSetting = new BookMarkSettings(getApplicationContext(), "fav");
		BookMarkSettings.app = this;

		BookMarkSetting.addOnStatusChangedListener(new OnStatusChangedListener() {

			@Override
			public void onDeleteBookmark(String key, BookmarkStructure value) {
				// Anything not typed Business is handled as a rent favourite; remove drops only
				// the first equal title.
				if (value.type == BookmarkStructure.Type.Business) {
					business_arraylist.remove(value.title);
					if (business_adapter != null) {
						business_adapter.notifyDataSetChanged();
					}
				} else {
					rent_arraylist.remove(value.title);
					if (rent_adapter != null) {
						rent_adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onClearBookmark() {

			}

			@Override
			public void onAddBookmark(String key, BookmarkStructure value) {
				if (value.type == BookmarkStructure.Type.Business) {
					business_arraylist.add(value.title);
					if (business_adapter != null) {
						business_adapter.notifyDataSetChanged();
					}
				} else {
					rent_arraylist.add(value.title);
					if (rent_adapter != null) {
						rent_adapter.notifyDataSetChanged();
					}
				}
			}

		});

	}

	/**
	 * Guarded by the static flag, so it runs once per process. It builds the store and fills the
	 * title lists, then on a separate thread clears the stored business or rent favourites when
	 * that list came out empty.
	 */
	synchronized private void InitBookMark() {
		if (!hasInitBookMark) {
			createBookmark();

			rebuildBookmarkList();

			new Thread(new Runnable() {
				public void run() {

					if (business_arraylist.size() == 0) {
						BookMarkSettings.clearBusiness();
					}

					if (rent_arraylist.size() == 0) {
						BookMarkSettings.clearRent();
					}
				}
			}).start();

			hasInitBookMark = true;
		}
	}

	/**
	 * Always builds a fresh store; with deleteLocalCacheFile true, clearItem(true) runs on it
	 * before the titles are read back.
	 */
	synchronized public void rebuildBookmark(boolean deleteLocalCacheFile) {
		hasInitBookMark = false;

		BookMarkSetting = null;
		createBookmark();

		if (deleteLocalCacheFile) {
			BookMarkSetting.clearItem(true);
		}

		rebuildBookmarkList();

		hasInitBookMark = true;
	}

	/**
	 * Clears the existing list objects instead of replacing them, so adapters that hold these
	 * references see the new contents; if getAll returns null, both lists stay empty.
	 */
	private void rebuildBookmarkList() {
		if (business_arraylist != null)
			business_arraylist.clear();
		else
			business_arraylist = new ArrayList<String>();

		if (rent_arraylist != null)
			rent_arraylist.clear();
		else
			rent_arraylist = new ArrayList<String>();

		Vector<BookmarkStructure> datas = BookMarkSetting.getAll();
		if (datas != null) {
			for (BookmarkStructure data : datas) {
				if (data.type == BookmarkStructure.Type.Business) {
					business_arraylist.add(data.title);
				} else {
					rent_arraylist.add(data.title);
				}
			}
		}

		// The empty background step exists only so that onPostExecute runs on the main thread,
		// where the adapters are refreshed.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				return null;
			}

			protected void onPostExecute(Void result) {
				if (business_adapter != null) {
					business_adapter.notifyDataSetChanged();
				}
				if (rent_adapter != null) {
					rent_adapter.notifyDataSetChanged();
				}
				super.onPostExecute(result);
			};
		}.execute((Void[]) null);

	}

	/**
	 * Builds the favourites on demand when the list has not been created yet.
	 */
	public ArrayList<String> getBusinessArrayList() {
		if (business_arraylist == null) {
			InitBookMark();
		}

		return business_arraylist;
	}

	public ArrayList<String> getRentArrayList() {
		if (rent_arraylist == null) {
			InitBookMark();
		}

		return rent_arraylist;
	}

	public BookMarkSettings getBookMark() {
		if (BookMarkSetting == null) {
			InitBookMark();
		}

		return BookMarkSetting;
	}

	/**
	 * Stops location updates, finishes the given activity, and then, 1500 ms later, saves the
	 * conditions once and kills the process. new Handler() binds to the calling thread's Looper,
	 * so this must be called from a thread that has one.
	 */
	public void ShutdownFyt(Activity act) {
		if (gpsInfo != null) {
			gpsInfo.stop();
			gpsInfo = null;
		}

		isShuttingDown = true;

		if (act != null) {
			act.finish();
		}

		new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// hasSaved is static and shared with onTerminate and onLowMemory, so the condition
				// file is written at most once per process.
				if (condition != null && !ConditionSettings.hasSaved) {
					ConditionSettings.hasSaved = true;
					condition.saveToFile();
				}

				if (enableDebug) {
					Debug.stopMethodTracing();
				}

				android.os.Process.killProcess(android.os.Process.myPid());
				super.handleMessage(msg);
			}
		}.sendEmptyMessageDelayed(0, 1500);
	}

	public boolean isShuttingDownFyt() {
		return isShuttingDown;
	}

	/**
	 * Reads the device id once and caches it; a null id leaves the cache empty, so the next call
	 * asks again. getDeviceId needs the phone-state permission.
	 */
	public String getPhoneIEMI() {
		if (strIMEI.length() <= 0) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String strDevId = tm.getDeviceId();

			if (strDevId != null) {
				strIMEI = strDevId;

			}
		}

		return strIMEI;
	}

	/**
	 * The index is stored before the listener is told of it; the return value is always true.
	 */
	public boolean putPageViewIndex(String strActivityFlag, int nPageViewIndex) {
		page_view_list_map.put(strActivityFlag, String.valueOf(nPageViewIndex));

		if (viewChangedListener != null) {
			viewChangedListener.onViewChanged(strActivityFlag, nPageViewIndex);
		}

		return true;
	}

	/**
	 * If the flag was never put, get returns null and parseInt throws NumberFormatException, so
	 * putPageViewIndex must come first.
	 */
	public int getPageViewIndex(String strActivityFlag) {
		return Integer.parseInt(page_view_list_map.get(strActivityFlag));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		if (condition != null && !ConditionSettings.hasSaved) {
			ConditionSettings.hasSaved = true;
			condition.saveToFile();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		if (condition != null && !ConditionSettings.hasSaved) {
			ConditionSettings.hasSaved = true;
			condition.saveToFile();
		}
	}

	/**
	 * Null or empty names are ignored. The name is written as the city and as both district names,
	 * and then the city code is looked up in citylist, which must already be set.
	 */
	public void rebuildDataByCityChanged(String cityName) {
		if (cityName == null || cityName.length() == 0)
			return;

		isRebuildding = true;

		Editor edit = sharedPreferences.edit();
		edit.putString(SharedPreferencesStrings.STR_CITY_NAME, cityName);
		edit.putString(SharedPreferencesStrings.STR_DISTRICT_NAME, cityName);
		edit.putString(SharedPreferencesStrings.STR_RENT_DISTRICT_NAME, cityName);
		edit.commit();

		cityCode = citylist.getCityCode(cityName);

		Set<String> keys = citylist.CityListMap.keySet();
		String[] strKeys = keys.toArray(new String[0]);

		// Finds the first province whose city list holds the name and stores both indexes.
		// Example: if the province at ProvinceList index 3 lists the city at position 5,
		// STR_PROVINCE becomes 3 and STR_CITY becomes 5. If no province lists it, those keys are
		// left unchanged.
		for (String key : strKeys) {
			ArrayList<String> val = app.citylist.CityListMap.get(key);
			if (!val.contains(cityName)) {
				continue;
			}

			int nProvinceIndex = app.citylist.ProvinceList.indexOf(key);
			app.sharedPerferencesEditor.putInt(SharedPreferencesStrings.STR_PROVINCE, nProvinceIndex)
					.putString(SharedPreferencesStrings.STR_PROVINCE_NAME, key).commit();
			int nindex = app.citylist.CityListMap.get(key).indexOf(cityName);

			app.sharedPerferencesEditor.putInt(SharedPreferencesStrings.STR_CITY, nindex)
					.putString(SharedPreferencesStrings.STR_CITY_NAME, cityName).commit();

			break;
		}

		// Listeners get onPreBuild on the UI thread, onRebuildding on the worker thread, and
		// onRebuildFinished on the UI thread after the favourites and price lists are reset.
		AsyncTask<Boolean, Object, Object> task = new AsyncTask<Boolean, Object, Object>() {

			@Override
			protected Object doInBackground(Boolean... params) {
				for (RebuilddingListener r : rebuildListener.values()) {
					if (r != null) {
						r.onRebuildding();
					}
				}

				if (salePriceResultBean != null) {
					salePriceResultBean.clear();
				}
				salePriceResultBean = null;

				if (leasePriceReaultBean != null) {
					leasePriceReaultBean.clear();
				}
				leasePriceReaultBean = null;

				if (bookmarkResultBean != null) {
					bookmarkResultBean.clear();
				}
				bookmarkResultBean = null;

				// menuitem must already be set; params[0] is the false passed to task.execute.
				menuitem.clear(params[0]);

				System.gc();

				// A blocking network fetch, which is allowed here because doInBackground runs off
				// the UI thread; the parsed result replaces menuitem.
				menuitem = new XMLParser(NetworkTools.HttpGet(FytServerURL.FYT_PRICE_ANALYZE)).parseMenuItem();

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// The ranking lists update their chart views and the favourite lists back the
				// favourites page's adapters, so they are cleared and rebuilt here on the UI
				// thread, after the pages have gone back to their roots.
				rebuildBookmark(false);

				if (salePriceListBean != null) {
					salePriceListBean.clear();
				}

				if (leasePriceListBean != null) {
					leasePriceListBean.clear();
				}

				salePriceListBean = null;
				leasePriceListBean = null;

				// Cleared before onRebuildFinished, so listeners see the rebuild as finished.
				isRebuildding = false;

				for (RebuilddingListener r : rebuildListener.values()) {
					if (r != null) {
						r.onRebuildFinished();
					}
				}

				super.onPostExecute(result);
			}

			protected void onPreExecute() {
				for (RebuilddingListener r : rebuildListener.values()) {
					if (r != null) {
						r.onPreBuild();
					}
				}

				super.onPreExecute();
			};
		};

		task.execute(false);
	}

	public void clearGPSGuidRes() {
		saleGuideBean = null;
		leaseGuideBean = null;

		System.gc();
	}

	/**
	 * Copies the current city code, name and province into the ConfigBean singleton; citylist and
	 * cityCode must already be set.
	 */
	public void setConfigureBean() {
		ConfigBean cfg = ConfigBean.Inst();
		cfg.set("cityjm", cityCode);
		cfg.set("cityname", citylist.getCityName(app.cityCode));
		cfg.set("province", citylist.getProvince(app.cityCode));
	}

}
