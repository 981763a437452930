package ws.norrifen.rsaeljwal.adapters;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * The headed-section adapter of GroupAdapterOfGroup under the name BrowseOnlineGroup uses.
 */
public class GroupAdapterOfBrowser extends GroupAdapterOfGroup {

	public GroupAdapterOfBrowser(Context context, ListAdapter headers) {
		super(context, headers);
	}
}
