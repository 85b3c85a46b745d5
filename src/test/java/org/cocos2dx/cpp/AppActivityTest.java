package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void runOnGLThreadWhenResumeRunsAtOnceWhileResumedAndHoldsWhilePaused() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        final List<String> ran = new ArrayList<String>();

        activity.runOnGLThreadWhenResume(() -> ran.add("resumed"));
        assertEquals(1, ran.size());

        controller.pause();
        activity.runOnGLThreadWhenResume(() -> ran.add("paused"));
        assertEquals(1, ran.size());

        controller.resume();
        assertEquals(List.of("resumed", "paused"), ran);
        System.out.println(activity.getPackageName());
        controller.pause().stop().destroy();
    }
}
