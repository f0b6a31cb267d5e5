/*
 * When run, deletes the given posts from the personal database through UgcUploadDao and returns
 * that same list; as a raw AsyAction its run is typed to return Object.
 */
package com.elrinix.biubiu.ugc.db;

import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.ugc.db.dao.UgcUploadDao;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;
import com.elrinix.sigma.base.asytool.AsyAction;

import java.util.List;

public final class UgcPostDeleteAction implements AsyAction {
    final List<UgcPostEntity> posts;

    public UgcPostDeleteAction(List<UgcPostEntity> posts) {
        this.posts = posts;
    }

    @Override
    public Object run() {
        DataBaseProvider.getPersonalDataBase().getDao(UgcUploadDao.class).deleteData(posts);
        return posts;
    }
}
