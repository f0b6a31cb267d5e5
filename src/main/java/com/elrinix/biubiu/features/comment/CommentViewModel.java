/*
 * Exposes comment query results and add results to the UI, each through its own MediatorLiveData
 * layered over the repository's. responseData is wired up at construction, and entityData only
 * when getEntityData() is first called, which may happen before or after add().
 */
package com.elrinix.biubiu.features.comment;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

public class CommentViewModel extends AndroidViewModel {

    CommentRepository repository;
    MediatorLiveData<CommentResponse> responseData;
    MediatorLiveData<CommentEntity> entityData;

    public CommentViewModel(Application application) {
        super(application);
        repository = new CommentRepository(application);
        responseData = new MediatorLiveData<>();
        // A value reaches the UI only while the whole chain of mediators is active, down to
        // CommentQueryRequest.responseData.
        responseData.addSource(repository.responseData, new Observer<CommentResponse>() {
            @Override
            public void onChanged(@Nullable CommentResponse commentResponse) {
                responseData.setValue(commentResponse);
            }
        });
    }

    public final LiveData<CommentEntity> getEntityData() {
        if (entityData == null) {
            entityData = new MediatorLiveData<>();
            // addSource needs a real source, so the repository's mediator is created here when no
            // add() has happened yet; repository.add() then reuses it.
            if (repository.entityData == null) {
                repository.entityData = new MediatorLiveData<>();
            }
            entityData.addSource(repository.entityData, new Observer<CommentEntity>() {
                @Override
                public void onChanged(@Nullable CommentEntity commentEntity) {
                    entityData.setValue(commentEntity);
                }
            });
        }
        return entityData;
    }

    /**
     * Sends the comment; the result, or null on failure, arrives through getEntityData().
     */
    public final void add(CommentEntity commentEntity) {
        repository.add(commentEntity);
    }

}
