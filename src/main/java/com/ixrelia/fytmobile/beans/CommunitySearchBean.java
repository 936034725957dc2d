/*
 * Turns an XML result list into HaData records held in the inherited data vector, with a
 * name-keyed map beside it so getDataByName can find a record directly. createFromXml replaces
 * both with the parsed results. addData, removeData and clear keep the map in step with the
 * vector. The resultlist element also sets the inherited isSale, total and skip values.
 */
package com.ixrelia.fytmobile.beans;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommunitySearchBean extends SearchBin {

	@Override
	public void addData(Object data) {
		// Null is ignored; a record without a name is stored but cannot be found by name, and a
		// repeated name points the map at the newest record.
		if (data != null) {
			HaData dt = (HaData) data;
			if (dt.name != null && dt.name.length() != 0) {
				nameMap.put(dt.name, dt);
			}

			this.data.add(data);

		}
	}

	public void createFromXml(String xml) {
		if (xml == null || xml.length() == 0) {
			return;
		}

		this.data.clear();
		nameMap.clear();

		StringBuffer sb = new StringBuffer();

		// Text before the first '<' is dropped: for "ok<resultlist>" tagStart is 2 and parsing
		// starts at the tag; at 0 or -1 the string is used as is.
		int tagStart = xml.indexOf("<");
		if (tagStart > 0) {
			sb.append(xml.substring(tagStart));
		} else {
			sb.append(xml);
		}

		try {
			XmlPullParser objectXmlParser = XmlPullParserFactory.newInstance()
					.newPullParser();
			if (objectXmlParser != null) {

				objectXmlParser.setInput(new StringReader(sb.toString()));
				HaData data = null;
				int XMLParserEvent = objectXmlParser.getEventType();
				while (XMLParserEvent != XmlPullParser.END_DOCUMENT) {
					String tag;
					String value;
					String attrid;
					switch (XMLParserEvent) {
					case XmlPullParser.START_TAG:

						tag = objectXmlParser.getName();
						if (tag.equals("resultlist")) {
							value = objectXmlParser.getAttributeValue(null,
									"type");
							if (value != null && value.length() != 0) {
								// ha marks sale results and lease marks rentals; this decides how
								// later ha elements are handled.
								if (value.equals("ha")) {
									isSale = true;
								} else if (value.equals("lease")) {
									isSale = false;
								}
							}

							value = objectXmlParser.getAttributeValue(null,
									"total");

							if (value != null && value.length() != 0) {
								total = Integer.parseInt(value);
							}

							value = objectXmlParser
									.getAttributeValue(null, "skip");

							if (value != null && value.length() != 0) {
								skip = Integer.parseInt(value);
							}

						} else if (tag.equals("lease")) {
							// Each lease element starts a new record that the following child tags
							// fill.
							data = new HaData();
							this.data.add(data);
						} else if (tag.equals("ha")) {
							// In sale mode ha starts a record; otherwise it fills haid and haname
							// of the current lease record.
							if (isSale) {
								data = new HaData();
								this.data.add(data);
							}

							if (objectXmlParser.getAttributeCount() > 0) {
								data.haid = objectXmlParser.getAttributeValue(
										null, "id");

								data.haname = objectXmlParser.nextText();
							}
						}

						else {

							// The first attribute's value, whatever its name, serves as the
							// element's id or flag, e.g. the street and district ids or the price
							// flags.
							if (objectXmlParser.getAttributeCount() > 0) {
								attrid = objectXmlParser.getAttributeValue(0);
							} else {
								attrid = "";
							}
							value = objectXmlParser.nextText();
						

							if (tag.equals("id")) {
								data.id = value;
							} else if (tag.equals("street")) {
								data.streetname = value;
								data.streetid = attrid;
							} else if (tag.equals("district")) {
								data.districtname = value;
								data.districtid = attrid;
							} else if (tag.equals("name")) {
								data.name = value;
								// A later record with the same name replaces the earlier one in
								// the map.
								nameMap.put(value, data);
							} else if (tag.equals("price")) {
								data.price = value;
								if (attrid != null && attrid.length() > 0) {
									// Boolean.parseBoolean yields true only for "true", ignoring
									// case.
									data.newPrice = Boolean
											.parseBoolean(attrid);
								}
							} else if (tag.equals("pricerise")) {
								data.pricerise = value;
							} else if (tag.equals("leaseprice")) {
								data.leaseprice = value;
								if (attrid != null && attrid.length() > 0) {
									data.newLeasePrice = Boolean
											.parseBoolean(attrid);
								}
							} else if (tag.equals("leasepricerise")) {
								data.leasepricerise = value;
							} else if (tag.equals("imageurl")) {
								data.imageUrl = value;
							} else if (tag.equals("address")) {
								data.address = value;
							} else if (tag.equals("location")) {
								if (value != null && value.length() > 0) {
									// Spaces are stripped and the text split at the first comma:
									// "116.3, 39.9" gives log 116.3 and lat 39.9 and sets hasGps;
									// text with no comma leaves hasGps false.
									value = value.replace(" ", "");
									int index = value.indexOf(",");
									if (index != -1) {
										data.log = value.substring(0, index);
										data.lat = value.substring(index + 1);
										data.hasGps = true;
									}
								}
							} else if (tag.equals("distance")) {
								data.distance = value;
							} else if (tag.equals("floor")) {
								data.floor = value;
							} else if (tag.equals("publish")) {
								data.publicTime = value;	
							} else if(tag.equals("areasize")){
								data.areasize = value;
							}
						}

						break;
					case XmlPullParser.END_TAG:
						break;

					}

					XMLParserEvent = objectXmlParser.next();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no records, total and skip are reset to zero.
		if (this.data.size() == 0) {
			this.total = 0;
			this.skip = 0;
		}

	}

	@Override
	public void clear() {
		super.clear();
		// The map is cleared along with the inherited vector, so no name lookup returns a removed
		// record.
		nameMap.clear();
	}

	@Override
	public void removeData(int pos) {
		// The map entry is removed by the record's name before the superclass removes the record;
		// an out-of-range position leaves the map alone.
		if (pos >= 0 && pos < data.size()) {
			HaData dt = (HaData) data.elementAt(pos);
			nameMap.remove(dt.name);
		}
		super.removeData(pos);
	}

	private HashMap<String, HaData> nameMap = new HashMap<String, HaData>();

	public HaData getDataByName(String name) {
		return name == null ? null : nameMap.get(name);
	}

	/**
	 * One community or listing record; fields hold the XML text as read, except the flags, and
	 * floor starts empty rather than null.
	 */
	public class HaData {
		public boolean hasGps = false;
		public String id = null;
		public String name = null;

		public String haid = null;
		public String haname = null;
		public String streetid = null;
		public String streetname = null;
		public String districtid = null;
		public String districtname = null;

		public String address = null;
		public String imageUrl = null;

		public String totalprice = null;
		public String areasize = null;

		public String price = null;
		public String pricerise = null;
		public boolean newPrice = false;
		public String leaseprice = null;
		public String leasepricerise = null;
		public boolean newLeasePrice = false;
		public String floor = "";

		public String publicTime = null;
		
		public String lat = null;
		public String log = null;
		public String distance = null;

	}

}
