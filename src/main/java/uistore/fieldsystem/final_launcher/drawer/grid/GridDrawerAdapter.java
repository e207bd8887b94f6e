/*
 * Supplies the cells of the app drawer grid, one per App in the list it was given. Cell height,
 * column count and icon size come from preferences, and the frame, label and settings-button
 * drawables come from ThemeManager. getView builds each new cell once, lazily looks up and caches
 * each app's icon by position, and keeps every inflated cell in views. startManagerModeAnimation
 * and stopManagerModeAnimation, which GridDrawerView calls when its manager mode changes, walk
 * those cells to animate the icons and show or hide the settings buttons. In manager mode a
 * settings button's click asks MainActivity to open AppManagerActivity for that app.
 */
package uistore.fieldsystem.final_launcher.drawer.grid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.apps.App;
import uistore.fieldsystem.final_launcher.drawer.AppManagerActivity;
import uistore.fieldsystem.final_launcher.drawer.DrawerActivity;

/**
 * GridDrawerのアダプタ
 *
 */
public class GridDrawerAdapter extends ArrayAdapter<App>
{
    /** 描画を分担するクラス */
    private final DrawerActivity activity;

    /** アイコンの大きさ */
    private final int icon_size;

    /** 列の数 */
    private final int cols_num;

    /** 行の数 */
    private final int rows_num;

    /** アイコンの前景 */
    private final Drawable icon_fg;

    /** アイコンの背景 */
    private final Drawable icon_bg;

    /** 設定ボタン */
    private final Drawable manager_btn;

    /** ラベルの色 */
    private final int label_color;

    /** 各AppのIconを格納する配列、遅延初期化されます */
    private final Drawable[] icons;

    /** 各AppのLabelを格納する配列 */
    private final Drawable[] labels;

    /** 各AppのBackgroundを格納する配列 */
    private final Drawable[] app_bgs;

    /** レイアウトをふくらませるためのインフレータ */
    private final LayoutInflater inflater;

    /** すべてのView */
    private final List<View> views;

    /** ユーザが編集モードか否か */
    private boolean is_manager_mode = false;

    /** 編集モード中のアニメーション */
    private final Animation animation;

