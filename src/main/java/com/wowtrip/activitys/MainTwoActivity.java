/*
 * An empty activity with no layout or behaviour of its own.
 */
package com.wowtrip.activitys;

import android.app.Activity;

public class MainTwoActivity extends Activity {
}
