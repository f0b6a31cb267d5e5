/*
 * Wraps one post insert into the personal database in a DbTask; the write sits inside the action's
 * run, so it happens when that action executes, and the task yields the same entity it was given.
 */
package com.elrinix.biubiu.ugc.db;

import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.ugc.db.dao.UgcUploadDao;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.sigma.base.db.DbTask;

public final class UgcPostStore {
    public static AsyTask<UgcPostEntity> insertPost(final UgcPostEntity entity) {
        return DbTask.create(new AsyAction<UgcPostEntity>() {
            @Override
            public UgcPostEntity run() {
                DataBaseProvider.getPersonalDataBase().getDao(UgcUploadDao.class).insert(entity);
                return entity;
            }
        });
    }
}
