package com.landario.mycampuz.utils;

/**
 * Receives the month ("1".."12") and year ("yyyy") picked in SelectMonthYearDilog.
 */
public interface Communicator {
    void onYesClick(String month, String year);
}
