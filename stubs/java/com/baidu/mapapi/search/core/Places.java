// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's own place arithmetic behind GeoCoder and SuggestionSearch (not an SDK class).
 * A point is named after the nearest of the provincial capitals (and a few big cities), a district
 * by its direction from that city's centre, and a street and number by its 0.005-degree block
 * from the centre ("北3路东12号" is 3 blocks north, 12 east). An address reads back the other way:
 * "lat,lng" as given; a known city plus block street at that block; a known city plus other text
 * near the city at a place derived from the text; other text at a place derived from the text.
 */
public final class Places {
	public static final double BLOCK = 0.005;

	/** province, city, latitude, longitude */
	private static final Object[][] CITIES = {
		{ "北京市", "北京市", 39.915, 116.404 }, { "上海市", "上海市", 31.230, 121.474 },
		{ "天津市", "天津市", 39.125, 117.200 }, { "重庆市", "重庆市", 29.563, 106.551 },
		{ "广东省", "广州市", 23.129, 113.264 }, { "广东省", "深圳市", 22.543, 114.058 },
		{ "浙江省", "杭州市", 30.274, 120.155 }, { "江苏省", "南京市", 32.060, 118.797 },
		{ "江苏省", "苏州市", 31.299, 120.585 }, { "四川省", "成都市", 30.572, 104.066 },
		{ "湖北省", "武汉市", 30.593, 114.305 }, { "陕西省", "西安市", 34.341, 108.940 },
		{ "湖南省", "长沙市", 28.228, 112.939 }, { "河南省", "郑州市", 34.746, 113.625 },
		{ "山东省", "济南市", 36.651, 117.120 }, { "山东省", "青岛市", 36.067, 120.383 },
		{ "河北省", "石家庄市", 38.042, 114.515 }, { "山西省", "太原市", 37.870, 112.549 },
		{ "辽宁省", "沈阳市", 41.806, 123.431 }, { "辽宁省", "大连市", 38.914, 121.615 },
		{ "吉林省", "长春市", 43.817, 125.324 }, { "黑龙江省", "哈尔滨市", 45.803, 126.535 },
		{ "安徽省", "合肥市", 31.821, 117.227 }, { "福建省", "福州市", 26.075, 119.296 },
		{ "福建省", "厦门市", 24.480, 118.089 }, { "江西省", "南昌市", 28.682, 115.858 },
		{ "广西壮族自治区", "南宁市", 22.817, 108.366 }, { "海南省", "海口市", 20.044, 110.199 },
		{ "贵州省", "贵阳市", 26.647, 106.630 }, { "云南省", "昆明市", 25.038, 102.718 },
		{ "甘肃省", "兰州市", 36.061, 103.834 }, { "青海省", "西宁市", 36.617, 101.778 },
		{ "宁夏回族自治区", "银川市", 38.487, 106.231 }, { "新疆维吾尔自治区", "乌鲁木齐市", 43.825, 87.617 },
		{ "西藏自治区", "拉萨市", 29.650, 91.172 }, { "内蒙古自治区", "呼和浩特市", 40.842, 111.749 },
	};
	private static final String[] DIRECTIONS = { "东", "东北", "北", "西北", "西", "西南", "南", "东南" };
	private static final Pattern LAT_LNG = Pattern.compile("^\\s*(-?\\d+(?:\\.\\d+)?)\\s*[,，]\\s*(-?\\d+(?:\\.\\d+)?)\\s*$");
	private static final Pattern BLOCK_STREET = Pattern.compile("([北南])(\\d+)路([东西])(\\d+)号");

	/** The parts of an address. */
	public static final class Address {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;

		public String full() {
			return (province.equals(city) ? "" : province) + city + district + street + streetNumber;
		}
	}

	private Places() {
	}

	public static Address name(LatLng point) {
		int best = 0;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < CITIES.length; i++) {
			double d = DistanceUtil.getDistance(point, center(i));
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		LatLng c = center(best);
		long north = Math.round((point.latitude - c.latitude) / BLOCK);
		long east = Math.round((point.longitude - c.longitude) / BLOCK);
		Address address = new Address();
		address.province = (String) CITIES[best][0];
		address.city = (String) CITIES[best][1];
		if (Math.abs(north) <= 4 && Math.abs(east) <= 4) {
			address.district = "城中区";
		} else {
			double angle = Math.toDegrees(Math.atan2(north, east));
			int octant = (int) Math.round((angle < 0 ? angle + 360 : angle) / 45.0) % 8;
			address.district = "城" + DIRECTIONS[octant] + "区";
		}
		address.street = (north >= 0 ? "北" : "南") + Math.abs(north) + "路";
		address.streetNumber = (east >= 0 ? "东" : "西") + Math.abs(east) + "号";
		return address;
	}

	/** The point an address stands for, or null for a blank address. */
	public static LatLng locate(String city, String address) {
		if (address == null || address.trim().length() == 0) return null;
		Matcher m = LAT_LNG.matcher(address);
		if (m.matches()) {
			double a = Double.parseDouble(m.group(1));
			double b = Double.parseDouble(m.group(2));
			// "lng,lat" when the first number cannot be a latitude
			return Math.abs(a) > 90 && Math.abs(b) <= 90 ? new LatLng(b, a) : new LatLng(a, b);
		}
		int ref = cityIn(address);
		if (ref < 0 && city != null) ref = cityIn(city);
		String rest = address;
		if (ref >= 0) {
			rest = rest.replace((String) CITIES[ref][0], "").replace((String) CITIES[ref][1], "")
					.replace(shortName((String) CITIES[ref][1]), "");
			LatLng c = center(ref);
			Matcher street = BLOCK_STREET.matcher(rest);
			if (street.find()) {
				int north = Integer.parseInt(street.group(2)) * ("北".equals(street.group(1)) ? 1 : -1);
				int east = Integer.parseInt(street.group(4)) * ("东".equals(street.group(3)) ? 1 : -1);
				return new LatLng(c.latitude + north * BLOCK, c.longitude + east * BLOCK);
			}
			if (rest.trim().length() == 0) return c;
			return offset(c, rest);
		}
		int h = hash(city == null ? address : city);
		LatLng base = new LatLng(22.0 + (h % 2000) / 100.0, 100.0 + ((h / 2000) % 2200) / 100.0);
		return offset(base, address);
	}

	/** Up to 20 blocks each way from base, chosen by the text. */
	private static LatLng offset(LatLng base, String text) {
		int h = hash(text);
		int north = h % 41 - 20;
		int east = (h / 41) % 41 - 20;
		return new LatLng(base.latitude + north * BLOCK, base.longitude + east * BLOCK);
	}

	public static int hash(String text) {
		return text.hashCode() & 0x7fffffff;
	}

	private static int cityIn(String text) {
		for (int i = 0; i < CITIES.length; i++) {
			if (text.contains(shortName((String) CITIES[i][1]))) return i;
		}
		return -1;
	}

	private static String shortName(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	private static LatLng center(int i) {
		return new LatLng((Double) CITIES[i][2], (Double) CITIES[i][3]);
	}
}
