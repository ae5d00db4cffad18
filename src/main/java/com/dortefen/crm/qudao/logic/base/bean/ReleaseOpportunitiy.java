/*
 * Adds four release fields to PoiDetailInfo: datetbr and tbrTag through accessors, businessTime
 * and tel as public fields. PoiDetailInfo.copy does not keep any of them.
 */
package com.dortefen.crm.qudao.logic.base.bean;

/***发布的商机***/
public class ReleaseOpportunitiy extends PoiDetailInfo 
{

    private static final long serialVersionUID = 7675170112679644938L;
    private String datetbr;
    public String businessTime;
    private String tbrTag;
    public String tel;

    public ReleaseOpportunitiy()
    {

    }

    public String getDatetbr()
    {
        return datetbr;
    }

    public String getTbrTag()
    {
        return tbrTag;
    }

    public void setDatetbr(String datetbr)
    {
        this.datetbr = datetbr;
    }

    public void setTbrTag(String tbrTag)
    {
        this.tbrTag = tbrTag;
    }
}
