// Stand-in for Apache Cordova's Android host (served only as an androidx AAR that can't be built against here):
// what a plugin sees of its host as `cordova`. CordovaActivity implements it.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {

    Activity getActivity();

    /** Starts an activity; its result goes to command.onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
