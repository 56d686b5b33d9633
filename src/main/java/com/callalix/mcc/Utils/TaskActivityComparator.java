package com.callalix.mcc.Utils;

import com.callalix.mcc.Models.TaskActivity;

import java.util.Comparator;

public class TaskActivityComparator implements Comparator<TaskActivity> {

    @Override
    public int compare(TaskActivity activity1, TaskActivity activity2) {
        String date1 = AppUtils.getformattedDatetime(activity1.getDueDateTime());
        String date2 = AppUtils.getformattedDatetime(activity2.getDueDateTime());
        return date2.compareTo(date1);
    }
}
