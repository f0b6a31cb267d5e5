package com.elrinix.biubiu.ugc.db;

import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.ugc.db.dao.UgcUploadDao;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;
import com.elrinix.sigma.base.asytool.AsyAction;

import java.util.List;

/**
 * When run, this deletes the posts given at construction from the personal database and returns
 * that same list. The dispatcher runs it once a post is published, so the finished post is not
 * restored later as an unsent one.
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
