// Replacement for the NiceSpinner library (not served here): a TextView showing the chosen item that opens
// a drop-down list on a tap and reports the choice to the OnItemSelectedListener. Only the members the app
// calls. As in the library, setSelectedIndex changes the choice without calling the listener.
package org.angmarch.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {
	private List<String> items = new ArrayList<String>();
	private AdapterView.OnItemSelectedListener listener;

	public NiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	/** The items to choose from; the first is shown. */
	public void attachDataSource(List<String> data) {
		items = new ArrayList<String>(data);
		setSelectedIndex(0);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
		listener = l;
	}

	public void setSelectedIndex(int index) {
		if (index >= 0 && index < items.size()) {
			setText(items.get(index));
		}
	}

	private void showList() {
		ListView list = new ListView(getContext());
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		final PopupWindow popup = new PopupWindow(list, getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				setSelectedIndex(position);
				if (listener != null) {
					listener.onItemSelected(parent, view, position, id);
				}
			}
		});
		popup.showAsDropDown(this);
	}
}
