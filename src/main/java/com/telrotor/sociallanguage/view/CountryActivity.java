/*
 * Picks a country name from a list filtered by the typed prefix. onCreateContent wires the views,
 * then requests the names through LOAD_CITY_CONFIG. onSuccess stores a sorted copy of the names
 * and runs the filter again. Each text change refills mItems in place. The adapter was built over
 * mItems, so that list object must never be replaced, only changed.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.utils.CompatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Country picker, the counterpart of CityActivity on the same layout: the list shows the countries
 * whose name starts with the typed text (all of them while the text is empty), a tap copies one
 * into the text, and OK returns the text as "country" with RESULT_OK.
 */
public class CountryActivity extends BaseActivity {

	private EditText mEditText = null;
	private ArrayAdapter<String> mAdapter = null;
	/**
	 * This is the adapter's backing list. It is cleared and refilled but never reassigned, because
	 * the adapter holds this exact reference.
	 */
	private List<String> mItems = new ArrayList<String>();
	/**
	 * The full list stays empty until onSuccess swaps in the received list, so filtering before
	 * then shows nothing.
	 */
	private List<String> mCountryList = new ArrayList<String>();

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");
		// Reuses the city picker layout, which is why every view id starts with city_.
		setContentView(R.layout.city);

		Button cancelBtn = (Button) findViewById(R.id.city_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mEditText = (EditText) findViewById(R.id.city_edit);
		mEditText.requestFocus();
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including text set by a list tap, which filters the list
				// down to names starting with the chosen one.
				searchMatchCountries();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Button okBtn = (Button) findViewById(R.id.city_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns whatever text is in the box, even if it is empty or not a listed
				// country.
				intent.putExtra("country", mEditText.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		// The adapter is created before loadCountryList runs, so onSuccess always finds it ready
		// for notifyDataSetChanged.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mItems);
		ListView listView = (ListView) findViewById(R.id.city_list_view);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Setting the text fires the watcher, which narrows the list at once.
				mEditText.setText(mItems.get(position));
				mEditText.setSelection(mEditText.length());
			}
		});

		loadCountryList();
	}

	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		// Hides the action bar after the base class has created it.
		CompatUtil.hidActionBar(this);
	}

	private void loadCountryList() {
		Request request = new Request();
		// 0: country names
		request.setData(0);
		// The reply reaches onSuccess, where its data is cast to List<String>.
		doCommand(CommandID.LOAD_CITY_CONFIG, request);
	}

	private void searchMatchCountries() {
		// Lower-casing both sides makes the prefix match case-insensitive; empty input matches
		// every country, since startsWith("") is true.
		String input = mEditText.getText().toString().toLowerCase();
		mItems.clear();
		for (String country : mCountryList) {
			if (country.toLowerCase().startsWith(input)) {
				mItems.add(country);
			}
		}
		// Required after changing mItems in place; otherwise the ListView would keep drawing the
		// old rows.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		List<String> list = (List<String>) response.getData();
		// A null list leaves the previous names and the current filter unchanged.
		if (list != null) {
			mCountryList = list;
			// Sorts the received list itself in String natural order, which is case-sensitive, so
			// upper-case letters sort before lower-case ones.
			Collections.sort(mCountryList);
			// Applies any text typed before the list arrived.
			searchMatchCountries();
		}
	}
}
