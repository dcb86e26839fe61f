// Stand-in for io.rong.imkit.RongSecActivity (RongCloud IMKit), which can't be had: the base of
// the app's conversation screen; a plain activity.
package io.rong.imkit;

import android.app.Activity;

public class RongSecActivity extends Activity {
}
