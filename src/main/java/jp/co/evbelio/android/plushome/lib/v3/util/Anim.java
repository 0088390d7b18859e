/*
 * Static helpers that build property animations on views and usually start them: a looping blink,
 * fades and zooms in and out, a full-screen loading cover, FAB show and hide, and slides scaled to
 * the display height. The class also has a parser that turns animation XML into legacy Animation
 * objects. Most helpers start the animator themselves. blink also returns its running set, and
 * getFadeInObject and getFadeOutObject return theirs unstarted, so callers can combine them or
 * stop them later with clear. Listener parameters are typed as the nested AnimatorListener
 * adapter, whose empty callbacks let callers override only what they need.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;

import jp.co.evbelio.android.plushome.lib.v3.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * アニメーションに使用するメソッド集。
 */
public final class Anim {

    /**
     * TAG.
     */
    public static final String TAG = Anim.class.getName();

    /**
     * Blink
     *
     * @param targetView タゲビュー
     * @param duration 継続時間
     * @return AnimatorSet
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static @NonNull AnimatorSet blink(final @NonNull View targetView,
                                             final int duration) {

        // 第1フェーズ
        ObjectAnimator o1 = ObjectAnimator.ofFloat(targetView, "alpha", 1, 0);
        // Each phase lasts duration ms, so one blink cycle (fade out, then back in) takes twice
        // that; for example, 400 gives an 800 ms cycle.
        o1.setDuration(duration);

        // 第2フェーズ
        ObjectAnimator o2 = ObjectAnimator.ofFloat(targetView, "alpha", 0, 1);
        o2.setDuration(duration);

        // 第一&第二フェーズを起動
        AnimatorSet animatorSet = new AnimatorSet();
        // Sequential order means the fade back to full opacity begins only after the fade out has
        // reached zero.
        animatorSet.playSequentially(o1, o2);

        // 終了の通知
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Kept per listener; because Animator.cancel calls onAnimationCancel before
            // onAnimationEnd, this flag lets onAnimationEnd tell a natural finish from a cancel.
            private boolean mCanceled = false;

            @Override
            public void onAnimationStart(final Animator animation) {
                // Reset on every start, including the restarts triggered below, so one earlier
                // cancel does not block a later manual restart.
                mCanceled = false;
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                // キャンセルされたことを記録
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // A completed cycle restarts the whole set, so the blink loops with no end; it
                // stops only through cancel, for example via clear, which sets the flag before the
                // end callback runs.
                if (!mCanceled) {
                    // ここまで完走したら再実行する
                    animation.start();
                }
            }
        });

        // The set is started here and also returned, so the caller must keep it in order to stop
        // the loop later.
        animatorSet.start();
        return animatorSet;
    }

    /**
     * 全画面のローディング画像を表示。
     *
     * @param c Context
     * @param targetView 対象ビュー
     * @param animate アニメーションするか
     * @return View ローディング画像
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static @NonNull View showLoading(final @NonNull Context c,
                                            final @NonNull ViewGroup targetView,
                                            final boolean animate) {
        // レイアウトの展開
        LayoutInflater inflater = LayoutInflater.from(c);
        // With attachToRoot false, targetView supplies the layout params but the view is not
        // attached; the explicit addView below then appends the cover as the last child.
        View v = inflater.inflate(R.layout.progress_loading_cover_whole, targetView, false);

        targetView.addView(v);

        // アニメーションさせる
        if (animate) {
            // When animate is false, this block is skipped and the cover appears at full opacity
            // at once.
            final Resources resources = c.getResources();

            PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, holderAlpha);
            // The duration comes from the animation_duration_loading integer resource, which
            // hideLoading also uses, so the fade in and fade out take equal time.
            objectAnimator.setDuration(resources.getInteger(R.integer.animation_duration_loading));
            objectAnimator.start();
        }

        // The caller must keep this view and pass it, with the same targetView, to hideLoading to
        // take the cover down.
        return v;
    }

    /**
     * ローディング画像を破棄。
     *
     * @param c Context
     * @param targetView 対象ビュー
     * @param loadingView ローディング画像
     * @param animate アニメーションするか
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void hideLoading(final @NonNull Context c,
                                   final @NonNull ViewGroup targetView,
                                   final View loadingView,
                                   final boolean animate) {
        if (!animate) {
            // Without animation the cover is removed at once, with no fade.
            targetView.removeView(loadingView);
        } else {
            // アニメーションさせる
            final Resources resources = c.getResources();

            PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(loadingView, holderAlpha);
            objectAnimator.setDuration(resources.getInteger(R.integer.animation_duration_loading));
            // Removal waits for onAnimationEnd, which also fires after a cancel, so the cover is
            // removed whether the fade completes or is canceled.
            objectAnimator.addListener(new AnimatorListener() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    targetView.removeView(loadingView);
                }
            });
            objectAnimator.start();
        }
    }

    /**
     * FABを表示させる。
     *
     * @param c Context
     * @param button FAB
     * @param startDelay アニメーション開始までのディレイ
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void showFab(final @NonNull Context c,
                               final @NonNull FloatingActionButton button,
                               final int startDelay) {
        final Resources resources = c.getResources();

        // Rotation 180 to 360 with scale 0 to 1 makes the button spin half a turn while growing
        // from nothing; hideFab plays the mirror image, 0 to 180 while shrinking.
        PropertyValuesHolder holderRotation = PropertyValuesHolder.ofFloat("rotation", 180f, 360f);
        PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1.0f);
        PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(button,
                holderRotation, holderScaleX, holderScaleY);
        // The duration comes from the animation_duration_fab resource, which hideFab also uses.
        objectAnimator.setDuration(resources.getInteger(R.integer.animation_duration_fab));
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        objectAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                // Visibility is set when the animation starts, not when showFab is called, so
                // during startDelay the button keeps its previous visibility.
                button.setVisibility(View.VISIBLE);
            }
        });

        // Only a positive delay is applied; zero or a negative value leaves the animator's
        // existing start delay as it is.
        if (startDelay > 0) {
            objectAnimator.setStartDelay(startDelay);
        }
        objectAnimator.start();
    }

    /**
     * FABを消す。
     *
     * @param c Context
     * @param button FAB
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void hideFab(final @NonNull Context c,
                               final @NonNull FloatingActionButton button) {
        final Resources resources = c.getResources();

        // No listener changes visibility here, so after the run the button keeps its current
        // visibility at scale 0, and showFab can grow it again.
        PropertyValuesHolder holderRotation = PropertyValuesHolder.ofFloat("rotation", 0f, 180f);
        PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0);
        PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(button,
                holderRotation, holderScaleX, holderScaleY);
        objectAnimator.setDuration(resources.getInteger(R.integer.animation_duration_fab));
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        objectAnimator.start();
    }

    /**
     * フェードインアニメーションのInstanceを取得。
     *
     * @param c Context
     * @param view タゲビュー
     * @param duration アニメーションの間隔
     * @param startDelay 開始までのディレイ
     * @param animatorListener リスナー
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static @NonNull ObjectAnimator getFadeInObject(final @NonNull Context c,
                                                          final @NonNull View view,
                                                          final long duration,
                                                          final long startDelay,
                                                          final @Nullable AnimatorListener animatorListener) {
        // Alpha runs from 0 to 1 with the default interpolator, and the animator is returned
        // unstarted so callers can add it to a set or start it later.
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, holderAlpha);
        objectAnimator.setDuration(duration);
        // startDelay is applied as given, including zero, whereas showFab and slideToBottom skip
        // non-positive values.
        objectAnimator.setStartDelay(startDelay);
        if (animatorListener != null) {
            objectAnimator.addListener(animatorListener);
        }

        return objectAnimator;
    }

    /**
     * フェードインアニメーションをかける。
     *
     * @param c Context
     * @param view タゲビュー
     * @param duration アニメーションの間隔
     * @param startDelay 開始までのディレイ
     * @param animatorListener リスナー
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void fadeIn(final @NonNull Context c,
                              final @NonNull View view,
                              final long duration,
                              final long startDelay,
                              final @Nullable AnimatorListener animatorListener) {
        // Starts the getFadeInObject animator at once; nothing is returned, so only the listener
        // can observe its progress or end.
        getFadeInObject(c, view, duration, startDelay, animatorListener).start();
    }

    /**
     * フェードアウトアニメーションのObjectを取得。
     *
     * @param c Context
     * @param view タゲビュー
     * @param duration アニメーションの間隔
     * @param startDelay 開始までのディレイ
     * @param animatorListener リスナー
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static @NonNull ObjectAnimator getFadeOutObject(final @NonNull Context c,
                                                 final @NonNull View view,
                                                 final long duration,
                                                 final long startDelay,
                                                 final @Nullable AnimatorListener animatorListener) {
        // Mirror of getFadeInObject, with alpha running from 1 to 0; after it finishes the view
        // stays in the layout at zero alpha.
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, holderAlpha);
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(startDelay);
        if (animatorListener != null) {
            objectAnimator.addListener(animatorListener);
        }

        return objectAnimator;
    }

    /**
     * フェードアウトアニメーションをかける。
     *
     * @param c Context
     * @param view タゲビュー
     * @param duration アニメーションの間隔
     * @param startDelay 開始までのディレイ
     * @param animatorListener リスナー
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void fadeOut(final @NonNull Context c,
                               final @NonNull View view,
                               final long duration,
                               final long startDelay,
                               final @Nullable AnimatorListener animatorListener) {
        // Starts the getFadeOutObject animator at once, with the same delay and listener rules.
        getFadeOutObject(c, view, duration, startDelay, animatorListener).start();
    }

    /**
     * ズームインアニメーション。
     *
     * @param c Context
     * @param view タゲビュー
     * @param duration アニメーションの間隔
     * @param startDelay 開始までのディレイ
     * @param animatorListener リスナー
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void zoomIn(final @NonNull Context c,
                              final @NonNull View view,
                              final long duration,
                              final long startDelay,
                              final @Nullable AnimatorListener animatorListener) {
        // Scales from 0 to 1 about the view's pivot, which is the view's center unless set
        // otherwise, so the view grows outward from the middle.
        PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1.0f);
        PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                holderScaleX, holderScaleY);
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(startDelay);
        // FastOutSlowIn starts quickly and eases into the final scale, the same curve that the FAB
        // and slide helpers use.
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        if (animatorListener != null) {
            objectAnimator.addListener(animatorListener);
        }

        objectAnimator.start();
    }

    /**
     * ズームアウトアニメーション。
     *
     * @param c Context
     * @param view タゲビュー
     * @param duration アニメーションの間隔
     * @param startDelay 開始までのディレイ
     * @param animatorListener リスナー
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void zoomOut(final @NonNull Context c,
                              final @NonNull View view,
                              final long duration,
                              final long startDelay,
                              final @Nullable AnimatorListener animatorListener) {
        // Reverse of zoomIn: the view ends at scale 0 but keeps its visibility and its space in
        // the layout.
        PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0);
        PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                holderScaleX, holderScaleY);
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        if (animatorListener != null) {
            objectAnimator.addListener(animatorListener);
        }

        objectAnimator.start();
    }

    /**
     * 上から下方向へスライドさせる動き。
     *
     * @param c Context
     * @param wm WindowManager
     * @param view タゲビュー
     * @param animatorListener リスナー
     * @param startOffset アニメーションまでの遅延
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void slideToBottom(final @NonNull Context c,
                                     final @NonNull WindowManager wm,
                                     final @NonNull View view,
                                     final @Nullable AnimatorListener animatorListener,
                                     final int startOffset) {

        final Resources resources = c.getResources();
        final Display display = wm.getDefaultDisplay();
        final Point p = new Point();
        // getSize fills p with the display size in pixels; only the height p.y is used.
        display.getSize(p);
        Log.d(TAG, "height:" + p.y);

        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        // The start offset is -p.y + 0.75 p.y = -0.25 p.y; a 1920 px height gives -480, so the
        // view starts a quarter screen above its place and drops to 0 while fading in.
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", p.y * -1f + p.y * 0.75f, 0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, holderAlpha, holderY);
        // The duration comes from the animation_duration_slide resource, which slideToTop also
        // uses.
        objectAnimator.setDuration(resources.getInteger(R.integer.animation_duration_slide));
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());

        // Only a positive startOffset becomes the start delay, in milliseconds.
        if (startOffset > 0) {
            objectAnimator.setStartDelay(startOffset);
        }

        if (animatorListener != null) {
            objectAnimator.addListener(animatorListener);
        }

        objectAnimator.start();
    }

    /**
     * 下から上方向へスライドさせる動き。
     *
     * @param c Context
     * @param wm WindowManager
     * @param view タゲビュー
     * @param animatorListener リスナー
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void slideToTop(final @NonNull Context c,
                                  final @NonNull WindowManager wm,
                                  final @NonNull View view,
                                  final @Nullable AnimatorListener animatorListener) {

        final Resources resources = c.getResources();
        final Display display = wm.getDefaultDisplay();
        final Point p = new Point();
        display.getSize(p);
        Log.d(TAG, "height:" + p.y);

        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        // The start offset is p.y - 0.75 p.y = 0.25 p.y; a 1920 px height gives +480, so the view
        // starts a quarter screen below its place and rises to 0, with no delay option.
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", p.y - p.y * 0.75f, 0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, holderAlpha, holderY);
        objectAnimator.setDuration(resources.getInteger(R.integer.animation_duration_slide));
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        if (animatorListener != null) {
            objectAnimator.addListener(animatorListener);
        }

        objectAnimator.start();
    }

    /**
     * 現在走らしているアニメーションを削除する。
     *
     * @param animator Animator (blinkのAnimatorSetも可)
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void clear(final @Nullable Animator animator) {
        // A null animator is ignored, so nothing happens for a reference that was never assigned.
        if (animator != null) {
            // Cancel runs before the listeners are removed, so they still receive
            // onAnimationCancel and onAnimationEnd; for blink this sets the flag that stops the
            // restart, and for hideLoading it removes the cover.
            if (animator.isStarted() || animator.isRunning()) {
                animator.cancel();
            }
            // Only ValueAnimator and its subclasses, such as ObjectAnimator, have update
            // listeners; the AnimatorSet from blink skips this step.
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).removeAllUpdateListeners();
            }
            // After this the animator holds no listeners, so a later restart would neither loop
            // nor remove any view.
            animator.removeAllListeners();
        }
    }

    /**
     * XMLからアニメーションを生成する。
     *
     * @param c Context
     * @param parser XmlPullParser
     * @param parent AnimationSet
     * @param attrs AttributeSet
     * @return Animation
     * @throws IOException IOException
     * @throws XmlPullParserException XmlPullParserException
     */
    public static Animation createAnimationFromResource(final @NonNull Context c,
                                                        final @NonNull XmlPullParser parser,
                                                        final @Nullable AnimationSet parent,
                                                        final @NonNull AttributeSet attrs)
            throws XmlPullParserException, IOException
    {
        Animation anim = null;

        int type;
        // The entry depth marks the element whose children this call reads; it is 0 when the call
        // starts at the beginning of the document.
        int depth = parser.getDepth();

        // 現在の階層の終了タグまたは文書の終わりまで読み進める
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {

            // Text, child end tags and other events are skipped; only start tags create
            // animations.
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            switch (parser.getName()) {
                case "set":
                    // The nested call reads every child of this set up to the set's end tag and
                    // adds each child to it, so afterwards the parser sits on the closing set tag.
                    anim = new AnimationSet(c, attrs);
                    createAnimationFromResource(c, parser, (AnimationSet) anim, attrs);
                    break;

                case "alpha":
                    anim = new AlphaAnimation(c, attrs);
                    break;

                case "scale":
                    anim = new ScaleAnimation(c, attrs);
                    break;

                case "rotate":
                    anim = new RotateAnimation(c, attrs);
                    break;

                case "translate":
                    anim = new TranslateAnimation(c, attrs);
                    break;

                default:
                    // Any tag other than set, alpha, scale, rotate or translate aborts the whole
                    // parse with this message.
                    throw new RuntimeException("Unknown animation name: " + parser.getName());
            }
            // With a parent, each new animation is added to it and anim is reset to null, so a
            // call with a parent always returns null.
            if (parent != null) {
                parent.addAnimation(anim);
                anim = null;
            }
        }
        // For <set><alpha/><scale/></set> at top level, the set is built, the nested call adds
        // alpha and scale to it, and the set is returned; with several top-level elements, only
        // the last one is returned.
        return anim;
    }

    /**
     * AnimationListener.<br>
     * 必要なメソッドだけを上書きできるよう、全メソッドを空実装したもの。
     */
    public abstract static class AnimationListener implements Animation.AnimationListener {

        /**
         * The empty callbacks let a subclass override only the events it needs.
         */
        @Override
        public void onAnimationStart(final Animation animation) {
            //NOP
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            //NOP
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
            //NOP
        }
    }

    /**
     * AnimatorListener.<br>
     * 必要なメソッドだけを上書きできるよう、全メソッドを空実装したもの。
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public abstract static class AnimatorListener implements Animator.AnimatorListener {
        /**
         * In this file the simple name AnimatorListener resolves to this nested class, so every
         * listener parameter above accepts only its subclasses, not a plain
         * Animator.AnimatorListener.
         */
        @Override
        public void onAnimationStart(final Animator animation) {
            //NOP
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        //NOP
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        //NOP
        }

        /**
         * hideLoading overrides this callback to remove the loading cover, while showFab overrides
         * onAnimationStart instead.
         */
        @Override
        public void onAnimationEnd(final Animator animation) {
        //NOP
        }
    }
}
