/*
 * Carries either an error text or a report; hasError looks only at errorMessage.
 */
package com.syridor.schedulereportsc.models;

public class UIScheduleReportModel {
    public String errorMessage;

    public ScheduleReport scheduleReport;

    public boolean hasError() {
        return errorMessage != null;
    }
}
