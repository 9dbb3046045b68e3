// Stand-in for the wheel picker library's WheelPicker (com.aigestudio.wheelpicker), which can't be
// had here: a plain single-choice list instead of a wheel. It holds the data, the selected position
// and a listener told when the user picks another item.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends ListView {

    /** Told when the user's pick changes the selected item. */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List<?> data = new ArrayList<>();
    private int currentItemPosition = 0;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener((parent, view, position, id) -> {
            if (position == currentItemPosition) {
                return;
            }
            setSelectedItemPosition(position);
            if (listener != null) {
                listener.onItemSelected(this, data.get(position), position);
            }
        });
    }

    public List<?> getData() {
        return data;
    }

    /** Shows these items; the selection stays on its position while that is still in range. */
    public void setData(List<?> data) {
        this.data = data;
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, new ArrayList<Object>(data)));
        setSelectedItemPosition(currentItemPosition);
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    /** Selects the item at that position, kept within the data; this alone does not tell the listener. */
    public void setSelectedItemPosition(int position) {
        currentItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        if (!data.isEmpty()) {
            setItemChecked(currentItemPosition, true);
            setSelection(currentItemPosition);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
