/*
 * Screen class with an empty body, so BaseActivity supplies everything it does.
 */
package com.melnetec.sxttpjc.ui;

import com.melnetec.sxttpjc.base.BaseActivity;

public class CheckCameraActivity extends BaseActivity {
}
