/*
 * Binds each User in a list to a row that shows the picture downloaded from the user's pic URL. A
 * newly inflated row stores a ViewHolder in its tag. Recycled rows reuse that holder instead of
 * looking up the image view again.
 */
package com.dorsafen.myanmar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class PicsDataAdapter extends ArrayAdapter<User> {

	private LayoutInflater inflater;
	/**
	 * The same list given to the superclass, so changes made here are what the adapter displays.
	 */
	private List<User> list;
	private String label;
	private Context context;

	public PicsDataAdapter(Context context, int resource, List<User> list) {
		super(context, resource, list);
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		// A row is inflated only when the list offers no recycled view; otherwise the holder comes
		// from the recycled view's tag.
		if (convertView == null) {
			holder = new ViewHolder(this);
			convertView = inflater.inflate(R.layout.pic_item_layout, null);
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		User data = this.getItem(position);
		
		// A recycled row's image view is pointed at the new URL, with the placeholder drawable
		// shown until it loads.
		UrlImageViewHelper.setUrlDrawable(holder.imageView, data.getPic(), R.drawable.ic_games_black_24dp);
		
		return convertView;
	}


	@Override
	public void remove(User object) {
		// Removes directly from the shared backing list, then notifies so the list redraws.
		list.remove(object);
		notifyDataSetChanged();
	}

}
