/*
 * Stands in for the app's servers: estate (小区), sale and lease lists, the details of listings,
 * estates, districts and streets, and image lists, all computed from the stub data set.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.Data.City;
import stubserver.Data.District;
import stubserver.Data.Estate;
import stubserver.Data.Listing;
import stubserver.Data.Street;

final class Search {
	/** Detail requests served per id while the server runs (the records' pageview). */
	private static final Map<String, Integer> pageviews = new ConcurrentHashMap<>();

	/** Centre and radius of location=lon|lat|metres or location=estateId|metres; a radius below 0 matches nothing. */
	static final class Place {
		double lon, lat, radius = -1;
		String label;

		double distance(Estate e) {
			return Data.distance(lat, lon, e.lat, e.lon);
		}

		boolean contains(Estate e) {
			return radius >= 0 && distance(e) <= radius;
		}
	}

	static Place place(Data d, String location) {
		if (location == null)
			return null;
		Place p = new Place();
		String[] parts = location.split("\\|");
		try {
			if (parts.length == 3) {
				p.lon = Double.parseDouble(parts[0]);
				p.lat = Double.parseDouble(parts[1]);
				p.radius = Double.parseDouble(parts[2]);
				p.label = "GPS周边" + parts[2] + "米";
			} else if (parts.length == 2 && d.estateOf(parts[0]) != null) {
				Estate e = d.estateOf(parts[0]);
				p.lon = e.lon;
				p.lat = e.lat;
				p.radius = Double.parseDouble(parts[1]);
				p.label = e.name + "周边" + parts[1] + "米";
			}
		} catch (NumberFormatException ex) {
			p.radius = -1;
		}
		return p;
	}

	static boolean given(String s) {
		return s != null && !s.isEmpty();
	}

	/** [low, high] of two optional bounds (an empty one is open), or null when neither is given. */
	static double[] range(String low, String high) {
		if (!given(low) && !given(high))
			return null;
		try {
			return new double[] { given(low) ? Double.parseDouble(low) : Double.NEGATIVE_INFINITY,
					given(high) ? Double.parseDouble(high) : Double.POSITIVE_INFINITY };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static boolean in(double[] range, double v) {
		return range == null || (v >= range[0] && v <= range[1]);
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static boolean matches(Estate e, String keyword) {
		return e.name.contains(keyword) || e.address.contains(keyword)
				|| (e.district != null && e.district.name.contains(keyword))
				|| (e.street != null && e.street.name.contains(keyword));
	}

	static String title(Listing l) {
		return l.estate.name + " " + (l.type == 11 ? l.rooms + "室" : Data.typeName(l.type)) + " " + Data.num(l.area, 0) + "㎡";
	}

	/** Applies page (1-based) and percount to a found list and wraps it in resultlist. */
	private static <T> List<T> page(Xml x, String type, List<T> found, Map<String, String> q) {
		int percount = Math.max(1, number(q.get("percount"), 20));
		int skip = (Math.max(1, number(q.get("page"), 1)) - 1) * percount;
		x.open("resultlist", "type", type, "total", String.valueOf(found.size()), "skip", String.valueOf(skip));
		return found.subList(Math.min(skip, found.size()), Math.min(skip + percount, found.size()));
	}

	// ---------------------------------------------------------------- lists

	/** fythalist.html: estates of the host's city. */
	static String haList(Data d, City city, Map<String, String> q) {
		String loc = q.containsKey("location") ? q.get("location") : q.get("locatio");
		Place place = place(d, loc);
		String keyword = q.get("keyword"), type = q.get("producttype"), clazz = q.get("haclcode");
		String district = q.get("distcode"), ha = q.get("ha");
		double[] area = range(q.get("bldgarea1"), q.get("bldgarea2")), price = range(q.get("price1"), q.get("price2"));
		List<Estate> found = new ArrayList<>();
		for (Estate e : d.estates.values()) {
			if (e.city != city || (place != null ? !place.contains(e) : given(ha) && !e.id.equals(ha)))
				continue;
			if ((given(district) && !e.district.jm.equals(district)) || (given(keyword) && !matches(e, keyword))
					|| (given(clazz) && !clazz.equals(e.clazz)))
				continue;
			if (given(type) || area != null) {
				boolean any = false;
				for (Listing l : d.listings.values())
					any |= l.estate == e && (!given(type) || type.equals(String.valueOf(l.type))) && in(area, l.area);
				if (!any)
					continue;
			}
			if (price != null && !in(price, Data.avg(d.listingsOf(e, true), Listing::unit)))
				continue;
			found.add(e);
		}
		String ob = q.getOrDefault("ob", "");
		Comparator<Estate> byPrice = Comparator.comparingDouble(e -> {
			double v = Data.avg(d.listingsOf(e, true), Listing::unit);
			return Double.isNaN(v) ? Double.MAX_VALUE : v;
		});
		if (ob.equals("p1"))
			found.sort(byPrice);
		else if (ob.equals("p2"))
			found.sort(byPrice.reversed());
		else if (place != null)
			found.sort(ob.equals("d2") ? Comparator.comparingDouble(place::distance).reversed() : Comparator.comparingDouble(place::distance));
		Xml x = new Xml();
		for (Estate e : page(x, "ha", found, q)) {
			x.open("ha");
			haFields(x, d, e, place == null ? Double.NaN : place.distance(e));
			x.close("ha");
		}
		return x.close("resultlist").toString();
	}

	/** fytsalelist.html / fytleaselist.html: listings of the host's city. */
	static String listingList(Data d, City city, boolean sale, Map<String, String> q) {
		Place place = place(d, q.get("location"));
		String ha = q.get("ha"), district = q.get("distcode"), keyword = q.get("keyword"), offer = q.get("offer");
		String type = q.containsKey("proptype") ? q.get("proptype") : q.get("producttype");
		int rooms = number(q.get("br"), 0);
		boolean villa = "21".equals(q.get("bldgcode")), shared = "1".equals(q.get("leasecode"));
		double[] area = range(q.get("bldgarea1"), q.get("bldgarea2")), floor = range(q.get("f1"), q.get("f2"));
		double[] price = range(q.get("price1"), q.get("price2"));
		List<Listing> found = new ArrayList<>();
		for (Listing l : d.listings.values()) {
			Estate e = l.estate;
			if (l.sale != sale || e.city != city || (place != null ? !place.contains(e) : given(ha) && !e.id.equals(ha)))
				continue;
			if ((given(district) && !e.district.jm.equals(district))
					|| (given(keyword) && !matches(e, keyword) && !title(l).contains(keyword)))
				continue;
			if ((given(type) && !type.equals(String.valueOf(l.type))) || (rooms > 0 && (rooms >= 4 ? l.rooms < 4 : l.rooms != rooms))
					|| (villa && !l.villa) || (shared && !l.shared) || (given(offer) && !offer.equals(String.valueOf(l.offer))))
				continue;
			if (in(area, l.area) && in(floor, l.floor) && in(price, l.price))
				found.add(l);
		}
		String ob = q.getOrDefault("ob", "");
		Comparator<Listing> order;
		switch (ob) {
		case "2": order = Comparator.comparingDouble((Listing l) -> l.area).reversed(); break;
		case "3": order = Comparator.comparingDouble((Listing l) -> l.area); break;
		case "4": order = Comparator.comparingDouble(Listing::unit).reversed(); break;
		case "5": order = Comparator.comparingDouble(Listing::unit); break;
		case "6": order = Comparator.comparingDouble((Listing l) -> l.price).reversed(); break;
		case "7": order = Comparator.comparingDouble((Listing l) -> l.price); break;
		default:
			order = place != null && !ob.equals("9") ? Comparator.comparingDouble((Listing l) -> place.distance(l.estate))
					: Comparator.comparing((Listing l) -> l.date).reversed();
		}
		found.sort(order);
		Xml x = new Xml();
		String tag = sale ? "forsale" : "lease";
		for (Listing l : page(x, tag, found, q)) {
			x.open(tag);
			listingFields(x, d, l, place == null ? Double.NaN : place.distance(l.estate));
			x.close(tag);
		}
		return x.close("resultlist").toString();
	}

	// ---------------------------------------------------------------- record fields (leaves only)

	static void haFields(Xml x, Data d, Estate e, double distance) {
		x.leaf("id", e.id).leaf("name", e.name);
		x.leaf("district", e.district.name, "id", e.district.jm);
		if (e.street != null)
			x.leaf("street", e.street.name, "id", e.street.id);
		x.leaf("address", e.address).leaf("location", Data.num(e.lon, 6) + "," + Data.num(e.lat, 6));
		if (!Double.isNaN(distance))
			x.leaf("distance", Data.num(distance, 0));
		List<Listing> sales = d.listingsOf(e, true), leases = d.listingsOf(e, false);
		double saleUnit = Data.avg(sales, Listing::unit), leaseUnit = Data.avg(leases, Listing::unit);
		if (!Double.isNaN(saleUnit))
			x.leaf("price", Data.num(saleUnit, 0), "new", e.isNew ? "true" : null)
					.leaf("pricerise", Data.percent(d.rise(sales, Listing::unit, 1)));
		if (!Double.isNaN(leaseUnit))
			x.leaf("leaseprice", Data.num(leaseUnit, 2)).leaf("leasepricerise", Data.percent(d.rise(leases, Listing::unit, 1)));
		x.leaf("salesum", sales.size()).leaf("leasesum", leases.size());
		if (e.images > 0)
			x.leaf("imageurl", Data.IMG + Data.imagePath("ha", e.id, 1, "s")).leaf("imagecount", e.images);
	}

	static void listingFields(Xml x, Data d, Listing l, double distance) {
		Estate e = l.estate;
		x.leaf("id", l.id).leaf("name", title(l));
		x.leaf("district", e.district.name, "id", e.district.jm);
		if (e.street != null)
			x.leaf("street", e.street.name, "id", e.street.id);
		x.leaf("ha", e.name, "id", e.id).leaf("address", e.address);
		x.leaf("location", Data.num(e.lon, 6) + "," + Data.num(e.lat, 6));
		if (!Double.isNaN(distance))
			x.leaf("distance", Data.num(distance, 0));
		x.leaf(l.sale ? "totalprice" : "price", Data.num(l.price, l.sale ? 1 : 0));
		x.leaf("areasize", Data.num(l.area, 1)).leaf("floor", l.floor).leaf("publish", l.date);
		// price against the estate's average unit price of the same kind
		double avg = Data.avg(d.listingsOf(e, l.sale), Listing::unit);
		x.leaf(l.sale ? "pricerise" : "leasepricerise", Data.percent((l.unit() / avg - 1) * 100));
		if (l.images > 0)
			x.leaf("imageurl", Data.IMG + Data.imagePath(Data.dir(l), l.id, 1, "s")).leaf("imagecount", l.images);
		x.leaf("pageview", pageviews.getOrDefault(l.id, 0));
	}

	// ---------------------------------------------------------------- details

	private static final String[] OFFERS = { "个人", "中介", "开发商" };

	/** fyt{sale|lease|ha|district|street}detail.html?id=: one record in resultlist, none for an unknown id. */
	static String detail(Data d, City city, String kind, String id) {
		Xml x = new Xml().open("resultlist");
		if (id != null)
			pageviews.merge(id, 1, Integer::sum);
		Listing l = id == null ? null : d.listings.get(id);
		Estate e = id == null ? null : d.estates.get(id);
		if ((kind.equals("sale") || kind.equals("lease")) && l != null && l.sale == kind.equals("sale")) {
			String tag = l.sale ? "forsale" : "lease";
			x.open(tag);
			listingFields(x, d, l, Double.NaN);
			x.open("items").leaf("item", Data.typeName(l.type), "name", "产品类型");
			if (l.rooms > 0)
				x.leaf("item", l.rooms + "室", "name", "户型");
			x.leaf("item", l.floor + "楼", "name", "楼层").leaf("item", Data.num(l.area, 1) + "㎡", "name", "面积");
			x.leaf("item", Data.num(l.unit(), l.sale ? 0 : 2) + (l.sale ? "元/㎡" : "元/月/㎡"), "name", "单价");
			if (l.villa)
				x.leaf("item", "是", "name", "别墅");
			if (!l.sale)
				x.leaf("item", l.shared ? "合租" : "整租", "name", "出租方式");
			x.leaf("item", OFFERS[l.offer], "name", "来源").close("items");
			x.leaf("detail", l.estate.name + (l.sale ? "出售" : "出租") + "，" + Data.typeName(l.type) + "，建筑面积" + Data.num(l.area, 1)
					+ "㎡，位于" + l.floor + "楼，" + OFFERS[l.offer] + "发布。");
			x.open("cos").open("co").leaf("name", l.contact).leaf("caption", "发布人").leaf("phone", l.phones).close("co").close("cos");
			x.close(tag);
		} else if (kind.equals("ha") && e != null) {
			x.open("ha");
			haFields(x, d, e, Double.NaN);
			x.leaf("pageview", pageviews.get(id));
			StringBuilder types = new StringBuilder();
			for (int t : new int[] { 11, 21, 22 })
				for (Listing o : d.listings.values())
					if (o.estate == e && o.type == t) {
						types.append(types.length() > 0 ? "、" : "").append(Data.typeName(t));
						break;
					}
			x.open("items").leaf("item", types, "name", "物业类型").leaf("item", e.built, "name", "建成年代")
					.leaf("item", e.isNew ? "新盘" : "二手", "name", "类别").close("items");
			x.leaf("detail", e.description);
			List<Estate> near = new ArrayList<>(), alike = new ArrayList<>();
			for (Estate o : d.estates.values())
				if (o != e && o.city == e.city) {
					near.add(o);
					if (!Double.isNaN(Data.avg(d.listingsOf(o, true), Listing::unit)))
						alike.add(o);
				}
			near.sort(Comparator.comparingDouble(o -> Data.distance(e.lat, e.lon, o.lat, o.lon)));
			double own = Data.avg(d.listingsOf(e, true), Listing::unit);
			alike.sort(Comparator.comparingDouble(o -> Math.abs(Data.avg(d.listingsOf(o, true), Listing::unit) - own)));
			x.open("relateha");
			relate(x, d, e, "周边小区", near.subList(0, Math.min(3, near.size())));
			if (!Double.isNaN(own))
				relate(x, d, e, "同价位小区", alike.subList(0, Math.min(3, alike.size())));
			x.close("relateha");
			x.open("cos").open("co").leaf("name", e.company).leaf("caption", "物业公司").leaf("phone", e.companyPhone)
					.leaf("address", e.address).close("co").close("cos");
			x.close("ha");
		} else if (kind.equals("district") && id != null) {
			District dist = null;
			for (City c : d.cities)
				if (dist == null && (city == null || c == city))
					dist = Data.district(c, id);
			if (dist != null) {
				List<Estate> es = new ArrayList<>();
				List<Listing> sales = new ArrayList<>(), leases = new ArrayList<>();
				for (Estate o : d.estates.values())
					if (o.district == dist) {
						es.add(o);
						sales.addAll(d.listingsOf(o, true));
						leases.addAll(d.listingsOf(o, false));
					}
				x.open("district").leaf("id", dist.jm).leaf("name", dist.name);
				x.leaf("detail", dist.city.name + dist.name + "共有" + es.size() + "个小区，在售" + sales.size() + "套，在租" + leases.size() + "套。");
				if (!sales.isEmpty())
					x.leaf("price", Data.num(Data.avg(sales, Listing::unit), 0));
				if (!leases.isEmpty())
					x.leaf("leaseprice", Data.num(Data.avg(leases, Listing::unit), 2));
				x.leaf("marketf", Data.IMG + Data.marketPath(dist, true)).leaf("marketl", Data.IMG + Data.marketPath(dist, false));
				x.leaf("pageview", pageviews.get(id)).close("district");
			}
		} else if (kind.equals("street") && d.streets.containsKey(id)) {
			Street s = d.streets.get(id);
			x.open("street").leaf("id", s.id).leaf("name", s.name).leaf("streetname", s.name).leaf("streetrange", s.district.name);
			x.leaf("pointfrom", s.from).leaf("pointto", s.to).leaf("streetwidth", s.width).leaf("streetlength", s.length);
			x.leaf("updatetime", s.updated).leaf("location", Data.num(s.lon, 6) + "," + Data.num(s.lat, 6));
			x.leaf("pageview", pageviews.get(id));
			List<Estate> near = new ArrayList<>();
			for (Estate o : d.estates.values())
				if (o.city == s.city && Data.distance(s.lat, s.lon, o.lat, o.lon) <= 3000)
					near.add(o);
			near.sort(Comparator.comparingDouble(o -> Data.distance(s.lat, s.lon, o.lat, o.lon)));
			x.open("relateha");
			for (Estate o : near) {
				x.open("items");
				haFields(x, d, o, Data.distance(s.lat, s.lon, o.lat, o.lon));
				x.close("items");
			}
			x.close("relateha").close("street");
		}
		return x.close("resultlist").toString();
	}

	private static void relate(Xml x, Data d, Estate from, String type, List<Estate> es) {
		x.open("relateitem", "type", type);
		for (Estate o : es) {
			x.open("ha");
			haFields(x, d, o, Data.distance(from.lat, from.lon, o.lat, o.lon));
			x.close("ha");
		}
		x.close("relateitem");
	}

	/** fyt{sale|lease|ha}images.html?id=: one items element (small and big URL) per image. */
	static String images(Data d, String kind, String id) {
		Xml x = new Xml().open("resultlist");
		int count = 0;
		String dir = kind;
		if (kind.equals("ha") && d.estates.containsKey(id))
			count = d.estates.get(id).images;
		else if (d.listings.containsKey(id) && Data.dir(d.listings.get(id)).equals(kind))
			count = d.listings.get(id).images;
		for (int i = 1; i <= count; i++)
			x.open("items").leaf("item", Data.IMG + Data.imagePath(dir, id, i, "s"), "name", "small")
					.leaf("item", Data.IMG + Data.imagePath(dir, id, i, "b"), "name", "big").close("items");
		return x.close("resultlist").toString();
	}
}
