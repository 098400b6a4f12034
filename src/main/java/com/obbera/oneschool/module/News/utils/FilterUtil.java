/*
 * Builds a three-level province, city and area list from the province.json asset and shows it in a
 * cascading picker that records the chosen school. startLoading parses the asset on a new thread
 * into three parallel lists, and showSchoolPicker passes those same lists to the picker so that
 * the selected indexes map straight back into them. On selection the third-level string becomes
 * the school and the second-level string the city. The school is stored in FilterBean and reported
 * to the SchoolChangeCallback, the target TextView and the SchoolSelectListener. The picker only
 * has entries once startLoading has run.
 */
package com.obbera.oneschool.module.News.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.module.News.bean.FilterBean;
import com.obbera.oneschool.module.News.bean.JsonBean;
import com.obbera.oneschool.module.News.pickerview.builder.OptionsPickerBuilder;
import com.obbera.oneschool.module.News.pickerview.listener.OptionsSelectListener;
import com.obbera.oneschool.module.News.pickerview.view.OptionsPickerView;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 切换省市区 弹出框
 *
 */
public class FilterUtil {

    //单实例模式
    public static FilterUtil instance;
    private Thread loadThread;
    private ArrayList<JsonBean> provinces = new ArrayList<JsonBean>();
    /**
     * cities.get(p) holds the city names of province p, in the same order as that province's city
     * list.
     */
    private ArrayList<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
    /**
     * areas.get(p).get(c) holds the area names of city c in province p, so the three lists stay
     * index-aligned.
     */
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<ArrayList<ArrayList<String>>>();

    SchoolFilterIMP schoolFilterIMP;
    public SchoolFilterIMP getSchoolFilterIMP() {
        return schoolFilterIMP;
    }
    public void setSchoolFilterIMP(SchoolFilterIMP schoolFilterIMP) {
        this.schoolFilterIMP = schoolFilterIMP;
    }

    /**
     * Last values picked in the picker, overwritten on each selection.
     */
    private String selectedSchool;
    private String selectedCity;

    /**
     * Receives the school on every selection, whether or not a target view was given.
     */
    public SchoolChangeCallback callback;
    
    public interface SchoolChangeCallback {
        void onSchoolChanged(String school);
    }

    FilterUtil() {

    }

    public static FilterUtil getInstance() {
        if (instance == null) {
            instance = new FilterUtil();
        }
        return instance;
    }

    /**
     * Each call starts a new thread, so parsing runs off the calling thread.
     */
    public void startLoading() {
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadAddressData();
            }
        });
        loadThread.start();

    }

    private void loadAddressData(){
        // If the asset cannot be read or parsed, parseProvinces returns an empty list and the
        // loops below add nothing.
        String data = new AssetFileReader().readAssetFile(XiaoYouApp.getAppContext(),"province.json");
        ArrayList<JsonBean> jsonBean = parseProvinces(data); //用Gson 转成实体

        /**
         * 添加省份数据
         */
        provinces = jsonBean;
        for (int i=0;i<jsonBean.size();i++){//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c=0; c<jsonBean.get(i).getCityList().size();c++){//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，city_AreaList 需添加空字符串
                if (jsonBean.get(i).getCityList().get(c).getArea() == null || jsonBean.get(i).getCityList().get(c).getArea().size() == 0){
                    // The single empty entry gives every city at least one third-level item, so
                    // picker index 0 still resolves; the school picked for such a city is then
                    // that empty string.
                    City_AreaList.add("");
                }else {

                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                // Added in the same order as CityList, so index c here matches city c.
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            cities.add(CityList);

            /**
             * 添加地区数据
             */
            areas.add(Province_AreaList);
        }

    }

    /**
     * Converts each element of the JSON array to a JsonBean with Gson; any exception stops the
     * loop and the entries parsed before it are returned, or an empty list if none were.
     */
    public ArrayList<JsonBean> parseProvinces(String result) {
        ArrayList<JsonBean> provinces = new ArrayList<JsonBean>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                provinces.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provinces;
    }

    public void setCallback(SchoolChangeCallback callback) {
        this.callback=callback;
    }

    public void showSchoolPicker(Activity activity, final TextView target, final SchoolSelectListener schoolListener) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(activity, new OptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                selectedSchool = areas.get(options1).get(options2).get(options3);
                selectedCity = cities.get(options1).get(options2);

                if (selectedSchool != null && !TextUtils.isEmpty(selectedSchool)) {
                    // The entry 所有学校 is replaced with 全部 before it is stored or reported; an empty
                    // school skips this check.
                    if (selectedSchool.equals("所有学校")) {
                        selectedSchool = "全部";
                    }
                }

                // Stored before any listener runs, so listeners read the updated value from
                // FilterBean.
                FilterBean.getInstance().setSchool(selectedSchool);
                if (callback !=null ) {
                    callback.onSchoolChanged(selectedSchool);
                }
                if (target != null) {
                    target.setText(selectedSchool);
                    // schoolListener is reached only when target is non-null.
                    if (schoolListener != null) {
                        schoolListener.onSchoolSelected(selectedCity, selectedSchool);
                    }
                }
            }
        })
                .setTextContentTitle("学校选择")//标题
                .setTitleColor(0xff000000)
                .setTextColorCenter(0xff000000)
                .setTextSizeContent(20)
                .build();


        //三级联动效果
        pvOptions.setPicker(provinces, cities, areas);
        // Shown with the lists as they are at this moment; an empty list set gives a picker with
        // nothing to choose.
        pvOptions.show();
    }

    public interface SchoolSelectListener {
        void onSchoolSelected(String city, String school);
    }
    public interface SchoolFilterIMP {
        void filterCallback(TextView target);
    }
}
