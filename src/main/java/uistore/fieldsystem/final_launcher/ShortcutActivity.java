/*
 * Answers a create-shortcut request by returning RESULT_OK with extras that describe a shortcut
 * opening GetListPage, using the customize icon and label, then finishes without showing any UI.
 */
package uistore.fieldsystem.final_launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import jp.co.teltetia.targetList.GetListPage;

public class ShortcutActivity extends Activity {
	@Override
	protected void onCreate(Bundle saved_state) {
		super.onCreate(saved_state);
		
		// インテントの生成
		Intent intent = new Intent(this, GetListPage.class);
		// The icon is passed as a package and resource reference rather than as a bitmap.
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.customize_icon);
		String label = getString(R.string.opt_home_item_customize);
		
		// 自身の設定
		Intent data = new Intent();
		data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		data.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
		this.setResult(Activity.RESULT_OK, data);
		
		finish();
	}
}
