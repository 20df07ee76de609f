/*
 * Lists the name and value pairs of a JSON array of objects, one row per object, inside the list
 * layout that DetailFragment also uses. The array is passed and restored just as in
 * DetailFragment: kept in the field and saved as text in the arguments, then parsed again in
 * onCreateView when the field is empty. An anonymous adapter reads each object's "name" and
 * "value" into the row's two text views.
 */
package com.veltezo.aiyi_android.hotrecommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.NoScoreListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品参数Fragment
 */
public class ParamsFragment extends Fragment {

    /**
     * Each element must be an object with "name" and "value" entries.
     */
    private JSONArray objArr;

    /**
     * Used by the system when it recreates the fragment; the data then comes back from the
     * arguments that the other constructor set.
     */
    public ParamsFragment() {
    }

    /**
     * Saves the array's text under "objArr" so an instance rebuilt through the no-argument
     * constructor can parse it back; objArr must not be null.
     */
    public ParamsFragment(JSONArray objArr) {
        this.objArr = objArr;
        Bundle args = new Bundle();
        args.putString("objArr", objArr.toString());
        setArguments(args);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null only after the no-argument constructor; the saved text is parsed again and a
        // failure is only printed.
        if (objArr == null) {
            try {
                objArr = new JSONArray(getArguments().getString("objArr"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        View rootView = inflater.inflate(R.layout.fragment_gdetail_detail, null);
        NoScoreListView lv = (NoScoreListView) rootView.findViewById(R.id.lv_gdetail_fragdetail);
        lv.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_frag_gdetail_params, null);
                }
                // No holder is kept, so both text views are looked up on every call, recycled rows
                // included.
                TextView tv_name = (TextView) convertView.findViewById(R.id.tv_item_frag_params_name);
                TextView tv_value = (TextView) convertView.findViewById(R.id.tv_item_frag_params_value);
                try {
                    // A non-object element or a missing key throws JSONException, which is
                    // printed, leaving the row with whatever text it already had.
                    JSONObject obj = objArr.getJSONObject(position);
                    tv_name.setText(obj.getString("name"));
                    tv_value.setText(obj.getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                // Falls back to the boxed position when the element cannot be read.
                Object o = position;
                try {
                    o = objArr.get(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return o;
            }

            @Override
            public int getCount() {
                return objArr.length();
            }
        });
        return rootView;
    }
}
