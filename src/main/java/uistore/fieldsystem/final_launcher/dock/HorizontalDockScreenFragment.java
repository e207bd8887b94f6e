/*
 * Dock page for a bottom dock: inflates the horizontal screen layout and hands its hint image to
 * the base class through setHintView.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ScreenFragment;

public class HorizontalDockScreenFragment extends DockScreenFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dock_screen_h,
				container, false);

		ImageView hint = (ImageView) view.findViewById(R.id.dock_screen_hint);
		setHintView(hint);

		return view;
	}

	@Override
	protected ScreenFragment.DraggingInfo createDraggingInfo() {
		// Passes 5 and 1 to DraggingInfo; IDS in DockScreenFragment likewise has five column
		// entries.
		return new ScreenFragment.DraggingInfo(5, 1);
	}
}
