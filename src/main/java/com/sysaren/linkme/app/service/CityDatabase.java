/*
 * Loads cities from the local SQLite database CityData.db and groups them under a fixed list of 22
 * initial letters, running one query per letter. The database is opened in the constructor and
 * closed at the end of loadCities, and loadCities reopens it on the next call. Groups build up in
 * the public cities list, which is also what loadCities returns.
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

public class CityDatabase {

    /**
     * I, O, U and V are absent, so rows with those cityType values are never read. A full pass
     * adds 22 groups.
     */
    private static final String[] cityTypes = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q",
            "R", "S", "T", "W", "X", "Y", "Z"};
    private SQLiteDatabase database;
    private Context context;
    /**
     * This list is never cleared, so each call to loadCities appends another set of groups; two
     * calls give 44.
     */
    public List<CitiesBean.CityGroup> cities = new ArrayList<>();

    public CityDatabase(Context context) {
        this.context = context;
        // The field is always null in a new instance, so the constructor always opens the
        // database.
        if (null == database) {
            database = this.context.openOrCreateDatabase("CityData.db", Context.MODE_PRIVATE, null);
        }
    }

    public List<CitiesBean.CityGroup> loadCities() {
        // Reopening is needed because the finally block closes the database and sets it to null
        // after every load.
        if (null == database) {
            database = context.openOrCreateDatabase("CityData.db", Context.MODE_PRIVATE, null);
        }
        Cursor cursor = null;
        try {
            for (int i = 0; i < cityTypes.length; i++) {
                List<CitiesBean.CityGroup.City> cityItems = new ArrayList<>();
                // The letter comes only from the fixed array above, and is quoted into the SQL as
                // a string literal.
                String sql = "select * from CityData where cityType = '"
                        + cityTypes[i] + "'";
                // 关闭上一次查询的游标
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
                cursor = database.rawQuery(sql, null);
                CitiesBean.CityGroup cityGroup = new CitiesBean.CityGroup();
                cityGroup.letter = cityTypes[i];

                // A letter with no rows still adds a group, but its cities are left unset.
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        String cityCode = cursor.getString(cursor.getColumnIndex("cityCode"));
                        String cityName = cursor.getString(cursor.getColumnIndex("cityName"));
                        // Rows with an empty code or name are skipped without affecting the other
                        // rows in the group.
                        if (!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(cityName)) {
                            CitiesBean.CityGroup.City bean = new CitiesBean.CityGroup.City();
                            bean.cityName = cityName;
                            bean.cityCode = cityCode;
                            cityItems.add(bean);
                        }
                    } while (cursor.moveToNext());
                    cityGroup.cities = cityItems;
                }
                cities.add(cityGroup);
            }

        } catch (SQLiteException e) {
            Lg.d("Exception" + e);
        } catch (Exception e) {
            Lg.d("Exception" + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            // Closing here leaves the instance with no open handle between calls.
            if (database != null) {
                database.close();
                database = null;
            }
        }
        // Returns the field itself, so the caller and this object share one list.
        return cities;
    }
}
