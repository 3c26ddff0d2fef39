package com.sysaren.linkme.app.service.adapter;

import java.util.Collections;
import java.util.List;

/**
 * Province list for the city picker; each province holds its own cities, flattened by
 * CityListAdapter into header, province and city rows.
 */
public class CitiesBean {

	public List<Province> datas;

	public static class Province {
		public String name;
		public List<City> cities;

		public static class City {
			public String cityCode;
			public String cityName;

			public String getCityCode() {
				return cityCode;
			}

			public String getCityName() {
				return cityName;
			}


		}

		public String getName() {
			return name;
		}

		public List<City> getCities() {
			return cities;
		}

	}

	/**
	 * One initial letter of the city picker with the cities whose cityType is that letter.
	 */
	public static class CityGroup {
		public String letter;
		public List<City> cities;

		public static class City {
			public String cityCode;
			public String cityName;

			public String getName() {
				return cityName;
			}

			public String getCode() {
				return cityCode;
			}
		}

		public String getLetter() {
			return letter;
		}

		/** The group's title row shows its letter. */
		public String getTitle() {
			return letter;
		}

		/** The loaders leave cities unset for a letter with no rows; that reads as no cities. */
		public List<City> getCities() {
			return cities != null ? cities : Collections.<City>emptyList();
		}
	}

	public List<Province> getDatas() {
		return datas;
	}

	public void setDatas(List<Province> datas) {
		this.datas = datas;
	}
}
