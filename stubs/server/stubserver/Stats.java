/*
 * Stands in for the app's servers: supply|demand prices around a point, the city price rankings and
 * the price-analysis chart documents (fytdraw), computed from the stub data set.
 */
package stubserver;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import stubserver.Data.City;
import stubserver.Data.District;
import stubserver.Data.Estate;
import stubserver.Data.Listing;

final class Stats {
	/** Where a price analysis looks: a city, and in it a district, an estate or a circle. */
	static final class Scope {
		City city;
		District district;
		Estate estate;
		Search.Place place;
		String label;

		boolean contains(Estate e) {
			return e.city == city && (district == null || e.district == district) && (estate == null || e == estate)
					&& (place == null || place.contains(e));
		}
	}

	static Scope scope(Data d, Map<String, String> q) {
		Scope s = new Scope();
		s.city = d.cityByJm.get(q.get("city"));
		s.label = s.city == null ? String.valueOf(q.get("city")) : s.city.name;
		if (q.containsKey("region")) {
			s.district = Data.district(s.city, q.get("region"));
			if (s.district == null)
				s.city = null;
			else
				s.label += "/" + s.district.name;
		} else if (q.containsKey("ha")) {
			s.estate = d.estateOf(q.get("ha"));
			if (s.estate == null)
				s.city = null;
			else
				s.label += "/" + s.estate.name;
		} else if (q.containsKey("location")) {
			s.place = Search.place(d, q.get("location"));
			if (s.place.label != null)
				s.label += "/" + s.place.label;
		}
		return s;
	}

	static List<Listing> select(Collection<Listing> from, boolean sale, Scope s, String type, double[] area) {
		List<Listing> out = new ArrayList<>();
		for (Listing l : from)
			if (l.sale == sale && s.contains(l.estate) && (!Search.given(type) || type.equals(String.valueOf(l.type)))
					&& Search.in(area, l.area))
				out.add(l);
		return out;
	}

	// ---------------------------------------------------------------- fst_idata_price.php

	/** "supply|demand": average unit price of the listings and of the requests within the radius. */
	static String point(Data d, Map<String, String> q) {
		boolean sale = !"2".equals(q.get("flag"));
		String type = Search.given(q.get("producttype")) ? q.get("producttype") : "11";
		String city = q.get("city");
		Search.Place p = Search.place(d, q.get("location"));
		double[] avg = new double[2];
		int i = 0;
		for (Collection<Listing> from : List.of(d.listings.values(), d.demands)) {
			List<Listing> in = new ArrayList<>();
			for (Listing l : from)
				if (l.sale == sale && type.equals(String.valueOf(l.type)) && (city == null || l.estate.city.jm.equals(city))
						&& p != null && p.contains(l.estate))
					in.add(l);
			double v = Data.avg(in, Listing::unit);
			avg[i++] = Double.isNaN(v) ? 0 : v;
		}
		return Data.num(avg[0], 2) + "|" + Data.num(avg[1], 2);
	}

	// ---------------------------------------------------------------- fytallcityrank.html

	/** Every city's average unit price of 住宅 listings this month, with its month and year change. */
	static String ranking(Data d, Map<String, String> q) {
		boolean sale = !"2".equals(q.get("flag"));
		List<Object[]> rows = new ArrayList<>();
		for (City c : d.cities) {
			Scope s = new Scope();
			s.city = c;
			List<Listing> ls = select(d.listings.values(), sale, s, "11", null);
			if (ls.isEmpty())
				continue;
			double unit = Data.avg(Data.inMonth(ls, d.current), Listing::unit);
			if (Double.isNaN(unit))
				unit = Data.avg(ls, Listing::unit);
			rows.add(new Object[] { c.name, unit, d.rise(ls, Listing::unit, 1), d.rise(ls, Listing::unit, 12) });
		}
		rows.sort((a, b) -> Double.compare((Double) b[1], (Double) a[1]));
		Xml x = new Xml().open("root").open("resultlist", "cityname", "城市", "unitprice", "均价", "monthrise", "月涨幅",
				"yearrise", "年涨幅", "unit", sale ? "元/㎡" : "元/月/㎡");
		for (Object[] r : rows)
			x.open("city").leaf("cityname", r[0]).leaf("unitprice", Data.num((Double) r[1], sale ? 0 : 2))
					.leaf("monthrise", Data.percent((Double) r[2])).leaf("yearrise", Data.percent((Double) r[3])).close("city");
		return x.close("resultlist").close("root").toString();
	}

