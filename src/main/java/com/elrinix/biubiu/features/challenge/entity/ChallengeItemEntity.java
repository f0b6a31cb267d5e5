/*
 * Holds one challenge row's data and can be passed through a Parcel. writeToParcel and the Parcel
 * constructor must keep id, name and challengtCount in the same order. isCreate is not written, so
 * a copy rebuilt from a Parcel has it false. Equality depends on id alone.
 */
package com.elrinix.biubiu.features.challenge.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.biubiu.request.core.INoneProguard;

public class ChallengeItemEntity implements Parcelable, INoneProguard {
    public static final Parcelable.Creator<ChallengeItemEntity> CREATOR
            = new Parcelable.Creator<ChallengeItemEntity>() {
        public final ChallengeItemEntity createFromParcel(Parcel source) {
            return new ChallengeItemEntity(source);
        }

        public final ChallengeItemEntity[] newArray(int size) {
            return new ChallengeItemEntity[size];
        }
    };
    public String id;
    public String name;
    public String challengtCount;
    public boolean isCreate;

    public ChallengeItemEntity() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor, or the fields come
     * back swapped.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.challengtCount);
    }

    public ChallengeItemEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.challengtCount = in.readString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ChallengeItemEntity{");
        sb.append("id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", challengtCount='").append(challengtCount).append('\'');
        sb.append(", isCreate=").append(isCreate);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Equal when the other object's id is non-null and matches this id, whatever the names or
     * flags; an entity with a null id equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof ChallengeItemEntity) {
            if (((ChallengeItemEntity)obj).id != null && ((ChallengeItemEntity)obj).id.equals(id)) {
                result = true;
            }
        }
        return result;
    }
}
