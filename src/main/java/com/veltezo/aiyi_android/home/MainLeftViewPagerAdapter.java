/*
 * PagerAdapter over a fixed list of prebuilt ImageViews. Each page object is the view itself, so
 * isViewFromObject compares by identity, instantiateItem adds the view, and destroyItem removes
 * it.
 */
package com.veltezo.aiyi_android.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图适配器，页数即图片数
 */
public class MainLeftViewPagerAdapter extends PagerAdapter {

	private List<ImageView> list;

	public MainLeftViewPagerAdapter(List<ImageView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view that still has a parent cannot be added again. destroyItem removing it is what
		// lets the same ImageView be shown again later.
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
