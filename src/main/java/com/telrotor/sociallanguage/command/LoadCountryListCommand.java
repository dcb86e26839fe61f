/*
 * Builds country names (type 0 in the request data) or city names (type 1) straight from the
 * bundled JSON assets on every call, with no database cache. Both files are parsed whatever the
 * type, so a malformed file of either kind fails the request with PARSE_DATA_ERROR and null data.
 * Any other type yields an empty list.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.CityDao;
import com.telrotor.sociallanguage.utils.IOUtil;
import com.telrotor.sociallanguage.vo.City;
import com.telrotor.sociallanguage.vo.Country;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadCountryListCommand extends AbstractCommand {
	private static final String JSON_FILE = "config/country.json";
	private static final String JSON_FILE_CITY = "config/city.json";
	
	private CityDao mCityDao = null;
	
	private int mType;
	
	@Override
	protected void go() {
		Logger.d(tag, "go");
		List<String> list = null;
		
		mType = (int) request.getData();
		
		// list is always null here, so the assets are read every time.
		if (list == null || list.size() <= 0) {
			List<Country> countryList = null;
			List<City> cityList= null;
			// 目前直接读取JSON文件
			String fileName = JSON_FILE;
			String data = IOUtil.loadAssetsFileString(fileName);
			String fileNameCity = JSON_FILE_CITY;
			String citydata = IOUtil.loadAssetsFileString(fileNameCity);
			try {
				countryList = parseConfJSON(data);
				cityList = parseConfJSONCITY(citydata);
				
				list = new ArrayList<String>();
				// 结束的时候，再将json数据更新到response中
				for (Country country : countryList) {
					if (mType == 0) {
						list.add(country.getName());
					}
				}

				for (City city : cityList) {
					if (mType == 1) {
						list.add(city.getCity());
					}
				}
				
				// Deduplicating through a HashSet also leaves the names in no defined order.
				HashSet<String> hs = new HashSet<String>(); 
				hs.addAll(list);
				list.clear(); 
				list.addAll(hs);
				
				response.setResultCode(0);
			} catch (JSONException e) {
				Logger.d(tag, "JSON parse error!!!!!!");
				response.setResultCode(ResultCode.PARSE_DATA_ERROR);
				e.printStackTrace();
			}
		}

		response.setData(list);
		notifyListener(response.isSuccess());
	}
	

	/**
	 * One Country per top-level key keeps only its name; a non-object value or any missing listed
	 * field aborts the whole parse with JSONException.
	 */
	private List<Country> parseConfJSON(String data)
			throws JSONException {
		List<Country> list = new ArrayList<Country>();
		Country item = null;

		JSONObject json = null;
		JSONObject countryObj = null;
		
		json = new JSONObject(data);

		Iterator<?> countries = json.keys();
		String cityKey = null;
		
		while (countries.hasNext()) {
			cityKey = (String) countries.next();
			countryObj = json.getJSONObject(cityKey);
			if (countryObj != null) {
				
				String name = countryObj.getString("name");
				// 其余字段只做存在性检查，缺失时抛出JSONException
				countryObj.getString("native_name");
				countryObj.getString("capital");
				countryObj.getString("alpha_2");
				countryObj.getString("alpha_3");
				countryObj.getString("phone_code");
				
				item = new Country();
				item.setName(name);
				list.add(item);
				
			} else {
				Logger.d(tag, "countryObj instanceof String: " + countryObj);
			}
		}
		
		return list;
	}

	/**
	 * Each top-level value must be an object, and each of its key/value pairs becomes a City with
	 * the key as country and the value as city. Ids count from 0 across the file, so groups of two
	 * and one entries give ids 0, 1, 2.
	 */
	private List<City> parseConfJSONCITY(String data)
			throws JSONException {
		List<City> list = new ArrayList<City>();
		City item = null;

		int i = 0;
		JSONObject json = null;
		JSONObject cityObj = null;
		
		json = new JSONObject(data);

		Iterator<?> citiesForName = null;
		Iterator<?> countriesForName = json.keys();
		String cityKey = null;
		String countryKey = null;
		
		while (countriesForName.hasNext()) {
			cityKey = (String) countriesForName.next();
			cityObj = json.getJSONObject(cityKey);
			if (cityObj != null) {
				
				citiesForName = cityObj.keys();
				while (citiesForName.hasNext()) {
					String countryKeyName = citiesForName.next().toString();
					countryKey = cityObj.getString(countryKeyName);
					item = new City();
					item.setCity(countryKey);
					item.setCountry(countryKeyName);
					item.setId(i);
					list.add(item);
					i++;
				}
				
			} else {
				Logger.d(tag, "cityObj instanceof String: " + cityObj);
			}
		}
		
		return list;
	}
	
	
}
