package ws.norrifen.rsaeljwal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ws.norrifen.rsaeljwal.R;
import ws.norrifen.rsaeljwal.util.SelectContactBean;

/**
 * The numbers of one contact, one row each: the number's type and the number. The number is in
 * the view with id select_contact_norrifen_number, which the dialog's click reads.
 */
public class SelectContactAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SelectContactBean> numbers;

	public SelectContactAdapter(Context context,
			ArrayList<SelectContactBean> numbers) {
		this.context = context;
		this.numbers = numbers;
	}

	@Override
	public int getCount() {
		return numbers.size();
	}

	@Override
	public Object getItem(int position) {
		return numbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The click handler changes the number view's id, so the views are kept in the tag
		// rather than looked up again on a recycled row.
		TextView[] holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_select_contact, parent, false);
			holder = new TextView[] {
					(TextView) convertView.findViewById(R.id.row_select_contact_type),
					(TextView) convertView.findViewById(R.id.select_contact_norrifen_number) };
			convertView.setTag(holder);
		} else {
			holder = (TextView[]) convertView.getTag();
		}
		SelectContactBean bean = numbers.get(position);
		holder[0].setText(bean.getMobile_type());
		holder[1].setText(bean.getMobile_number());
		return convertView;
	}
}
