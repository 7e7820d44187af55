/*
 * Shows the three calculation modes as a single-choice list with radio buttons, remembers the
 * chosen row in default shared preferences under chosen_type, and reports each choice to the host
 * activity as a Type. The host must implement OnListSelectListener, which onAttach checks.
 * onCreateView restores the saved row and reports it once, and onListItemClick updates the checks,
 * saves the row and reports again. Row positions 0, 1 and 2 map to KnowSleepTime, KnowWakeUp and
 * Now in both places.
 */
package com.tortatra.sleepytime.library;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.tortatra.sleepytime.library.CalculationState.Type;

public class TypeListFragment extends ListFragment{
	
	public static final String PAGE_TITLE = "List";
	SimpleAdapter mAdapter;
	ListView list;
	List<Map<String, Object>> data;
	/**
	 * Host activity set in onAttach, which runs before onCreateView, so the restore step can call
	 * it.
	 */
	private OnListSelectListener mCallback;
	
	/**
	 * Returns a new instance of this fragment.
	 */
	public static TypeListFragment newInstance() {
		return new TypeListFragment();
	}
	
	
	public interface OnListSelectListener {
        /** Callback for when an item has been selected. */
        public void onListClicked(Type type);
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that container activity implement the callback interface
        try {
            mCallback = (OnListSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both arrays must hold at least three entries, since rows 0 to 2 are read by index.
		String[] Modes = getResources().getStringArray(R.array.Modes);
		String[] ModeDesc = getResources().getStringArray(R.array.Modedescrip);
		LinearLayout linearLayout1  = (LinearLayout) inflater.inflate(R.layout.fragment_list, container, false);    
		this.list = (ListView)linearLayout1.findViewById(android.R.id.list);
		
		this.data = new ArrayList<Map<String, Object>>();
		
			Map<String, Object> datum = new HashMap<String, Object>(3);
               datum.put("line1", Modes[0]);
               datum.put("line2", ModeDesc[0]);
               datum.put("checked", false);
               this.data.add(datum);
            datum = new HashMap<String, Object>(3);
	           datum.put("line1", Modes[1]);
	           datum.put("line2", ModeDesc[1]);
	           datum.put("checked", false);
	        this.data.add(datum);
            datum = new HashMap<String, Object>(3);
	           datum.put("line1", Modes[2]);
	           datum.put("line2", ModeDesc[2]);
	           datum.put("checked", false);
            this.data.add(datum);

        // The checked Boolean is bound to the radio button; SimpleAdapter sets it on a Checkable
        // view.
        String[] from = {"line1","line2","checked"};
        int[] to = {R.id.text1,R.id.text2,R.id.radioButton};

        this.mAdapter = new SimpleAdapter(getActivity(), this.data, R.layout.list_type, from, to);
        list.setAdapter(this.mAdapter);
        list.setItemsCanFocus(false);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The adapter reads these same maps when it draws rows, so marking one checked after
        // setAdapter still shows up; with no saved value row 0 is chosen.
        int check = settings.getInt("chosen_type", 0);
        switch(check){
                case 0:
                        this.data.get(0).put("checked", true);
                        mCallback.onListClicked(Type.KnowSleepTime);
                        break;
                case 1:
                        this.data.get(1).put("checked", true);
                        mCallback.onListClicked(Type.KnowWakeUp);
                        break;
                case 2:
                        this.data.get(2).put("checked", true);
                        mCallback.onListClicked(Type.Now);
                        break;
                // A stored value outside 0 to 2 leaves every row unchecked and sends no callback.
                default:
                        break;
        }
		return linearLayout1;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		RadioButton rb = (RadioButton) v.findViewById(R.id.radioButton);
		// Skipping an already checked row avoids redrawing and rewriting the preference; the
		// stored index is the row position, matching the switch in onCreateView.
		if (!rb.isChecked()){
			for(final Map<String, Object> m : this.data){
				m.put("checked", false);
			}
			this.data.get(position).put("checked", true);
			mAdapter.notifyDataSetChanged();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
			settings.edit().putInt("chosen_type", position).apply();
			
		}
		// The callback fires on every click, even on the row already checked; positions past 2
		// send nothing.
		if (position == 0){
			mCallback.onListClicked(Type.KnowSleepTime);
		}if (position == 1){
			mCallback.onListClicked(Type.KnowWakeUp);
		}if (position == 2){
			mCallback.onListClicked(Type.Now);
		}
	}
	
}
