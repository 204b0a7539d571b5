/*
 * Empty activity that adds nothing to BaseActivity.
 */
package com.cydezo.healthcoach.more;

import com.cydezo.util.BaseActivity;

public class Export extends BaseActivity {
}
