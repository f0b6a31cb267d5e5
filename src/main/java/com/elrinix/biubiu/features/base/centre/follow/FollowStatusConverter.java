/*
 * Maps the stored integer status back to FollowStatus. Only FOLLOWED's ordinal, 1, gives FOLLOWED;
 * every other value, including 0, gives UN_FOLLOWED.
 */
package com.elrinix.biubiu.features.base.centre.follow;

import android.arch.persistence.room.TypeConverter;

/**
 * Description: 数据库中的 status 列与 FollowStatus 之间的转换
 */
final class FollowStatusConverter {
    @TypeConverter
    public static FollowStatus toStatus(int ordinal) {
        return ordinal == FollowStatus.FOLLOWED.ordinal()
                ? FollowStatus.FOLLOWED : FollowStatus.UN_FOLLOWED;
    }
}
