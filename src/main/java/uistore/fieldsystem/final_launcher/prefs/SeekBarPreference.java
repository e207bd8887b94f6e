/*
 * Dialog preference that stores an integer chosen with a seek bar. The constructors read the
 * minimum, maximum and default from XML attributes. onCreateDialogView builds the dialog and maps
 * the stored value onto a bar running from 0 to max-min, and the listener refreshes the value
 * label as the bar moves. onDialogClosed writes min plus the bar's progress back only when the
 * dialog is confirmed.
 */
package uistore.fieldsystem.final_launcher.prefs;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import uistore.fieldsystem.final_launcher.R;

public class SeekBarPreference extends DialogPreference 
{
	private static final String NS_FSLAUNCHER = "http://schemas.android.com/apk/res/uistore.fieldsystem.final_launcher";
	private static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";
	
	private final int min;
	private final int max;
	private final int def_value;
	
	private TextView description = null;
	private TextView current = null;
	private SeekBar seek_bar = null;
	
	public SeekBarPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// min comes from the app's own attribute namespace, while max and defaultValue come from
		// the android namespace. Each may be a literal or an integer resource.
		min = getInteger(attrs, NS_FSLAUNCHER, "min", 0);
		max = getInteger(attrs, NS_ANDROID, "max", 100);
		def_value = getInteger(attrs, NS_ANDROID, "defaultValue", 50);
	}
	
	public SeekBarPreference(Context context, AttributeSet attrs, int def_style) 
	{
		super(context, attrs, def_style);
		
		min = getInteger(attrs, NS_FSLAUNCHER, "min", 0);
		max = getInteger(attrs, NS_ANDROID, "max", 100);
		def_value = getInteger(attrs, NS_ANDROID, "defaultValue", 50);
	}
	
	@Override
	protected View onCreateDialogView() 
	{
		
		View view = ((LayoutInflater)getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pref_seekbar, null);
		
		description = (TextView)view.findViewById(R.id.pref_seekbar_txt_desc);
		description.setText(getDialogMessage());
		
		current = (TextView)view.findViewById(R.id.pref_seekbar_txt_current);
		
		seek_bar = (SeekBar)view.findViewById(R.id.pref_seekbar_seek_seekbar);
		// The bar always starts at 0, so values are shifted by min. For example, with min 10, max
		// 60 and a stored 30, the bar's max is 50, progress is 20, and the label shows 30.
		seek_bar.setMax(max - min);
		seek_bar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
		
		// getPersistedInt falls back to def_value when nothing has been saved yet.
		int progress = getPersistedInt(def_value) - min;
		seek_bar.setProgress(progress);
		setProgressText(progress);
		
		return view;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveresult) 
	{
		if (positiveresult)
		{
			// Only a positive close commits; cancelling leaves the stored value unchanged.
			persistInt(min + seek_bar.getProgress());
		}
		
		super.onDialogClosed(positiveresult);
	}
	
	private void setProgressText(int progress)
	{
		current.setText(Integer.toString(min + progress));
	}
	
	private int getInteger(AttributeSet attrs, String name_space, String attribute, int def_value)
	{
		// A nonzero id means the attribute references a resource, so the integer is read from
		// resources. Otherwise the literal is parsed, or def_value is used when the attribute is
		// absent.
		int id = attrs.getAttributeResourceValue(name_space, attribute, 0);
		return (id != 0) ? getContext().getResources().getInteger(id) : attrs.getAttributeIntValue(name_space, attribute, def_value);
	}
	
	private static class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener 
	{
		/**
		 * A weak reference, so the listener held by the seek bar does not by itself keep the
		 * preference reachable.
		 */
		private final WeakReference<SeekBarPreference> preference;
		
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean from_user) 
		{
			SeekBarPreference p = preference.get();
			if (p != null)
			{
				p.setProgressText(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekbar) 
		{
			// do nothing
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekbar) 
		{
			// do nothing
		}
		
		private SeekBarChangeListener(SeekBarPreference preference) 
		{
			this.preference = new WeakReference<SeekBarPreference>(preference);
		}
	}
}
