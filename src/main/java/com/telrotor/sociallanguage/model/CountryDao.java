package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.vo.Country;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Cache of the country list read from config/country.json. Country has no id column, so rows
 * cannot be updated one by one: update replaces the whole table.
 */
public class CountryDao {

    private RuntimeExceptionDao<Country, Void> mCountryDao = null;

    public CountryDao() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        mCountryDao = helper.getRuntimeExceptionDao(Country.class);
    }

    /**
     * Replaces the stored countries with the list, in one transaction. A failing item is skipped.
     */
    public void update(final List<Country> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        mCountryDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                mCountryDao.deleteBuilder().delete();
                for (Country country : list) {
                    try {
                        mCountryDao.create(country);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Names of all stored countries, each once; empty when nothing is stored.
     */
    public List<String> queryAllCountries() {
        Set<String> names = new LinkedHashSet<String>();
        for (Country country : mCountryDao.queryForAll()) {
            if (country.getName() != null) {
                names.add(country.getName());
            }
        }
        return new ArrayList<String>(names);
    }
}