	// ---------------------------------------------------------------- chart/{flag}/{key}

	static final Map<String, String> CAPTIONS = Map.of("total", "总价分布", "unit", "单价分布", "area", "户型面积分布",
			"product", "产品类型均价", "region", "区域均价", "supply", "供给量走势");

	static String chart(Data d, boolean sale, String key, Map<String, String> q) {
		Scope s = scope(d, q);
		String type = q.get("producttype");
		double[] area = null;
		String range = q.get("arearange");
		if (range != null && range.indexOf('-') > 0)
			area = Search.range(range.substring(0, range.indexOf('-')), range.substring(range.indexOf('-') + 1));
		List<Listing> sup = select(d.listings.values(), sale, s, type, area), dem = select(d.demands, sale, s, type, area);
		String product = "11".equals(type) || "21".equals(type) || "22".equals(type) ? Data.typeName(Integer.parseInt(type))
				: Search.given(type) ? type : "全部";
		String caption = s.label + "/" + product + " " + CAPTIONS.getOrDefault(key, key);
		Xml x = new Xml().open("result").open("fytdraw").open("drawsection", "caption", caption);
		String unitPrice = sale ? "元/㎡" : "元/月/㎡";
		ToDoubleFunction<Listing> unit = Listing::unit;
		if ((sup.isEmpty() && dem.isEmpty()) || !CAPTIONS.containsKey(key)) {
			x.open("drawbar").leaf("message", "暂无数据").close("drawbar");
		} else if (key.equals("total")) {
			String u = sale ? "万元" : "元/月";
			table(x, d, "均价(" + u + ")", sup, dem, l -> l.price, sale ? 1 : 0);
			buckets(x, sup, dem, l -> l.price, sale ? new double[] { 100, 150, 200, 300 } : new double[] { 1500, 3000, 5000, 10000 },
					sale ? "万" : "元");
			trend(x, d, u, sup, dem, l -> l.price);
		} else if (key.equals("unit")) {
			table(x, d, "均价(" + unitPrice + ")", sup, dem, unit, sale ? 0 : 2);
			buckets(x, sup, dem, unit, sale ? new double[] { 12000, 16000, 20000, 25000 } : new double[] { 30, 40, 60, 100 }, "元");
			trend(x, d, unitPrice, sup, dem, unit);
		} else if (key.equals("area")) {
			table(x, d, "平均面积(㎡)", sup, dem, l -> l.area, 1);
			buckets(x, sup, dem, l -> l.area, new double[] { 60, 90, 120, 144 }, "㎡");
			trend(x, d, "㎡", sup, dem, l -> l.area);
		} else if (key.equals("product")) {
			table(x, d, "均价(" + unitPrice + ")", sup, dem, unit, sale ? 0 : 2);
			x.open("drawbar", "unit", unitPrice);
			for (int t : new int[] { 11, 21, 22 })
				bar(x, Data.typeName(t), Data.avg(select(d.listings.values(), sale, s, "" + t, area), unit),
						Data.avg(select(d.demands, sale, s, "" + t, area), unit));
			x.close("drawbar");
			trend(x, d, unitPrice, sup, dem, unit);
		} else if (key.equals("region")) {
			table(x, d, "均价(" + unitPrice + ")", sup, dem, unit, sale ? 0 : 2);
			x.open("drawbar", "unit", unitPrice, "revolve", "true");
			for (District dist : s.city.districts) {
				Scope ds = new Scope();
				ds.city = s.city;
				ds.district = dist;
				bar(x, dist.name, Data.avg(select(d.listings.values(), sale, ds, type, area), unit),
						Data.avg(select(d.demands, sale, ds, type, area), unit));
			}
			x.close("drawbar");
			trend(x, d, unitPrice, sup, dem, unit);
		} else {
			x.open("drawtable").open("row").leaf("col", "类别").leaf("col", "本月(套)").leaf("col", "环比").leaf("col", "同比").close("row");
			countRow(x, d, "供应", sup);
			countRow(x, d, "需求", dem);
			x.close("drawtable").open("drawbar", "unit", "套");
			for (int m = 5; m >= 0; m--) {
				YearMonth ym = d.current.minusMonths(m);
				bar(x, ym.toString(), Data.inMonth(sup, ym).size(), Data.inMonth(dem, ym).size());
			}
			x.close("drawbar");
		}
		return x.close("drawsection").close("fytdraw").close("result").toString();
	}

