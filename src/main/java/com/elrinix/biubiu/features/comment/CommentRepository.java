/*
 * Connects the request objects to the LiveData that the view model observes. Query results flow
 * from CommentQueryRequest into responseData, and add results pass through EntityObserver into
 * entityData. Each MediatorLiveData pulls from its source only while it has an active observer.
 */
package com.elrinix.biubiu.features.comment;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

/**
 * 仓库Repository
 */
final class CommentRepository {

    Context context;
    CommentAddRequest addRequest;
    CommentQueryRequest queryRequest;
    MediatorLiveData<CommentResponse> responseData;
    MediatorLiveData<CommentEntity> entityData;


    /**
     * 持有context引用
     */
    protected CommentRepository(Context context) {
        this.context = context;
        if (queryRequest == null) {
            queryRequest = new CommentQueryRequest(this.context);
            responseData = new MediatorLiveData<>();
            responseData.addSource(queryRequest.responseData, new Observer<CommentResponse>() {
                @Override
                public void onChanged(@Nullable CommentResponse commentResponse) {
                    responseData.setValue(commentResponse);
                }
            });
        }
    }

    /**
     * The add request and its forwarding into entityData are set up on the first add.
     */
    final void add(CommentEntity entity) {
        if (addRequest == null) {
            addRequest = new CommentAddRequest(context);
            // entityData may already exist, created by CommentViewModel.getEntityData(); reusing
            // it keeps that subscription pointed at the object that is actually fed.
            if (entityData == null) {
                entityData = new MediatorLiveData<>();
            }
            // The request and its observer are set up only once, so later adds reuse the same
            // result stream.
            entityData.addSource(addRequest.result, new EntityObserver(this));
        }
        addRequest.add(entity);
    }

}
