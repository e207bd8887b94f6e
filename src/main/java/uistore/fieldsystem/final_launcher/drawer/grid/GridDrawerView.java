/*
 * Displays the drawer as a grid whose column count is read from preferences. Calls to setAdapter
 * are held until the first size change so that GridDrawerAdapter can divide a measured width and
 * height into cells. Taps launch the app through MainActivity's app manager, and long presses
 * start a drag with a DrawerDragAndDropListener; both do nothing until setDrawerActivity has been
 * called. The manager-mode flag is passed on to the adapter, and loadScroll and saveScroll restore
 * and store the first visible position in the default shared preferences.
 */
package uistore.fieldsystem.final_launcher.drawer.grid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.apps.App;
import uistore.fieldsystem.final_launcher.drawer.DrawerActivity;
import uistore.fieldsystem.final_launcher.drawer.DrawerDragAndDropListener;

/**
 * GridView(アプリorプロセス) Viewのコンポーネント
 *
 */
public class GridDrawerView extends GridView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, GestureDetector.OnGestureListener
{
    /** 最後のスクロール位置を保存する設定キー */
    private final static String KEY_LAST_SCROLL = "__pref_key_last_scroll";

    /** activity */
    private DrawerActivity activity = null;

    /** ユーザが編集モードか否か */
    private boolean is_manager_mode = false;

    /** ユーザが実行中アプリ画面か否か */
    private boolean is_processes = false;

    /** サイズが変化されたか否か */
    private boolean size_changed = false;

    /** サイズ確定まで保留するアダプタ */
    private ListAdapter adapter = null;

    /** ジェスチャを判定するクラス */
    private GestureDetector detector = null;

    /**
     * コンストラクタ
     * @param context Context
     */
    public GridDrawerView(Context context)
    {
        // Each constructor passes the application context to GridView and then runs initialize.
        // All three therefore end up with the same columns, selector, listeners and gesture
        // detector.
        super(context.getApplicationContext());
        initialize();
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     */
    public GridDrawerView(Context context, AttributeSet attrs)
    {
        super(context.getApplicationContext(), attrs);
        initialize();
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle デフォルトのstyle
     */
    public GridDrawerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context.getApplicationContext(), attrs, defStyle);
        initialize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 編集状態、drawerが設定されてない場合、エディタが開かれている場合
        if (is_manager_mode || activity == null
                || activity.isEditorOpened()){
            // Taps are ignored in manager mode, before setDrawerActivity has supplied an activity,
            // and while the editor is open.
            return;
        }
        // 自信のContextを取り出す
        final Context context = getContext().getApplicationContext();

        // 親Activityを取り出す
        final MainActivity main_activity = (MainActivity) activity.getParent();

        // クリックされたアプリを取り出す
        final App item = (App) getItemAtPosition(position);

        // アプリを起動
        item.launch(context, main_activity.getAppManager());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 実行中タスク状態、drawerが設定されてない場合、エディタが開かれている場合
        if (is_processes || activity == null || activity.isEditorOpened()){
            // On the running-process screen, without an activity, or with the editor open, the
            // long press is reported as not handled and no drag starts.
            return false;
        }

        // 親Activityを取り出す
        final MainActivity main_activity = (MainActivity) activity.getParent();

        // 長押しされたアプリを取り出す
        final App item = (App) getItemAtPosition(position);

        // ドラッグ&ドロップのリスナーを設定
        main_activity.setDragAndDropListener(new DrawerDragAndDropListener(item, main_activity,
                activity));

        // ViewからsettingButtonを取り出す
        final View settingButton = view.findViewById(R.id.lyt_app_view_setting);

        // ドラッグ&ドロップの開始時に，settingButtonをGONEにする．
        // これでドラッグ&ドロップのDragShadowBuilderでsettingButtonを表示しないようにできる.
        settingButton.setVisibility(View.GONE);

        // ドラッグアンドドロップの処理を開始
        main_activity.startDrag(view);

        // ドラッグアンドドロップの処理が終了したら，settingButtonを再び表示
        settingButton.setVisibility(View.VISIBLE);

        // Reports the long press as handled once the drag has been started.
        return true;
    }

    //-------------------------------------------------------------------------------
    // OnGestureListener
    //-------------------------------------------------------------------------------

    /**
     * OnGestureListenerの実装
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        // True is returned for every down event. onTouchEvent discards the detector's result, so
        // these return values do not change the grid's own touch handling.
        return true;
    }

    /**
     * OnGestureListenerの実装
     */
    @Override
    public void onLongPress(MotionEvent e)
    {
        // 何もしない
    }

    /**
     * OnGestureListenerの実装
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Scrolls are left to GridView's own handling in super.onTouchEvent.
        return false;
    }

    /**
     * OnGestureListenerの実装
     */
    @Override
    public void onShowPress(MotionEvent e)
    {
        // 何もしない
    }

