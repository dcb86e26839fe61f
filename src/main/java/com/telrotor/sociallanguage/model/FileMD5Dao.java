/*
 * Keeps per-file MD5 records in the FileMD5 table, inserting, upserting and looking them up by
 * file name through an ORMLite runtime DAO.
 */
package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.vo.FileMD5;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class FileMD5Dao {

    private RuntimeExceptionDao<FileMD5, Integer> mFileMD5Dao = null;

    public FileMD5Dao() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        mFileMD5Dao = helper.getRuntimeExceptionDao(FileMD5.class);
    }

    public void create(FileMD5 md5) {
        mFileMD5Dao.createIfNotExists(md5);
    }

    public void update(List<FileMD5> list) {
        if (list != null && list.size() > 0) {
            for (FileMD5 md5 : list) {
                // The try sits inside the loop, so a failing record is printed and the rest of the
                // list is still written.
                try {
                    mFileMD5Dao.createOrUpdate(md5);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void update(FileMD5 md5) {
        try {
            mFileMD5Dao.createOrUpdate(md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // search md5 record by file name
    public FileMD5 searchByMD5(String name) {
        // If several rows share the name, the first match is returned; if none does, null is
        // returned.
        List<FileMD5> list = mFileMD5Dao.queryForEq("fileName", name);

        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

}
