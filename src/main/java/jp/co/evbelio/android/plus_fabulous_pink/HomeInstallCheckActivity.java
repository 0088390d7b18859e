/*
 * Declares an empty subclass in this package, so this theme's install-check activity keeps the
 * plus_theme base class behavior unchanged.
 */
package jp.co.evbelio.android.plus_fabulous_pink;

public class HomeInstallCheckActivity extends jp.co.evbelio.android.plus_theme.HomeInstallCheckActivity {}
