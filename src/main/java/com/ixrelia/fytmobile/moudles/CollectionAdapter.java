/*
 * Shows a list of strings as rows, each with a text label and a delete button, and passes row
 * clicks and delete clicks to two listeners the caller supplies. getView picks a row layout by
 * position, so the first, last, middle and only rows each use their own layout. showDeleteButton
 * shows or hides the delete button on every row by redrawing the list.
 */
package com.ixrelia.fytmobile.moudles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelia.fytmobile.R;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * Kept as the same list object the constructor was given, so each getView call reads whatever
	 * that list holds at the time.
	 */
	private ArrayList<String> list_data = null;
	private OnItemDeleteClickedListener listener = null;
	private OnItemClickListener clickListener = null;
	/**
	 * Read in getView: true shows each delete button, false hides it with GONE so it takes no
	 * space.
	 */
	private boolean showDel = true;
	
	public void showDeleteButton(boolean flag)
	{
		showDel = flag;
		// The redraw is needed because visibility is only applied when getView builds a row.
		this.notifyDataSetChanged();
	}
	
	public CollectionAdapter(Context context, ArrayList<String> data, OnItemDeleteClickedListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		if (data != null) {
			list_data = data;
		} else {
			list_data = new ArrayList<String>();
		}
	}
		
	/*
	 * 设置删除监听器
	 */
	public void setOnDeleteClickedListener(OnItemDeleteClickedListener listener) {
		this.listener = listener;
	}	
	
	/*
	 * 设置条目点击监听器
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.clickListener = listener;
	}		

	@Override
	public int getCount() {
		return list_data.size();
	}

	@Override
	public Object getItem(int position) {
		return list_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when items before it are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Button delBtn = null;
		LinearLayout linearLayout = null;
		boolean errorFlag = false;	
		// Each call inflates a new row from one of four layouts; convertView is never used.
		if (!errorFlag) {
			LayoutInflater lflater = LayoutInflater.from(context);
			int nSize = list_data.size();
			// With three items, position 0 takes the up layout, 2 the down layout and 1 the mid
			// layout; a one-item list always takes the plain layout.
			if (nSize == 1) {
				linearLayout = (LinearLayout) lflater.inflate(R.layout.style_collection_listview, null);
			} else if (position == 0) {
				linearLayout = (LinearLayout) lflater.inflate(R.layout.style_collection_listview_up, null);
			} else if (position == nSize-1) {
				linearLayout = (LinearLayout) lflater.inflate(R.layout.style_collection_listview_down, null);
			} else {
				linearLayout = (LinearLayout) lflater.inflate(R.layout.style_collection_listview_mid, null);
			}
			
			// get list data
			String item = list_data.get(position);

			// 显示词条
			TextView txt_item = (TextView) linearLayout.findViewById(R.id.id_collection_listview_text);
			txt_item.setText(item);
			
			// 删除按钮响应，按钮文字保存词条内容
			delBtn = (Button) linearLayout.findViewById(R.id.deleteBtn);
			// The item string is stored as the button label, so delBtnListener can pass the item
			// to the delete listener without knowing its position.
			delBtn.setText(item);
			delBtn.setOnClickListener(delBtnListener);
			
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onItemClickedListener(v);
					}
				}});
		}
		
		if (delBtn != null) {
			if (showDel) {
				delBtn.setVisibility(View.VISIBLE);
			} else {
				delBtn.setVisibility(View.GONE);
			}		
		}
			
		return linearLayout;
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@SuppressWarnings("unused")
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			if (clickListener != null) {
				clickListener.onItemClickedListener(v);
			}
		}
	};
	
	private View.OnClickListener delBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Casts the clicked view to Button; the label read below is the item string that
			// getView set.
			Button btn = (Button) v;
			
			if (listener != null) {
				listener.itemDelectClicked(v, btn.getText().toString());
			}
		}
	};
	
	/*
	 * 删除按钮消息监听
	 */
	public interface OnItemDeleteClickedListener {
		void itemDelectClicked(View v, String data);
	}
	
	/*
	 * 条目点击消息监听
	 */
	public interface OnItemClickListener {
		void onItemClickedListener(View v);
	}
}
