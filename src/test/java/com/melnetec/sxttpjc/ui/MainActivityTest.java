/*
 * Checks that a fresh MainActivity, with the network helper started, shows the home page's visible
 * check button and the expected title text.
 */
package com.melnetec.sxttpjc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melnetec.sxttpjc.App;
import com.melnetec.sxttpjc.TestNetwork;
import com.yimo.zksxttptc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeWithCheckButtonAndTitle() throws Exception {
        TestNetwork.start((App) RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives queued start-up work 300 ms to run before the views are read; nothing here waits
        // on a specific condition.
        TestNetwork.idleFor(300);
        TextView check = controller.get().findViewById(R.id.tv_check);
        assertTrue(check.isShown());
        assertEquals("开始检测", check.getText().toString());
        assertEquals("摄像头检测", ((TextView) controller.get().findViewById(R.id.tv_title)).getText().toString());
        controller.destroy();
    }
}
