/*
 * Sorts task activities with the latest due time first, parsing both due values through
 * AppUtils.getformattedDatetime and comparing them in reverse order.
 */
package com.callalix.mcc.Utils;

import com.callalix.mcc.Models.TaskActivity;

import java.util.Comparator;
import java.util.Date;

public class TaskActivityComparator implements Comparator<TaskActivity> {

    @Override
    public int compare(TaskActivity activity1, TaskActivity activity2) {
        Date date1 = AppUtils.getformattedDatetime(activity1.getDueDateTime());
        Date date2 = AppUtils.getformattedDatetime(activity2.getDueDateTime());
        return date2.compareTo(date1);
    }
}