	/** 类别 / value / 环比 / 同比 rows for supply and demand. */
	private static void table(Xml x, Data d, String title, List<Listing> sup, List<Listing> dem, ToDoubleFunction<Listing> f, int decimals) {
		x.open("drawtable").open("row").leaf("col", "类别").leaf("col", title).leaf("col", "环比").leaf("col", "同比").close("row");
		String[] names = { "供应", "需求" };
		int i = 0;
		for (List<Listing> ls : List.of(sup, dem)) {
			double v = Data.avg(ls, f);
			x.open("row").leaf("col", names[i++]).leaf("col", Double.isNaN(v) ? "暂无" : Data.num(v, decimals))
					.leaf("col", rise(d.rise(ls, f, 1))).leaf("col", rise(d.rise(ls, f, 12))).close("row");
		}
		x.close("drawtable");
	}

	private static void countRow(Xml x, Data d, String name, List<Listing> ls) {
		int now = Data.inMonth(ls, d.current).size();
		double month = Data.inMonth(ls, d.current.minusMonths(1)).size(), year = Data.inMonth(ls, d.current.minusMonths(12)).size();
		x.open("row").leaf("col", name).leaf("col", now).leaf("col", rise((now - month) / month * 100))
				.leaf("col", rise((now - year) / year * 100)).close("row");
	}

	private static String rise(double v) {
		return Double.isNaN(v) || Double.isInfinite(v) ? "暂无" : Data.percent(v);
	}

	/** Counts of supply and demand per range of f; labels use '~' (a '-' would be read as a month). */
	private static void buckets(Xml x, List<Listing> sup, List<Listing> dem, ToDoubleFunction<Listing> f, double[] bounds, String suffix) {
		x.open("drawbar", "unit", "套");
		for (int b = 0; b <= bounds.length; b++) {
			double low = b == 0 ? Double.NEGATIVE_INFINITY : bounds[b - 1], high = b == bounds.length ? Double.POSITIVE_INFINITY : bounds[b];
			String label = b == 0 ? Data.num(high, 0) + suffix + "以下"
					: b == bounds.length ? Data.num(low, 0) + suffix + "以上" : Data.num(low, 0) + "~" + Data.num(high, 0) + suffix;
			int[] n = new int[2];
			int i = 0;
			for (List<Listing> ls : List.of(sup, dem)) {
				for (Listing l : ls)
					if (f.applyAsDouble(l) >= low && f.applyAsDouble(l) < high)
						n[i]++;
				i++;
			}
			bar(x, label, n[0], n[1]);
		}
		x.close("drawbar");
	}

	/** Monthly averages of f over the last six months ("2024-06" is drawn as 6月). */
	private static void trend(Xml x, Data d, String unit, List<Listing> sup, List<Listing> dem, ToDoubleFunction<Listing> f) {
		x.open("drawpoly", "unit", unit);
		for (int m = 5; m >= 0; m--) {
			YearMonth ym = d.current.minusMonths(m);
			bar(x, ym.toString(), Data.avg(Data.inMonth(sup, ym), f), Data.avg(Data.inMonth(dem, ym), f));
		}
		x.close("drawpoly");
	}

	/** One data point; a missing value is sent as 0 (drawn as absent). */
	private static void bar(Xml x, String label, double y1, double y2) {
		x.open("data").leaf("x", label).leaf("y1", Data.num(Double.isNaN(y1) ? 0 : y1, 2))
				.leaf("y2", Data.num(Double.isNaN(y2) ? 0 : y2, 2)).close("data");
	}
}
