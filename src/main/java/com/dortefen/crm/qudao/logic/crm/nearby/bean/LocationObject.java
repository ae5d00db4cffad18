/*
 * Holds a named map position, made of a company name, an address and string latitude and
 * longitude, that can be passed between Android components as a Parcelable. writeToParcel writes
 * address, latitude, longitude and companyName in that order, and createFromParcel reads them back
 * in the same order into a fresh instance. A new instance starts with a fixed default company name
 * and a null address and coordinates, which the setters fill in.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationObject implements Parcelable {
    private String companyName = "我的位置";
    private String address = null;
    private String longitude = null;
    private String latitude = null;

    public static final Parcelable.Creator<LocationObject> CREATOR = new Creator<LocationObject>() {
        @Override
        public LocationObject[] newArray(int size) {
            return new LocationObject[size];
        }

        @Override
        public LocationObject createFromParcel(Parcel in) {
            LocationObject locationObject = new LocationObject();
            locationObject.address = in.readString();
            locationObject.latitude = in.readString();
            locationObject.longitude = in.readString();
            // The parcelled name replaces the default, so a null name written out comes back as
            // null, not as the default label.
            locationObject.companyName = in.readString();

            return locationObject;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(companyName);
    }
}
