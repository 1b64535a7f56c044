/*
 * Configures the shared report screen for reporting offensive content, with the warning text shown
 * and its own success message after sending.
 */
package com.ralmerel.android.ui.report;

import com.ralmerel.android.R;
import com.ralmerel.android.server.data.ReportType;

public class OffendingActivity extends ReportActivity {

  public OffendingActivity() {
    super(R.string.offending_header, R.string.offending_overview, true, ReportType.OFFENSIVE_CONTENT);
  }

  @Override
  protected String getSuccessfulFeedback() {
    return getString(R.string.offending_success);
  }
}
