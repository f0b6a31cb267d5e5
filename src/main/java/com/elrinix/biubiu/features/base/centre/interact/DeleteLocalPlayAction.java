/*
 * Background action that deletes one reported play row from the local table, using the DAO reached
 * through the drain callback's manager.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import com.elrinix.sigma.base.asytool.AsyAction;

final class DeleteLocalPlayAction implements AsyAction {
    final PlayDrainResponseCallback response;

    DeleteLocalPlayAction(PlayDrainResponseCallback response) {
        this.response = response;
    }

    @Override
    public final Object run() {
        // 从数据库中删除
        response.drain.outer.dao.delete(response.entity);
        return null;
    }
}
