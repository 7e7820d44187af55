/*
 * Shows the sleep or wake times computed for a calculation state as a list, and offers to set a
 * system alarm for a tapped entry. onResume passes the host activity's state to update, which
 * titles the page by mode, prints the starting time and turns each candidate time into a
 * three-line row. updateList binds and tints those rows. onListItemClick reads the tapped time
 * back from ResultList, whose order must match the rows.
 */
package com.tortatra.sleepytime.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.joda.time.MutableDateTime;
import org.joda.time.MutableInterval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import com.tortatra.sleepytime.library.CalculationState.Type;

public class ResultFragment extends ListFragment{
	
	public static final String PAGE_TITLE = "Calculate";
	/**
	 * Times in the same order as the displayed rows, so a row position indexes straight into it;
	 * reversed when the list is shown backwards.
	 */
	private List<MutableDateTime> ResultList;
	protected LinearLayout linearLayout;
	protected TextView title;
	
	/**
	 * Returns a new instance of this fragment.
	 */
	public static ResultFragment newInstance() {
		return new ResultFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.linearLayout  = (LinearLayout) inflater.inflate(R.layout.fragment_list, container, false);
		this.title = (TextView) linearLayout.findViewById(R.id.list_title);
		return this.linearLayout;
	}

	/**
	 * Runs after onCreateView, so title and linearLayout are set when update uses them; any
	 * exception from the cast or from update is caught and dropped without a message.
	 */
	@Override
	public void onResume(){
		super.onResume();
		try{
			update(((MainActivity) getActivity()).mCalculationState);
		}catch(Exception e){}
	}
	
	public void onClick(View v)
	{ }
	
	/**
	 * Rebuilds both ResultList and the adapter rows from the state's candidate times, in list
	 * order or, when MainActivity.reverse_list is set, from last to first.
	 */
	public void update(CalculationState state){
		this.ResultList = new ArrayList<MutableDateTime>();
		if(state.getType() == Type.KnowWakeUp){ this.title.setText(getResources().getString(R.string.title_result_fall_asleep)); }
		if(state.getType() == Type.KnowSleepTime || state.getType() == Type.Now){ this.title.setText(getResources().getString(R.string.title_result_wake)); }
		
		TextView tv;
		tv = (TextView) this.linearLayout.findViewById(R.id.subtitle1);
		tv.setText("");
		tv.setVisibility(TextView.VISIBLE);
		
		// Create Calculation Results
		//-----------------------------------------------------------------------

		// initial time
		Locale locale = Locale.getDefault();
		// Short locale time by default, ISO HH:mm when the 24-hour flag is set; the same choice is
		// repeated for each row and in the alarm dialog.
		DateTimeFormatter initfmt = DateTimeFormat.shortTime();
		if (MainActivity.hour_24){
			initfmt = ISODateTimeFormat.hourMinute();
		}
		String initTimeStr = initfmt.withLocale(locale).print(state.getTime());
		
		if(state.getType() == Type.KnowWakeUp){ tv.setText(getResources().getString(R.string.subtitle1_wake_at) + " " + initTimeStr + ","); }
		if(state.getType() == Type.KnowSleepTime || state.getType() == Type.Now){ tv.setText(getResources().getString(R.string.subtitle1_sleep_at) + " " + initTimeStr + ","); }
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		String cycles = getResources().getString(R.string.cycles);
		String timeStr;
		DateTimeFormatter fmt;
		Locale l = Locale.getDefault();
		MutableInterval intv;
		String intv_mins;
		String d;
		Map<String, String> datum;
			if (MainActivity.reverse_list){
				ListIterator<MutableDateTime> li = state.getList().listIterator(state.getList().size());
				while (li.hasPrevious()){
					// previousIndex is the index about to be returned, so adding one gives the
					// 1-based cycle count; for a six-item list the first row shown is cycle 6.
					int index = li.previousIndex()+1;
					MutableDateTime c = li.previous();
					fmt = DateTimeFormat.shortTime();
					if (MainActivity.hour_24){
						fmt = ISODateTimeFormat.hourMinute();
					}
					timeStr = fmt.withLocale(l).print(c);
					Log.d("SleepyTime","initial: " + state.getType().toString());
					// MutableInterval rejects an end earlier than its start, so when the candidate
					// lies after the reference time the constructor throws and the bounds are
					// swapped; either way the interval spans the absolute gap.
					try {
						intv = new MutableInterval(c, state.getTime().toMutableDateTime());
					}catch (Exception e){
						intv = new MutableInterval(state.getTime().toMutableDateTime(), c);
					}
					Log.d("SleepyTime", c.toString());
					
					// Minutes are zero-padded to two digits: a gap of 7 hours 5 minutes prints as
					// 7h05m.
					intv_mins = "" + intv.toPeriod().getMinutes();
					if (intv.toPeriod().getMinutes() < 10){
						intv_mins = "0"+intv_mins;
					}
					String elapsedTime;
					elapsedTime = "" +
							intv.toPeriod().getHours() + 
							"h" +	
							intv_mins + 
							"m";
					d = getResources().getString(R.string.sleep);
					// Gaps under five hours are labelled as a nap, others as sleep: 4h30m is a
					// nap, 7h30m is sleep.
					if (intv.toPeriod().getHours() < 5){
						d = getResources().getString(R.string.nap);
					}
					
					datum = new HashMap<String, String>(3);
                    datum.put("line1", timeStr);
                    datum.put("line2", d + " "  + elapsedTime);
                    datum.put("line3", index + " " + cycles);
                    results.add(datum);
					
					
					// Appending while walking backwards leaves ResultList reversed, matching the
					// row order.
					this.ResultList.add(c);
				}
			}
			else{ ListIterator<MutableDateTime> li = state.getList().listIterator();
			while (li.hasNext()){ int index = li.nextIndex()+1;
				MutableDateTime c = li.next();
				fmt = DateTimeFormat.shortTime();
				if (MainActivity.hour_24){
					fmt = ISODateTimeFormat.hourMinute();
				}
				timeStr = fmt.withLocale(l).print(c);
				
				try {
					intv = new MutableInterval(c, state.getTime().toMutableDateTime());
				}catch (Exception e){
					intv = new MutableInterval(state.getTime().toMutableDateTime(), c);
				}
				intv_mins = "" + intv.toPeriod().getMinutes();
				if (intv.toPeriod().getMinutes() < 10){
					intv_mins = "0"+intv_mins;
				}
				String elapsedTime;
				elapsedTime = "" +
						intv.toPeriod().getHours() + 
						"h" +	
						intv_mins + 
						"m";
				d = getResources().getString(R.string.sleep);
				if (intv.toPeriod().getHours() < 5){
					d = getResources().getString(R.string.nap);
				}
				datum = new HashMap<String, String>(2);
                datum.put("line1", timeStr);
                datum.put("line2", d + " "  + elapsedTime);
                datum.put("line3", "" + index + " " + cycles);
                results.add(datum);
				// In forward order the state's own list already matches row order, so its
				// reference is stored directly; the assignment repeats each pass with the same
				// list.
				ResultList = state.getList();
			}
		}
		
		this.updateList(results);
	}
	
	
	/**
	 * Maps each row's line1, line2 and line3 entries onto text1, text2 and text3 of the
	 * list_result layout, replacing the previous adapter.
	 */
	public void updateList(List<Map<String, String>> results){
		ListView listview = (ListView) linearLayout.findViewById(android.R.id.list);
		String[] from = {"line1","line2","line3"};
		int[] to = {R.id.text1,R.id.text2,R.id.text3};
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = getActivity().getTheme();
		// With resolveRefs true the data field holds the final color value, used for the
		// highlighted rows.
		theme.resolveAttribute(R.attr.textPrimaryColor, typedValue, true);
		final int color = typedValue.data;
		SimpleAdapter mAdapter = new SimpleAdapter(getActivity(), results, R.layout.list_result, from, to){
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				View view = super.getView(position, convertView, parent);
				// Only the time line is recolored: in forward order rows from index 4 on, and in
				// reverse order rows 0 to 2, get the plain text color, while every other row gets
				// the theme color. Views are recycled, so each branch sets a color explicitly.
				if(position >= 4 && !MainActivity.reverse_list){//disabled
		            TextView tv = (TextView) view.findViewById(R.id.text1);
		            tv.setTextColor(getResources().getColor(R.color.text));
		        }else if(position <= 2 && MainActivity.reverse_list){//disabled
					TextView tv = (TextView) view.findViewById(R.id.text1);
		            tv.setTextColor(getResources().getColor(R.color.text));
		        }else{//enabled
		        	TextView tv = (TextView) view.findViewById(R.id.text1);
		            tv.setTextColor(color);
		        }
				return view;
			}
		};
		
