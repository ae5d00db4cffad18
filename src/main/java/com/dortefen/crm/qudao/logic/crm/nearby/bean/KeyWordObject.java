/*
 * Holds a keyword and its id as a Parcelable so it can be passed between Android components.
 * writeToParcel writes id then keyWord, and createFromParcel reads them back in that order into a
 * new instance, so the two must stay in step.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyWordObject implements Parcelable {
    private String id;
    private String keyWord;

    public static final Parcelable.Creator<KeyWordObject> CREATOR = new Creator<KeyWordObject>() {
        @Override
        public KeyWordObject[] newArray(int size) {
            return new KeyWordObject[size];
        }

        @Override
        public KeyWordObject createFromParcel(Parcel in) {
            KeyWordObject keyWordObject = new KeyWordObject();
            keyWordObject.id = in.readString();
            keyWordObject.keyWord = in.readString();

            return keyWordObject;
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(keyWord);
    }
}
