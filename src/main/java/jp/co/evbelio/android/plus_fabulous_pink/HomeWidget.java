/*
 * Declares an empty subclass in this package, so this theme's widget keeps the plus_theme base
 * class behavior unchanged.
 */
package jp.co.evbelio.android.plus_fabulous_pink;

public class HomeWidget extends jp.co.evbelio.android.plus_theme.HomeWidget {}
