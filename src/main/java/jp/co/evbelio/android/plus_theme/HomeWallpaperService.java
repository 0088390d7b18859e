/*
 * Live wallpaper service whose engine paints the wallpaper drawable resource over the whole
 * surface. The engine redraws whenever the surface changes and whenever it becomes visible again.
 * Each draw locks a canvas, sizes the drawable to it, draws it and posts the canvas.
 */
package jp.co.evbelio.android.plus_theme;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;

/**
 * テーマの壁紙画像を描くライブ壁紙。
 */
public class HomeWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new HomeEngine();
    }

    /**
     * 壁紙画像を画面全体に描くエンジン。
     */
    private class HomeEngine extends Engine {

        @Override
        public void onSurfaceChanged(final SurfaceHolder holder, final int format,
                                     final int width, final int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw(holder);
        }

        @Override
        public void onVisibilityChanged(final boolean visible) {
            super.onVisibilityChanged(visible);
            // Only becoming visible triggers a draw; hiding draws nothing.
            if (visible) {
                draw(getSurfaceHolder());
            }
        }

        /**
         * 壁紙画像をサーフェス全体に描く。
         *
         * @param holder SurfaceHolder
         */
        private void draw(final @NonNull SurfaceHolder holder) {
            Canvas canvas = holder.lockCanvas();
            // lockCanvas can return null when there is no valid surface, and then there is nothing
            // to draw or unlock.
            if (canvas == null) {
                return;
            }
            try {
                Drawable wallpaper = ContextCompat.getDrawable(HomeWallpaperService.this,
                        R.drawable.wallpaper);
                // Bounds equal to the canvas size stretch the image to fill it whatever its own
                // size. For example, a 30x50 canvas gives bounds (0,0,30,50).
                wallpaper.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                wallpaper.draw(canvas);
            } finally {
                // Posting in finally releases the lock even if loading or drawing the drawable
                // throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
