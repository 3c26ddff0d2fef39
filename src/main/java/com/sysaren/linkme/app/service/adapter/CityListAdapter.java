/*
 * Shows a city picker in a RecyclerView: position 0 is a header with the located city and shortcut
 * city buttons, then each group contributes a title row followed by one row per city.
 * getItemCount, getItemViewType and onBindViewHolder all map a position to a group and city by
 * walking the group list and counting rows the same way, so the three must stay in step. Picking a
 * city, from a list row or a header button, records a tracking action, stores name, code and a
 * true flag in shared preferences, sends bus event 21 with a name/code bundle, and finishes the
 * activity. One static SQLite handle to CityData.db is shared by all instances; it is opened when
 * null and closed and nulled after each lookup, so every query reopens it.
 */
package com.sysaren.linkme.app.service.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.ServiceTrackingUtil;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.storage.ISharedPreference;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.util.List;

/**
 * Row layout example: groups A with 2 cities and B with 1 city give position 0 header, 1 title A,
 * 2 and 3 A's cities, 4 title B, 5 B's city, for 6 rows.
 */
public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<CitiesBean.CityGroup> cityGroups;
    private String currentCity;
    private Handler handler;

    /**
     * These are constant variables, which lets onCreateViewHolder use them as case labels; they
     * must stay final with constant initializers.
     */
    private final int headViewType = 0;
    private final int wordViewType = 1;
    private final int cityViewType = 2;
    /**
     * Static, so the handle is shared across adapter instances; lookups close it and set it back
     * to null rather than keeping it open.
     */
    private static SQLiteDatabase cityDb ;
    /**
     * Holds the result of the latest isCityInDb query, so it outlives a single call.
     */
    private boolean cityFound = false;

    /**
     * Stores the caller's list itself, not a copy, so changes to it show after a notify call.
     */
    public CityListAdapter(Activity activity, List<CitiesBean.CityGroup> cityGroups, String currentCity) {
        this.activity = activity;
        this.cityGroups = cityGroups;
        this.currentCity = currentCity;

        if(cityDb == null)
           cityDb = activity.openOrCreateDatabase("CityData.db",Context.MODE_PRIVATE,null);
        // Bound to the thread running the constructor; the retry-location click posts its delayed
        // check through it.
        handler = new Handler();
    }

    /**
     * On API 9 and above opens the system app-details screen for this package; otherwise launches
     * the settings app's InstalledAppDetails with the package name as an extra. NEW_TASK allows
     * starting from any Context.
     */
    private void openAppSettings(Context activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(intent);
    }

    /**
     * Empty or null names return false without touching the database; otherwise true when CityData
     * has at least one row whose cityName matches exactly.
     */
    private boolean isCityInDb(String currentCity) {
        if(!TextUtils.isEmpty(currentCity)) {
            Cursor cursor = null;
            try {
                if(cityDb == null)
                    cityDb = activity.openOrCreateDatabase("CityData.db",Context.MODE_PRIVATE,null);
                cursor = cityDb.rawQuery("select * from CityData where cityName = ?", new String[]{currentCity});
                if (cursor != null) {
                    cityFound = cursor.moveToFirst() ;
                }else{
                    cityFound = false ;
                }
            } catch (Exception ex) {
                Lg.d("Exception::" + ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Closing and nulling here means the null check above reopens the database on the
                // next call.
                if (cityDb != null) {
                    cityDb.close();
                    cityDb = null ;
                }
            }
            // on a failed query the previous lookup result is kept
            return cityFound ;
        }
        return false ;
    }

    //获取定位的城市
    private String getLocatedCityName() {
        // A null location yields an empty string; a located city name may still be null or empty
        // and is returned unchanged.
        Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        if (location == null) {
            Lg.i("无法获取定位信息，点击重试");
            return "";
        } else {
            String city = null;
            String province = location.getProvince();
            city = location.getCity();
            Lg.i("WeatherRegionsChoose location: province=" + province + ", city=" + city);

            // 地区 is tested before 区 because it also ends in 区; in the other order a name ending in
            // 地区 would lose only its last character. A name ending in 自治州 keeps only its first two
            // characters, whatever its length.
            if(!TextUtils.isEmpty(city) ){
                if(city.endsWith("地区"))
                    city = city.substring(0,city.lastIndexOf("地区"));
                else if(city.endsWith("区")){
                    city = city.substring(0,city.lastIndexOf("区"));
                }else if(city.endsWith("市")){
                    city = city.substring(0,city.lastIndexOf("市"));
                }else if(city.endsWith("自治州")){
                    city = city.substring(0,2);
                }
            }
            return city ;
        }
    }

    public List<CitiesBean.CityGroup> getCities() {
        return cityGroups;
    }

    /**
     * Rebinds every row, so the header re-evaluates the new value against the database and the -1
     * and -2 markers.
     */
    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // One header row, plus one title row per group, plus one row per city; with groups of 2
        // and 1 cities that is 1 + 2 + 3 = 6. A null or empty list gives just the header.
        int count = 1;
        if (cityGroups == null || cityGroups.size() == 0)
            return count;
        count += cityGroups.size();
        for (CitiesBean.CityGroup group : cityGroups) {
            count += group.getCities().size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past 0 exist only when cityGroups is non-empty, so the loop below never sees a
        // null list.
        if (position == 0)
            return headViewType;
        // Same walk as onBindViewHolder: count is advanced once for the title, then once per city,
        // and the first match decides the type.
        int count = 0;
        for (int i = 0; i < cityGroups.size(); i++) {
            count += 1;
            if (position == count)
                return wordViewType;
            List<CitiesBean.CityGroup.City> cityList = cityGroups.get(i).getCities();
            for (int j = 0; j < cityList.size(); j++) {
                count += 1;
                if (position == count)
                    return cityViewType;
            }
        }
        // Reached only for positions beyond getItemCount; falls back to the base adapter's type.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each branch changes only the views it names; the others keep whatever visibility they
        // had. A non-empty name that is not in the database and is neither -1 nor -2 changes
        // nothing.
        if (position == 0) {
            LocatingViewHolder locateViewholder = (LocatingViewHolder) holder;
              if (!TextUtils.isEmpty(currentCity)) {
                  // The database check comes first, so -1 or -2 reach their branches only when no
                  // city has that name.
                  if (isCityInDb(currentCity)) {
                      locateViewholder.locateCityButton.setVisibility(View.VISIBLE);
                      locateViewholder.locateCityButton.setText(currentCity);
                  }else if (currentCity.equals("-1")) {
                      // -1 hides the whole locate area, leaving only the shortcut buttons.
                      locateViewholder.locateAreaLayout.setVisibility(View.GONE);
                  } else if (currentCity.equals("-2")) {
                      locateViewholder.locateCityButton.setVisibility(View.GONE);
                      locateViewholder.noPermissionText.setVisibility(View.VISIBLE);
                  }
              } else {
                  locateViewholder.locateCityButton.setVisibility(View.GONE);
                  locateViewholder.noLocateCityText.setVisibility(View.VISIBLE);
              }
        }

        // Runs for every position; for position 0 no title or city count matches, since count is
        // already 1 at the first title. Example: in the 2-and-1 layout, position 4 is the title of
        // the second group.
        int count = 0;
        for (int i = 0; cityGroups != null && i < cityGroups.size(); i++) {
            count += 1;
            if (position == count) {
                WordViewHolder wordViewHolder = (WordViewHolder) holder;
                CitiesBean.CityGroup cityGroup = cityGroups.get(i);
                wordViewHolder.wordText.setText(cityGroup.getTitle());
            }
            List<CitiesBean.CityGroup.City> cityList = cityGroups.get(i).getCities();
            for (int j = 0; j < cityList.size(); j++) {
                count += 1;
                if (position == count) {

                    CityViewHolder cityViewHolder = (CityViewHolder) holder;
                    final CitiesBean.CityGroup.City city = cityList.get(j);
                    cityViewHolder.cityText.setText(city.getName());
                    // A new listener is set on every bind, so a recycled holder always acts on the
                    // city now shown, captured as a final local.
                    cityViewHolder.cityText.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String cityName = city.getName() ;
                                    String cityCode = city.getCode() ;
                                    // The tracking value is the city code, not the name.
                                    ServiceTrackingUtil.recordActionKeyValues(DataRecordType.Actions.CLICK_CITY_LIST, "city", cityCode);
                                    Lg.d("cityName::" + cityName + " cityCode::" + cityCode);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("cityName", cityName);
                                    bundle.putString("cityCode", cityCode);

                                    //save cityName here
                                    ISharedPreference preference = ILibStorageContract.Factory.getSingleInstance(activity)
                                            .getSharedPreference(activity, "com.sysaren.linkme.app.service");
                                    // The same three keys and the same bus event are written by
                                    // the header buttons' click handler below; both paths should
                                    // change together.
                                    preference.put("manualCityName", cityName);
                                    preference.put("manualCityCode",cityCode);
                                    preference.put("manualSelectedCity", true);
                                    //send bus
                                    ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(21, bundle));

                                    // Closes the picker right after the choice is broadcast.
                                    activity.finish();
                                }
                            }
                    );
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type returns null; getItemViewType yields only the three known types for
        // positions in range.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case headViewType:
                view = LayoutInflater.from(activity).inflate(R.layout.layout_head, parent, false);
                holder = new LocatingViewHolder(view);
                break;
            case wordViewType:
                view = LayoutInflater.from(activity).inflate(R.layout.layout_word, parent, false);
                holder = new WordViewHolder(view);
                break;
            case cityViewType:
                view = LayoutInflater.from(activity).inflate(R.layout.layout_city, parent, false);
                holder = new CityViewHolder(view);
                break;
        }
        return holder;
    }

    public static class WordViewHolder extends RecyclerView.ViewHolder {
        TextView wordText;

        public WordViewHolder(View itemView) {
            super(itemView);
            // The id comes from layout_word, inflated for the title type in onCreateViewHolder.
            wordText = (TextView) itemView.findViewById(R.id.textWord);
        }
    }

    public static class CityViewHolder extends RecyclerView.ViewHolder {
        TextView cityText;

        public CityViewHolder(View itemView) {
            super(itemView);
            // The id comes from layout_city, inflated for the city type.
            cityText = (TextView) itemView.findViewById(R.id.text_city);
        }
    }

    /**
     * Inner rather than static because its click handling uses the adapter's activity, handler,
     * setCurrentCity and getLocatedCityName.
     */
    public class LocatingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RelativeLayout locatingLayout;
        RelativeLayout locateAreaLayout;
        TextView noLocateCityText;
        TextView noPermissionText;
        Button locateCityButton;
        Button beijingButton;
        Button shanghaiButton;
        Button guangzhouButton;
        Button shenzhenButton;
        Button wuhanButton;
        Button tianjinButton;
        Button xianButton;
        Button chengduButton;
        Button lanzhouButton;

        public LocatingViewHolder(View itemView) {
            super(itemView);
            locatingLayout = (RelativeLayout) itemView.findViewById(R.id.rl_locating_city);
            locateAreaLayout = (RelativeLayout) itemView.findViewById(R.id.rl_locate_area);
            noLocateCityText = (TextView) itemView.findViewById(R.id.no_locate_city);
            noPermissionText = (TextView) itemView.findViewById(R.id.no_locate_permission);
            locateCityButton = (Button) itemView.findViewById(R.id.city_locate_btn);
            beijingButton = (Button) itemView.findViewById(R.id.beijing_btn);
            shanghaiButton = (Button) itemView.findViewById(R.id.shanghai_btn);
            guangzhouButton = (Button) itemView.findViewById(R.id.guangzhou_btn);
            shenzhenButton = (Button) itemView.findViewById(R.id.shenzhen_btn);
            wuhanButton = (Button) itemView.findViewById(R.id.wuhan_btn);
            tianjinButton = (Button) itemView.findViewById(R.id.tianjin_btn);
            xianButton = (Button) itemView.findViewById(R.id.xian_btn);
            chengduButton = (Button) itemView.findViewById(R.id.chengdu_btn);
            lanzhouButton = (Button) itemView.findViewById(R.id.lanzhou_btn);
            // Every tappable header view routes to onClick below; the two RelativeLayouts get no
            // listener.
            bindClickListeners();
        }

        private void bindClickListeners() {
            noLocateCityText.setOnClickListener(this);
            noPermissionText.setOnClickListener(this);
            locateCityButton.setOnClickListener(this);
            beijingButton.setOnClickListener(this);
            shanghaiButton.setOnClickListener(this);
            guangzhouButton.setOnClickListener(this);
            shenzhenButton.setOnClickListener(this);
            wuhanButton.setOnClickListener(this);
            tianjinButton.setOnClickListener(this);
            xianButton.setOnClickListener(this);
            chengduButton.setOnClickListener(this);
            lanzhouButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Dispatch is by view id; the two text views have their own cases, and every other
            // registered view is a Button handled by default.
            switch (view.getId()) {
                case R.id.no_locate_city:
                    // Removes, re-initialises and re-requests location updates so a fresh fix can
                    // arrive before the delayed check.
                    ILibLocationContract.Factory.getInstance().removeLocationUpdate();
                    ILibLocationContract.Factory.getInstance().init(activity.getApplicationContext());
                    ILibLocationContract.Factory.getInstance().requestLocationUpdate();
                    noLocateCityText.setVisibility(View.GONE);
                    locatingLayout.setVisibility(View.VISIBLE);
                    // After 3000 ms the spinner layout is hidden and whatever location is
                    // available then is used; an empty result shows the retry text again, and
                    // setCurrentCity("") rebinds the header into its empty branch too.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            locatingLayout.setVisibility(View.GONE);
                            String city = getLocatedCityName();
                            if (TextUtils.isEmpty(city))
                                noLocateCityText.setVisibility(View.VISIBLE);
                            setCurrentCity(city);
                        }
                    }, 3000);

                    break;
                case R.id.no_locate_permission:
                    openAppSettings(activity);
                    break;
                default:
                    // Covers the located-city button and the fixed city buttons; the city name is
                    // the button's visible text.
                    Button btn = (Button) view;
                    String cityName = btn.getText().toString();
                    Cursor cursor = null ;
                    String cityCode = null ;
                    try {
                        if(cityDb == null)
                            cityDb = activity.openOrCreateDatabase("CityData.db",Context.MODE_PRIVATE,null);
                        // Looks up the code by exact name in the cityCode column; with no row or
                        // on an exception cityCode stays null, and that null is tracked, stored
                        // and sent below.
                        cursor = cityDb.rawQuery("select * from CityData where cityName = ?", new String[]{cityName});
                        if(cursor !=  null && cursor.moveToFirst()){
                             cityCode = cursor.getString(cursor.getColumnIndex("cityCode"));
                            Lg.d("cityCode:::" + cityCode);
                        }
                    } catch (Exception ex){
                        Lg.d("Exception::" +ex);
                    } finally {
                        if(cursor != null){
                            cursor.close();
                        }
                        // Closed and nulled as in isCityInDb, so later lookups reopen it.
                        if(cityDb != null) {
                            cityDb.close();
                            cityDb = null ;
                        }
                    }

                    // From here the steps match a list-row click: tracking, preferences, bus event
                    // 21, then finish.
                    ServiceTrackingUtil.recordActionKeyValues(DataRecordType.Actions.CLICK_CITY_LIST, "city", cityCode);
                    Lg.d("cityName:"+ cityName +" cityCode:"+ cityCode);
                    //save cityName here
                    ISharedPreference preference = ILibStorageContract.Factory.getSingleInstance(activity)
                            .getSharedPreference(activity, "com.sysaren.linkme.app.service");
                    preference.put("manualCityName", cityName);
                    preference.put("manualCityCode", cityCode);
                    preference.put("manualSelectedCity", true);
                    //send bus
                    Bundle bundle = new Bundle();
                    bundle.putString("cityName", cityName);
                    bundle.putString("cityCode", cityCode);
                    ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(21, bundle));
                    activity.finish();
                    break;
            }
        }
    }
}
