/*
 * Holds a fixed list of HomeScreen pages and serves them to a looping ViewPager, translating
 * between list indexes and home screen ids. Ids are centred in a range of SCREENS_MAX slots, so
 * index i has id (SCREENS_MAX - count) / 2 + i. Items carry these ids, and putHomeItem,
 * removeHomeItem and proceedHomeItemHint turn an id or an index back into a screen before
 * delegating to it.
 */
package uistore.fieldsystem.final_launcher.home;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.home.item.BaseItem;

public class HomePagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return screens.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (HomeScreen) view == (HomeScreen) object;
    }

    @Override
    public Object instantiateItem(ViewGroup page_container, int current_item)
    { //LoopPagerで変則される位置を求めたい
        // current_item indexes screens directly, so it must stay below getCount.
        HomeScreen screen = screens.get(current_item);
        // The same screen can be requested again while still attached, so it is detached first;
        // adding a view that already has a parent would throw.
        ViewGroup parent = ((ViewGroup) screen.getParent());  //Pagerが変則しているので剥がさないといけない
        if (parent != null)
        {
            parent.removeView(screen);
        }
        ((ViewPager) page_container).addView(screen, 0);
        return screen;
    }

    @Override
    public void destroyItem
            (ViewGroup page_container, int current_item, Object object) {
        ((ViewPager) page_container).removeView((HomeScreen) object);
    }

    protected boolean putHomeItem(BaseItem item)
    {
        //指定アイテムをおく
        int index = getItemIndexFromHomeId(item.getScreen());
        // An id outside the range, such as the -1 given to a dragged item, is refused; with 5
        // screens the base is 1, so -1 maps to index -2.
        if ((index >= 0) && (index < screens.size()))
        {
            //範囲内チェック
            HomeScreen screen = screens.get(index);
            return screen.putHomeItem(item);
        }
        else
        {
            //error
            return false;
        }

    }

    protected boolean removeHomeItem(BaseItem item, View item_view)
    {
        //指定アイテムを取り除く
        boolean r = false;
        int index = getItemIndexFromHomeId(item.getScreen());
        if ((index >= 0) && (index < screens.size()))
        {
            //範囲内チェックOK
            HomeScreen screen = screens.get(index);
            if (screen != null)
            {
                //スクリーンがあるか
                if (screen.removeHomeItem(item) == true)
                {
                    //処理
                    screen.removeView(item_view);
                    r = true;
                }
            }
        }

        return r;
    }


    /**
     * index is a list index, not a home id, and out-of-range values are ignored.
     */
    protected void proceedHomeItemHint(BaseItem item, View item_view, int index, int x, int y)
    {
        //指定アイテムの配置ヒントを処理する
        if ( ( index >= 0 ) && ( index < screens.size () ) )
        {
            //範囲内チェックOK
            HomeScreen screen = screens.get ( index );
            if ( screen != null )
            {
                //みずからの処理
                screen.proceedHomeItemHint (item, item_view, x, y);
            }
        }
    }

    protected int getHomeIdFromCurrentItem(int current_item)
    {
        int length = screens.size ();
        int id_base = ( SCREENS_MAX - length ) / 2;
        // current_item is folded by the screen count; with 5 screens the base is 1, so item 7
        // gives 1 + 2 = 3.
        return id_base + ( ( current_item ) % length );
    }

    protected int getItemIndexFromHomeId(int home_id) {
        int id_base = ((SCREENS_MAX - screens.size()) / 2);  //スクリーンIDにもとづくオフセット値
        // This is the inverse of the id numbering; with 5 screens, id 3 gives index 2.
        return home_id - id_base;
    }

    protected HomePagerAdapter(HomeActivity activity, int screens_num, int cols_num, int rows_num) {
        // 5 screens give base 1 and ids 1 to 5; 3 screens give base 2 and ids 2 to 4.
        int id_base = ((SCREENS_MAX - screens_num) / 2);  //スクリーンIDにもとづくオフセット値

        screens = new ArrayList<>();
        for ( int i = 0; i < screens_num; ++i )
        {
            int id = id_base + i;
            HomeScreen screen = new HomeScreen ( activity, id, cols_num, rows_num );
            screens.add ( screen );
        }
    }

    /**
     * More screens than this change the base: with 8 screens, (7 - 8) / 2 truncates to 0, and with
     * 9 it is -1.
     */
    private static final int SCREENS_MAX = 7;
    private final List<HomeScreen> screens;
}
