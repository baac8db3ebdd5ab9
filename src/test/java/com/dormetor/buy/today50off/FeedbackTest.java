/*
 * Tests FeedbackActivity, opened with the commodity id extra that the detail screen's feedback
 * item sends. Submitting trims the text, shows a thank-you toast, finishes the activity and starts
 * a service; once AppRun runs that service, the report reaches the server with the device's line
 * number and uuid. Text that is blank after trimming is rejected with a toast, and no service is
 * started. The quick-type buttons each add their text to the field, and only once.
 */
package com.dormetor.buy.today50off;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.dormetor.buy.today50off.ui.FeedbackActivity;
import com.dormetor.buy.today50off.util.DeviceUuidProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.TreeMap;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private FeedbackActivity activity;

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void open() {
        // The extra key "id" is the one DetailTest reads from the intent started by
        // action_feedback.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("id", "new-001");
        activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void feedbackIsPostedWithLineNumberAndRecorded() throws Exception {
        AppRun.startServer();
        // The line number set on the shadow TelephonyManager is sent as contactMobile.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number("13800000000");
        open();
        field(R.id.feedback_ct).setText("  价格不对 ");
        field(R.id.feedback_email).setText("me@mail.example");
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        assertEquals("感谢你的反馈，我们会尽快处理~", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The submit only starts a service; nothing is posted until AppRun runs the started
        // services.
        AppRun.runStartedServices();
        // The lambda returns null until StandInServer has recorded an error post, so await keeps
        // polling until then.
        JSONArray errors = AppRun.await(() -> {
            JSONArray r = StandInServer.recorded("error");
            return r.isEmpty() ? null : r;
        });
        // errorMsg is the trimmed text. The TreeMap sorts the posted fields so the comparison does
        // not depend on their order.
        assertEquals("{commodityId=new-001, contactEmail=me@mail.example, contactMobile=13800000000, errorMsg=价格不对, uuid="
                + DeviceUuidProvider.get(activity) + "}", new TreeMap<>(errors.getJSONObject(0)).toString());
    }

    @Test
    public void emptyTextStaysAndQuickTypesAddTheirTextOnce() {
        open();
        field(R.id.feedback_ct).setText("   ");
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        assertEquals("请填写反馈信息", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A rejected submit leaves the screen open and starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        field(R.id.feedback_ct).setText("");
        ArrayList<View> buttons = new ArrayList<>();
        activity.findViewById(android.R.id.content).findViewsWithText(buttons, "价格不符", View.FIND_VIEWS_WITH_TEXT);
        activity.findViewById(android.R.id.content).findViewsWithText(buttons, "链接失效", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertEquals("价格不符 ", field(R.id.feedback_ct).getText().toString());
        // A second click on the same button adds nothing. The next type then follows after an
        // extra space, which is why the expected text has two spaces between the types.
        buttons.get(0).performClick();
        buttons.get(1).performClick();
        assertEquals("价格不符  链接失效 ", field(R.id.feedback_ct).getText().toString());
    }
}
