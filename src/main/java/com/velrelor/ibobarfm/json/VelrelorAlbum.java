/*
 * A Parcelable with no state. writeToParcel writes nothing and createFromParcel reads nothing, so
 * each object passed through a Bundle comes back as a new, empty instance.
 */
package com.velrelor.ibobarfm.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专辑，只作为 NetMoreFragment 的参数传递，没有读取的字段
 */
public class VelrelorAlbum implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing nothing matches createFromParcel reading nothing. Any field added later needs both
     * sides changed in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<VelrelorAlbum> CREATOR = new Creator<VelrelorAlbum>() {
        @Override
        public VelrelorAlbum createFromParcel(Parcel source) {
            return new VelrelorAlbum();
        }

        @Override
        public VelrelorAlbum[] newArray(int size) {
            return new VelrelorAlbum[size];
        }
    };
}
