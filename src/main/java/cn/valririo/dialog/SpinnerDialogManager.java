/*
 * Builds a QuickAction dropdown anchored to a spinner view, with one row per entry in data. The
 * key is the row's text and the value is the callback run on tap. A non-negative iconOffset uses
 * rows with an icon from drawbleList and a selection mark, while a negative offset uses plain
 * rows.
 */
package cn.valririo.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.bean.KeyValueBean;
import cn.valririo.common.CallBack;
import cn.valririo.widget.QuickAction;

import com.jalreza.homedraw.R;

import java.util.List;

public class SpinnerDialogManager {

	/**
	 * Icon table indexed from iconOffset; with the default seven entries, iconOffset plus the
	 * number of items must not exceed 7, or the icon lookup throws ArrayIndexOutOfBoundsException.
	 */
	private int[] drawbleList = new int[] { R.drawable.jia_pop_1,
			R.drawable.jia_pop_2, R.drawable.jia_pop_3, R.drawable.jia_pop_4,
			R.drawable.jia_pop_5,R.drawable.jia_pop_6,R.drawable.jia_pop_7 };

	public void setDrawbleList(int[] drawbleList) {
		this.drawbleList = drawbleList;
	}

	/**
	 * Running index shared across rows and kept after show returns; it is reset from iconOffset at
	 * each call.
	 */
	int position = 0;

	public void show(Context context, View vSpinner,
			final List<KeyValueBean<String, CallBack>> data, int selectedIndex,
			int iconOffset, int backgroundRes) {
		final QuickAction quickAction = new QuickAction(vSpinner, backgroundRes);
		LayoutInflater inflater = LayoutInflater.from(context);
		// the icon index starts at the given offset; a negative offset uses the plain item layout
		position = iconOffset;
		for (final KeyValueBean<String, CallBack> item : data) {
			View v;
			if (iconOffset >= 0) {
				v = inflater.inflate(R.layout.popup_item, null);
				ImageView iv = ((ImageView) v.findViewById(R.id.iv_img));
				// Icon rows take icon number position, so row i shows drawbleList[iconOffset + i].
				iv.setImageResource(drawbleList[position]);
				ImageView choiced=(ImageView) v.findViewById(R.id.choiced);
				// position - iconOffset is the item's index. For example, with offset 2 the third item
				// has position 4, and 4 - 2 = 2 marks it when selectedIndex is 2.
				choiced.setVisibility(position-iconOffset==selectedIndex?View.VISIBLE:View.INVISIBLE);
			} else {
				v = inflater.inflate(R.layout.popup_item2, null);
			}
			TextView textview = (TextView) v.findViewById(R.id.item);
			textview.setText(item.getKey());

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the dropdown before running the entry's callback; each value must be
					// non-null, or the tap throws.
					quickAction.dismiss();
					item.getValue().execute();
				}
			});
			position++;
			quickAction.addItem(v);
		}
		quickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				quickAction.dismiss();
			}
		});

		// The argument is 0 for icon rows and 20 for plain rows.
		quickAction.show(iconOffset >= 0 ? 0 : 20);
	}
}
