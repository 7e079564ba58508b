package com.brinono.udiary;

import static org.junit.Assert.*;

import android.view.View;
import com.brinono.udiary.activities.EmailLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        EmailLoginActivity a = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.pass_til).getVisibility());
    }
}
