package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.vo.City;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Cache of the city list read from config/city.json.
 */
public class CityDao {

    private RuntimeExceptionDao<City, Integer> mCityDao = null;

    public CityDao() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        mCityDao = helper.getRuntimeExceptionDao(City.class);
    }

    /**
     * Stores every city by its id, in one transaction. A failing item is skipped.
     */
    public void update(final List<City> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        mCityDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() {
                for (City city : list) {
                    try {
                        mCityDao.createOrUpdate(city);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Names of all stored cities, each once; empty when nothing is stored.
     */
    public List<String> queryAllCities() {
        Set<String> names = new LinkedHashSet<String>();
        for (City city : mCityDao.queryForAll()) {
            if (city.getCity() != null) {
                names.add(city.getCity());
            }
        }
        return new ArrayList<String>(names);
    }
}
