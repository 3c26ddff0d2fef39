/*
 * Reads city rows from the app-private SQLite database CityData.db and groups them by initial
 * letter for the city picker. The constructor opens the database. loadCities runs one query per
 * letter in CITY_TYPES and appends one group per letter to cityGroups. It then closes the database
 * and nulls the handle, so a later call reopens it. Each call appends to the same list, so calling
 * it twice on one loader yields every letter twice.
 */
package com.sysaren.linkme.app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.sysaren.linkme.app.service.adapter.CitiesBean;
import com.sysaren.linkme.immutable.log.Lg;

import java.util.ArrayList;
import java.util.List;

public class CityDataLoader {
    public List<CitiesBean.CityGroup> cityGroups;
    /**
     * Letter order here fixes group order in the result; I, O, U and V have no group.
     */
    private static final String[] CITY_TYPES = {"A", "B", "C", "D", "E",
            "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};
    private SQLiteDatabase database;
    private Context context;

    public CityDataLoader(Context context) {
        this.cityGroups = new ArrayList<>();
        this.context = context;
        if (database == null) {
            database = this.context.openOrCreateDatabase("CityData.db", Context.MODE_PRIVATE, null);
        }
    }

    public List<CitiesBean.CityGroup> loadCities() {
        if (database == null) {
            database = this.context.openOrCreateDatabase("CityData.db", Context.MODE_PRIVATE, null);
        }
        Cursor cursor = null;
        try {
            for (int i = 0; i < CITY_TYPES.length; i++) {
                List<CitiesBean.CityGroup.City> citiesList = new ArrayList<>();
                cursor = database.rawQuery("select * from CityData where cityType = '" + CITY_TYPES[i] + "'", null);
                CitiesBean.CityGroup cityGroup = new CitiesBean.CityGroup();
                cityGroup.letter = CITY_TYPES[i];

                // A letter with no rows still gets a group, but its cities field stays unset
                // because the assignment sits inside this branch.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String cityId = cursor.getString(cursor.getColumnIndex("cityCode"));
                        String cityTitle = cursor.getString(cursor.getColumnIndex("cityName"));
                        // Rows missing a code or a name are skipped rather than added with blanks.
                        if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(cityTitle)) {
                            CitiesBean.CityGroup.City city = new CitiesBean
                                    .CityGroup.City();
                            city.cityName = cityTitle;
                            city.cityCode = cityId;
                            citiesList.add(city);
                        }
                    } while (cursor.moveToNext());
                    cityGroup.cities = citiesList;
                }
                cityGroups.add(cityGroup);
                cursor.close();
            }
        } catch (SQLiteException e) {
            Lg.d("Exception" + e);
        } catch (Exception e) {
            Lg.d("Exception" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
                database = null;
            }
        }
        return cityGroups;
    }
}