    /**
     * コンストラクタ
     * @param activity 描画を分担するクラス
     * @param apps_list Appのリスト
     */
    public GridDrawerAdapter(DrawerActivity activity, List<App> apps_list)
    {
        // スーパークラスのコンストラクタを呼び出す
        super(activity.getApplicationContext(), R.layout.lyt_app, apps_list);

        // Contextを取り出す
        final Context context = activity.getApplicationContext();

        // アイコンのサイズを設定から読み込む
        final String icon_size_pref =
                Utility.getPreferencesString(context, R.string.pref_key_drawer_icon_size,
                        R.string.pref_icon_size_m);
        // The preference string, which defaults to the medium size resource, is turned by
        // Utility.getIconSize into the value getView compares with the cell size. It is an upper
        // bound, not a fixed size.
        icon_size = Utility.getIconSize(context, icon_size_pref);

        // カラム数を設定から読み込む
        cols_num = Integer.parseInt(Utility.getPreferencesString(context,
                R.string.pref_key_drawer_cols, R.string.pref_def_drawer_cols));

        // 行数を設定から読み込む
        rows_num = Integer.parseInt(Utility.getPreferencesString(context,
                R.string.pref_key_drawer_rows, R.string.pref_def_drawer_rows));

        // テーマを取り出す
        final ThemeManager tm = ThemeManager.getInstance();

        // ラベルの色を取り出す
        label_color = tm.getColor(context, "app_label_text");

        // アイコンの背景を取り出す
        icon_bg = tm.getDrawable(context, "app_bg");

        // アイコンの前景を取り出す
        icon_fg = tm.getDrawable(context, "app_fg");

        // 設定ボタンを取り出す
        manager_btn = tm.getDrawable(context, "app_setting");

        // 各Appのアイコン・ラベル・背景を格納する配列を初期化
        final int app_list_size = apps_list.size();
        // All three arrays are sized once from the list's size at construction. getView indexes
        // them by position, so they line up with the items only while the list keeps that size.
        icons = new Drawable[app_list_size];
        labels = new Drawable[app_list_size];
        app_bgs = new Drawable[app_list_size];

        // 各Appのラベルと背景用のDrawableを取り出す
        for (int i = 0; i < app_list_size; i++) {
            // getDrawable is called once per position, so each cell's label background and
            // icon-frame background come from a separate call. This differs from icon_bg and
            // icon_fg, which are single objects shared by all cells.
            labels[i] = tm.getDrawable(context, "theme_app_label_bg");
            app_bgs[i] = tm.getDrawable(context, "theme_app_bg");
        }

        // 描画を分担するクラス
        this.activity = activity;

        // レイアウトをふくらませるためのインフレータを取り出す
        inflater =
                (LayoutInflater)context.getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // すべてのViewを格納するリスト
        views = new ArrayList<View>();

        // 編集モード中のアニメーション
        animation = AnimationUtils.loadAnimation(context, R.anim.drawer_manager_mode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convert_view, ViewGroup parent)
    {
        ViewHolder holder;

        // Only freshly inflated cells are sized, themed and given listeners here. A recycled cell
        // keeps all of that, and its manager-mode state is kept current through the views list
        // instead.
        if (convert_view == null) {
            // viewを生成する
            convert_view = inflater.inflate(R.layout.lyt_app, null);

            // アイテムのサイズを設定
            final int list_width = AbsListView.LayoutParams.MATCH_PARENT;
            // The cell height is the grid's current height divided by the row count; for example,
            // a 800 px tall grid with 4 rows gives 200 px cells. GridDrawerView attaches this
            // adapter only after its first size change, so the height is not the zero of an
            // unmeasured view.
            final int list_height = parent.getHeight() / rows_num;
            AbsListView.LayoutParams list_params =
                new AbsListView.LayoutParams(list_width, list_height);
            convert_view.setLayoutParams(list_params);

            // ラベルを元のLinearLayoutから外す
            final TextView txt_label =
                    (TextView) convert_view.findViewById(R.id.lyt_app_txt_label);
            // The label is moved out of its LinearLayout into the root FrameLayout. It then
            // overlays the bottom centre of the cell instead of taking space under the icon.
            LinearLayout label_root = (LinearLayout)(txt_label.getParent());
            label_root.removeView(txt_label);

            // ラベルを下部中央に配置する
            FrameLayout.LayoutParams root_params =
                new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            // 追加先は親のlayout
            FrameLayout root =
                    (FrameLayout) convert_view.findViewById(R.id.lyt_app_frm_root);

            // 追加
            root.addView(txt_label, root_params);

            // アイコンを配置しているViewを取り出す
            final FrameLayout frm_icon =
                    (FrameLayout) convert_view.findViewById(R.id.lyt_app_frm_icon);

            // セルの幅
            int size = parent.getWidth() / cols_num;

            // アイコンのサイズを算出
            size = (size < list_height ? size : list_height);

            // アイコンフレームのレイアウトを取り出す
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) frm_icon.getLayoutParams();

            // サイズを設定から設定
            if (icon_size > size ) {
                // The icon frame is a square whose side is the smallest of the cell width, the
                // cell height and icon_size. For example, a 480 px wide grid with 4 columns gives
                // a 120 px cell width; with a 200 px cell height, an icon_size of 144 is cut to
                // 120, while an icon_size of 96 is kept.
                lp.height = size;
                lp.width = size;
            } else {
               lp.width = lp.height = icon_size;
            }
            frm_icon.setLayoutParams(lp);

            // 背景View
            final ImageView img_bg =
                (ImageView) convert_view.findViewById(R.id.lyt_app_img_bg);
            // The same theme background and foreground drawables are placed under and over every
            // cell's app icon.
            img_bg.setImageDrawable(icon_bg);

            // 前景View
            final ImageView img_fg =
                (ImageView) convert_view.findViewById(R.id.lyt_app_img_fg);
            img_fg.setImageDrawable(icon_fg);

            // 設定ボタン
            final View view_setting =
                    convert_view.findViewById(R.id.lyt_app_view_setting);
            view_setting.setBackgroundDrawable(manager_btn);

            // Viewにタッチした時の背景変更設定をし、イベントハンドランを設定
            convert_view.setOnTouchListener(new Utility.AppBgTouchListener());
            convert_view.setOnFocusChangeListener(new Utility.AppBgFocusChangedListener());

            // ViewHolderを生成
            holder = new ViewHolder();

            // frm_icon
            holder.frm_icon = frm_icon;

            // img_icon
            holder.img_icon = (ImageView) convert_view.findViewById(R.id.lyt_app_img_icon);

            // text_label
            holder.txt_label = txt_label;

            // 設定ボタン
            holder.view_setting = view_setting;

            // Viewにセットする
            convert_view.setTag(holder);

            // Viewを保持しておく
            views.add(convert_view);

            // A cell inflated while manager mode is already on must start the animation and show
            // its button here. startManagerModeAnimation only reached the cells that existed when
            // it ran.
            if (is_manager_mode) {
                // アニメーション
                holder.img_icon.startAnimation(animation);
                // 設定ボタンを表示
                holder.view_setting.setVisibility(View.VISIBLE);
            } else {
                // アニメーションを停止
                holder.img_icon.clearAnimation();
                // 設定ボタンを非表示
                holder.view_setting.setVisibility(View.GONE);
            }
        } else {
            // 再生成ではなく再利用の場合 Viewを取得
            holder = (ViewHolder) convert_view.getTag();
        }

        // アイテムを取り出す
        final App app = getItem(position);

        // アイコンを取り出す
        if (icons[position] == null) {
            // The lookup runs only while this position has no cached icon. A failed lookup leaves
            // null, so it is tried again the next time the position is bound.
            final PackageManager pm = getContext().getPackageManager();
            final String pkg_name = app.getPackageName();
            final String cls_name = app.getClassName();

            // className があれば Activity用
            if (cls_name != null) {
                // An App with a class name gets its activity's own icon, and one without gets the
                // application icon of its package.
                final ComponentName cmp_name = new ComponentName(pkg_name, cls_name);

                try {
                    icons[position] = pm.getActivityIcon(cmp_name);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    icons[position] = null;
                }
            } else { // className が無いので Application用
                try {
                    icons[position] = pm.getApplicationIcon(pkg_name);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    icons[position] = null;
                }
            }
        }

        // 背景
        holder.frm_icon.setBackgroundDrawable(app_bgs[position]);

        // アイコン
        holder.img_icon.setImageDrawable(icons[position]);

        // ラベル
        holder.txt_label.setText(app.getLabel());
        // Text, colour and label background are set on every bind, because a recycled cell may
        // have shown a different app.
        holder.txt_label.setTextColor(label_color);
        holder.txt_label.setBackgroundDrawable(labels[position]);

        // 設定ボタン
        holder.view_setting.setOnClickListener(new SettingClickListener(activity,
                    icons[position], app.getLabel(), app));

        // Each bind also gives the settings button a new listener that captures the icon cached at
        // that moment, which may be null if the lookup failed.
        return convert_view;
    }

