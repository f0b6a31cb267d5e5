/*
 * Two event types with no fields, each usable as a Parcelable whose parceled form is empty, so
 * only the class of an instance carries information.
 */
package com.elrinix.biubiu.media.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

public final class MusicLibEvent {

    /**
     * Holds no state, so writeToParcel writes nothing and the Parcel constructor reads nothing; a
     * new field would have to be written and read in both places in the same order.
     */
    public static class SelectMusicEvent implements Parcelable{
        public static final Creator<SelectMusicEvent> CREATOR = new Creator<SelectMusicEvent>() {
            @Override
            public SelectMusicEvent createFromParcel(Parcel in) {
                return new SelectMusicEvent(in);
            }

            @Override
            public SelectMusicEvent[] newArray(int size) {
                return new SelectMusicEvent[size];
            }
        };

        public SelectMusicEvent() {

        }

        protected SelectMusicEvent(Parcel in) {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * Built the same way as SelectMusicEvent: its parcel form is empty, and an instance from the
     * public constructor cannot be told apart from one made by CREATOR except by identity.
     */
    public static class FinishActivityEvent implements Parcelable {
        protected FinishActivityEvent(Parcel in) {

        }

        public static final Creator<FinishActivityEvent> CREATOR = new Creator<FinishActivityEvent>() {
            @Override
            public FinishActivityEvent createFromParcel(Parcel in) {
                return new FinishActivityEvent(in);
            }

            @Override
            public FinishActivityEvent[] newArray(int size) {
                return new FinishActivityEvent[size];
            }
        };

        public FinishActivityEvent() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }
}
