/*
 * A form row 80dp tall: a title at the top, a one-line MaterialEditText at the bottom left, and a
 * 56-wide unit box at the bottom right. bindData loads the unit choices. With two or more choices
 * the box shows a drop-down arrow, and tapping it opens a ListPopupWindow whose rows are
 * TextInfoCells; picking a row writes that choice into the unit text. Every edit to the input is
 * passed on as a whole string to the InputListener, if one is set. The divider flag feeds
 * onMeasure and onDraw, as in the other cells.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

public class TitleTextInputCell extends FrameLayout implements View.OnClickListener {

    /**
     * Static and shared by every instance, created on the first initView.
     */
    private static Paint paint;
    private TextView titleView;
    private MaterialEditText inputView;
    private boolean needDivider;
    /**
     * Holds the unit choices. The popup adapter is given this same list object, so it reads
     * whatever bindData last put in it.
     */
    private List<String> lists = new ArrayList<>();
    private FrameLayout containLyout;
    private TextView unitView;
    private ImageView downView;
    private ListPopupWindow listPopup;
    private TextInfoCell cell;
    private InputListener inputListener;

    public TitleTextInputCell(Context context) {
        super(context);
        initView(context);
    }

    public TitleTextInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleTextInputCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void showPop() {
        // A new popup is built on every tap. It is anchored under the unit box, sized to its
        // content and modal.
        listPopup = new ListPopupWindow(getContext());
        listPopup.setAdapter(new PopupListAdapter(lists, getContext()));
        listPopup.setWidth(ListPopupWindow.WRAP_CONTENT);
        listPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
        listPopup.setAnchorView(containLyout);
        listPopup.setModal(true);
        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lists directly, because the adapter was built over this same
                // list.
                unitView.setText(lists.get(position));
                listPopup.dismiss();
            }
        });
        listPopup.show();
    }

    public void bindData(List<String> data) {
        this.lists.clear();
        // Null or empty data leaves the list empty. The check at the end is then skipped, so the
        // unit text keeps its previous value.
        if (data != null && data.size() > 0) {
            this.lists.addAll(data);
        }
        // With zero or one choice there is nothing to pick: the arrow is hidden, the box does not
        // take clicks and the single unit is centred.
        if (lists.size() <= 1) {
            downView.setVisibility(View.GONE);
            containLyout.setClickable(false);
            unitView.setGravity(Gravity.CENTER);
        } else {
            downView.setVisibility(View.VISIBLE);
            // Registering the listener makes the box clickable again. Taps then reach onClick,
            // which opens the popup.
            containLyout.setOnClickListener(this);
            unitView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        if (!lists.isEmpty()) {
            // The first choice is shown by default whenever at least one exists.
            unitView.setText(lists.get(0));
        }
    }

    public CharSequence getInputText() {
        return inputView.getText();
    }

    public CharSequence getUnit() {
        return this.unitView.getText();
    }

    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        titleView = new TextView(context);
        titleView.setTextColor(0xde000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(titleView,
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 0, 8, 0, 8));

        inputView = new MaterialEditText(context);
        inputView.setBaseColor(0xff212121);
        inputView.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        inputView.setMaxLines(1);
        inputView.setSingleLine(true);
        inputView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Sets the search action on the keyboard, and IME_FLAG_NO_EXTRACT_UI stops the keyboard
        // from opening a full-screen edit box.
        inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The 64dp right margin leaves space for the 56-wide unit box anchored to the bottom
        // right.
        addView(inputView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT, 0, 0, 64, 0));

        containLyout = new FrameLayout(context);
        addView(containLyout, LayoutHelper.createFrame(56, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        unitView = new TextView(context);
        unitView.setTextColor(0xff212121);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        unitView.setSingleLine(true);
        unitView.setEllipsize(TextUtils.TruncateAt.END);
        unitView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        containLyout.addView(unitView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                Gravity.LEFT, 8, 0, 0, 0));

        downView = new ImageView(context);
        downView.setFocusable(false);
        // Hidden until bindData receives two or more choices.
        downView.setVisibility(GONE);
        downView.setImageResource(R.drawable.ic_arrow_drop_down_grey600_24dp);
        downView.setBackgroundResource(com.welritor.android.R.drawable.transparent);
        containLyout.addView(downView, LayoutHelper.createFrame(24, 24, Gravity.RIGHT, 8, 0, 0, 0));
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputListener != null) {
                    // Fires after every change, including changes made by setInputText, and passes
                    // the whole current text, not just the edited part.
                    inputListener.input(s.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        showPop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The divider is inset 16dp at each end and drawn on the extra pixel that onMeasure
            // adds.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced EXACTLY to dp(80), plus 1 when a divider is drawn.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80) + (needDivider ? 1 : 0), MeasureSpec
                .EXACTLY));
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    public void setInputText(CharSequence value) {
        // Setting the text programmatically also calls the InputListener through the TextWatcher.
        this.inputView.setText(value);
    }

    public void setUnit(CharSequence unit) {
        this.unitView.setText(unit);
    }

    public void setValue(String title, boolean divider) {
        titleView.setText(title);

        needDivider = divider;
        // onDraw runs only while a divider is requested.
        setWillNotDraw(!needDivider);
    }

    public interface InputListener {
        void input(String content);
    }

    class PopupListAdapter extends BaseAdapter {
        private List<String> items = new ArrayList<>();
        private Context context;

        /**
         * The list passed in replaces the empty list from the field initializer, so the adapter
         * reads the caller's list.
         */
        public PopupListAdapter(List<String> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows reuse convertView when one is given. Otherwise a new TextInfoCell is made,
                // and every row is drawn with its bottom divider.
                convertView = new TextInfoCell(context);
            }
            cell = (TextInfoCell) convertView;
            cell.setValue(items.get(position), true);
            return convertView;
        }
    }
}
