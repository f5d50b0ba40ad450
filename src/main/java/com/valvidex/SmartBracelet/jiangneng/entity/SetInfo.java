/*
 * One row of the set_info table as mapped by ORMLite. For an account and a band address it keeps a
 * step target and a calorie target, which DBUtil looks up and writes.
 */
package com.valvidex.SmartBracelet.jiangneng.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The step and calorie targets of one account on one band.
 */
@DatabaseTable(tableName = "set_info")
public class SetInfo {
    /**
     * The database fills it in on create, and DBUtil's update finds the row by it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Column names follow the field names, which DBUtil's query uses as "account" and
     * "deviceAddress".
     */
    @DatabaseField
    private String account;
    @DatabaseField
    private String deviceAddress;
    @DatabaseField
    private int stepsTarget;
    @DatabaseField
    private int calorieTarget;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getStepsTarget() {
        return stepsTarget;
    }

    public void setStepsTarget(int stepsTarget) {
        this.stepsTarget = stepsTarget;
    }

    public void setCalorieTarget(int calorieTarget) {
        this.calorieTarget = calorieTarget;
    }
}
