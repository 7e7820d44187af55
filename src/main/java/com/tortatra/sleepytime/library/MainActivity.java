package com.tortatra.sleepytime.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tortatra.sleepytime.library.CalculationState.Type;

/**
 * The start: the mode list and the results as the two pages of a ViewPager.
 */
public class MainActivity extends FragmentActivity implements TypeListFragment.OnListSelectListener {

	public static boolean hour_24;
	public static boolean reverse_list;
	CalculationState mCalculationState = new CalculationState();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return TypeListFragment.newInstance();
				}
				return ResultFragment.newInstance();
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				if (position == 0) {
					return TypeListFragment.ARG_SECTION_NUMBER;
				}
				return ResultFragment.ARG_SECTION_NUMBER;
			}
		});
	}

	@Override
	public void onListClicked(Type type) {
		mCalculationState.setType(type);
	}

	public void postAlarm() {
	}
}
