package com.welbelix.klitron.classes;

/**
 * Which history to show: a date range in milliseconds, optionally only one user's events.
 */
public class HistoryFilter {

    public enum HistoryFilterType { historyAll, historyByUser }

    public long fromdate, todate;
    public String userid = "";
    public HistoryFilterType historyFilterType = HistoryFilterType.historyAll;
}
