// Part of the Baidu map SDK stand-in (not an SDK class): the places that GeoCoder, PoiSearch and SuggestionSearch
// search, read once from places.txt beside this class, and the distance between two positions.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Places {

	public static class Place {
		public final String name;
		public final String province;
		public final String city;
		public final String district;
		public final String address;
		public final LatLng location;

		Place(String[] f) {
			name = f[0];
			province = f[1];
			city = f[2];
			district = f[3];
			address = f[4];
			location = new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
		}

		/** Whether the place is in the named city ("深圳" names 深圳市 too). */
		public boolean inCity(String name) {
			return name != null && name.length() > 0 && (city.equals(name) || city.equals(name + "市"));
		}

		public boolean matches(String keyword) {
			return keyword != null && keyword.length() > 0 && (name.contains(keyword) || address.contains(keyword));
		}

		public PoiInfo toPoiInfo() {
			PoiInfo info = new PoiInfo();
			info.name = name;
			info.address = address;
			info.city = city;
			info.location = location;
			return info;
		}
	}

	private static List<Place> places;

	public static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			InputStream in = Places.class.getResourceAsStream("places.txt");
			if (in != null) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						if (line.length() > 0 && !line.startsWith("#")) {
							list.add(new Place(line.split("\\|")));
						}
					}
					reader.close();
				} catch (IOException e) {
					// the places read so far are kept
				}
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/** Whether any place lies in the named city. */
	public static boolean knowsCity(String city) {
		for (Place p : all()) {
			if (p.inCity(city)) {
				return true;
			}
		}
		return false;
	}

	/** Metres between two positions along the earth's surface. */
	public static double distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
