package com.tortatra.sleepytime.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.tortatra.sleepytime.library.CalculationState.Type;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainActivityTest {

	private MainActivity start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ListView list(MainActivity activity, int page) {
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
				.getView().findViewById(android.R.id.list);
	}

	private static boolean checked(ListView modes, int row) {
		return ((RadioButton) modes.getChildAt(row).findViewById(R.id.radioButton)).isChecked();
	}

	@Test
	public void chosenModeIsSavedAndRestoredAtTheNextStart() {
		ListView modes = list(start(), 0);
		assertEquals(3, modes.getChildCount());
		assertEquals("I know when I want to wake up", ((TextView) modes.getChildAt(1).findViewById(R.id.text1)).getText().toString());
		modes.performItemClick(modes.getChildAt(1), 1, 1);

		MainActivity again = start();
		modes = list(again, 0);
		assertTrue(checked(modes, 1));
		assertFalse(checked(modes, 0));
		assertEquals(Type.KnowWakeUp, again.mCalculationState.getType());
	}

	@Test
	public void storedModeOutOfRangeChecksNothing() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("chosen_type", 3).commit();
		MainActivity activity = start();
		ListView modes = list(activity, 0);
		for (int row = 0; row < 3; row++) {
			assertFalse(checked(modes, row));
		}
		assertNull(activity.mCalculationState.getType());
	}
}
