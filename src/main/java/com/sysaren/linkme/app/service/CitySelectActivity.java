/*
 * Shows a city picker. On create it loads letter-grouped cities through CityDataLoader and shows
 * them in a vertical RecyclerView through CityListAdapter. It wires a QuickIndexView so that
 * picking a letter scrolls the list to that group. The city name handed to the adapter comes from
 * resolveCityName, which reads the current location and either shortens the city string or returns
 * a status code. The navigation bar gets a title and a back icon that finishes the activity.
 */
package com.sysaren.linkme.app.service;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.sysaren.linkme.app.service.adapter.CitiesBean;
import com.sysaren.linkme.app.service.adapter.CityListAdapter;
import com.sysaren.linkme.app.service.ui.QuickIndexView;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.PermissionUtils;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends BasicActivity {
    private QuickIndexView indexView;
    private RecyclerView recyclerView;
    private CityListAdapter adapter;

    private List<CitiesBean.CityGroup> cities = new ArrayList<>();
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_select_layout);
        // initViews must run before bindIndexListener, which uses indexView and whose callback
        // reads adapter and recyclerView.
        loadCities();
        initViews();
        bindIndexListener();
    }

    private void loadCities() {
        // The query runs synchronously on the calling thread, and the loader closes its database
        // before returning.
        CityDataLoader loader = new CityDataLoader(mContext);
        cities = loader.loadCities();
    }

    private void initViews() {
        indexView = (QuickIndexView) findViewById(R.id.quickIndexView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter receives the value cityName holds at this moment; reassigning the field
        // later does not reach the adapter through this call.
        adapter = new CityListAdapter(this, cities, cityName);
        recyclerView.setAdapter(adapter);
    }

    protected void enterAnim() {
        overridePendingTransition(2131034134, 0);
    }

    protected void exitAnim() {
        overridePendingTransition(0, 2131034135);
    }

    protected void initComp() {
        navigationBar.setTitle("城市选择");
        navigationBar.showLeftIcon();
        navigationBar.setLeftIcon(getResources().getDrawable(1560412176));
        navigationBar.hiddenRightIcon();
    }

    public void onLeftIconClick(View view) {
        this.finish();
    }

    protected void initData() {
        cityName = resolveCityName();
        Lg.d("cityName::" + cityName);
    }

    protected void initListener() {

    }

    /**
     * With no location, returns "-2" when location permission is missing, "-1" when the cached
     * noLocationInfo flag is set, and an empty string otherwise; an empty city also gives an empty
     * string. Otherwise the city is shortened: three special regions map to fixed names, a
     * trailing 地区, 区 or 市 is cut off, and a name ending in 自治州 keeps only its first two
     * characters, e.g. "广州市" becomes "广州".
     */
    private String resolveCityName() {

        Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();

        String cityName;

        if (location == null) {
            if (lacksLocationPermission()) {
                Lg.d("lacksLocationPermission");
                cityName = "-2";
            } else {
                // The flag is read from the shared preference file gaodeCacheInfo and defaults to
                // false when absent.
                boolean noLocationInfo = ILibStorageContract.Factory.getSingleInstance(this).getSharedPreference(this, "gaodeCacheInfo").get("noLocationInfo", false);
                if (noLocationInfo) {
                    Lg.d("no_location_info");
                    cityName = "-1";
                } else {
                    Lg.i("无法获取定位信息，点击重试");
                    cityName = "";
                }
            }
            return cityName;
        }

        String province = location.getProvince();
        String city = location.getCity();

        Lg.i("WeatherRegionsChoose location: country=" + location.getCountry() + "province=" + province + ", city=" + city);

        if (!TextUtils.isEmpty(city)) {
            if (city.contains("香港")) {
                cityName = "香港";
            } else if (city.contains("澳門")) {
                cityName = "澳门";
            } else if (city.contains("台湾")) {
                cityName = "台湾";
            } else if (city.endsWith("地区")) {
                cityName = city.substring(0, city.lastIndexOf("地区"));
            } else if (city.endsWith("区")) {
                cityName = city.substring(0, city.lastIndexOf("区"));
            } else if (city.endsWith("市")) {
                cityName = city.substring(0, city.lastIndexOf("市"));
            } else if (city.endsWith("自治州")) {
                // Unlike the branches above, this cuts to a fixed two characters instead of at the
                // suffix.
                cityName = city.substring(0, 2);
            } else {
                cityName = city;
            }
        } else {
            cityName = "";
        }
        return cityName;
    }

    private boolean lacksLocationPermission() {
        return !PermissionUtils.hasLocationPermission(this);
    }

    private void bindIndexListener() {
        indexView.setOnIndexChangeListener(new QuickIndexView.OnIndexChangeListener() {
            @Override
            public void onIndexChange(String word) {
                // "#" jumps to the very top of the list, position 0.
                if (word.equals("#")) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    linearLayoutManager.scrollToPositionWithOffset(0, 0);
                } else {
                    List<CitiesBean.CityGroup> cities = adapter.getCities();

                    if (cities != null && cities.size() > 0) {
                        // count sums one header row plus the cities of every group before the
                        // match, and the scroll target is count + 1; e.g. with group A of 3 cities
                        // followed by B, choosing B gives count 4 and scrolls to position 5.
                        int count = 0;

                        for (int index = 0; index < cities.size(); index++) {
                            CitiesBean.CityGroup cityGroup = cities.get(index);
                            if (cityGroup.getLetter().equals(word)) {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                linearLayoutManager.scrollToPositionWithOffset(count + 1, 0);
                                return;
                            } else {
                                // each group occupies a header row followed by its cities
                                count = count + cityGroup.getCities().size() + 1;
                            }
                        }
                        // No group matches the letter, so the list stays where it is.
                        return;
                    } else {
                        return;
                    }
                }
            }
        });
    }
}
