/*
 * Checks whether the home app named by the home_package string resource can be launched. If the
 * package manager returns a launch intent for it, this screen starts that app and closes at once.
 * Otherwise it shows the install layout, whose button opens the store details page for that
 * package.
 */
package jp.co.evbelio.android.plus_theme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * ホームアプリのインストール確認画面。
 * インストール済みならホームアプリを開き、未インストールならストアへ案内する。
 */
public class HomeInstallCheckActivity extends Activity {

    /**
     * ストアの詳細ページ.
     */
    private static final String MARKET_URL = "market://details?id=";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String homePackage = getString(R.string.home_package);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(homePackage);
        if (launchIntent != null) {
            // インストール済み: ホームアプリを開く
            startActivity(launchIntent);
            // Finishing and returning here keep this screen off the back stack and stop the
            // install layout from being inflated.
            finish();
            return;
        }

        // 未インストール: インストールを案内する
        setContentView(R.layout.activity_home_install_check);
        findViewById(R.id.install_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + homePackage)));
            }
        });
    }
}