    /**
     * 編集モードの開始処理
     */
    protected void startManagerModeAnimation()
    {
        // The flag is set first so that getView starts manager mode on cells inflated later, while
        // this loop covers every cell already inflated.
        is_manager_mode = true;
        // アニメーション
        for (final View view : views) {
            // アニメーション
            ((ViewHolder)view.getTag()).img_icon.startAnimation(animation);

            // 設定ボタンを表示
            ((ViewHolder)view.getTag()).view_setting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 編集モードの終了処理
     */
    protected void stopManagerModeAnimation()
    {
        // Clearing the flag makes cells inflated from now on start without animation and with a
        // hidden button, while the loop updates the existing ones.
        is_manager_mode = false;
        // アニメーション
        for (final View view : views) {
            // アニメーションを停止
            ((ViewHolder)view.getTag()).img_icon.clearAnimation();

            // 設定ボタンを非表示
            ((ViewHolder)view.getTag()).view_setting.setVisibility(View.GONE);
        }
    }

    /**
     * 設定ボタンが押された場合の処理を記述するListener
     */
    private static class SettingClickListener implements View.OnClickListener
    {
        /** 描画を分担するクラス */
        private final DrawerActivity activity;

        /** アイコン */
        private final Drawable icon;

        /** ラベル */
        private final String label;

        /** アプリ */
        private final App app;

        /**
         * コンストラクタ
         */
        private SettingClickListener(DrawerActivity activity,
                Drawable icon, String label, App app) {
            // 描画を分担するクラスを
            this.activity = activity;

            // アイコン
            this.icon = icon;

            // ラベル
            this.label = label;

            // アプリ
            this.app = app;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(View v)
        {
            // エディタが開かれている場合何もしない
            if (activity.isEditorOpened()) {
                // While the editor is open the click is ignored and nothing is sent to
                // MainActivity.
                return;
            }

            // 親Activityを取り出す
            final MainActivity main_activity = (MainActivity) activity.getParent();

            // This only proceeds when the drawer is hosted inside MainActivity. The icon is passed
            // as a Bitmap drawn from any drawable, or none when its lookup failed.
            if (main_activity != null) {
                // AppManagerActivityを開くIntent
                final Intent intent =
                        new Intent(activity, AppManagerActivity.class);

                // パッケージ名をセット
                intent.putExtra("__extra_pkg_name", app.getPackageName());

                // クラス名
                intent.putExtra("__extra_cls_name", app.getClassName());

                // ラベル
                intent.putExtra("__extra_app_label", label);

                // アイコン
                intent.putExtra("__extra_app_icon", (icon == null) ? null : Utility.getBitmap(icon));

                // 削除可能か否か
                intent.putExtra("__extra_app_deletable", app.isDeletable());

                // IntentにFLAG_ACTIVITY_CLEAR_TOPを付加
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Activityを変更
                main_activity.openFrontWindowActivity("id_act_appmanager", intent);
            }
        }
    }


    /**
     * Viewの半復唱を避けるため、そのViewの子を格納するクラス
     */
    private static class ViewHolder
    {
        /** アイコンフレーム */
        private FrameLayout frm_icon = null;

        /** アイコンを表示するImageView */
        private ImageView img_icon = null;

        /** ラベルを表示するTextView */
        private TextView txt_label = null;

        /** 設定ボタン */
        private View view_setting = null;
    }
}
