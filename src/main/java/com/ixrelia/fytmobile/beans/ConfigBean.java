/*
 * Builds one shared settings object on first use and keeps it for the process. The constructor
 * reads the display metrics, the city list, the districts, the bookmarks and the saved finders, in
 * that order. Static helpers map a search type to its record class, list adapter and server page.
 * Finders are made on demand and written back to finders.dat by serialFinders. Free-form string
 * settings sit in a map, except "cityjm", which reads the application's current city.
 */
package com.ixrelia.fytmobile.beans;

import android.content.Context;

import cn.ixrelia.android.comm.HouseFinder;
import cn.ixrelia.android.httpholder.HttpHolder;
import cn.ixrelia.android.priceresult.fytDrawItem;
import cn.ixrelia.android.resultitem.DistrictItem;
import cn.ixrelia.android.resultitem.HAItem;
import cn.ixrelia.android.resultitem.HAListAdapter;
import cn.ixrelia.android.resultitem.LeaseItem;
import cn.ixrelia.android.resultitem.LeaseListAdapter;
import cn.ixrelia.android.resultitem.ListAdapter;
import cn.ixrelia.android.resultitem.ResultItem;
import cn.ixrelia.android.resultitem.SaleItem;
import cn.ixrelia.android.resultitem.SaleListAdapter;
import cn.ixrelia.android.resultitem.StreetItem;

import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.fytsettings.FytServerURL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Process-wide settings of the search screens: current city, list text sizes, the city and
 * district list, the bookmarks and one default HouseFinder per search type (1 sale, 2 lease, 3 HA).
 */
public class ConfigBean {
	static final String FINDER_FILENAME = "finders.dat";
	static final String[] LIST_PAGES = {"fytsalelist.html", "fytleaselist.html", "fythalist.html"};
	static final String[] DETAIL_PAGES = {"fytsaledetail.html", "fytleasedetail.html", "fythadetail.html",
		"fytdistrictdetail.html", "fytstreetdetail.html"};
	static final String[] IMAGE_PAGES = {"fytsaleimages.html", "fytleaseimages.html", "fythaimages.html"};
	/**
	 * A tag's index plus one is its search type, so the order here must match the cases in
	 * createItembyType.
	 */
	static final String[] ITEM_TAGS = {SaleItem.TAG, LeaseItem.TAG, HAItem.TAG, DistrictItem.TAG, StreetItem.TAG};
	static ConfigBean inst = null;

	public float TextSize;
	public float TextSize_sm;
	public CityListBean citylistBean = new CityListBean();
	public BookmarkBean bookmarkBean = new BookmarkBean();
	private HashMap<String, String> values = new HashMap<String, String>();
	private HashMap<Integer, HouseFinder> finders = new HashMap<Integer, HouseFinder>();

	/**
	 * Lazy and synchronized, so there is one instance; FytApplication.app must already be set or
	 * the constructor fails on its context.
	 */
	public static synchronized ConfigBean Inst() {
		if (inst == null) {
			inst = new ConfigBean(FytApplication.app);
		}
		return inst;
	}

	/**
	 * fytDrawItem.setDPI runs first because the two text sizes are copied from fytDrawItem right
	 * after it.
	 */
	private ConfigBean(Context ctx) {
		fytDrawItem.setDPI(ctx.getResources().getDisplayMetrics());
		TextSize = fytDrawItem.TextSize;
		TextSize_sm = fytDrawItem.TextSize_sm;
		citylistBean.Init(ctx);
		loadAreas(ctx);
		bookmarkBean.restoreBookmark(ctx);
		restoreFinders(ctx);
	}

	/**
	 * Clamps the value into [min, max]; bound(1, 7, 3) gives 3 and bound(1, 0, 3) gives 1.
	 */
	public static int bound(int min, int value, int max) {
		return Math.max(min, Math.min(value, max));
	}

