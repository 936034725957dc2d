/*
 * Holds a province, city and district hierarchy in vtProvince. The hierarchy comes from a cached
 * binary file in app-private storage, or from the bundled citylist.xml asset when the cache yields
 * nothing. Init makes that choice and then rebuilds the sorted allCity list from the keys of
 * CityCodeMap. loadArea fills one city's districts from a separate XML document. serialCityList
 * writes the hierarchy in exactly the layout restoreCityList reads, so the two must change
 * together. The lookups by city code walk vtProvince linearly, comparing ignoring case, while the
 * interface methods read the public maps.
 */
package com.ixrelia.fytmobile.beans;

import android.content.Context;

import com.ixrelia.fytmobile.interfaces.CityListInterface;
import com.ixrelia.fytmobile.toolkit.StringToolkit;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CityListBean implements CityListInterface {
	public ArrayList<String> ProvinceList = new ArrayList<String>();
	public HashMap<String, ArrayList<String>> CityListMap = new HashMap<String, ArrayList<String>>();
	public HashMap<String, String> CityCodeMap = new HashMap<String, String>();
	public HashMap<String, ArrayList<String>> DistrictListMap = new HashMap<String, ArrayList<String>>();
	public HashMap<String, String> DistrictCodeMap = new HashMap<String, String>();
	public ArrayList<String> allCity = new ArrayList<String>();
	@Override
	public String getCityCode(String strCityName) {
		return CityCodeMap.get(strCityName);
	}

	@Override
	public String[] getCityList(String strProvinceName) {
		// An unknown province makes get return null, so the toArray call throws
		// NullPointerException.
		return CityListMap.get(strProvinceName).toArray(new String[]{});
	}

	@Override
	public String getDistrictCode(String strCityDistrictName) {
		return DistrictCodeMap.get(strCityDistrictName);
	}

	@Override
	public String[] getDistrictList(String strCityName,
			boolean... addCityToDistrict) {
		String[] dList;
		// A missing or false first flag returns the plain list; a true flag puts the city name
		// first, e.g. districts [A, B] for city C become [C, A, B].
		if (addCityToDistrict == null
				|| addCityToDistrict.length == 0
				|| !addCityToDistrict[0]) {
			dList = DistrictListMap.get(strCityName).toArray(new String[] {});
		} else {
			String[] originalList = DistrictListMap.get(strCityName).toArray(
					new String[] {});
			if (originalList == null) {
				dList = null;
			} else {
				int len = originalList.length;
				// The extra slot at index 0 holds the city itself, and the loop shifts each
				// district up by one.
				dList = new String[len + 1];
				dList[0] = strCityName;
				for (int i = 0; i < len; ++i) {
					dList[i + 1] = originalList[i];
				}
			}
		}

		return dList;
	}

	@Override
	public String[] getProvinceList() {
		return ProvinceList.toArray(new String[] {});
	}

	/**
	 * Any failure while restoring, opening or parsing is swallowed, so afterwards the hierarchy
	 * may be empty or partial.
	 */
	public void Init(Context ctx) {
		try {
			restoreCityList(ctx);

			// restoreCityList leaves vtProvince empty on a missing file, a version mismatch or a
			// read error, which is what sends control to the XML asset here.
			if (vtProvince.isEmpty()) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();

				Document doc = builder.parse(ctx.getAssets()
						.open("citylist.xml"));

				loadCity(doc);
			}
			// allCity is built from CityCodeMap, not from vtProvince, so it reflects whatever the
			// public maps hold at this point.
			rebuildAllCityList();
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the code of the first city whose name matches ignoring case, or an empty string when
	 * none does, whereas the code-based lookups return null.
	 */
	public String cityjm(String citynam) {
		for (stProvince p : vtProvince) {
			for (stCityInfo ci : p.vtCity) {
				if (ci.cityname.equalsIgnoreCase(citynam)) {
					return ci.cityjm;
				}
			}
		}
		return "";
	}

	/**
	 * Returns the city's own district structure rather than a copy: element 0 holds district codes
	 * and element 1 the names at the same positions.
	 */
	public Vector<Vector<String>> getDistrictLists(String cityjm) {
		for (stProvince p : vtProvince) {
			for (stCityInfo ci : p.vtCity) {

				if (ci.cityjm.equalsIgnoreCase(cityjm)) {
					return ci.vtDistrict;
				}

			}
		}
		return null;
	}

	public String getDistrictName(String cityjm, String distjm) {
		String name = null;
		// The lookup goes through the bean held by the shared ConfigBean instance rather than
		// through this object.
		Vector<Vector<String>> vt = ConfigBean.Inst().citylistBean
				.getDistrictLists(cityjm);
		// Fewer than two vectors means districts were never loaded for that city, as with a city
		// from loadCity whose vtDistrict is still empty.
		if (vt == null || vt.size() < 2) {
			return name;
		}

		// Codes and names are parallel: codes [a, b] with names [A, B] and distjm b give index 1,
		// so the result is B.
		int i = vt.elementAt(0).indexOf(distjm);
		if (i != -1) {
			name = vt.elementAt(1).elementAt(i);
		}

		return name;
	}

	public void getProvinceList(Vector<String> vtprovince) {
		vtprovince.clear();
		for (stProvince p : vtProvince) {
			vtprovince.add(p.province);
		}
	}

	public void getCityList(Vector<String> vtCity, String province) {
		vtCity.clear();
		for (stProvince p : vtProvince) {
			// Only the first province matching ignoring case is used; an unknown province leaves
			// vtCity empty.
			if (province.equalsIgnoreCase(p.province)) {
				for (stCityInfo ci : p.vtCity) {
					vtCity.add(ci.cityname);
				}
				break;
			}
		}

	}

	public void loadArea(Document doc, String cityjm) {
		for (stProvince p : vtProvince) {
			for (stCityInfo ci : p.vtCity) {

				if (ci.cityjm.equalsIgnoreCase(cityjm)) {
					// Resetting to two empty vectors gives the code/name shape that
					// getDistrictName and serialCityList expect, even if parsing stops midway.
					ci.vtDistrict.clear();
					ci.vtDistrict.add(new Vector<String>());
					ci.vtDistrict.add(new Vector<String>());
					try {
						NodeList arealst = doc.getElementsByTagName("areas");
						for (int i = 0; i < arealst.getLength(); i++) {
							Node n = arealst.item(i);
							if (n.getNodeType() == Node.ELEMENT_NODE) {
								Element e = (Element) n;
								NodeList lst = e
										.getElementsByTagName("area");
								for (int j = 0; j < lst.getLength(); j++) {
									Node areanode = lst.item(j);
									String jm = null;
									NamedNodeMap map = areanode
											.getAttributes();
									if (map != null) {
										Node jmnode = map
												.getNamedItem("jm");
										if (jmnode != null) {
											jm = jmnode.getNodeValue();
										}
									}

									// The area's first child node supplies the name; an area with
									// no child throws, and the catch keeps the districts added
									// before it.
									String name = areanode
											.getFirstChild().getNodeValue();

									// Areas lacking a jm attribute or a text value are skipped, so
									// the two vectors stay the same length.
									if (jm != null && name != null) {
										ci.vtDistrict.elementAt(0).add(jm);
										ci.vtDistrict.elementAt(1).add(
												name);
									}
								}
							}

						}
					} catch (Exception e) {
					}
					// Only the first city whose code matches is filled.
					return;
				}
			}
		}
	}

	public void loadCity(Document doc) {
		// The old hierarchy is dropped before parsing, so an exception partway leaves only the
		// provinces added so far.
		vtProvince.clear();
		try {
			String pname = null;
			Node nodep = null;
			Element ep = null;
			NamedNodeMap attrs = null;
			Node nodename = null;
			stProvince stp = null;
			stCityInfo ci = null;

			NodeList lst = doc.getElementsByTagName("province");
			for (int i = 0; i < lst.getLength(); i++) {
				nodep = lst.item(i);
				pname = null;

				nodename = nodep.getAttributes().getNamedItem("name");
				if (nodename != null) {
					pname = nodename.getNodeValue();
				}

				if (pname != null) {
					stp = new stProvince();
					stp.province = pname;
					stp.vtCity = new Vector<stCityInfo>();
					if (nodep.getNodeType() == Node.ELEMENT_NODE) {
						ep = (Element) nodep;
						NodeList citylst = ep.getElementsByTagName("city");
						for (int j = 0; j < citylst.getLength(); j++) {
							attrs = citylst.item(j).getAttributes();
							ci = new stCityInfo();
							// A city element missing jm or name makes getNamedItem return null and
							// this call throw, ending the whole load through the outer catch.
							ci.cityjm = attrs.getNamedItem("jm").getNodeValue();
							ci.cityname = attrs.getNamedItem("name")
									.getNodeValue();
							// Districts start as an empty vector, not the two-vector shape, until
							// loadArea runs for this city.
							ci.vtDistrict = new Vector<Vector<String>>();
							if (ci.cityjm != null && ci.cityname != null) {
								stp.vtCity.add(ci);
							}
						}
					}
					// Provinces with no kept city are dropped.
					if (stp.province != null && stp.vtCity.size() > 0) {
						vtProvince.add(stp);
					}

				}
			}
		} catch (Exception e) {
		}
	}

	class stProvince {
		String province;

		Vector<stCityInfo> vtCity;
	}

	class stCityInfo {
		String cityjm;
		String cityname;

		/**
		 * Either empty or two parallel vectors: district codes at index 0, names at index 1.
		 */
		Vector<Vector<String>> vtDistrict;
	}

	static final String CITYFILENAME = "citylist.dat";
	Vector<stProvince> vtProvince = new Vector<stProvince>();

	/**
	 * Written first by serialCityList and checked first by restoreCityList; changing it makes an
	 * existing cache be ignored and the XML asset be parsed again.
	 */
	final static int CITY_VERSION = 1001;

	/**
	 * Layout: version, province count, then per province its name and city count, then per city
	 * its code, name, district count and that many code/name pairs.
	 */
	public void serialCityList(Context ctx) {

		try {
			FileOutputStream fos = ctx.openFileOutput(CITYFILENAME,
					Context.MODE_PRIVATE);
			ObjectOutputStream ois = new ObjectOutputStream(fos);

			ois.writeInt(CITY_VERSION);

			ois.writeInt(vtProvince.size());

			stProvince stp = null;
			stCityInfo sci = null;
			for (int i = 0; i < vtProvince.size(); ++i) {
				stp = vtProvince.elementAt(i);
				ois.writeUTF(stp.province);
				ois.writeInt(stp.vtCity.size());
				for (int j = 0; j < stp.vtCity.size(); ++j) {
					sci = stp.vtCity.elementAt(j);
					ois.writeUTF(sci.cityjm);
					ois.writeUTF(sci.cityname);
					// Districts are written only in the two-vector shape; any other structure
					// records a count of 0, which restoreCityList reads back as two empty vectors.
					if (sci.vtDistrict != null && sci.vtDistrict.size() == 2) {
						ois.writeInt(sci.vtDistrict.elementAt(0).size());
						for (int k = 0; k < sci.vtDistrict.elementAt(0).size(); ++k) {
							ois.writeUTF(sci.vtDistrict.elementAt(0)
									.elementAt(k));
							ois.writeUTF(sci.vtDistrict.elementAt(1)
									.elementAt(k));
						}
					} else {
						ois.writeInt(0);
					}
				}
			}

			ois.close();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A missing file or a malformed stream raises an exception, and the catch clears vtProvince so
	 * nothing half-read is kept.
	 */
	void restoreCityList(Context ctx) {
		if (ctx == null)
			return;

		try {
			vtProvince.clear();
			FileInputStream fis = ctx.openFileInput(CITYFILENAME);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// On a version mismatch nothing more is read and vtProvince stays empty.
			if (ois.readInt() == CITY_VERSION) {
				stProvince stp = null;
				stCityInfo sci = null;
				int pcount = ois.readInt();
				for (int i = 0; i < pcount; ++i) {
					stp = new stProvince();
					stp.province = ois.readUTF();
					stp.vtCity = new Vector<stCityInfo>();
					int ccount = ois.readInt();
					for (int j = 0; j < ccount; ++j) {
						sci = new stCityInfo();
						sci.cityjm = ois.readUTF();
						sci.cityname = ois.readUTF();
						sci.vtDistrict = new Vector<Vector<String>>();
						sci.vtDistrict.add(new Vector<String>());
						sci.vtDistrict.add(new Vector<String>());
						int dcount = ois.readInt();
						for (int k = 0; k < dcount; ++k) {
							sci.vtDistrict.elementAt(0).add(ois.readUTF());
							sci.vtDistrict.elementAt(1).add(ois.readUTF());
						}

						// Cities with an empty code or name are still read in full, so the stream
						// stays aligned, but are not kept.
						if (sci.cityjm.length() > 0 && sci.cityname.length() > 0) {
							stp.vtCity.add(sci);
						}

					}
					// As in loadCity, provinces left with no city are dropped.
					if (stp.province.length() > 0 && !stp.vtCity.isEmpty()) {
						vtProvince.add(stp);
					}

				}
				ois.close();
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			vtProvince.clear();
		}

	}
	
	public String getProvince(String strCityJM){
		for (stProvince p : vtProvince) {
			for (stCityInfo ci : p.vtCity) {

				if (ci.cityjm.equalsIgnoreCase(strCityJM)) {
					return p.province;
				}
			}
		}
		
		return null;
	}

	public String getCityName(String strCityJM) {
		for (stProvince p : vtProvince) {
			for (stCityInfo ci : p.vtCity) {

				if (ci.cityjm.equalsIgnoreCase(strCityJM)) {
					return ci.cityname;
				}
			}
		}

		return null;
	}

	/**
	 * An exception from StringToolkit.SortCHSString is printed, and allCity keeps the keys already
	 * added.
	 */
	public void rebuildAllCityList() {
		allCity.clear();
		try {
			Set<String> allCitySet = CityCodeMap.keySet();
			allCity.addAll(allCitySet);
			StringToolkit.SortCHSString(allCity);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String[] getDistrictList(String strCityName) {

		return DistrictListMap.get(strCityName).toArray(new String[]{});
	}
}
