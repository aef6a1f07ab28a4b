package com.dorsafen.myanmar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

/**
 * Lists User rows and shows a letter header on a row whose name starts with a different letter
 * from the row above it.
 */
public class OnlineMemberDataAdapter extends ArrayAdapter{
     private Context context;
	 private LayoutInflater inflater;
	 private List  list;
	
	    public OnlineMemberDataAdapter(Context context, 
	        int resourceId, 
	        List objects) {
	        super(context, resourceId, objects);
	        list = objects;
	        
	        inflater = LayoutInflater.from(context);
	    }
	 
	    /**
	     * The list is the same object given to super, so removing from it changes what the adapter
	     * shows.
	     */
	    public void remove(User user){
	        list.remove(user);
	        notifyDataSetChanged();
	    }
	 
	    
		@Override
		public View getView(int position, View convertView,ViewGroup parent) 
		{
			User member = null;
			ViewHolder wrapper = null;
			 if(convertView != null)
		        {
		           wrapper = (ViewHolder) convertView.getTag();
		        }
			 else
			 {
				 wrapper = new ViewHolder();
				 convertView = inflater.inflate(R.layout.list_row_online_member, null);
				 wrapper.nameView = (TextView) convertView.findViewById(R.id.txtUserName);
				 wrapper.addressView = (TextView) convertView.findViewById(R.id.txtAddress);
				 wrapper.specialityView = (TextView) convertView.findViewById(R.id.txtSpeciality);
				 wrapper.initialView = (TextView) convertView.findViewById(R.id.txtInitial);
				 wrapper.initialContainer = (LinearLayout) convertView.findViewById(R.id.initialcontainer);
				 wrapper.picView = (ImageView) convertView.findViewById(R.id.imgUserPic);
				 convertView.setTag(wrapper);
			 }
			
	        
			
			// Hidden first because a recycled view may still show the header from an earlier row.
			wrapper.initialContainer.setVisibility(View.GONE);
	        
			//get record from position
			member = (User)getItem(position);
			// the initial of the row above, whatever order the rows are drawn in ("0" for the first row, so it
			// shows a header unless that name starts with "0"); an empty name throws on charAt(0)
			String lastInitial = position == 0 ? "0" : String.valueOf(((User) getItem(position - 1)).getUserName().charAt(0)).toUpperCase();
			// show the initial header only when the first letter changes
			if(!lastInitial.equals(String.valueOf(member.getUserName().charAt(0)).toUpperCase()))
			{
				wrapper.initialView.setText( String.valueOf(member.getUserName().charAt(0)).toUpperCase());
				wrapper.initialContainer.setVisibility(View.VISIBLE);
			}
			
			wrapper.nameView.setText(member.getUserName());
			wrapper.specialityView.setText(member.getSpeciality());
			wrapper.addressView.setText(member.getAddress());
			
			// profile_default is shown until the image from the URL loads.
			UrlImageViewHelper.setUrlDrawable(wrapper.picView, member.getPic(), R.drawable.profile_default);
			
			    
	        return convertView;
		}
		
		static class ViewHolder {
		    	TextView nameView;
		    	TextView addressView;
		    	TextView specialityView;
		    	TextView initialView;
		    	ImageView picView;
		    	LinearLayout initialContainer;
		    }
		

	}
