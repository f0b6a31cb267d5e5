package com.elrinix.biubiu.operation.floating;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.cms.CmsRefreshScheduler;
import com.elrinix.biubiu.features.challenge_detal.ChallengeDetailActivity;
import com.elrinix.biubiu.features.homepage.HomeSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.elrinix.biubiu.features.homepage.HomeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The operation bubble the config server names floats over the Biu tab and opens its page. */
@RunWith(RobolectricTestRunner.class)
public class FloatingOperationTest {

    @Test
    public void theBubbleOverTheBiuTabOpensItsJumpUrl() throws Exception {
        HomeSteps.server();
        HomeSteps.open(HomeSteps.splashToHome());
        CmsRefreshScheduler.getInstance().onVideoRenderingStart();

        final View[] icon = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
                    View root = WindowManagerGlobal.getInstance().getRootView(name);
                    if (name.startsWith("PopupWindow") && root.findViewById(R.id.iv_icon) != null && root.isShown()) {
                        icon[0] = root.findViewById(R.id.iv_icon);
                    }
                }
                return icon[0] != null;
            }
        });
        icon[0].performClick();
        HomeSteps.run(300);

        Intent challenge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChallengeDetailActivity.class.getName(), challenge.getComponent().getClassName());
        assertEquals("c2", challenge.getBundleExtra("router_extra").getString("cid"));
    }
}
