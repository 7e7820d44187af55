/*
 * Keeps one CalculationState in step with the user's input. The mode list reports a chosen Type
 * through onListClicked, and the time picker and the reverse-order menu item each call
 * recalculate, which writes the new time into the state and hands it to the result page. The
 * result fragment is caught in onAttachFragment rather than in getItem, so the reference also
 * exists when the fragment manager restores that fragment itself.
 */
package com.tortatra.sleepytime.library;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TimePicker;

import org.joda.time.DateTime;

import com.tortatra.sleepytime.library.CalculationState.Type;

/**
 * The start: a time picker above the mode list and the results, which are the two pages of a
 * ViewPager. The state is recomputed whenever the mode or the time changes.
 */
public class MainActivity extends FragmentActivity implements TypeListFragment.OnListSelectListener {

	/**
	 * Public and static, so the value outlives this instance; every onCreate overwrites it from
	 * the device setting or the stored preference.
	 */
	public static boolean hour_24;
	public static boolean reverse_list;
	CalculationState mCalculationState = new CalculationState();
	private ResultFragment mResultFragment;
	private TimePicker mTimePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hour_24 = DateFormat.is24HourFormat(this);
		reverse_list = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("reverse_list", false);
		setContentView(R.layout.activity_main);
		mTimePicker = (TimePicker) findViewById(R.id.timePicker);
		mTimePicker.setIs24HourView(hour_24);
		// Every change of hour or minute recalculates at once.
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				recalculate();
			}
		});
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
					return TypeListFragment.PAGE_TITLE;
				}
				return ResultFragment.PAGE_TITLE;
			}
		});
	}

	/**
	 * getItem is not called when the fragment manager restores pages after the activity is
	 * re-created, so this is where the result page is found in both cases.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof ResultFragment) {
			mResultFragment = (ResultFragment) fragment;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.reverse_list).setChecked(reverse_list);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.reverse_list) {
			reverse_list = !reverse_list;
			item.setChecked(reverse_list);
			// apply writes in the background, and the list is redrawn at once in the new order.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("reverse_list", reverse_list).apply();
			recalculate();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onListClicked(Type type) {
		mCalculationState.setType(type);
		recalculate();
	}

	/**
	 * Takes the picker's time today, or the clock's time for Now, and redraws the results where
	 * their view exists.
	 */
	private void recalculate() {
		// With no mode chosen yet the type is null, so the picker's time is used: picker 23:00
		// gives today at 23:00:00.000, while Now keeps the clock's time with its seconds.
		DateTime time = new DateTime();
		if (mCalculationState.getType() != Type.Now) {
			time = time.withTime(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0, 0);
		}
		mCalculationState.setTime(time);
		// Before the result page is attached or has made its view there is nothing to redraw; the
		// state still holds the new time.
		if (mResultFragment != null && mResultFragment.getView() != null) {
			mResultFragment.update(mCalculationState);
		}
	}

	/**
	 * The alarm is handed on, so the app is done.
	 */
	public void postAlarm() {
		finish();
	}
}
