/*
 * Background action that stores, through the manager's DAO, one play whose report failed, so a
 * later load from the table can queue it for another report.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import com.elrinix.sigma.base.asytool.AsyAction;

final class InsertPlayAction implements AsyAction {
    final InteractPlayManager manager;

    final InteractPlayEntity entity;

    InsertPlayAction(InteractPlayManager manager, InteractPlayEntity entity) {
        this.manager = manager;
        this.entity = entity;
    }

    @Override
    public final Object run() {
        // 插入数据库中
        manager.dao.insert(entity);
        return null;
    }
}
