/*
 * Plain holder for one uploaded day. HttpReqImpl.uploadDaySportsData reads every getter and sends
 * each value as a form field named after that field.
 */
package com.valvidex.SmartBracelet.jiangneng.entity;

/**
 * One day of sports totals as uploaded to the server; recordDate is the day start in Unix seconds
 * and serialNo the band's address.
 */
public class SportsData {
    /**
     * Seconds here, while DictDay.m_time is in ms, so a day start of 86,400,000 ms corresponds to
     * 86400 here.
     */
    private int recordDate;
    private int stepNumber;
    private int distance;
    private int calorie;
    private int sportsDuration;
    private int sportsType;
    /**
     * The band's address as text. form() percent-encodes it, so its colons go out as %3A.
     */
    private String serialNo;

    public int getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(int recordDate) {
        this.recordDate = recordDate;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getSportsDuration() {
        return sportsDuration;
    }

    public void setSportsDuration(int sportsDuration) {
        this.sportsDuration = sportsDuration;
    }

    public int getSportsType() {
        return sportsType;
    }

    public void setSportsType(int sportsType) {
        this.sportsType = sportsType;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
