package com.valvidex.SmartBracelet.jiangneng.dataCenter;

import com.valvidex.SmartBracelet.jiangneng.util.DateUtils;

import java.util.Date;
import java.util.TreeMap;

/**
 * The day totals taken from the band, by day start.
 */
public class DataCenter {
    private static DataCenter dataCenter;
    private final TreeMap<Long, DictDay> days = new TreeMap<>();

    public static synchronized DataCenter getInstance() {
        if (dataCenter == null) {
            dataCenter = new DataCenter();
        }
        return dataCenter;
    }

    /**
     * Stores the day under its day start, replacing an earlier record of the same day.
     */
    public synchronized void AddDay(DictDay day) {
        day.m_time = DateUtils.getDayStart(new Date(day.m_time));
        days.put(day.m_time, day);
    }

    /**
     * The start of the earliest stored day in ms, or 0 when none is stored.
     */
    public synchronized long GetEarliestDay() {
        return days.isEmpty() ? 0 : days.firstKey();
    }

    public synchronized DictDay GetDay(Date date) {
        return days.get(DateUtils.getDayStart(date));
    }

    public synchronized void Clear() {
        days.clear();
    }
}
