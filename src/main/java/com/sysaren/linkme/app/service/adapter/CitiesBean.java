package com.sysaren.linkme.app.service.adapter;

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

	public List<Province> getDatas() {
		return datas;
	}

	public void setDatas(List<Province> datas) {
		this.datas = datas;
	}
}