		listview.setAdapter(mAdapter);
	}
	
	public void setTextColors(){
	}

	public void alarmClick(View v){}
	
	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		// Row position indexes ResultList directly, relying on update having stored the times in
		// displayed order.
		final MutableDateTime alarmTime_ = this.ResultList.get(position);
		DateTimeFormatter fmt = DateTimeFormat.shortTime();
		if (MainActivity.hour_24){
			fmt = ISODateTimeFormat.hourMinute();
		}
		String timeStr = fmt.print(alarmTime_);
		
		new AlertDialog.Builder(getActivity())
		.setTitle(getResources().getString(R.string.dialog_title))
		.setCancelable(true)
		.setMessage(getResources().getString(R.string.dialog_body) + "\n" + timeStr)
		.setPositiveButton(getResources().getString(R.string.yes), new OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int which) {
				try{
					// Asks an alarm app for a new alarm at the chosen hour and minute without
					// showing its own screen; if no app handles the intent, startActivity throws
					// and a toast is shown instead.
					Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
					i.putExtra(AlarmClock.EXTRA_MESSAGE, getResources().getString(R.string.sleepytime_alarm));
					i.putExtra(AlarmClock.EXTRA_HOUR, alarmTime_.getHourOfDay());
					i.putExtra(AlarmClock.EXTRA_MINUTES, alarmTime_.getMinuteOfHour());
					i.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
					startActivity(i);
				}catch (Exception e){
					Toast.makeText(getActivity().getApplicationContext(),
							"Alarm clock app not found...",
							Toast.LENGTH_LONG).show();
				}
				// Runs whether or not the alarm request succeeded, with its own catch showing the
				// same toast.
				try {
					((MainActivity) getActivity()).postAlarm();
				}catch (Exception e){
					Toast.makeText(getActivity().getApplicationContext(),
							"Alarm clock app not found...",
							Toast.LENGTH_LONG).show();
				}			    
		    }
		})
		.setNegativeButton(getResources().getString(R.string.no),new OnClickListener(){
			@Override
		    public void onClick(DialogInterface dialog, int which) {		    
		    }
		})
		.show();
	}
}
