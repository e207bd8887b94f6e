/*
 * Starts MainActivity and finishes at once, so this entry activity does not stay on the back
 * stack.
 */
package uistore.fieldsystem.final_launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LauncherActivity extends Activity {
	@Override
	public void onCreate(Bundle saved_state) {
		super.onCreate(saved_state);
		
		// インテントの生成
		Intent intent = new Intent(this, MainActivity.class);
		
		// インテントの実行
		startActivity(intent);
		finish();
	}
}
