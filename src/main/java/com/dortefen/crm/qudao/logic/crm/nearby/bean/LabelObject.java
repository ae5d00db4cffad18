/*
 * Holds a label word with its id and the id and name of its category, as a Parcelable passed
 * between Android components. writeToParcel writes catId, catName, id and word in that order, and
 * createFromParcel reads them back in the same order into a new instance, so a field added to one
 * must be added at the same position in the other.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelObject implements Parcelable {
    private String catId;
    private String catName;
    private String id;
    private String word;

    public static final Parcelable.Creator<LabelObject> CREATOR = new Creator<LabelObject>() {
        @Override
        public LabelObject[] newArray(int size) {
            return new LabelObject[size];
        }

        @Override
        public LabelObject createFromParcel(Parcel in) {
            LabelObject labelObject = new LabelObject();
            // Reading out of order would swap values silently, because every field is a String and
            // no read fails.
            labelObject.catId = in.readString();
            labelObject.catName = in.readString();
            labelObject.id = in.readString();
            labelObject.word = in.readString();
            return labelObject;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catId);
        dest.writeString(catName);
        dest.writeString(id);
        dest.writeString(word);
    }
}
