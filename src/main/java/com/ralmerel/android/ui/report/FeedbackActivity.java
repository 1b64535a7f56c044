/*
 * Configures the shared report screen for general feedback, with no warning shown and a
 * feedback-specific success message after sending.
 */
package com.ralmerel.android.ui.report;

import com.ralmerel.android.R;
import com.ralmerel.android.server.data.ReportType;

public class FeedbackActivity extends ReportActivity {

  public FeedbackActivity() {
    super(R.string.feedback_header, R.string.feedback_overview, false, ReportType.FEEDBACK);
  }

  @Override
  protected String getSuccessfulFeedback() {
    return getString(R.string.feedback_sending_success);
  }
}
