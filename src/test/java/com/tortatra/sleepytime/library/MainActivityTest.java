/*
 * Drives MainActivity through Robolectric with the Joda clock fixed at 9:00 PM. Each test starts
 * the activity, reaches the two pager pages through their fragment tags, taps list rows or sets
 * the picker, and checks the texts, colours, stored preferences or alarm intent that follow. Every
 * UI step is followed by idling the main looper, so posted fragment and list work has run before
 * anything is read.
 */
package com.tortatra.sleepytime.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.tortatra.sleepytime.library.CalculationState.Type;

/**
 * The tall screen lets all six result rows be laid out, since a ListView only has children for the
 * rows it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainActivityTest {

	@Before
	public void fixClock() {
		// Now and the picker's today both read the Joda clock, so fixing it makes every expected
		// time exact; freeClock undoes it so no later test inherits it.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 12, 21, 0).getMillis());
	}

	@After
	public void freeClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	private MainActivity start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static View page(MainActivity activity, int page) {
		// FragmentPagerAdapter tags each fragment android:switcher: plus the pager's id and the
		// page position, so page 0 is the mode list and page 1 the results.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
	}

	private static ListView list(MainActivity activity, int page) {
		return (ListView) page(activity, page).findViewById(android.R.id.list);
	}

	private static void tap(ListView rows, int row) {
		// The row index serves as both position and id.
		rows.performItemClick(rows.getChildAt(row), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setTime(MainActivity activity, int hour, int minute) {
		TimePicker picker = (TimePicker) activity.findViewById(R.id.timePicker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The results page: its title and subtitle, then line 1 of each row. */
	private static List<String> results(MainActivity activity) {
		View page = page(activity, 1);
		ListView rows = list(activity, 1);
		// Yields eight lines for six rows: index 0 is the title, 1 the subtitle, 2 to 7 the times.
		List<String> lines = new ArrayList<String>(Arrays.asList(text(page, R.id.list_title), text(page, R.id.subtitle1)));
		for (int row = 0; row < rows.getChildCount(); row++) {
			lines.add(text(rows.getChildAt(row), R.id.text1));
		}
		return lines;
	}

	/** Taps a result row and answers Yes; returns the intent handed to the alarm clock. */
	private static Intent setAlarm(MainActivity activity, int row) {
		tap(list(activity, 1), row);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Null when no activity was started, as in the test without an alarm app.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static boolean checked(ListView modes, int row) {
		return ((RadioButton) modes.getChildAt(row).findViewById(R.id.radioButton)).isChecked();
	}

	@Test
	public void chosenModeIsSavedAndRestoredAtTheNextStart() {
		MainActivity activity = start();
		ListView modes = list(activity, 0);
		assertEquals(3, modes.getChildCount());
		assertEquals("I know when I want to wake up", text(modes.getChildAt(1), R.id.text1));
		tap(list(activity, 0), 1);

		// The second start shares the first one's preferences, so this checks that the tapped mode
		// is read back, checked and put in the state.
		MainActivity again = start();
		modes = list(again, 0);
		assertTrue(checked(modes, 1));
		assertFalse(checked(modes, 0));
		assertEquals(Type.KnowWakeUp, again.mCalculationState.getType());
	}

	@Test
	public void storedModeOutOfRangeChecksNothing() {
		// Stores 3, one past the last of the three modes.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("chosen_type", 3).commit();
		MainActivity activity = start();
		ListView modes = list(activity, 0);
		for (int row = 0; row < 3; row++) {
			assertFalse(checked(modes, row));
		}
		assertNull(activity.mCalculationState.getType());
	}

	@Test
	public void bedtimeGivesTimesToWakeUp() {
		MainActivity activity = start();
		setTime(activity, 23, 0);
		// 23:00 plus 90 minutes per cycle: 1 cycle gives 12:30 AM and 6 cycles 8:00 AM; the fourth
		// row, 4 cycles, is 360 minutes or 6h00m.
		assertEquals(Arrays.asList("Try to wake up at one of these times", "If you fall asleep at 11:00 PM,",
				"12:30 AM", "2:00 AM", "3:30 AM", "5:00 AM", "6:30 AM", "8:00 AM"), results(activity));
		View first = list(activity, 1).getChildAt(0);
		assertEquals("Nap 1h30m", text(first, R.id.text2));
		assertEquals("1 cycles", text(first, R.id.text3));
		assertEquals("Sleep 6h00m", text(list(activity, 1).getChildAt(3), R.id.text2));
	}

	@Test
	public void wakeUpTimeGivesTimesToFallAsleep() {
		MainActivity activity = start();
		tap(list(activity, 0), 1);
		setTime(activity, 7, 0);
		// Counted back from 7:00: minus 90 minutes is 5:30, minus 540 minutes is 10:00 PM the
		// evening before.
		assertEquals(Arrays.asList("Try to fall asleep at one of these times", "To wake up at 7:00 AM,",
				"5:30 AM", "4:00 AM", "2:30 AM", "1:00 AM", "11:30 PM", "10:00 PM"), results(activity));
	}

	@Test
	public void nowTakesTheClocksTime() {
		MainActivity activity = start();
		// The picker's 7:00 is set first to show it is ignored: Now uses the fixed 9:00 PM, so the
		// first row is 10:30 PM.
		setTime(activity, 7, 0);
		tap(list(activity, 0), 2);
		assertEquals(Arrays.asList("Try to wake up at one of these times", "If you fall asleep at 9:00 PM,",
				"10:30 PM", "12:00 AM", "1:30 AM", "3:00 AM", "4:30 AM", "6:00 AM"), results(activity));
	}

	@Test
	public void activityMadeAnewStillRedrawsTheResults() {
		// After recreate the fragment manager restores the result page without calling getItem, so
		// redraws depend on onAttachFragment having caught it.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		setTime(activity, 23, 0);
		assertEquals("12:30 AM", results(activity).get(2));
	}

	@Test
	public void reversedOrderIsSavedAndGreysTheLongestRows() {
		MainActivity activity = start();
		setTime(activity, 23, 0);
		// In normal order row 4 holds 5 cycles and is grey; reversed, row 0 holds 6 cycles and is
		// grey while row 4, now 2 cycles, is opaque black.
		int grey = activity.getResources().getColor(R.color.text);
		assertEquals(grey, ((TextView) list(activity, 1).getChildAt(4).findViewById(R.id.text1)).getCurrentTextColor());
		shadowOf(activity).clickMenuItem(R.id.reverse_list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("8:00 AM", "6:30 AM", "5:00 AM", "3:30 AM", "2:00 AM", "12:30 AM"), results(activity).subList(2, 8));
		ListView rows = list(activity, 1);
		assertEquals("6 cycles", text(rows.getChildAt(0), R.id.text3));
		assertEquals(grey, ((TextView) rows.getChildAt(0).findViewById(R.id.text1)).getCurrentTextColor());
		assertEquals(0xff000000, ((TextView) rows.getChildAt(4).findViewById(R.id.text1)).getCurrentTextColor());

		// Clearing the static field first means the next start can only see true by reading the
		// stored preference.
		MainActivity.reverse_list = false;
		start();
		assertTrue(MainActivity.reverse_list);
	}

	@Test
	public void deviceSettingGivesTheTwentyFourHourForm() {
		// is24HourFormat reads this system setting, so both the picker and the listed times switch
		// to the 24-hour form.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		MainActivity activity = start();
		assertTrue(((TimePicker) activity.findViewById(R.id.timePicker)).is24HourView());
		setTime(activity, 23, 0);
		assertEquals(Arrays.asList("If you fall asleep at 23:00,", "00:30", "02:00", "03:30", "05:00", "06:30", "08:00"),
				results(activity).subList(1, 8));
	}

	@Test
	public void tappedRowSetsTheAlarmAndCloses() {
		MainActivity activity = start();
		setTime(activity, 23, 0);
		// Row 3 is 4 cycles after 23:00, so the alarm is 5:00.
		Intent alarm = setAlarm(activity, 3);
		assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
		assertEquals(5, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
		assertEquals(0, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
		assertEquals("Time to wake up", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));
		assertTrue(alarm.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reversedOrderSetsTheTappedRowsTime() {
		MainActivity activity = start();
		// From 23:30 the reversed rows run 8:30, 7:00, 5:30 and so on, so row 1 must give 7:00,
		// not the normal order's 2:30.
		setTime(activity, 23, 30);
		shadowOf(activity).clickMenuItem(R.id.reverse_list);
		shadowOf(Looper.getMainLooper()).idle();
		Intent alarm = setAlarm(activity, 1);
		assertEquals(7, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
		assertEquals(0, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
	}

	@Test
	public void noAlarmAppShowsAToast() {
		// With checkActivities on, starting an intent that no installed activity resolves throws,
		// so nothing is started and the test expects a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity activity = start();
		assertNull(setAlarm(activity, 0));
		assertEquals("Alarm clock app not found...", ShadowToast.getTextOfLatestToast());
	}
}
