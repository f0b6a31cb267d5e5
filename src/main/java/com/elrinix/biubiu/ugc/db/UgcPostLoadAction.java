/*
 * When run, reads every row of the ugc_post table from the personal database through UgcUploadDao
 * and returns them as a list.
 */
package com.elrinix.biubiu.ugc.db;

import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.ugc.db.dao.UgcUploadDao;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;
import com.elrinix.sigma.base.asytool.AsyAction;

import java.util.List;

public final class UgcPostLoadAction implements AsyAction<List<UgcPostEntity>> {
    @Override
    public List<UgcPostEntity> run() {
        return DataBaseProvider.getPersonalDataBase().getDao(UgcUploadDao.class).loadAllData();
    }
}