	public static String getVersionName(Context ctx, Class<?> cls) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure gives an empty string rather than an exception.
			return "";
		}
	}

	/** The search type of a list or detail record element, 0 for any other element. */
	public static int getSearchType(String elementName) {
		for (int i = 0; i < ITEM_TAGS.length; i++) {
			if (ITEM_TAGS[i].equals(elementName))
				return i + 1;
		}
		return 0;
	}

	public static ResultItem createItembyType(int type) {
		switch (type) {
		case 1: return new SaleItem();
		case 2: return new LeaseItem();
		case 3: return new HAItem();
		case 4: return new DistrictItem();
		case 5: return new StreetItem();
		}
		// Types outside 1 to 5, including the 0 that getSearchType returns, give null.
		return null;
	}

	public static ListAdapter getListAdapter(int type, Context ctx, HttpHolder.HttpRegister reg) {
		if (type == 1)
			return new SaleListAdapter(ctx, reg);
		if (type == 2)
			return new LeaseListAdapter(ctx, reg);
		// Every type other than 1 and 2 falls through to the HA adapter.
		return new HAListAdapter(ctx, reg);
	}

	/** kind 1 list, 2 detail, 3 image list; the URL has no query string. */
	public static String getSearchUrl(String cityjm, int type, int kind) {
		String[] pages = kind == 1 ? LIST_PAGES : kind == 2 ? DETAIL_PAGES : IMAGE_PAGES;
		String base = FytServerURL.FYT_COMMUNITY_LIST;
		// Host is the city code, then the path of FYT_COMMUNITY_LIST up to and including its last
		// slash, then the page. The type is clamped, so detail type 9 gives the street page; any
		// kind other than 1 or 2 uses the image pages.
		return "http://" + cityjm + base.substring(0, base.lastIndexOf('/') + 1)
				+ pages[bound(1, type, pages.length) - 1];
	}

	/** "cityjm" follows FytApplication.cityCode. */
	public String get(String key) {
		if ("cityjm".equals(key) && FytApplication.app != null && FytApplication.app.cityCode != null)
			return FytApplication.app.cityCode;
		return values.get(key);
	}

	public void set(String key, String value) {
		values.put(key, value);
	}

	public HouseFinder getDefaultFinder(int type) {
		HouseFinder hf = finders.get(type);
		if (hf == null) {
			hf = new HouseFinder();
			hf.type = type;
			// The new finder is stored, so later changes by the caller persist and are saved with
			// the others.
			finders.put(type, hf);
		}
		return hf;
	}

	public void serialFinders(Context ctx) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(ctx.openFileOutput(FINDER_FILENAME, Context.MODE_PRIVATE));
			// File layout is a count followed by each finder's own serial data; restoreFinders
			// reads it back in the same order. A failure is printed and the file may be left
			// incomplete.
			oos.writeInt(finders.size());
			for (HouseFinder hf : finders.values())
				hf.serial(oos);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The districts of each city: its <areas> in the bundled citylist.xml, as CityListBean.loadArea reads them. */
	void loadAreas(Context ctx) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			NodeList cities = builder.parse(ctx.getAssets().open("citylist.xml")).getElementsByTagName("city");
			for (int i = 0; i < cities.getLength(); i++) {
				Element city = (Element) cities.item(i);
				// Each city is copied into a document of its own, so loadArea sees only that
				// city's elements.
				Document one = builder.newDocument();
				one.appendChild(one.importNode(city, true));
				citylistBean.loadArea(one, city.getAttribute("jm"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void restoreFinders(Context ctx) {
		try {
			ObjectInputStream ois = new ObjectInputStream(ctx.openFileInput(FINDER_FILENAME));
			// A missing file on first run, or a short or broken one, is swallowed silently;
			// finders read before the failure are kept.
			for (int n = ois.readInt(); n > 0; n--) {
				HouseFinder hf = new HouseFinder();
				hf.restore(ois);
				// Keyed by the restored type, so a later finder with the same type replaces an
				// earlier one.
				finders.put(hf.type, hf);
			}
			ois.close();
		} catch (Exception e) {
		}
	}
}
