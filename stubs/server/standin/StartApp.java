/*
 * The start command's runner (see README): starts the stand-in server, then runs the app from its
 * launcher, SplashActivity, under Robolectric (its host here) through to HomeActivity, and prints
 * what the screen shows: the tabs and the first rows of the current list, then what the server
 * recorded. Run by surefire with -Dtest=StartApp; its name keeps it out of the test run.
 */
package standin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormetor.buy.today50off.AppRun;
import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.ui.HomeActivity;
import com.dormetor.buy.today50off.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        AppRun.startServer();
        HomeActivity activity = AppRun.launchHome(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ListView list = AppRun.listWithRows(() -> activity.findViewById(R.id.pager));
        AppRun.runStartedServices();

        StringBuilder screen = new StringBuilder("\n==== ").append(activity.getTitle()).append(" ====\ntabs:");
        LinearLayout tabs = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            screen.append(tab.isSelected() ? " [" + tab.getText() + "]" : " " + tab.getText());
        }
        screen.append("\nrows:\n");
        for (int i = 0; i < Math.min(list.getCount(), 8); i++) {
            screen.append("  ").append(text(list.getAdapter().getView(i, null, list))).append('\n');
        }
        screen.append("server recorded: dau ").append(StandInServer.recorded("dau"))
                .append(", error ").append(StandInServer.recorded("error")).append('\n');
        System.out.println(screen);
    }

    /** The texts of a row's views, in order. */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = text(group.getChildAt(i));
                if (!child.isEmpty()) {
                    texts.append(texts.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return texts.toString();
    }
}
