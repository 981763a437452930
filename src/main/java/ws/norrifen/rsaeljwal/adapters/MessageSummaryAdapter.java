/*
 * Feeds a ListView one row per MessageBean of a thread. getView reuses a recycled row or inflates
 * row_message_summary, then fills the text and the write date and time joined by a space. It shows
 * the send time only when a send date is set. The list is stored by reference, so the adapter
 * shows whatever the caller later puts in it.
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
 * The messages of one thread, one row each: text, write date and time, and the send time of a
 * scheduled message (send date not "0"); sent messages have no send time row.
 */
public class MessageSummaryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MessageBean> messages;

	public MessageSummaryAdapter(Context context, ArrayList<MessageBean> messages) {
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
		// The id is just the position, so it does not follow a message when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_message_summary, parent, false);
		}
		MessageBean bean = messages.get(position);
		TextView text = (TextView) convertView
				.findViewById(R.id.row_summary_text);
		TextView writeTime = (TextView) convertView
				.findViewById(R.id.row_summary_write_time);
		TextView sendTime = (TextView) convertView
				.findViewById(R.id.row_summary_send_time);
		text.setText(bean.getMessageDetail());
		writeTime.setText(bean.getMessageDate() + " " + bean.getMessageTime());
		// Both branches set the visibility because rows are recycled. Without the GONE branch, a
		// sent message (send date null or "0") could keep the send time of the scheduled row that
		// last used the view.
		if (bean.getSendDate() != null && !"0".equals(bean.getSendDate())) {
			sendTime.setText(bean.getSendTime());
			sendTime.setVisibility(View.VISIBLE);
		} else {
			sendTime.setVisibility(View.GONE);
		}
		return convertView;
	}
}
