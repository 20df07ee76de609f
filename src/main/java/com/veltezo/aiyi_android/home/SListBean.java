/*
 * Holds one entry of an sList array (show flag, search id, name, sort key and special id, all kept
 * as strings) and builds a list of such entries from a JSON object. fromJson is the only code
 * shown that creates them from JSON; the fields can be changed afterwards through the setters.
 */
package com.veltezo.aiyi_android.home;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SListBean {
    private String is_show;
    private String search_id;
    private String search_name;
    private String search_sort;
    private String special_id;

    public SListBean(String is_show, String search_id, String search_name, String search_sort, String special_id) {
        this.is_show = is_show;
        this.search_id = search_id;
        this.search_name = search_name;
        this.search_sort = search_sort;
        this.special_id = special_id;
    }

    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public String getSearch_id() {
        return search_id;
    }

    public void setSearch_id(String search_id) {
        this.search_id = search_id;
    }

    public String getSearch_name() {
        return search_name;
    }

    public void setSearch_name(String search_name) {
        this.search_name = search_name;
    }

    public String getSearch_sort() {
        return search_sort;
    }

    public void setSearch_sort(String search_sort) {
        this.search_sort = search_sort;
    }

    public String getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(String special_id) {
        this.special_id = special_id;
    }

    /**
     * Returns an empty list when the object has no sList key. If a JSONException occurs partway
     * through, the entries already added are returned and the rest are skipped.
     */
    public static List<SListBean> fromJson(JSONObject jsonObject){
        List<SListBean> sListBeans = new ArrayList<>();
        try {
            if(jsonObject.has("sList")){
                JSONArray jsonArray = jsonObject.getJSONArray("sList");
                JSONObject obj;
                // These locals are declared outside the loop, so an element missing a key reuses
                // the previous element's value: if element 0 has search_name "A" and element 1 has
                // none, both entries get "A". Only keys missing before any element supplied them
                // stay empty.
                String is_show = "";
                String search_id = "";
                String search_name = "";
                String search_sort = "";
                String special_id = "";

                for (int i = 0; i < jsonArray.length(); i++) {
                    obj = jsonArray.getJSONObject(i);
                    if(obj.has("is_show")){
                        // getString turns non-string JSON values into text, e.g. a number 1
                        // becomes "1".
                        is_show = obj.getString("is_show");
                    }
                    if(obj.has("search_id")){
                        search_id = obj.getString("search_id");
                    }
                    if(obj.has("search_name")){
                        search_name = obj.getString("search_name");
                    }
                    if(obj.has("search_sort")){
                        search_sort = obj.getString("search_sort");
                    }
                    if(obj.has("special_id")){
                        special_id = obj.getString("special_id");
                    }
                    SListBean bean = new SListBean(is_show, search_id, search_name, search_sort, special_id);
                    sListBeans.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sListBeans;
    }
}
