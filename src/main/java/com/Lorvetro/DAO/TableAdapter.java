/*
 * Feeds a list view where each TableRow becomes one horizontal strip of cells. Position 0 is drawn
 * as a header with the title background and white text; the position equal to SelectItem gets a
 * light blue highlight; other rows alternate white and pale blue by parity. Callers hand in rows
 * such as those from TableManageChart, mark a row with setSelectItem and refresh the list;
 * deleteClickItem drops the marked row from the same list.
 */
package com.Lorvetro.DAO;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Exception.MESMobileBase.R;

import java.util.List;

public class TableAdapter extends BaseAdapter {
	private Context context;
	private List<TableRow> table;
	/**
	 * -1 stands for no selection, since positions start at 0 and none can match it.
	 */
	private int SelectItem = -1;
	private Button btnlist;
	/**
	 * value is shown through String.valueOf and width becomes the layout width in pixels; height
	 * is kept but row views use a fixed height instead. type chooses text (STRING) or an image
	 * placeholder (IMAGE).
	 */
	public static class TableCell {
		public static final int STRING = 0;
		public static final int IMAGE = 1;

		private int type;
		public Object value;
		public int width;
		public int height;

		public TableCell(Object value, int w, int h, int type) {
			this.value = value;
			this.width = w;
			this.height = h;
			this.type = type;
		}

	}

	public static class TableRow {
		private TableCell[] cell;

		public TableRow(TableCell[] cell) {
			this.cell = cell;
		}

		public int getSize() {
			return cell.length;
		}

		/**
		 * An index past the end gives null; a negative one throws ArrayIndexOutOfBoundsException.
		 */
		public TableCell getCellValue(int i) {
			if (i >= cell.length)
				return null;
			return cell[i];
		}

	}

	private View[] viewArray;

	public TableAdapter(Context context, List<TableRow> tv) {
		this.context = context;
		this.table = tv;
		this.viewArray = new View[tv.size()];
	}

	/**
	 * The highlight is applied when a row view is built, so the list must be refreshed, e.g. with
	 * notifyDataSetChanged, for a change to show.
	 */
	public void setSelectItem(int selectItem) {
		SelectItem = selectItem;
	}

	public int getCount() {
		return table.size();
	}

	public TableRow getItem(int position) {
		return table.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// With no cached view for the position, a new TableRowView is built from the row and
		// returned at once.
		if (viewArray[position] == null) {
			TableRow tablerow = table.get(position);
			return new TableRowView(context, tablerow, position);
		}
		// For a cached view, the passed convertView is tinted red when selected and cleared
		// otherwise.
		if (position == SelectItem){
			convertView.setBackgroundColor(Color.RED);
		}else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return viewArray[position];
	}

	/**
	 * Removes the row at SelectItem from the caller's list and redraws. With SelectItem still -1,
	 * List.remove throws IndexOutOfBoundsException; with 0 the header itself is removed.
	 */
	public void deleteClickItem() {
		table.remove(this.SelectItem);
		notifyDataSetChanged();
	}

	class TableRowView extends LinearLayout {
		
		/**
		 * Every cell gets its own width and a fixed height of 150 pixels, with zero margins so
		 * cells sit edge to edge.
		 */
		public TableRowView(Context context,TableRow tablerow,final int row){
			
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
			// Header path adds only STRING cells; an IMAGE cell here is skipped and the following
			// cells move left.
			if(row==0){
				for(int j=0;j<tablerow.getSize();j++){
					TableCell cell=tablerow.getCellValue(j);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(cell.width,150);
					params.setMargins(0, 0, 0, 0);
					if(cell.type==TableCell.STRING){
						TextView textView=new TextView(context);
						textView.setLines(1);
						textView.setGravity(Gravity.CENTER);
		        		textView.setBackgroundResource(R.drawable.bg_table_title);
		        		textView.setTextColor(Color.WHITE);
						textView.setText(String.valueOf(cell.value));
						textView.setTextSize(25);
						addView(textView,params);
					}
				}
		    }else if(row==SelectItem&&row!=0){
				for(int j=0;j<tablerow.getSize();j++){
					TableCell cell=tablerow.getCellValue(j);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(cell.width,150);
					params.setMargins(0, 0, 0, 0);
					if(cell.type==TableCell.STRING){
						TextView textView=new TextView(context);
						textView.setLines(1);
						textView.setGravity(Gravity.CENTER);
		        		textView.setBackgroundColor(Color.parseColor("#91e2fc"));
						textView.setText(String.valueOf(cell.value));
						textView.setTextSize(25);
						addView(textView,params);
					}else if(cell.type==TableCell.IMAGE){
						// IMAGE cells become an empty black ImageView; cell.value is not drawn.
						ImageView imageView = new ImageView(context);
						imageView.setBackgroundColor(Color.BLACK);
						addView(imageView,params);
					}
				}
		    }else{
				for(int j=0;j<tablerow.getSize();j++){
					TableCell cell=tablerow.getCellValue(j);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(cell.width,150);
					params.setMargins(0, 0, 0, 0);
					if(cell.type==TableCell.STRING){
						TextView textView=new TextView(context);
						textView.setLines(1);
						textView.setGravity(Gravity.CENTER);
						// Odd rows are white and even rows pale blue: row 1 is #ffffff, row 2 is
						// #e5f6fe.
						if (row % 2 == 1){
		        			textView.setBackgroundColor(Color.parseColor("#ffffff"));
			        	}
			        	else{
			        		textView.setBackgroundColor(Color.parseColor("#e5f6fe"));
			        	}
						textView.setText(String.valueOf(cell.value));
						textView.setTextSize(25);
						addView(textView,params);
					}else if(cell.type==TableCell.IMAGE){
						ImageView imageView = new ImageView(context);
						imageView.setBackgroundColor(Color.BLACK);
						addView(imageView,params);
					}
				}
		    }
		}
	}

}
