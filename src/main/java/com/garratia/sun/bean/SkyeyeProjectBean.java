/*
 * Holds one province with parallel lists of city names, city ids and project counts, all read by
 * position. The lists are indexed together, so a given position must describe the same city in
 * each. Reads past the end of a list return null or 0 instead of throwing. getCityInfo builds a
 * short label from a city's name and count, and CityInfoGVWhetherShow applies the stored show flag
 * to a city grid.
 */
package com.garratia.sun.bean;

import android.text.TextUtils;
import android.view.View;

import com.garratia.sun.custom.NoScrollGridView;

import java.io.Serializable;
import java.util.ArrayList;

public class SkyeyeProjectBean implements Serializable {

    /**
     * The first slot takes the city name, possibly shortened, and the second takes the project
     * count.
     */
    private static final String CITY_INFO_FORMAT = "%s(%s)";

    private String provinceName;
    private String provinceId;
    private ArrayList<String> cityNameList = new ArrayList<String>();
    private ArrayList<String> cityNameId = new ArrayList<String>();
    private ArrayList<Integer> projectNumList = new ArrayList<Integer>();
    private boolean isShowCityNameList;

    public SkyeyeProjectBean(String provinceName, String provinceId, ArrayList<String> cityNameList,
            ArrayList<String> cityNameId, ArrayList<Integer> projectNumList, boolean isShowCityNameList) {
        this.provinceName = provinceName;
        this.provinceId = provinceId;
        this.cityNameList = cityNameList;
        this.cityNameId = cityNameId;
        this.projectNumList = projectNumList;
        this.isShowCityNameList = isShowCityNameList;
    }

    /**
     * Hiding uses GONE, so the grid takes no layout space.
     */
    public void CityInfoGVWhetherShow(NoScrollGridView cityInfoGV) {
        if (isShowCityNameList) {
            cityInfoGV.setVisibility(View.VISIBLE);
        } else {
            cityInfoGV.setVisibility(View.GONE);
        }
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    /**
     * Only the upper bound is checked; a negative position still throws from ArrayList.get.
     */
    public String getCityNameId(int position) {
        if (position >= cityNameId.size()) {
            return null;
        }
        return cityNameId.get(position);
    }

    public void setCityNameId(ArrayList<String> cityNameId) {
        this.cityNameId = cityNameId;
    }
    public String getCityName(int position) {
        if (position >= cityNameList.size()) {
            return null;
        }
        return cityNameList.get(position);
    }

    /**
     * A missing count reads as 0, so getCityInfo prints 0 instead of failing.
     */
    public int getProjectNum(int position) {
        if (position >= projectNumList.size()) {
            return 0;
        }
        return projectNumList.get(position);
    }

    public String getCityInfo(int position) {
        String cityName = getCityName(position);
        // An empty name, or a position past the end of the list, gives null.
        if (TextUtils.isEmpty(cityName)) {
            return null;
        } else {
            // A name longer than three characters keeps its first two plus an ellipsis. A
            // four-character name ABCD with 5 projects gives AB...(5), while a three-character
            // name stays whole.
            if (cityName.length() > 3) {
                cityName = cityName.substring(0, 2) + "...";
            }
            return String.format(CITY_INFO_FORMAT, cityName, getProjectNum(position));
        }
    }

    public boolean isShowCityNameList() {
        return isShowCityNameList;
    }

    public void setShowCityNameList(boolean isShowCityNameList) {
        this.isShowCityNameList = isShowCityNameList;
    }

    public ArrayList<String> getCityNameList() {
        return cityNameList;
    }

    public void setCityNameList(ArrayList<String> cityNameList) {
        this.cityNameList = cityNameList;
    }

    public ArrayList<Integer> getProjectNumList() {
        return projectNumList;
    }

    public void setProjectNumList(ArrayList<Integer> projectNumList) {
        this.projectNumList = projectNumList;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
