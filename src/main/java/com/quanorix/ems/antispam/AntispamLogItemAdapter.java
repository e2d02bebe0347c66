package com.quanorix.ems.antispam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.ems.R;

import java.util.ArrayList;

/**
 * responsible for manipulating with log item content
 *
 */
public class AntispamLogItemAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArrayList items;
	private int layoutRes;
	
	/**
	 * constructor
	 * @param context
	 * @param layout - id of layout in resources
	 */
	public AntispamLogItemAdapter(Context context, int layout){
		
		inflater = LayoutInflater.from(context);
		items = new ArrayList();
		layoutRes = layout;
	}
	
	/**
	 * formats contact line
	 * @param line - contact line
	 * @return formated string
	 */
	private String formatContactLine(String line){
		String result = line;
		//is there a record to be changed?
		if (line.endsWith(")") && (line.contains("("))){
			result = line;
			//get index of opening bracket; the last one, before the number, wins
			for (int i = 0; i < line.length(); i++){
				if (line.charAt(i) == '('){
					//cut string on the left side of bracket, without the space before it
					result = line.substring(0, i).trim() + "\n" +
						//cut string on the right side of bracket
						line.substring(i + 1, line.length() - 1);
				}
			}
		}
		return result;
	}
	
	/**
	 * clear items
	 */
	public void clearItems(){
		items.clear();
	}
	
	/**
	 * adds an item
	 * @param item - item to be added
	 */
	public void addItem (AntispamLogItem item){
		items.add(item);
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int index) {
		return items.get(index);
	}

	/**
	 * Ids are positions, so they change after clearItems.
	 */
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		LogItemViewHolder viewHolder;
		try{
			if (convertView == null){
				//inflate layout
				view = inflater.inflate(layoutRes, null);
				viewHolder = new LogItemViewHolder(this);
				//load object references
				viewHolder.titleText = (TextView) view.findViewById(R.id.TextViewItemTitle);
				viewHolder.phoneText = (TextView) view.findViewById(R.id.TextViewItemPhone);
				viewHolder.dateText = (TextView) view.findViewById(R.id.TextViewItemDateText);
				viewHolder.nextIcon = (ImageView) view.findViewById(R.id.imageViewNextIcon);
				viewHolder.spamIcon = (ImageView) view.findViewById(R.id.imageViewSpamIcon);
				view.setTag(viewHolder);
			}
			else{
				//instead load view for reuse. Do not inflate the views again.
				view = convertView;
				viewHolder = (LogItemViewHolder) convertView.getTag();
			}

			//set the title text
			viewHolder.titleText.setText(((AntispamLogItem) items.get(position)).getTitle());
			//get the phone text
			String phoneText = ((AntispamLogItem) items.get(position)).getPhone();
			//make contact name clear
			phoneText = formatContactLine(phoneText);
			//set phone text
			viewHolder.phoneText.setText(phoneText);
			//set the date text
			viewHolder.dateText.setText(((AntispamLogItem) items.get(position)).getDate());
			//by default, set invisible next icon
			viewHolder.nextIcon.setVisibility(View.INVISIBLE);
			
			//change icon according to message type
			switch (((AntispamLogItem) items.get(position)).getType()) {
			case In_Call:
				viewHolder.spamIcon.setImageResource(R.drawable.icon_spam_in_call);
				break;
			case In_SMS:
				viewHolder.spamIcon.setImageResource(R.drawable.icon_spam_in_sms);
				viewHolder.nextIcon.setVisibility(View.VISIBLE);
				break;
			case In_MMS:
				viewHolder.spamIcon.setImageResource(R.drawable.icon_spam_in_mms);
				break;
			case Out_Call:
				viewHolder.spamIcon.setImageResource(R.drawable.icon_spam_out_call);
				break;
			case Out_SMS:
				viewHolder.spamIcon.setImageResource(R.drawable.icon_spam_out_sms);
				break;
			case Out_MMS:
				viewHolder.spamIcon.setImageResource(R.drawable.icon_spam_out_mms);
				break;
			default:
				break;
			}
		}
		catch (Exception e){
			Log.e("Ems", "-AntispamLogItemAdapter getView catch");
		}
		return view;
	}
}
