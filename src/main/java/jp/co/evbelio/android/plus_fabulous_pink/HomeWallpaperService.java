/*
 * Declares an empty subclass in this package, so this theme's wallpaper service keeps the
 * plus_theme base class behavior unchanged.
 */
package jp.co.evbelio.android.plus_fabulous_pink;

public class HomeWallpaperService extends jp.co.evbelio.android.plus_theme.HomeWallpaperService {}
