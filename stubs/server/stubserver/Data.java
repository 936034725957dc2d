/*
 * Stands in for the app's servers: the stub server's small data set, read from the plain files in
 * stubs/data (or the folder named by the system property stub.data), and the sums every answer is
 * computed with.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;

/**
 * Reads the tab-separated files of one folder in a fixed order (cities, districts, streets,
 * estates, listings, demands, then accounts, notices and menu as raw rows, and the key=value lines
 * of update.txt), skipping blank and #-lines and linking each row by code or id to records read
 * before it. While loading it gathers into imagePaths every image and district chart path the
 * records imply, and it sets current to the month of the newest listing. The static helpers do the
 * sums answers use: haversine distance in metres on a 6371 km sphere, averages that are NaN for an
 * empty list, percent change of a monthly average, and number formatting. For example, a sale at
 * 150 万元 over 100 ㎡ has a unit price of 150 × 10000 / 100 = 15000 元/㎡, and percent(-0.04) gives
 * "0.0%", not "-0.0%".
 */
final class Data {
	static final String IMG = "http://img.realty.example";

	static final class City {
		String province, name, jm;
		double lat, lon;
		final List<District> districts = new ArrayList<>();
	}

	static final class District {
		City city;
		String jm, name;
	}

	static final class Street {
		String id, name, from, to, updated;
		City city;
		District district;
		int width, length;
		double lon, lat;
	}

	static final class Estate {
		String id, name, address, clazz, built, company, companyPhone, description;
		City city;
		District district;
		Street street;
		double lon, lat;
		boolean isNew;
		int images;
	}

	/** A sale or lease listing, or (in demands) a wanted-to-buy / wanted-to-rent request. */
	static final class Listing {
		boolean sale, villa, shared;
		String id, date, contact, phones;
		Estate estate;
		int type, rooms, floor, offer, images;
		double price, area;

		/** 元/㎡ for a sale (price in 万元), 元/月/㎡ for a lease (price in 元/月). */
		double unit() {
			return sale ? price * 10000 / area : price / area;
		}

		YearMonth month() {
			return YearMonth.parse(date.substring(0, 7));
		}
	}

	final List<City> cities = new ArrayList<>();
	final Map<String, City> cityByJm = new LinkedHashMap<>();
	final Map<String, Street> streets = new LinkedHashMap<>();
	final Map<String, Estate> estates = new LinkedHashMap<>();
	final Map<String, Listing> listings = new LinkedHashMap<>();
	final List<Listing> demands = new ArrayList<>();
	final List<String[]> accounts, notices, menu;
	final Map<String, String> update = new LinkedHashMap<>();
	final Set<String> imagePaths = new HashSet<>();
	/** The month of the newest listing: "this month" of every trend. */
	final YearMonth current;

