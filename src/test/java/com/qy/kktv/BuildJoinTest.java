/*
 * Checks under Robolectric, using a plain Application so the app's own Application class does not
 * run, that the generated R ids resolve against the packaged resources. The login layout must
 * inflate and contain its send-code button.
 */
package com.qy.kktv;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildJoinTest {
    @Test
    public void layoutInflatesFromTheResourceTable() {
        Application app = RuntimeEnvironment.getApplication();
        View login = LayoutInflater.from(app).inflate(R.layout.activity_login, null);
        assertNotNull(login.findViewById(R.id.send_code_button));
    }
}
