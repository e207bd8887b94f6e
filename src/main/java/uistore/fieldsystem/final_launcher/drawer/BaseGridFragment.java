/*
 * Base for the drawer's grid pages. It captures the host activity as the long-click listener when
 * the activity implements the interface, and it keeps a manager-mode flag that DrawerFragment sets
 * on each grid. Subclasses implement reload, which DrawerFragment calls when a page is shown or
 * becomes a neighbour.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.app.Activity;

import uistore.fieldsystem.final_launcher.BaseFragment;

public abstract class BaseGridFragment extends BaseFragment {

    public static interface DrawerGridListener {
        public void onDrawerAppLongClicked();
    }

    private DrawerGridListener listener = null;
    private boolean isManagerMode = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DrawerGridListener) {
            listener = (DrawerGridListener) activity;
        }
    }

    /**
     * Returns null when the attached activity does not implement DrawerGridListener, so callers
     * must check it.
     */
    protected final DrawerGridListener getDrawerGridListener() {
        return this.listener;
    }

    protected boolean isDrawerManagerMode() {
        return this.isManagerMode;
    }

    protected void setDrawerManagerMode(boolean isManagerMode) {
        this.isManagerMode = isManagerMode;
    }

    protected abstract void reload();
}
