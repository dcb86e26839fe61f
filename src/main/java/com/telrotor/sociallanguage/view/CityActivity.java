/*
 * Lets the user type a city name while a sorted city list, loaded through a command, is filtered
 * to the entries whose name starts with the typed text, ignoring case. Picking a list entry copies
 * it into the text field. Every text change reruns the filter. The OK button returns whatever text
 * is in the field to the caller under the "city" extra, and Cancel closes without a result. The
 * list arrives in onSuccess, so until then searches match nothing.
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

public class CityActivity extends BaseActivity {

    private EditText mEditText = null;
    private ListView mListView = null;
    private ArrayAdapter<String> mAdapter = null;
    /**
     * This is the adapter's backing list. It is cleared and refilled in place so that
     * notifyDataSetChanged shows the new contents.
     */
    private List<String> mItems = null;
    /**
     * Holds the full city list. It starts empty and is replaced by the sorted data in onSuccess,
     * and searchMatchCities reads it.
     */
    private List<String> mCityList = new ArrayList<String>();

    private Button mOKBtn     = null;
    private Button mCancelBtn = null;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        Logger.d(tag, "onCreateContent");
        setContentView(R.layout.city);

        // The incoming city is read here but only put into the field at the end, after the list
        // views exist.
        String city = getIntent().getStringExtra("city");

        mCancelBtn = (Button)findViewById(R.id.city_cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEditText = (EditText)findViewById(R.id.city_edit);
        mEditText.requestFocus();

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke, and each programmatic setText, rebuilds the list of matches.
                searchMatchCities();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mOKBtn = (Button)findViewById(R.id.city_ok_btn);
        mOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is returned as is, even if it matches no entry in the list.
                String city = mEditText.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("city", city);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        mItems = new ArrayList<String>();
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mItems);
        mListView = (ListView)findViewById(R.id.city_list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String city = mItems.get(position);
                // Setting the text fires the watcher, so the list narrows to this city and to any
                // others that start with its name.
                mEditText.setText(city);
            }
        });

        loadCityList();

        // setText triggers a search. If the city list has not arrived yet, that search shows
        // nothing.
        if (city != null) {
            mEditText.setText(city);
        }
    }

    @Override
    protected void onCreateActionBar() {
        super.onCreateActionBar();
        CompatUtil.hidActionBar(this);
    }

    // 获取城市列表
    private void loadCityList() {
        Request request = new Request();
        request.setData(1);
        doCommand(CommandID.LOAD_CITY_CONFIG, request);
    }

    // 搜索
    private void searchMatchCities() {
        // Builds mItems from mCityList as a case-insensitive prefix match. An empty field clears
        // the results.
        String editCity = mEditText.getText().toString();
        if (editCity != null && editCity.length() > 0) {
            mItems.clear();
            for (String string : mCityList) {
                // This early exit relies on the case-insensitive sort in onSuccess: once an
                // entry's first letter sorts after the typed one, no later entry can match. For
                // example, typing "be" against [Aachen, Beijing, Berlin, Cairo] skips Aachen,
                // keeps Beijing and Berlin, and stops at Cairo.
                if (editCity.toLowerCase().charAt(0) < string.toLowerCase().charAt(0)) {
                    break;
                } else if (editCity.toLowerCase().charAt(0) <= string.toLowerCase().charAt(0)) {
                    boolean match = true;
                    // Index 0 is already checked. An entry shorter than the input fails the match.
                    for (int i=1; i<editCity.length(); i++) {
                        if (string.length() <= i ||
                            editCity.toLowerCase().charAt(i) != string.toLowerCase().charAt(i)) {
                            match = false;
                            break;
                        }
                    }

                    if (match) {
                        mItems.add(string);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            mItems.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /// 命令回调

    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);
        // Replacing the list does not refresh the results already shown; they update on the next
        // text change.
        mCityList = (List<String>)response.getData();
        Collections.sort(mCityList, String.CASE_INSENSITIVE_ORDER);
    }
}
