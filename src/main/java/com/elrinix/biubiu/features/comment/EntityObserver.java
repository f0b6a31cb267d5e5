/*
 * Copies each add result into the repository's entityData, reading the field on every change, so
 * it follows whichever mediator the repository holds at that time.
 */
package com.elrinix.biubiu.features.comment;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

final class EntityObserver implements Observer<CommentEntity> {

    final CommentRepository repository;

    EntityObserver(CommentRepository repository) {
        this.repository = repository;
    }

    @Override
    public void onChanged(@Nullable CommentEntity entity) {
        repository.entityData.setValue(entity);
    }
}
