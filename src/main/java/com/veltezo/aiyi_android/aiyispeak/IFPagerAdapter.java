/*
 * Serves pages from a fragment list kept by reference, so the pager's page count follows that
 * list's size.
 */
package com.veltezo.aiyi_android.aiyispeak;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 大图浏览的Fragment适配器
 */
public class IFPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public IFPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the stored instance whenever the pager needs to create that page.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