    /**
     * OnGestureListenerの実装
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        // 何もしない
        return false;
    }

    /**
     * OnGestureListenerの実装
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // configurationを取り出す
        final ViewConfiguration vc = ViewConfiguration.get(getContext().getApplicationContext());

        // フリックと判断される閾値を取り出す
        vc.getScaledPagingTouchSlop();

        // Flings are likewise left to GridView's scrolling.
        return false;
    }

    /**
     * タッチイベントをジェスチャ検出にも渡す
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // ジェスチャを検出
        detector.onTouchEvent(event);

        // The detector sees each event first, but only GridView's own handling decides the return
        // value, so scrolling and item clicks behave as in a plain GridView.
        return super.onTouchEvent(event);
    }

    //-------------------------------------------------------------------------------
    // public設定用
    //-------------------------------------------------------------------------------
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Before the first onSizeChanged the adapter is only stored, because GridDrawerAdapter
        // divides the grid's height and width when it inflates cells. Once the size is known,
        // adapters are attached at once.
        if (size_changed) {
            super.setAdapter(adapter);
        } else {
            // While the adapter is only stored, getAdapter still returns null, so the following
            // setIsManagerMode only records the flag. The adapter receives the mode when
            // onSizeChanged attaches it.
            this.adapter = adapter;
        }

        // is_manager_modeを設定
        setIsManagerMode(is_manager_mode);
    }

    /**
     * drawer を設定
     */
    public void setDrawerActivity(DrawerActivity activity)
    {
        // Until this is set, onItemClick and onItemLongClick return immediately.
        this.activity = activity;
    }

    /**
     * ユーザが編集モードか否かを設定
     * @param is_manager_mode ユーザが編集モードか否か
     */
    public void setIsManagerMode(boolean is_manager_mode)
    {
        // The flag is stored before the adapter is checked, so an adapter attached later through
        // setAdapter still receives the current mode.
        this.is_manager_mode = is_manager_mode;
        // The cast means that any adapter actually attached to this grid must be a
        // GridDrawerAdapter.
        final GridDrawerAdapter adapter = (GridDrawerAdapter) getAdapter();

        if (adapter != null) {
            if( is_manager_mode ){
                // 編集モードのアニメーションを開始
                adapter.startManagerModeAnimation();
            }else{
                // 編集モードのアニメーションを停止
                adapter.stopManagerModeAnimation();
            }
        }
    }

    /**
     * ユーザが実行中アプリ画面か否かを設定
     * @param is_processes ユーザが実行中アプリ画面か否か
     */
    public void setIsProcesses(boolean is_processes)
    {
        // When true, long presses no longer start a drag; taps still launch apps.
        this.is_processes = is_processes;
    }

    //-------------------------------------------------------------------------------
    // View状態保存APIはここに
    //-------------------------------------------------------------------------------

    /**
     * 前回の状態をロードして、スクロール位置
     */
    public void loadScroll()
    {
        // デフォルトのprefを取得
        final SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

        // 設定されたスクロール位置を取得
        final int scroll = pref.getInt(KEY_LAST_SCROLL, 0);

        // スクロール位置にセット
        setSelection(scroll);
    }

    /**
     * 前回の状態を保存、つまりスクロール位置
     */
    public void saveScroll()
    {
        // デフォルトのprefを取得
        final SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

        // 現在のスクロール位置を取得
        final int scroll = getFirstVisiblePosition();

        // prefを編集
        final SharedPreferences.Editor editor = pref.edit();

        // スクロール位置を格納
        editor.putInt(KEY_LAST_SCROLL, scroll);

        // 編集を確定
        editor.commit();
    }

    //-------------------------------------------------------------------------------
    // 内部メソッド
    //-------------------------------------------------------------------------------

    /**
     * サイズが変更された時に呼ばれるメソッド
     * 保留していたアダプタがあれば設定する
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // size_changed is only ever set to true, so after the first size change every setAdapter
        // call attaches directly.
        super.onSizeChanged(w, h, oldw, oldh);

        // サイズが変更されたことを覚えておく
        size_changed = true;

        // 何か設定されていた時
        if (adapter != null) {
            // size_changed is now true, so this call attaches the held adapter and reapplies the
            // manager mode. The held reference is then dropped so a later size change does not
            // attach it again.
            setAdapter(adapter);
            adapter = null;
        }
    }

    /**
     * View初期化処理
     */
    private void initialize()
    {
        // Contextを取り出す
        final Context context = getContext().getApplicationContext();

        // カラム数を取得
        final String cols =
                Utility.getPreferencesString(context, R.string.pref_key_drawer_cols,
                R.string.pref_def_drawer_cols);

        // カラム数をセット
        setNumColumns(Integer.parseInt(cols));

        // セレクタを無色にする
        final ColorDrawable selector = new ColorDrawable(Color.TRANSPARENT);

        // セレクタを設定
        setSelector(selector);

        // クリックと長押しのリスナを登録
        setOnItemClickListener(this);
        // The view is its own click and long-click listener, and the detector below also uses it
        // as the gesture listener.
        setOnItemLongClickListener(this);

        // detectorを設定
        detector = new GestureDetector(context, this);
    }
}
