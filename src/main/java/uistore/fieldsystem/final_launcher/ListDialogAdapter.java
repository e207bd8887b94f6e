/*
 * Renders ListDialogItem entries as rows of the platform simple_list_item_1 layout. Each row shows
 * the item's label in a fixed text colour, with its icon drawn to the left as a square sized from
 * a dimension resource. Horizontal, vertical and icon padding also come from dimension resources.
 * The adapter reads its own reference to the list that it also hands to ArrayAdapter.
 */
package uistore.fieldsystem.final_launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ListDialogAdapter extends ArrayAdapter<ListDialogItem> {
	private final int text_color;
	private final List<ListDialogItem> item;
	
	@Override
	public View getView(int position, View convert_view, ViewGroup parent) {
		Context context = getContext().getApplicationContext();

		// アイコンの生成
		Drawable icon = item.get(position).getIcon();
		int icon_size = context.getResources().getDimensionPixelSize(R.dimen.dlg_icon_size);
		// setCompoundDrawables uses the drawable's current bounds rather than its intrinsic size,
		// so the bounds are set first.
		icon.setBounds(0, 0, icon_size, icon_size);
		
		// 表示ビューの生成
		TextView label_view = (TextView)(convert_view == null ? 
				((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_list_item_1, null) : convert_view).findViewById(android.R.id.text1);
		// In simple_list_item_1 the root is the text1 TextView itself, so both a new and a
		// recycled row resolve to the row view.
		int pad_h = context.getResources().getDimensionPixelSize(R.dimen.dlg_padding_h);
		int pad_v = context.getResources().getDimensionPixelSize(R.dimen.dlg_padding_v);
		label_view.setPadding(pad_h, pad_v, pad_h, pad_v);
		label_view.setText(item.get(position).getLabel());
		label_view.setTextColor(text_color);
		label_view.setCompoundDrawables(icon, null, null, null);
		int pad_d = context.getResources().getDimensionPixelSize(R.dimen.dlg_padding_d);
		label_view.setCompoundDrawablePadding(pad_d);
		// This detaches the item's icon from the invalidation callback that setCompoundDrawables
		// attached to this row.
		icon.setCallback(null);

		return label_view;
	}

	/**
	 * The label colour is fixed for every row when the adapter is built.
	 */
	public ListDialogAdapter(Context context, int text_color, List<ListDialogItem> item) {
		super(context.getApplicationContext(), android.R.layout.simple_list_item_1, item);
		this.text_color = text_color;
		this.item = item;
	}
}
