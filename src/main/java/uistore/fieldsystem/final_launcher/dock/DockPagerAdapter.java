/*
 * Pages a fixed list of DockLayout views, one per dock id. The views are built once in the
 * constructor and reused as the pager shows and hides them. Dock operations are routed to the page
 * whose index equals the item's dock id, or the given id for hints, and ids out of range are
 * ignored.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.home.item.BaseItem;

public class DockPagerAdapter extends PagerAdapter
{
	private final List<DockLayout> layouts;
	@Override
	public int getCount()
	{
		return layouts.size();
	}
	@Override
	public boolean isViewFromObject(View view,Object object){
		// The pages are the layouts themselves, so comparing references is enough.
		return (DockLayout)view == (DockLayout)object;
	}
	@Override
	public Object instantiateItem(ViewGroup container,int pos)
	{
		DockLayout layout = layouts.get(pos);
		// A view can have only one parent, so a reused layout is detached from any earlier
		// container before it is added.
		ViewGroup parent = (ViewGroup)(layout.getParent());
		if(parent != null)
		{
			parent.removeView(layout);
		}
		((ViewPager)(container)).addView(layout,0);
		return layout;
	}
	/**
	 * Only detaches the page; the layout and its items are kept for reuse.
	 */
	@Override
	public void destroyItem(ViewGroup container,int pos,Object obj)
	{
		((ViewPager)(container)).removeView((DockLayout)obj);
	}
	protected void refreshDockItem()
	{
		for(DockLayout layout : this.layouts)
		{
			layout.refreshDockItem();
		}
	}
	protected boolean putDockItem(BaseItem item)
	{
		int dock_id = item.getDock();
		return ((dock_id >= 0) && (dock_id < layouts.size())) ? (layouts.get(dock_id).putDockItem(item)) : false;
	}
	/**
	 * The view is removed only when the layout accepted the removal.
	 */
	protected boolean removeDockItem(BaseItem item,View view)
	{
		boolean result = false;
		int dock_id = item.getDock();
		if((dock_id >= 0) && (dock_id < layouts.size()))
		{
			DockLayout layout = layouts.get(dock_id);
			if(layout != null)
			{
				if(layout.removeDockItem(item))
				{
					layout.removeView(view);
					result = true;
				}
			}
		}
		return result;
	}
	protected void proceedDockItemHint(BaseItem item,View view,int dock_id,int x,int y)
	{
		if((dock_id >= 0) && (dock_id < layouts.size()))
		{
			DockLayout layout = layouts.get(dock_id);
			if(layout != null)
			{
				layout.proceedDockItemHint(item,view,x,y);
			}
		}
	}
	protected DockPagerAdapter(MainActivity activity,int dock_num)
	{
		this.layouts = new ArrayList<DockLayout>();
		for(int i = 0;i < dock_num;++i)
		{
			DockLayout layout = new DockLayout(activity,i);
			this.layouts.add(layout);
		}
	}
}
