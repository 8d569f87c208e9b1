/*
 * Lifecycle and activity-result callbacks that a host activity forwards to its web view helper.
 */
package com.syridor.schedulereportsc.interfaces;

import android.content.Intent;

public interface WebViewHelperInterface {

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent intent);

}
