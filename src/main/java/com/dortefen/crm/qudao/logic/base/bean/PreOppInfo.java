/*
 * Carries basic details of a lead to be transferred between Android components as a Parcelable,
 * with all data in public fields. writeToParcel writes the fourteen fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. The two
 * lists must stay in step, because a Parcel is read by position and a moved or added field would
 * shift every value after it.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 需要转移的线索商机基本信息
 */
public class PreOppInfo implements Parcelable
{

    public String companyName = null;
    public String inputedOn = null;
    public String note = null;
    public String cityId = null;
    public String inputByName = null;
    /**
     * plId is the only int, written with writeInt between inputByName and oppId. It is 0 when
     * never set.
     */
    public int plId;
    public String oppId = null;
    public String hasBound = null;
    public String contactName = null;

    public String contactTelephone = null;
    public String deptName = null;
    public String inputTypeId = null;
    public String inputByOAName = null;
    public String inputTypeName = null;
    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays of them when
     * unparcelling lists.
     */
    public static final Parcelable.Creator<PreOppInfo> CREATOR = new Parcelable.Creator<PreOppInfo>()
    {
        public PreOppInfo createFromParcel(Parcel in)
        {
            return new PreOppInfo(in);
        }

        public PreOppInfo[] newArray(int size)
        {
            return new PreOppInfo[size];
        }
    };

    public PreOppInfo()
    {
        super();
    }

    /**
     * With true, sets companyName, note, inputedOn and hasBound to fixed sample values. With
     * false, the object is the same as one from the no-argument constructor.
     */
    public PreOppInfo(boolean isTest)
    {
        if (isTest)
        {
            this.companyName = "湖南水产贸易有限公司";
            this.note = "备注备注";
            this.inputedOn = "2014-05-17 11:10";
            this.hasBound = "2";
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes: thirteen strings and one int in sixth
     * position.
     */
    public PreOppInfo(Parcel in)
    {
        this.companyName = in.readString();
        this.inputedOn = in.readString();
        this.note = in.readString();
        this.cityId = in.readString();
        this.inputByName = in.readString();
        this.plId = in.readInt();
        this.oppId = in.readString();
        this.hasBound = in.readString();
        this.contactName = in.readString();
        this.contactTelephone = in.readString();
        this.deptName = in.readString();
        this.inputTypeId = in.readString();
        this.inputByOAName = in.readString();
        this.inputTypeName = in.readString();
    }

    /**
     * Returns 0, meaning the parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.companyName);
        dest.writeString(this.inputedOn);
        dest.writeString(this.note);
        dest.writeString(this.cityId);
        dest.writeString(this.inputByName);
        dest.writeInt(this.plId);
        dest.writeString(this.oppId);
        dest.writeString(this.hasBound);
        dest.writeString(this.contactName);
        dest.writeString(this.contactTelephone);
        dest.writeString(this.deptName);
        dest.writeString(this.inputTypeId);
        dest.writeString(this.inputByOAName);
        dest.writeString(this.inputTypeName);
    }
}
