package com.dortefen.crm.qudao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dortefen.crm.qudao.api.tools.CaptchaHelper;
import com.dortefen.crm.qudao.testing.MailServer;
import com.dortefen.crm.qudao.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The README's start command (not part of the test run): starts the CRM and kit stand-ins, the
 * push broker and the local mail server with the users' mailboxes, then starts the app under
 * Robolectric from the manifest's launcher as a user would and prints what each screen shows: the
 * splash, the guide on a first run, the login screen, and after signing in as zhangsan the main
 * tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.start();
        MailServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Class<?> first = Class.forName(found.get(0).activityInfo.name);
        Activity screen = Robolectric.buildActivity(first.asSubclass(Activity.class)).setup().get();
        for (int step = 0; step < 6 && screen != null; step++) {
            show(screen);
            if (screen.findViewById(R.id.username_edit) != null) {
                ((EditText) screen.findViewById(R.id.username_edit)).setText("zhangsan");
                ((EditText) screen.findViewById(R.id.password_edit)).setText("123456");
                ((EditText) screen.findViewById(R.id.verify_code_edit)).setText(CaptchaHelper.getInstance().getCode());
                System.out.println("  signing in as zhangsan");
                screen.findViewById(R.id.login_btn).performClick();
            } else if (screen.findViewById(R.id.guide_enter_btn) != null) {
                screen.findViewById(R.id.guide_enter_btn).performClick();
            }
            screen = next(screen);
        }
    }

    /** Waits up to 20 s (letting the splash timers run) for the screen to start the next one. */
    private static Activity next(final Activity from) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        System.out.println("[screen] " + screen.getClass().getSimpleName() + ":" + text);
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
