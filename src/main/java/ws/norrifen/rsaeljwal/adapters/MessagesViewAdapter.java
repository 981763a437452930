/*
 * Feeds a ListView one row per MessageBean thread summary: receiver, text, write date and time
 * joined by a space, and the count text. getView inflates row_message_thread only when no recycled
 * row is passed in. It looks up the four views on every call and overwrites all of them, so a
 * recycled row never keeps another thread's values.
 */
package ws.norrifen.rsaeljwal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ws.norrifen.rsaeljwal.R;
import ws.norrifen.rsaeljwal.util.MessageBean;

/**
 * The message threads, one row each: receiver, text, write date and time, and the thread's
 * sent/later count.
 */
public class MessagesViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MessageBean> messages;

	public MessagesViewAdapter(Context context, ArrayList<MessageBean> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, not anything from the bean, so they shift when threads are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false: the parent only supplies layout params, and the ListView adds
			// the row itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_message_thread, parent, false);
		}
		MessageBean bean = messages.get(position);
		TextView receiver = (TextView) convertView
				.findViewById(R.id.row_thread_receiver);
		TextView text = (TextView) convertView
				.findViewById(R.id.row_thread_text);
		TextView date = (TextView) convertView
				.findViewById(R.id.row_thread_date);
		TextView count = (TextView) convertView
				.findViewById(R.id.row_thread_count);
		receiver.setText(bean.getMessageReceiver());
		text.setText(bean.getMessageDetail());
		date.setText(bean.getMessageDate() + " " + bean.getMessageTime());
		count.setText(bean.getMessageCount());
		return convertView;
	}
}
