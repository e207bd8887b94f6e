/*
 * Shows the dock as a vertical strip: it inflates the vertical dock layout, hands its hint image
 * to the base class, and supplies dragging info for a grid of one column by five rows in which the
 * column and row chosen for putting an item are swapped.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ScreenFragment;

public class VerticalDockScreenFragment extends DockScreenFragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dock_screen_v, container, false);
        setHintView((ImageView) view.findViewById(R.id.dock_screen_hint));
        return view;
    }

    @Override
    protected ScreenFragment.DraggingInfo createDraggingInfo() {
        // One column by five rows, the vertical shape of the dock.
        return new VerticalDockDraggingInfo(1, 5);
    }

    /**
     * Each override returns the base class's value for the other axis, so a position the base
     * computes across columns lands on a row in this one-column layout.
     */
    private static class VerticalDockDraggingInfo extends ScreenFragment.DraggingInfo {
        public VerticalDockDraggingInfo(int colsNum, int rowsNum) {
            super(colsNum, rowsNum);
        }

        @Override
        protected int getColumnForPutting() {
            return super.getRowForPutting();
        }

        @Override
        protected int getRowForPutting() {
            return super.getColumnForPutting();
        }
    }
}
