/*
 * Supplies country or city names, chosen by the integer in the request data: 0 for countries, 1
 * for cities, 2 for a refresh check against the city asset. Types 0 and 1 read the database first.
 * When that returns nothing, both JSON assets are parsed, written to the country and city tables,
 * and an MD5 of one asset is stored. Type 2 compares the stored city MD5 with the asset's current
 * one and reparses only when they differ.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.CityDao;
import com.telrotor.sociallanguage.model.CountryDao;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.FileMD5Dao;
import com.telrotor.sociallanguage.utils.FileMD5Util;
import com.telrotor.sociallanguage.utils.IOUtil;
import com.telrotor.sociallanguage.vo.City;
import com.telrotor.sociallanguage.vo.Country;
import com.telrotor.sociallanguage.vo.FileMD5;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadCityListCommand extends AbstractCommand {
	/**
	 * The city path also serves as the key under which the MD5 checked by type 2 is stored and
	 * looked up.
	 */
	private static final String JSON_FILE = "config/city.json";
	private static final String JSON_FILE_COUNTRY = "config/country.json";
	
	private CityDao mCityDao = null;
	private CountryDao mCountryDao = null;
	private FileMD5Dao  mFileMD5Dao = null;
	private int mType;
	
	
	@Override
	protected void go() {
		Logger.d(tag, "go");
		mType = (int) request.getData();

		List<String> list = null;
		List<City> cityList = null;
		List<Country> countryList = null;
		
		String md5New = FileMD5Util.getFileMD5(JSON_FILE);
		String md5NewCountry = FileMD5Util.getFileMD5(JSON_FILE_COUNTRY);
		
		if (mType == 2) {
			String md5DB = getMD5CacheData();
			
			// If the stored city MD5 matches its asset file, the data is taken as already loaded and
			// nothing more is done. Only the listener is called, and no data is set.
			if (md5DB != null && md5DB.equals(md5New)) {
				// 需要cache, 并是上一次加载过的数据,返回
				notifyListener(response.isSuccess());
				return;
			}

			// 创建方法操作数据库，并与数据库（查询数据库看有无MD5）交互
			mCountryDao = DatabaseHelper.getInstance().getCountryDao();
			mCityDao = DatabaseHelper.getInstance().getCityDao();
			
		} else if (mType == 0) {
			// 加载活动国家的数据
			list = getCountryCacheData();
		} else {
			// 加载活动城市的数据
			list = getCityCacheData();
		}

		//list如果cache中没有，就去jsonfile里面parse
		if (list == null || list.size() <= 0) {
			// Reached by types 0 and 1 with an empty table and by type 2 when the MD5 is missing
			// or differs. For type 2 neither name loop adds anything, so it replies with an empty
			// list and code 0.
			mFileMD5Dao = DatabaseHelper.getInstance().getMD5Dao();
			mCountryDao = DatabaseHelper.getInstance().getCountryDao();
			mCityDao = DatabaseHelper.getInstance().getCityDao();
			
			//找不到，则加载JSON文件MD5
			if (mType == 0) {
				// Type 0 records the country asset's MD5 and every other type the city asset's;
				// getMD5CacheData reads only the city entry.
				mFileMD5Dao.update(new FileMD5(JSON_FILE_COUNTRY, md5NewCountry));
			} else {
				mFileMD5Dao.update(new FileMD5(JSON_FILE, md5New));
			}
			
			// 读取JSON文件
			String data = IOUtil.loadAssetsFileString(JSON_FILE);
			String countrydata = IOUtil.loadAssetsFileString(JSON_FILE_COUNTRY);
			
			// Both assets are parsed and both tables updated whichever type asked. A
			// JSONException, such as a missing country field, sets PARSE_DATA_ERROR and leaves the
			// response data null.
			try {
				// data解析为city,某个country下面有多个city
				cityList = parseConfJSON(data);
				countryList = parseConfJSONCountry(countrydata);
				

				// 将json数据更新到database中
				mCountryDao.update(countryList);
				mCityDao.update(cityList);
				
				// 结束的时候，再将json数据更新到response中
				list = new ArrayList<String>();
				for (Country country : countryList) {

					if (mType == 0) {
						list.add(country.getName());
					}
				}
				
				for (City item : cityList) {
					if (mType == 1) {
						list.add(item.getCity());
					}
				}
				
				// The HashSet drops duplicate names but also discards the parse order, so the list
				// comes back in no defined order.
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
	

	private List<String> getCountryCacheData() {
		mCountryDao = DatabaseHelper.getInstance().getCountryDao();
		return mCountryDao.queryAllCountries();
	}
	
	private List<String> getCityCacheData() {
		mCityDao = DatabaseHelper.getInstance().getCityDao();
		return mCityDao.queryAllCities();
	}
	
	private String getMD5CacheData() {
		mFileMD5Dao = DatabaseHelper.getInstance().getMD5Dao();
		// A missing row returns null, which makes type 2 reload.
		FileMD5 itemMD5 = mFileMD5Dao.searchByMD5(JSON_FILE);
		if (itemMD5 == null) {
			return null;
		} else {
			return itemMD5.getMD5();
		}
	}

	

	/**
	 * Each top-level value must be an object. Each of its key/value pairs becomes a City with the
	 * key as country and the value as city, and ids count from 0 across the file, so groups of two
	 * and one entries give ids 0, 1, 2. Top-level keys are not stored.
	 */
	private List<City> parseConfJSON(String data)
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
	
	private List<Country> parseConfJSONCountry(String data)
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
	
	
}
