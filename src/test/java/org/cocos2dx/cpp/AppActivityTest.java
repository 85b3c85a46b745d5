/*
 * Checks under Robolectric that the launcher intent opens AppActivity, then that
 * runOnGLThreadWhenResume runs a task at once while the activity is resumed but holds a task given
 * while paused until the next resume, with the held task running after the earlier one. The
 * controller drives the lifecycle and one shared list records which tasks ran and in what order.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launcherStartsAppActivityWhoseGLTasksWaitForResume() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        AppActivity activity = controller.get();
        final List<String> ran = new ArrayList<String>();

        // setup() leaves the activity resumed, so this task has already run when the call returns.
        activity.runOnGLThreadWhenResume(() -> ran.add("resumed"));
        assertEquals(1, ran.size());

        controller.pause();
        activity.runOnGLThreadWhenResume(() -> ran.add("paused"));
        // The task given while paused has not run yet, so the list still holds only the first
        // entry.
        assertEquals(1, ran.size());

        controller.resume();
        // Resuming runs the held task after the earlier one, so the list holds both entries in
        // call order.
        assertEquals(List.of("resumed", "paused"), ran);
        controller.pause().stop().destroy();
    }
}
