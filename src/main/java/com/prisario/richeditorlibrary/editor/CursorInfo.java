/*
 * An immutable pair of ints, position and where, that can be passed through an Android Parcel.
 */
package com.prisario.richeditorlibrary.editor;

import android.os.Parcel;
import android.os.Parcelable;

public class CursorInfo implements Parcelable {
    private final int position;
    private final int where;

    public CursorInfo(int position, int where) {
        this.position = position;
        this.where = where;
    }

    public int getPosition() {
        return position;
    }

    public int getWhere() {
        return where;
    }

    @Override
    public String toString() {
        return "CursorInfo{" +
            "position=" + position +
            ", where=" + where +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order position, then where. The Parcel constructor reads them
        // back in the same order, so the two must change together.
        dest.writeInt(this.position);
        dest.writeInt(this.where);
    }

    protected CursorInfo(Parcel in) {
        this.position = in.readInt();
        this.where = in.readInt();
    }

    /**
     * Used by the Parcelable machinery to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<CursorInfo> CREATOR =
        new Parcelable.Creator<CursorInfo>() {
            @Override
            public CursorInfo createFromParcel(Parcel source) {
                return new CursorInfo(source);
            }

            @Override
            public CursorInfo[] newArray(int size) {
                return new CursorInfo[size];
            }
        };
}
