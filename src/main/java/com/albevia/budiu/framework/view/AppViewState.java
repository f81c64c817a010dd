/*
 * A Parcelable that carries a Bundle of view states together with the slideable flag, for saving
 * and restoring manager state.
 */
package com.albevia.budiu.framework.view;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

final class AppViewState implements Parcelable {

    Bundle mViews;

    boolean mIsSlideable;

    public static final Creator<AppViewState> CREATOR = new Creator<AppViewState>() {

        @Override
        public AppViewState createFromParcel(Parcel in) {
            return new AppViewState(in);
        }

        @Override
        public AppViewState[] newArray(int size) {
            return new AppViewState[size];
        }
    };

    public AppViewState() {

    }

    public AppViewState(Parcel in) {
        mViews = in.readBundle();
        // Fields are read in the order writeToParcel writes them. A stored 0 means true.
        mIsSlideable = in.readInt() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mViews);
        // The flag is inverted on write: true becomes 0 and false becomes 1, which the Parcel
        // constructor decodes back.
        dest.writeInt(mIsSlideable ? 0 : 1);
    }
}
