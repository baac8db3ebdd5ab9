/*
 * Collects user feedback: a content field, optional phone, email and QQ fields, and tappable type
 * labels that append their text to the content. The submit menu item requires non-blank content
 * and fills the phone from the device when it is left empty. It then hands everything to
 * ActionService together with the id extra from the launching intent, and closes the screen.
 */
package com.dormetor.buy.today50off.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.service.ActionService;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.PhoneUtils;
import com.dormetor.buy.today50off.util.ToolbarHelper;

public class FeedbackActivity extends BaseActivity {

    private String feedbackId;

    private EditText feedbackContent;
    private EditText feedbackPhone;
    private EditText feedbackEmail;
    private EditText feedbackQq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the launching intent has no "id" extra; it is forwarded to the service
        // unchanged.
        feedbackId = getIntent().getStringExtra("id");

        setContentView(R.layout.activity_feedback);

        ToolbarHelper.initToolbar(this);

        // Unlike AboutActivity there is no null check here, so this relies on initToolbar having
        // installed a support action bar; without one it throws NullPointerException.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindViews();
    }

    private void bindViews() {
        feedbackContent = (EditText) findViewById(R.id.feedback_ct);
        feedbackPhone = (EditText) findViewById(R.id.feedback_phone);
        feedbackEmail = (EditText) findViewById(R.id.feedback_email);
        feedbackQq = (EditText) findViewById(R.id.feedback_qq);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled;
        int id = item.getItemId();

        if (id == R.id.action_submit) {
            submitFeedback();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void submitFeedback() {
        String content = feedbackContent.getText().toString().trim();

        // Because of the trim above, whitespace-only input counts as empty; the screen stays open
        // so the user can keep editing.
        if (TextUtils.isEmpty(content)) {
            AppUtils.showToast("请填写反馈信息");
            return;
        }

        String phone = feedbackPhone.getText().toString().trim();
        String email = feedbackEmail.getText().toString().trim();
        String qq = feedbackQq.getText().toString().trim();

        // The thanks toast is shown before the service is started, so it does not reflect whether
        // sending succeeds.
        AppUtils.showToast("感谢你的反馈，我们会尽快处理~");

        if (TextUtils.isEmpty(phone)) {
            // Only the phone falls back to a device value; an empty email or QQ is sent as an
            // empty string.
            phone = PhoneUtils.getNativePhoneNumber(this);
        }

        ActionService.startActionFeedback(this, feedbackId, content, phone, email, qq);

        finish();
    }

    /**
     * The view must be a TextView. Its label is appended only once: if the content already
     * contains that text anywhere, nothing changes.
     */
    public void feedbackTypeHandler(View view) {
        String content = this.feedbackContent.getText().toString();
        String feedbackType = ((TextView) view).getText().toString();

        if (!content.contains(feedbackType)) {
            // Example: content "" and label "Crash" give " Crash ", and the regex strips the
            // leading spaces to "Crash ". The trailing space separates the next label, and the
            // cursor is then moved to the end.
            content += (" " + feedbackType + " ");
            content = content.replaceAll("^\\s+", "");
            feedbackContent.setText(content);
            feedbackContent.setSelection(content.length());
        }
    }
}
