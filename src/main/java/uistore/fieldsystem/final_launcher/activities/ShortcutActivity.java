/*
 * Answers a shortcut-creation request at once, with no UI. It builds a result whose shortcut
 * intent opens GetListPage and carries the customize icon and the option_customize title, returns
 * it as RESULT_OK and finishes.
 */
package uistore.fieldsystem.final_launcher.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import jp.co.teltetia.targetList.GetListPage;

import uistore.fieldsystem.final_launcher.R;

public class ShortcutActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // インテントを定義
        Intent intent = new Intent(this, GetListPage.class);

        // アイコンを設定
        Parcelable resource = Intent.ShortcutIconResource.fromContext(this, R.drawable.customize_icon);

        // タイトルを設定
        String title = getString(R.string.option_customize);

        // 結果を設定
        Intent result = new Intent();
        result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, resource);
        result.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

        // The result must be set before finish for the caller to receive it.
        setResult(RESULT_OK, result);
        finish();
    }
    
}
