/*
 * Shows a vertical list of images, one per string in a JSON array, each stretched to the window's
 * width. The array comes in through the constructor and is also saved as a string in the fragment
 * arguments, so onCreateView can parse it again when the field is empty after the system recreates
 * the fragment. An anonymous adapter reads the array by position and passes each string to the
 * shared image loader, using the display options built at the end of the class.
 */
package com.veltezo.aiyi_android.hotrecommend;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.veltezo.aiyi_android.R;
import com.veltezo.aiyi_android.customview.NoScoreListView;
import com.veltezo.aiyi_android.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 详情Fragment
 */
public class DetailFragment extends Fragment {

    /**
     * Image addresses; the element at each list position is read as a string and shown in that
     * row.
     */
    private JSONArray objArr;

    /**
     * Used by the system when it recreates the fragment; the data then comes back from the
     * arguments that the other constructor set.
     */
    public DetailFragment() {
    }

    /**
     * Stores the array's text under "objArr" so an instance rebuilt through the no-argument
     * constructor can parse it back; objArr must not be null, since toString is called on it.
     */
    public DetailFragment(JSONArray objArr) {
        this.objArr = objArr;
        Bundle args = new Bundle();
        args.putString("objArr", objArr.toString());
        setArguments(args);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is null only when the fragment came from the no-argument constructor, so the
        // saved text is parsed again; a parse failure is only printed.
        if (objArr == null) {
            try {
                objArr = new JSONArray(getArguments().getString("objArr"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Read once and captured by the adapter, so every row's image gets the same full window
        // width.
        final int winWidth = CommonUtil.getWindowWidth(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_gdetail_detail, null);
        NoScoreListView lv = (NoScoreListView) rootView.findViewById(R.id.lv_gdetail_fragdetail);

        lv.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The holder keeps the ImageView lookup, so a recycled row skips findViewById and
                // keeps the width it was given when first inflated.
                Holder h = null;
                if (convertView == null) {
                    h = new Holder();
                    convertView = inflater.inflate(R.layout.item_frag_gdetail_detail, null);
                    h.iv = (ImageView) convertView.findViewById(R.id.iv_item_frag_detail);
                    ViewGroup.LayoutParams params = h.iv.getLayoutParams();
                    params.width = winWidth;
                    h.iv.setLayoutParams(params);

                    convertView.setTag(h);
                } else {
                    h = (Holder) convertView.getTag();
                }
                try {
                    // The loader shows the default image while loading and on failure; a position
                    // with no element throws JSONException, which is only printed.
                    ImageLoader.getInstance().displayImage(objArr.getString(position), h.iv, options);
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

    private class Holder{
        ImageView iv;
    }

    /**
     * Images are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel) and
     * subsampled by a whole-number factor; the field is set at construction, before any row asks
     * for it.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.default_image)
            .showImageOnFail(R.drawable.default_image)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

}
