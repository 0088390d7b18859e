/*
 * Robolectric tests of Anim's helpers on a plain activity whose content is a FrameLayout. They
 * cover the loading cover, showing and hiding a floating action button, a repeating blink, the
 * fade, zoom and slide animators, and building Animation objects from XML. Time is advanced by
 * running the main looper for set spans or single tasks. Each assertion then reads the value an
 * animator has reached after that time.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.util.Xml;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.StringReader;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

/**
 * Anim's covers, FAB moves, view animators and XML animations.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimTest {

    /**
     * An activity with the app's theme.
     */
    private Activity mActivity;

    /**
     * The activity's content.
     */
    private FrameLayout mRoot;

    @Before
    public void setUp() {
        // setup runs create through resume, so the window and window manager exist before any
        // animator starts.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new FrameLayout(mActivity);
        mActivity.setContentView(mRoot);
    }

    @Test
    public void loadingCoverFadesInAndIsRemoved() {
        // With animation on, the cover is added at alpha 0 and fades to 1. 400 ms of looper time
        // is enough for the fade to end.
        View cover = Anim.showLoading(mActivity, mRoot, true);
        assertSame(mRoot, cover.getParent());
        assertTrue(((FrameLayout) cover).getChildAt(0) instanceof ProgressBar);
        assertEquals(0f, cover.getAlpha(), 0.01f);
        idle(400);
        assertEquals(1f, cover.getAlpha(), 0.01f);

        // With animation on, the cover is removed only when its fade ends, so it is still attached
        // right after the call.
        Anim.hideLoading(mActivity, mRoot, cover, true);
        assertEquals(1, mRoot.getChildCount());
        idle(400);
        assertEquals(0, mRoot.getChildCount());

        // With animation off, showing and hiding act at once, so the root is empty without any
        // idling.
        Anim.hideLoading(mActivity, mRoot, Anim.showLoading(mActivity, mRoot, false), false);
        assertEquals(0, mRoot.getChildCount());
    }

    @Test
    public void fabScalesInVisibleAfterItsDelayAndOut() {
        FloatingActionButton fab = new FloatingActionButton(mActivity);
        mRoot.addView(fab);
        // Starting INVISIBLE shows that showFab makes the button visible only after its 200 ms
        // delay.
        fab.setVisibility(View.INVISIBLE);

        // Started animators take their first values at once; a delayed one waits.
        Anim.showFab(mActivity, fab, 200);
        assertEquals(View.INVISIBLE, fab.getVisibility());
        idle(500);
        // After 500 ms the scale-in has ended at full size with a full 360-degree turn.
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(1f, fab.getScaleX(), 0.01f);
        assertEquals(360f, fab.getRotation(), 0.01f);

        Anim.hideFab(mActivity, fab);
        idle(400);
        // hideFab scales the button down to 0; only Y is checked here.
        assertEquals(0f, fab.getScaleY(), 0.01f);
    }

    @Test
    public void blinkRepeatsUntilCleared() {
        View view = new View(mActivity);
        final int[] ends = new int[1];
        // Blinks with a 100 ms step; the set starts again after each end, so the listener sees
        // repeated ends while it stays started.
        AnimatorSet blink = Anim.blink(view, 100);
        blink.addListener(new Anim.AnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                ends[0]++;
            }
        });

        // A blink never lets the looper go idle, so it is stepped one task at a time.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops after two ends or 1000 tasks, whichever comes first, so a blink that never ends
        // fails the count instead of hanging.
        for (int i = 0; i < 1000 && ends[0] < 2; i++) {
            looper.runOneTask();
        }
        assertEquals(2, ends[0]);
        assertTrue(blink.isStarted());

        // After clear and the remaining tasks, the set is no longer started and the view's alpha
        // is back at 1.
        Anim.clear(blink);
        for (int i = 0; i < 100; i++) {
            looper.runOneTask();
        }
        assertFalse(blink.isStarted());
        assertEquals(1f, view.getAlpha(), 0.01f);
    }

    @Test
    public void viewAnimatorsReachTheirEnds() {
        View faded = new View(mActivity);
        View zoomed = new View(mActivity);
        View down = new View(mActivity);
        View up = new View(mActivity);
        final int[] ends = new int[1];
        Anim.AnimatorListener listener = new Anim.AnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                ends[0]++;
            }
        };

        Anim.fadeOut(mActivity, faded, 100, 0, listener);
        Anim.zoomOut(mActivity, zoomed, 100, 0, null);
        // slideToBottom starts the view above its place (negative translationY) and slideToTop
        // starts it below (positive), and both end at 0.
        Anim.slideToBottom(mActivity, mActivity.getWindowManager(), down, null, 0);
        Anim.slideToTop(mActivity, mActivity.getWindowManager(), up, null);
        // These hold before any idling because a started animator applies its first value at once.
        assertTrue(down.getTranslationY() < 0);
        assertTrue(up.getTranslationY() > 0);
        idle(600);
        assertEquals(0f, faded.getAlpha(), 0.01f);
        assertEquals(0f, zoomed.getScaleX(), 0.01f);
        assertEquals(0f, down.getTranslationY(), 0.01f);
        assertEquals(0f, up.getTranslationY(), 0.01f);
        // The slide to top also leaves the view fully opaque.
        assertEquals(1f, up.getAlpha(), 0.01f);

        Anim.fadeIn(mActivity, faded, 100, 0, listener);
        Anim.zoomIn(mActivity, zoomed, 100, 0, null);
        idle(200);
        assertEquals(1f, faded.getAlpha(), 0.01f);
        assertEquals(1f, zoomed.getScaleY(), 0.01f);
        // Only fadeOut and fadeIn were given the listener, so exactly two ends are counted;
        // zoomOut and zoomIn passed null.
        assertEquals(2, ends[0]);
    }

    @Test
    public void animationsAreBuiltFromXml() throws Exception {
        // slide_in_left has a set as its root, so a new AnimationSet holding the child animations
        // is returned.
        XmlResourceParser set = mActivity.getResources().getAnimation(android.R.anim.slide_in_left);
        Animation anim = Anim.createAnimationFromResource(mActivity, set, null, Xml.asAttributeSet(set));
        assertTrue(anim instanceof AnimationSet);
        assertFalse(((AnimationSet) anim).getAnimations().isEmpty());

        XmlResourceParser alpha = mActivity.getResources().getAnimation(android.R.anim.fade_in);
        AnimationSet parent = new AnimationSet(false);
        // When a parent set is passed, the single alpha element is added to it and null is
        // returned instead of the animation.
        assertNull(Anim.createAnimationFromResource(mActivity, alpha, parent, Xml.asAttributeSet(alpha)));
        assertTrue(parent.getAnimations().get(0) instanceof AlphaAnimation);

        XmlPullParser unknown = Xml.newPullParser();
        unknown.setInput(new StringReader("<wobble/>"));
        try {
            // An unknown tag makes the builder throw a RuntimeException whose message names the
            // tag.
            Anim.createAnimationFromResource(mActivity, unknown, null, Xml.asAttributeSet(unknown));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unknown animation name: wobble", e.getMessage());
        }
    }

    /**
     * Lets the main looper run for a while.
     *
     * @param millis how long
     */
    private static void idle(final long millis) {
        // idleFor advances the looper clock by the given time and runs every task that comes due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
