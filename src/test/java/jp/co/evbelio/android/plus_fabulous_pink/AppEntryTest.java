/*
 * Robolectric tests that drive the app's entry points the way the system starts them: the launcher
 * activity with and without the home app, the live wallpaper engine and the home widget. The
 * package manager and app widget manager shadows register the home app and create widgets. Intents
 * the code starts are popped back from the activity or application shadows. The wallpaper test
 * draws through a bitmap-backed SurfaceHolder, so the result can be checked pixel by pixel.
 */
package jp.co.evbelio.android.plus_fabulous_pink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import jp.co.evbelio.android.plus_theme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The app's entry points, started from the manifest as Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppEntryTest {

    /**
     * The home app that applies the theme.
     */
    private static final String HOME_PACKAGE = "jp.co.evbelio.android.plushome";

    @Test
    public void launcherOpensInstalledHomeAppAndFinishes() {
        // The package has to match the home_package string the activity reads. The MAIN/LAUNCHER
        // filter is what lets getLaunchIntentForPackage find this activity.
        ComponentName home = new ComponentName(HOME_PACKAGE, HOME_PACKAGE + ".Home");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(home, filter);

        // setupActivity runs onCreate through onResume, so the launch and finish have already
        // happened when it returns.
        HomeInstallCheckActivity activity = Robolectric.setupActivity(HomeInstallCheckActivity.class);

        // getNextStartedActivity pops the first intent the activity started, which must target the
        // registered home component.
        assertEquals(home, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherWithoutHomeAppSendsInstallButtonToStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launch intent for this app must name HomeInstallCheckActivity. Building
        // the activity with that intent mirrors a launcher start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeInstallCheckActivity.class.getName(), launch.getComponent().getClassName());

        HomeInstallCheckActivity activity = Robolectric.buildActivity(HomeInstallCheckActivity.class, launch)
                .setup().get();
        // No home app is registered in this test, so no launch intent is found and the activity
        // stays open on the install layout.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.install_button).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page URI is the details prefix followed by the home package.
        assertEquals(Uri.parse("market://details?id=" + HOME_PACKAGE), store.getData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperEngineFillsTheSurfaceWithTheWallpaper() {
        // setupService creates the service, and onCreateEngine is then called directly, without
        // attaching the engine to a real window.
        WallpaperService.Engine engine = Robolectric.setupService(HomeWallpaperService.class).onCreateEngine();
        // The engine sizes the drawable from the canvas, and that canvas wraps this 30x50 bitmap.
        Bitmap surface = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
        BitmapHolder holder = new BitmapHolder(surface);

        // onSurfaceChanged calls draw with this holder, which locks one canvas and posts it once.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 30, 50);

        assertEquals(1, holder.mPosted);
        // Checking the opposite corners (0,0) and (29,49) shows the drawable covers the whole
        // bitmap. NATIVE graphics mode is what gives real pixel values here.
        assertEquals(0xFFF8BBD0, surface.getPixel(0, 0));
        assertEquals(0xFFF8BBD0, surface.getPixel(29, 49));
    }

    @Test
    public void widgetUpdateGivesEachIdTheLayoutThatOpensTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        // createWidgets makes HomeWidget update two new ids and inflates the layout it sets for
        // each. Clicking each view fires the pending intent bound to it.
        for (int id : widgets.createWidgets(HomeWidget.class, R.layout.widget_home, 2)) {
            View view = widgets.getViewFor(id);
            // The inflated root is the widget_icon view itself, the view onUpdate gave the click
            // intent.
            assertEquals(R.id.widget_icon, view.getId());
            view.performClick();
            // The pending intent starts through the application, so the intent is read from the
            // application shadow. It must resolve to this app's launcher activity.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(HomeInstallCheckActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    /**
     * A surface holder that draws into a bitmap.
     */
    private static final class BitmapHolder implements SurfaceHolder {

        /**
         * The surface's pixels.
         */
        private final Bitmap mBitmap;

        /**
         * How many canvases were posted.
         */
        private int mPosted;

        BitmapHolder(final Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        public Canvas lockCanvas() {
            // Every lock wraps the same bitmap, so all drawing lands in it and the canvas size
            // always equals the bitmap size.
            return new Canvas(mBitmap);
        }

        @Override
        public Canvas lockCanvas(final Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(final Canvas canvas) {
            // Only counts posts; the pixels are already in the bitmap.
            mPosted++;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }

        @Override
        public void addCallback(final Callback callback) { }

        @Override
        public void removeCallback(final Callback callback) { }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(final int type) { }

        @Override
        public void setFixedSize(final int width, final int height) { }

        @Override
        public void setSizeFromLayout() { }

        @Override
        public void setFormat(final int format) { }

        @Override
        public void setKeepScreenOn(final boolean screenOn) { }

        @Override
        public Surface getSurface() {
            // The wallpaper draw path uses only lockCanvas and unlockCanvasAndPost, so no Surface
            // is needed.
            return null;
        }
    }
}
