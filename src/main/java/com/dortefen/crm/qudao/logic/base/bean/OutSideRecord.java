/*
 * Plain holder of five public text fields (two names, a note, a start time and a minute count),
 * with a toString that prints all of them as name=value.
 */
package com.dortefen.crm.qudao.logic.base.bean;

public class OutSideRecord
{
    public String oaName;
    public String realName;
    public String note;
    public String startTime;
    public String takeMinute;
    
    @Override
    public String toString()
    {
        return "OutSideRecord [oaName=" + oaName + ", realName=" + realName + ", note=" + note + ", startTime="
                + startTime + ", takeMinute=" + takeMinute + "]";
    }
}
