package com.ralmerel.android.server.data;

/**
 * A feedback or content report sent by the user.
 */
public class Report {

    private String reportText;
    private ReportType reportType;

    public void setReportText(String reportText) {
        this.reportText = reportText;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }
}
