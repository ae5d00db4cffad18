/*
 * Holds one row of a sectioned list, where type is either ITEM or SECTION and text is what
 * toString returns. setDate keeps the raw "yyyy-MM-dd HH:mm" string and splits it into year,
 * month, day and time fields. The month-header, day-header and last-day flags are plain values set
 * by callers for grouping. getCurrentDate and toOppDetailBean build other forms from the stored
 * values.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordDetails implements Serializable{

	public static final int ITEM = 0;
    public static final int SECTION = 1;

    public final int type;
    public final String text;
    /**
     * Position fields are plain public slots that this class never reads or writes itself.
     */
    public int sectionPosition;
    public int listPosition;
    private String name;
    private String date;
    public String source;
    public String oppId;
    public String ownerId;
    private String year;
    private String month;
    private String day;
    private int number;
    private String time;
    private boolean monthHeader = false;
    private boolean dayHeader = false;
    private boolean lastDay = false;
    public String hitword;

    public RecordDetails(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Re-parses the stored date and returns only its "yyyy-MM-dd" part; returns null when the date
     * is null or empty, or when it does not match "yyyy-MM-dd HH:mm".
     */
    public String getCurrentDate(){
    	String date_ = null;
    	if(!TextUtils.isEmpty(date)){
    		try {
    			final SimpleDateFormat dateTimeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    			Date date_formate = dateTimeFmt.parse(date);
    			date_ =  new SimpleDateFormat("yyyy-MM-dd").format(date_formate);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return date_;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public String getTime() {
        return time;
    }

    public String getYear() {
        return year;
    }

    public boolean isDayHeader() {
        return dayHeader;
    }

    public boolean isLastDay() {
        return lastDay;
    }

    public boolean isMonthHeader() {
        return monthHeader;
    }

    /**
     * The raw string is stored even when parsing fails, and in that case year, month, day and time
     * keep their earlier values. Month and day use the "M" and "d" patterns, so a month of 03
     * becomes "3" and a day of 07 becomes "7", while time keeps the zero-padded "HH:mm".
     */
    public void setDate(String date) {
        this.date = date;
        if(!TextUtils.isEmpty(date)){
    		try {
    			final SimpleDateFormat dateTimeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    			Date date_formate = dateTimeFmt.parse(date);
    			year =  new SimpleDateFormat("yyyy").format(date_formate);
    			month =  new SimpleDateFormat("M").format(date_formate);
    			day =  new SimpleDateFormat("d").format(date_formate);
    			time =  new SimpleDateFormat("HH:mm").format(date_formate);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDayHeader(boolean dayHeader) {
        this.dayHeader = dayHeader;
    }

    public void setLastDay(boolean lastDay) {
        this.lastDay = lastDay;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setMonthHeader(boolean monthHeader) {
        this.monthHeader = monthHeader;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Only the name carries over, and viewCount is reset to zero.
     */
    public OppDetailBean toOppDetailBean() {
        OppDetailBean result = new OppDetailBean();
        result.oppName = this.name;
        result.viewCount = 0;
        return result;
    }

	@Override
	public String toString() {
		return text;
	}
}
