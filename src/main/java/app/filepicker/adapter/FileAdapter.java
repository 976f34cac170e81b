/*
 * Binds a list of file entries to row views for a file-picker list. Each row is inflated once, and
 * its child views are cached in a ViewHolder stored in the view's tag, so recycled rows skip the
 * id lookups. The shared SelectionSet decides each row's animation and checkbox state, so rows
 * show selections made elsewhere whenever the list redraws. The ListConfig selection type decides
 * which rows offer a checkbox. The first row gets special handling when its name begins with the
 * parent-directory label.
 */
package app.filepicker.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.filepicker.res.AnimRes;
import app.filepicker.res.ColorRes;
import app.filepicker.res.DialogRes;
import app.filepicker.res.IconRes;
import app.filepicker.res.IdRes;
import app.filepicker.res.StringRes;

import app.filepicker.controller.ItemListener;
import app.filepicker.model.FileItem;
import app.filepicker.model.ListConfig;
import app.filepicker.model.SelectionSet;
import app.filepicker.widget.CheckedChangeListener;

import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.widget.MaterialCheckbox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FileAdapter extends BaseAdapter
{
	public Context context;
	public ArrayList<FileItem> items;
	public ListConfig config;

	public FileAdapter(ArrayList<FileItem> items, Context context, ListConfig config){
		this.items=items;
		this.context=context;
		this.config=config;
	}

	public ItemListener listener;

	public int getCount() {
		return items.size();
	}

	public Object getItem(int i)
	{
		return items.get(i);
	}

	/**
	 * The position doubles as the id, so ids stay tied to an entry only while the list order is
	 * unchanged.
	 */
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(final int i, View itemView, ViewGroup viewGroup) {
		ViewHolder h;

		// A null view means there is no recycled row to reuse. Otherwise the holder saved in the
		// tag is cast back, which requires every recycled row to have been built by this method.
		if(itemView == null) {
			itemView = LayoutInflater.from(context).inflate(
					DialogRes.dialog_file_list_item,viewGroup,false);
			h = new ViewHolder(itemView);
			itemView.setTag(h);
		}
		else {
			h = (ViewHolder) itemView.getTag();
		}
		int animID;
		final FileItem fitem= items.get(i);

		// selected entries are keyed by their location
		if(SelectionSet.items.containsKey(fitem.location))
			animID = AnimRes.marked_item_animation;
		else
			animID = AnimRes.unmarked_item_animation;

		itemView.setAnimation(AnimationUtils.loadAnimation(context, animID));


		if (fitem.directory) {
			h.iconView.setImageResource(IconRes.ic_type_folder);
			// getColor with a theme exists from API 23 (M); older versions fall back to the
			// theme-less overload.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				h.iconView.setColorFilter(context.getResources()
						.getColor(ColorRes.colorPrimary, context.getTheme()));
			else
				h.iconView.setColorFilter(context.getResources()
						.getColor(ColorRes.colorPrimary));
			// Folders get no checkbox in file-only mode, and the file branch below mirrors this
			// for directory-only mode. In any other mode both kinds show it.
			if(config.selectionType == DialogConfigs.FILE_SELECT)
				h.checkBox.setVisibility(View.INVISIBLE);
			else
				h.checkBox.setVisibility(View.VISIBLE);
		}
		else {
			h.iconView.setImageResource(IconRes.ic_type_file);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				h.iconView.setColorFilter(context.getResources()
						.getColor(ColorRes.colorAccent, context.getTheme()));
			else
				h.iconView.setColorFilter(context.getResources()
						.getColor(ColorRes.colorAccent));
			if(config.selectionType == DialogConfigs.DIR_SELECT)
				h.checkBox.setVisibility(View.INVISIBLE);
			else
				h.checkBox.setVisibility(View.VISIBLE);
		}

		h.iconView.setContentDescription(fitem.filename);
		h.nameView.setText(fitem.filename);

		// The formatters are built on every call with the device locale. Because hh is a 12-hour
		// field, a modification at 14:05 shows as 02:05 followed by the locale's PM marker.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
		Date date = new Date(fitem.time);

		// Only position 0 is tested against the parent-directory label, so a later entry with the
		// same name prefix still gets the last-edit line.
		if(i==0 && fitem.filename.startsWith(context.getString(StringRes.label_parent_dir)))
			h.typeView.setText(StringRes.label_parent_directory);
		else h.typeView.setText(context.getString(StringRes.last_edit)+dateFormat.format(date)+", "+timeFormat.format(date));

		// The checked state is refreshed only for rows whose checkbox the selection type left
		// visible, so a hidden checkbox keeps whatever state the recycled view had. The parent row
		// is hidden first but is still given a checked state.
		if(h.checkBox.getVisibility()==View.VISIBLE) {
			if (i==0 && fitem.filename.startsWith(context.getString(StringRes.label_parent_dir))) {
				h.checkBox.setVisibility(View.INVISIBLE);
			}
			
			if(SelectionSet.items.containsKey(fitem.location))
				h.checkBox.setChecked(true);
			else
				h.checkBox.setChecked(false);
		}

		h.checkBox.setOnCheckedChangedListener(new CheckedChangeListener(){
				
			@Override
			public void onCheckedChanged(MaterialCheckbox checkbox, boolean isChecked)
			{
			}
		});

		return itemView;
	}

	/**
	 * Holds the name, type, icon and checkbox views, found once per inflated row.
	 */
	public class ViewHolder {
		public TextView nameView;
		public TextView typeView;
		public ImageView iconView;
		public MaterialCheckbox checkBox;

		public ViewHolder(View itemView) {
			nameView=itemView.findViewById(IdRes.fname);
			typeView=itemView.findViewById(IdRes.ftype);
			iconView=itemView.findViewById(IdRes.image_type);
			checkBox=itemView.findViewById(IdRes.file_mark);

		}
	}
}
