/*
 * Carries one effect entry (type, name and selected flag) and flattens it into an Android Parcel;
 * CREATOR rebuilds it through the Parcel constructor.
 */
package com.elrinix.biubiu.media.video.ui.effect.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EffectBean implements Parcelable {
    public static final Creator<EffectBean> CREATOR = new Creator<EffectBean>() {
        @Override
        public final EffectBean createFromParcel(Parcel parcel) {
            return new EffectBean(parcel);
        }

        @Override
        public final EffectBean[] newArray(int size) {
            return new EffectBean[size];
        }
    };
    public int type;
    public String name;
    public boolean selected = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.type);
        parcel.writeString(this.name);
        parcel.writeByte((byte)(this.selected ? 1 : 0));
    }

    public EffectBean() {
    }

    protected EffectBean(Parcel parcel) {
        this.type = parcel.readInt();
        this.name = parcel.readString();
        // Any nonzero byte reads back as true.
        this.selected = parcel.readByte() != 0;
    }
}
