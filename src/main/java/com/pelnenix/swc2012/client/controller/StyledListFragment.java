/*
 * A list fragment with the app's list layout and fast scrolling. Taps on items go to the host
 * activity, which must implement IListItemTappable. On destroy, a SeparatedListAdapter is told to
 * release its values. showDialog presents a RegistrationDialog under the "dialog" tag.
 */
package com.pelnenix.swc2012.client.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.dialog.RegistrationDialog;
import com.pelnenix.swc2012.client.model.list.SeparatedListAdapter;
import com.pelnenix.util.CCLogger;

public class StyledListFragment extends ListFragment {
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated with no parent, and the returned view replaces the one made by
		// the superclass call.
		View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.view_list, null);
		return view;
	}
	
	
	
	/**
	 * Any fragment already under the "dialog" tag is added to a removal in the transaction, and
	 * the new RegistrationDialog is shown under the same tag.
	 */
	public void showDialog() {
		FragmentTransaction ft = this.getFragmentManager().beginTransaction();
		Fragment prev = this.getFragmentManager()
				.findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		// Create and show the dialog.
		RegistrationDialog registration = new RegistrationDialog();
		registration.show(this.getFragmentManager(), "dialog");
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// This is done in onStart because the ListView exists only after onCreateView has
		// returned.
		this.getListView().setFastScrollEnabled(true);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		ListAdapter adapter = this.getListAdapter();
		// Only a SeparatedListAdapter has per-section data to release. Other adapters are left
		// alone.
		if(adapter instanceof SeparatedListAdapter){
			CCLogger.log(toString()+":clearing list adapter values");
			((SeparatedListAdapter)adapter).onDestroy();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
		// The cast throws ClassCastException if the host activity does not implement
		// IListItemTappable.
		IListItemTappable controller = (IListItemTappable)getActivity();
		controller.onListItemClick(l, v, position, id);
	}
}
