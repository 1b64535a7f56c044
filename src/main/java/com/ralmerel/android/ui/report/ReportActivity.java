/*
 * Builds a report form whose header text, hint, warning visibility and report type come from the
 * subclass constructor, and sends the typed message to the server. The header's right button stays
 * disabled and half transparent until the message has text. On send, the message is followed by a
 * separator line and a block of app and device details, wrapped in a Report and passed to
 * sendReport. When the server responds, the screen shows the text from getSuccessfulFeedback and
 * closes.
 */
package com.ralmerel.android.ui.report;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmerel.android.BuildConfig;
import com.ralmerel.android.R;
import com.ralmerel.android.app.AuthHandler;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.Report;
import com.ralmerel.android.server.data.ReportType;
import com.ralmerel.android.ui.BaseActivity;
import com.ralmerel.android.util.MaskTransformation;
import com.ralmerel.android.util.UiUtils;
import com.ralmerel.android.widget.HeaderView;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

class ReportActivity extends BaseActivity {

  private int headerResId;
  private int overviewResId;
  private boolean showWarning;
  private ReportType reportType;

  private HeaderView header;
  private TextView warnTextView;

  /**
   * Android creates activities through a no-argument constructor, so this class is only started
   * through subclasses that pass their strings and type here; onCreate reads these fields.
   */
  public ReportActivity(int headerResId, int overviewResId, boolean showWarning, ReportType reportType) {
    this.headerResId = headerResId;
    this.overviewResId = overviewResId;
    this.showWarning = showWarning;
    this.reportType = reportType;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_report);
    header = findViewById(R.id.header);

    EditText text = findViewById(R.id.edit_text_message);
    warnTextView = findViewById(R.id.text_view_warning);

    Button rightButton = header.findViewById(R.id.button_right);
    // Starts disabled because the field is empty; the text watcher below enables it once text is
    // entered.
    rightButton.setEnabled(false);
    rightButton.setAlpha(0.5f);

    header.setHeaderText(getString(headerResId));
    header.setOnBackClickListener(view -> ReportActivity.this.finish());
    header.setOnRightClickListener(view -> {
      // Checked again at click time, so an empty message shows a toast instead of being sent.
      if (text.getText().length() == 0) {
        Toast.makeText(ReportActivity.this, R.string.give_message, Toast.LENGTH_SHORT).show();
      } else {
        Report report = new Report();
        // Example: typing "Crash" gives "Crash", a newline, the underscore line and a newline, and
        // getMobileData's lines follow.
        String messageText = text.getText().toString() + "\n___________________________\n";
        report.setReportText(messageText + getMobileData());
        report.setReportType(reportType);
        SeyuAPI.get().sendReport(report, new RestCallback<Void>() {
          @Override public void onResponse(Call<Void> call, Response<Void> response) {
            Toast.makeText(ReportActivity.this, getSuccessfulFeedback(), Toast.LENGTH_SHORT).show();
            finish();
          }
        });
      }
    });

    text.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Deleting all text disables the button again and drops it back to 0.5 alpha.
        rightButton.setEnabled(charSequence.length() > 0);
        rightButton.setAlpha(charSequence.length() > 0 ? 1f : 0.5f);
      }

      @Override public void afterTextChanged(Editable editable) {

      }
    });
    text.setHint(getString(overviewResId));
    warnTextView.setVisibility(showWarning ? View.VISIBLE : View.GONE);

    // The avatar loads only when a photo URL exists; it is sized to 50 dp square, center-cropped
    // and masked.
    if (AuthHandler.get().getPhotoUrl() != null) {
      ImageView avatar = findViewById(R.id.image_avatar);
      Picasso.get().load(AuthHandler.get().getPhotoUrl())
          .resize(UiUtils.dpToPx(50), UiUtils.dpToPx(50))
          .centerCrop()
          .transform(new MaskTransformation(ReportActivity.this, R.drawable.avatar_mask)).into(avatar);
    }
  }

  /**
   * Each line, including the last, ends in a newline.
   */
  private String getMobileData() {
    String version = "Version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")\n";
    version += "Android version: " + Build.VERSION.SDK_INT + "\n";
    version += "Language: " + Locale.getDefault().toString() + "\n";
    version += "Manufacturer: " + Build.MANUFACTURER + "\n";
    version += "Model: " + Build.MODEL + "\n";
    return version;
  }

  /**
   * Default success text; FeedbackActivity and OffendingActivity override it.
   */
  protected String getSuccessfulFeedback() {
    return getString(R.string.data_sending_success);
  }
}
