/*
 * Room row for the FollowStatus table. id is the primary key and must be non-null, status is read
 * through FollowStatusConverter, and lastSyncTime is inherited from AbstractCentreData. The
 * package-private constructor limits creation to this package.
 */
package com.elrinix.biubiu.features.base.centre.follow;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.base.centre.base.AbstractCentreData;

/**
 * Description: 本地实体对象
 */
@Entity(tableName = FollowStatusDao.TABLE_NAME)
public class FollowStatusEntity extends AbstractCentreData {

    @PrimaryKey
    @NonNull
    private String id;

    @TypeConverters(FollowStatusConverter.class)
    private FollowStatus status;

    FollowStatusEntity(@NonNull String id, FollowStatus status) {
        this.id = id;
        this.status = status;
    }

    public FollowStatus getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String getId() {
        return id;
    }
}
