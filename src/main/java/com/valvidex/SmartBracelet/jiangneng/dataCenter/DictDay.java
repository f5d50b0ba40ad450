package com.valvidex.SmartBracelet.jiangneng.dataCenter;

/**
 * One day's totals from the band; m_time is the day start in ms.
 */
public class DictDay {
    public long m_time;
    public int m_step;
    public int m_distance;
    public int m_calorie;
    public int m_duration;
}
