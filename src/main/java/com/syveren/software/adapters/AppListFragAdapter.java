package com.syveren.software.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syveren.software.fragments.BaseFrag;

import java.util.ArrayList;

/**
 * This class is used to handle the data for each of the tabs.
 */
public class AppListFragAdapter extends FragmentPagerAdapter
{
	/**
	 * One fragment per tab; each fragment also supplies its tab title.
	 */
	private ArrayList<BaseFrag> fragments;

	public AppListFragAdapter(FragmentManager fm, ArrayList<BaseFrag> fragments)
	{
		super(fm);
		// The list is kept by reference, not copied; its order sets the tab order.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position)
	{
		// Simply return the fragment for the given position
		return fragments.get(position);
	}

	@Override
	public int getCount()
	{
		// Simply return the number of fragments we have
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// Like getItem, this throws if position is outside the list.
		return fragments.get(position).getTitle();
	}
}
