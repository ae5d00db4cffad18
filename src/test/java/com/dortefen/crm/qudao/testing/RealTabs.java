package com.dortefen.crm.qudao.testing;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shadows that let the main tabs (ClientTabActivity, an ActivityGroup with a TabHost of intent
 * pages) run as on a device: Robolectric's own TabHost shadow keeps the tabs in a list of its own
 * and starts no page, and on API 35 starting an embedded activity asks a system service Robolectric
 * does not provide. Use: {@code @Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class,
 * RealTabs.Group.class, RealTabs.SandboxCheck.class})}.
 */
public final class RealTabs {

    private RealTabs() {
    }

    /** TabHost runs its own code: tab indicators in the TabWidget, pages started through the LocalActivityManager. */
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** ActivityGroup.getCurrentActivity is the LocalActivityManager's resumed page. */
    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    /**
     * ActivityThread.performLaunchActivity asks whether the intent is an SDK sandbox activity,
     * through a system context and a package manager call Robolectric lacks; no intent of this app
     * is one.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false, minSdk = 34)
    public static class SandboxCheck {

        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
