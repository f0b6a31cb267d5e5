package com.elrinix.biubiu.ugc.db;

import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.ugc.db.dao.UgcUploadDao;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;
import com.elrinix.sigma.base.asytool.AsyAction;

import java.util.List;

/**
 * When run, this acts on the personal database with the list given at construction and returns
 * that same list.
 */
public final class UgcPostSaveAction implements AsyAction<List<UgcPostEntity>> {
    final List<UgcPostEntity> posts;

    public UgcPostSaveAction(List<UgcPostEntity> posts) {
        this.posts = posts;
    }

    @Override
    public List<UgcPostEntity> run() {
        DataBaseProvider.getPersonalDataBase().getDao(UgcUploadDao.class).deleteData(posts);
        return posts;
    }
}