	Data(Path dir) throws IOException {
		for (String[] r : rows(dir, "cities.tsv")) {
			City c = new City();
			c.province = r[0];
			c.name = r[1];
			c.jm = r[2];
			c.lat = Double.parseDouble(r[3]);
			c.lon = Double.parseDouble(r[4]);
			cities.add(c);
			cityByJm.put(c.jm, c);
		}
		for (String[] r : rows(dir, "districts.tsv")) {
			District d = new District();
			d.city = cityByJm.get(r[0]);
			d.jm = r[1];
			d.name = r[2];
			d.city.districts.add(d);
			imagePaths.add(marketPath(d, true));
			imagePaths.add(marketPath(d, false));
		}
		for (String[] r : rows(dir, "streets.tsv")) {
			Street s = new Street();
			s.id = r[0];
			s.city = cityByJm.get(r[1]);
			s.district = district(s.city, r[2]);
			s.name = r[3];
			s.from = r[4];
			s.to = r[5];
			s.width = Integer.parseInt(r[6]);
			s.length = Integer.parseInt(r[7]);
			s.updated = r[8];
			s.lon = Double.parseDouble(r[9]);
			s.lat = Double.parseDouble(r[10]);
			streets.put(s.id, s);
		}
		for (String[] r : rows(dir, "estates.tsv")) {
			Estate e = new Estate();
			e.id = r[0];
			e.city = cityByJm.get(r[1]);
			e.district = district(e.city, r[2]);
			e.street = streets.get(r[3]);
			e.name = r[4];
			e.address = r[5];
			e.lon = Double.parseDouble(r[6]);
			e.lat = Double.parseDouble(r[7]);
			e.clazz = r[8];
			e.built = r[9];
			e.isNew = r[10].equals("1");
			e.company = r[11];
			e.companyPhone = r[12];
			e.images = Integer.parseInt(r[13]);
			e.description = r[14];
			estates.put(e.id, e);
			for (int i = 1; i <= e.images; i++) {
				imagePaths.add(imagePath("ha", e.id, i, "s"));
				imagePaths.add(imagePath("ha", e.id, i, "b"));
			}
		}
		for (String[] r : rows(dir, "listings.tsv")) {
			Listing l = listing(r);
			l.rooms = Integer.parseInt(r[6]);
			l.floor = Integer.parseInt(r[7]);
			l.date = r[8];
			l.contact = r[9];
			l.phones = r[10];
			l.offer = Integer.parseInt(r[11]);
			l.villa = r[12].equals("1");
			l.shared = r[13].equals("1");
			l.images = Integer.parseInt(r[14]);
			listings.put(l.id, l);
			for (int i = 1; i <= l.images; i++) {
				imagePaths.add(imagePath(dir(l), l.id, i, "s"));
				imagePaths.add(imagePath(dir(l), l.id, i, "b"));
			}
		}
		for (String[] r : rows(dir, "demands.tsv")) {
			Listing l = listing(r);
			l.date = r[6];
			demands.add(l);
		}
		accounts = rows(dir, "accounts.tsv");
		notices = rows(dir, "notices.tsv");
		menu = rows(dir, "menu.tsv");
		for (String line : Files.readAllLines(dir.resolve("update.txt"), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (!line.startsWith("#") && eq > 0)
				update.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		YearMonth newest = null;
		for (Listing l : listings.values())
			if (newest == null || l.month().isAfter(newest))
				newest = l.month();
		current = newest;
	}

	/** The columns that listings.tsv and demands.tsv share: sale flag, id, estate, type, price, area. */
	private Listing listing(String[] r) {
		Listing l = new Listing();
		l.sale = r[0].equals("1");
		l.id = r[1];
		l.estate = estates.get(r[2]);
		l.type = Integer.parseInt(r[3]);
		l.price = Double.parseDouble(r[4]);
		l.area = Double.parseDouble(r[5]);
		return l;
	}

	static Data load() throws IOException {
		return new Data(Paths.get(System.getProperty("stub.data", "stubs/data")));
	}

	private static List<String[]> rows(Path dir, String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.split("\t", -1));
		return rows;
	}

	static District district(City c, String jm) {
		if (c != null)
			for (District d : c.districts)
				if (d.jm.equals(jm))
					return d;
		return null;
	}

	static String dir(Listing l) {
		return l.sale ? "sale" : "lease";
	}

	static String imagePath(String dir, String id, int n, String size) {
		return "/" + dir + "/" + id + "_" + n + size + ".jpg";
	}

	static String marketPath(District d, boolean sale) {
		return "/d/" + d.city.jm + "_" + d.jm + (sale ? "_sale.png" : "_lease.png");
	}

	/** The estate of an estate id, or of a listing id (the lease estate picker returns listing ids). */
	Estate estateOf(String id) {
		Listing l = id == null ? null : listings.get(id);
		return l != null ? l.estate : id == null ? null : estates.get(id);
	}

	List<Listing> listingsOf(Estate e, boolean sale) {
		List<Listing> out = new ArrayList<>();
		for (Listing l : listings.values())
			if (l.estate == e && l.sale == sale)
				out.add(l);
		return out;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Average, NaN when empty. */
	static double avg(List<Listing> ls, ToDoubleFunction<Listing> f) {
		double sum = 0;
		for (Listing l : ls)
			sum += f.applyAsDouble(l);
		return ls.isEmpty() ? Double.NaN : sum / ls.size();
	}

	static List<Listing> inMonth(List<Listing> ls, YearMonth m) {
		List<Listing> out = new ArrayList<>();
		for (Listing l : ls)
			if (l.month().equals(m))
				out.add(l);
		return out;
	}

	/** Change in percent of the average of this month against {@code back} months before; NaN when a month has none. */
	double rise(List<Listing> ls, ToDoubleFunction<Listing> f, int back) {
		double now = avg(inMonth(ls, current), f), before = avg(inMonth(ls, current.minusMonths(back)), f);
		return (now - before) / before * 100;
	}

	/** "+1.2%" / "-0.8%"; "0.0%" when not known. */
	static String percent(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v))
			v = 0;
		return String.format(Locale.ROOT, "%+.1f%%", v).replace("+0.0%", "0.0%").replace("-0.0%", "0.0%");
	}

	/** Plain number with at most {@code decimals} decimals, no grouping, no trailing zeros. */
	static String num(double v, int decimals) {
		String s = String.format(Locale.ROOT, "%." + decimals + "f", v);
		if (s.indexOf('.') >= 0)
			s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
		return s;
	}

	static String typeName(int type) {
		return type == 21 ? "写字楼" : type == 22 ? "商铺" : "住宅";
	}
}
