/*
 * Launcher shortcut that keeps a label, a package and resource name for its icon, an optional
 * stored bitmap, and its launch intent as a URI string. It is filled either from a
 * ShortcutItemDto, decoding the stored PNG bytes, or through setters before ItemDbUtility inserts
 * it. getView builds the tile and prefers the stored bitmap, falling back to the named drawable in
 * the target package. It returns null when the label, the icon or a parseable intent is missing,
 * so callers must expect a null view.
 */
package uistore.fieldsystem.final_launcher.home.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URISyntaxException;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.itemdatabase.ShortcutItemDto;

public class ShortcutItem extends BaseItem {
	
	private String label = null;
	private String pkg_name = null;
	private String res_name = null;
	/**
	 * Intent serialized with URI_INTENT_SCHEME by setUriFromIntent; getIntent parses it back.
	 */
	private String uri = null;
	/**
	 * Decoded in the constructor or set directly, and recycled by onDelete.
	 */
	private Bitmap bmp_icon = null;
	
	/**
	 * Every field starts null. A label, a URI and either a bitmap or a resolvable resource name
	 * must be set before getView returns a view.
	 */
	public ShortcutItem() {
		super(TYPE_SHORTCUT);
	}
	
	public ShortcutItem(ShortcutItemDto dto) {
		super(dto);
		label = dto.label;
		pkg_name = dto.pkg_name;
		res_name = dto.res_name;
		uri = dto.uri;
		byte[] bmp_data = dto.bmp_icon;
		// decodeByteArray returns null for bytes it cannot decode, which leaves the icon to the
		// resource fallback in getView.
		if (bmp_data != null) {
			bmp_icon = BitmapFactory.decodeByteArray(bmp_data, 0, bmp_data.length);
		}
	}
	
	@SuppressLint("UseValueOf")
	@Override
	public View getView(Context context) {
		context = context.getApplicationContext();
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.lyt_app, null);
        // A shortcut without a label gets no view at all, even though the layout was already
        // inflated.
        if (label == null) {
        	return null;
        }
        TextView txt_label = (TextView)view.findViewById(R.id.lyt_app_txt_label);
        txt_label.setText(label);
        if (bmp_icon == null) {
	        // No stored bitmap: load the icon from the target package's resources
	        Drawable drawable_icon = null;
	    	PackageManager pm = context.getPackageManager();
	    	try {
	    		Resources res = pm.getResourcesForApplication(pkg_name);
	    		// getIdentifier returns 0 when res_name is not found; the icon then stays null.
	    		Integer id = new Integer(res.getIdentifier(res_name, null, null));
	    		drawable_icon = id.intValue() != 0 ? res.getDrawable(id.intValue()) : null;
	    	} catch (PackageManager.NameNotFoundException e) {
	    		e.printStackTrace();
	    	}
	    	if (drawable_icon == null) {
	    		return null;
	    	}
	        ImageView img_icon = (ImageView)view.findViewById(R.id.lyt_app_img_icon);
	        img_icon.setImageDrawable(drawable_icon);
        } else {
            ImageView img_icon = (ImageView)view.findViewById(R.id.lyt_app_img_icon);
            img_icon.setImageBitmap(bmp_icon);
        }
        // The URI is parsed again here. A null or malformed URI gives no intent, and the view
        // built so far is discarded.
        Intent intent = getIntent();
        if (intent == null) {
        	return null;
        }
        // The listener keeps the intent parsed now, so a later setUri does not change where this
        // view launches.
        view.setOnClickListener(new ShortcutClickListener(intent));
        // The long-click handler is attached only when the base item supplies one.
        View.OnLongClickListener clkl = getOnLongClickListener();
        if (clkl != null) {
        	view.setOnLongClickListener(clkl);
        }
		return view;
	}

	@Override
	public void onDelete() {
		if (bmp_icon != null) {
			if (bmp_icon.isRecycled() == false) {
				bmp_icon.recycle();
			}
		}
		bmp_icon = null;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getPackageName() {
		return pkg_name;
	}
	
	public String getResourceName() {
		return res_name;
	}
	
	/**
	 * Returns a new Intent on each call. It returns null when uri is null or cannot be parsed, and
	 * the stack trace is printed.
	 */
	public Intent getIntent() {
		Intent intent = null;
		if (uri != null) {
			try {
				intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return intent;
	}
	
	public String getUri() {
		return uri;
	}
	
	public Bitmap getBitmapIcon() {
		return bmp_icon;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setPackageName(String pkg_name) {
		this.pkg_name = pkg_name;
	}
	
	public void setResourceName(String res_name) {
		this.res_name = res_name;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public void setUriFromIntent(Intent intent) {
		// A null intent leaves the current URI unchanged.
		if (intent == null) {
			return;
		}
		uri = intent.toUri(Intent.URI_INTENT_SCHEME);
		Log.d("ShortcutItem", "Intent uri:"+uri);
	}
	
	/**
	 * The item takes over the bitmap: onDelete recycles it, so the caller must not draw it after
	 * the item is deleted.
	 */
	public void setBitmapIcon(Bitmap bmp_icon) {
		this.bmp_icon = bmp_icon;
	}
	
	/**
	 * Static, so the listener holds only the intent and no reference to the ShortcutItem.
	 */
	private static class ShortcutClickListener implements android.view.View.OnClickListener {
		public void onClick(View view) {
			Context context = view.getContext();
			context = context.getApplicationContext();
			// Starting an activity from the application context, which is not an activity,
			// requires FLAG_ACTIVITY_NEW_TASK; the intent's own flags are kept.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		private final Intent intent;
		protected ShortcutClickListener(Intent intent) {
			this.intent = intent;
		}
	}
}
