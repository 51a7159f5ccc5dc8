// Stand-in for android-spinnerwheel's antistatic.spinnerwheel.adapters.NumericWheelAdapter (the library is
// not served): the numbers min..max, each formatted with the format and followed by the item label, shown in
// the item layout's text view with the typeface.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class NumericWheelAdapter {

	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;
	private int itemResource;
	private int itemTextResource;
	private Typeface textTypeface;
	private String itemLabel = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setTextTypeface(Typeface textTypeface) {
		this.textTypeface = textTypeface;
	}

	/**
	 * 每项文字后面的单位，如"年"。
	 */
	public void setItemLabel(String itemLabel) {
		this.itemLabel = itemLabel;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/**
	 * 第index项的视图，convertView不为空时复用它。
	 */
	public View getItem(int index, View convertView) {
		// No check that index lies in 0..count-1; the library's text adapter gives null for an
		// index out of range, while this stub formats any index.
		View view = convertView;
		if (view == null) {
			view = itemResource == 0 ? new TextView(context) : LayoutInflater.from(context).inflate(itemResource, null);
		}
		TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		text.setText(String.format(format, minValue + index) + itemLabel);
		if (textTypeface != null) {
			text.setTypeface(textTypeface);
		}
		return view;
	}
}
