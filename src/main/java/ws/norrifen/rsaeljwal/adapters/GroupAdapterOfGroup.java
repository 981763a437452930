package ws.norrifen.rsaeljwal.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A list adapter of headed sections. Each section added with addGroup shows as one header row,
 * drawn by the header adapter at the section's index (the header adapter holds the headers in the
 * order the sections are added), followed by the rows of the section's own adapter. Header rows
 * are not clickable; getItem gives the header for a header row and the section adapter's item for
 * any other row.
 */
public class GroupAdapterOfGroup extends BaseAdapter {

	protected Context context;
	protected ListAdapter headers;
	private ArrayList<ProfileHeaderList> groups = new ArrayList<ProfileHeaderList>();
	private ArrayList<ListAdapter> groupAdapters = new ArrayList<ListAdapter>();

	public GroupAdapterOfGroup(Context context, ListAdapter headers) {
		this.context = context;
		this.headers = headers;
	}

	public void addGroup(ProfileHeaderList header, ListAdapter adapter) {
		groups.add(header);
		groupAdapters.add(adapter);
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter adapter : groupAdapters) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < groupAdapters.size(); i++) {
			ListAdapter adapter = groupAdapters.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return groups.get(i);
			}
			if (position < size) {
				return adapter.getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int total = headers.getViewTypeCount();
		for (ListAdapter adapter : groupAdapters) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = headers.getViewTypeCount();
		for (int i = 0; i < groupAdapters.size(); i++) {
			ListAdapter adapter = groupAdapters.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return headers.getItemViewType(i);
			}
			if (position < size) {
				int rowType = adapter.getItemViewType(position - 1);
				if (rowType == IGNORE_ITEM_VIEW_TYPE) {
					return rowType;
				}
				return type + rowType;
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (int i = 0; i < groupAdapters.size(); i++) {
			ListAdapter adapter = groupAdapters.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return false;
			}
			if (position < size) {
				return adapter.isEnabled(position - 1);
			}
			position -= size;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < groupAdapters.size(); i++) {
			ListAdapter adapter = groupAdapters.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return headers.getView(i, convertView, parent);
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
