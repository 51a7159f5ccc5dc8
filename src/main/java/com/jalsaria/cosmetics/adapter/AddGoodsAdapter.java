/*
 * Backs a list of editable rows, one per AddGoodsItem, where the user enters a product number,
 * colour, barcode, opened state, purchase date and expiry date. getView binds each recycled row to
 * its item and attaches listeners that write edits straight back into the item objects of the
 * shared list, so getItems hands back the entered data. Colour choices supplied through setColors
 * feed a wheel picker that fills colour and barcode together, while number choices come from a
 * fixed wheel. Dates come from DateSelectDialog, with purchase dates held to the past and expiry
 * dates to the future. The scan button starts the barcode capture activity for a result, with
 * request code 1 and the row position as an extra.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaria.cosmetics.AddCosmeticsActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.dialog.DateSelectDialog;
import com.jalsaria.cosmetics.entity.AddGoodsItem;
import com.jalsaria.cosmetics.entity.ColorInfo;
import com.jalsaria.cosmetics.scanbar.MipcaActivityCapture;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.WheelPicker;
import com.jalsaria.cosmetics.view.WheelSelectListener;

import java.util.ArrayList;
import java.util.List;

public class AddGoodsAdapter extends BaseAdapter {

    /**
     * Must be an AddCosmeticsActivity: getView casts it to that type for the typeface, and the
     * scan button casts it to Activity to start a result.
     */
    private Context context;
    /**
     * The caller's list itself, not a copy; every listener mutates these item objects in place.
     */
    private List<AddGoodsItem> items;
    /**
     * Rebuilt on every tap of the number button, so it only refers to the latest picker shown.
     */
    private WheelPicker colorPopup;
    /**
     * Shared by both date fields; each tap replaces it with a new dialog configured for that
     * field.
     */
    private DateSelectDialog datePopup;
    /**
     * Adapter-owned copy filled by setColors; while it is still empty, the colour button shows a
     * toast instead of a picker.
     */
    private List<ColorInfo> colors = new ArrayList<>();

    public AddGoodsAdapter(Context context, List<AddGoodsItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Null or empty input is ignored, so an earlier colour list stays in place rather than being
     * cleared.
     */
    public void setColors(List<ColorInfo> colors) {
        if (colors == null || colors.isEmpty())
            return;
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /**
     * Offers the nine values "1" to "9" on a wheel anchored to the number field, with two dp sizes
     * converted to pixels for the picker. The chosen value goes into both the field and the row's
     * item.
     */
    private void showColorPicker(final EditText nameEdit, final AddGoodsItem item, final int position) {
        List<ColorInfo> list = new ArrayList<>();
        for (int i = 1; i < 10; i++) {
            ColorInfo info = new ColorInfo();
            info.setColor_name(String.valueOf(i));
            list.add(info);
        }
        colorPopup = new WheelPicker(context, list, nameEdit, DensityUtils.dipToPx(context, 50.0F), DensityUtils.dipToPx(context, 16.0F));
        colorPopup.setOnWheelSelectListener(new WheelSelectListener() {
            @Override
            public void onWheelSelected(ColorInfo color, int wheelIndex) {
                nameEdit.setText(color.getColor_name());
                item.setProduct_num(color.getColor_name());
                items.get(position).setProduct_num(color.getColor_name());
            }
        });
        colorPopup.show();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever rows are inserted or removed.
        return position;
    }

    /**
     * Builds a grey general hint followed by a pink request to switch the state off for unopened
     * products; Html.fromHtml turns the font tags into coloured spans.
     */
    private void showExpireTip(TextView remindText) {
        StringBuilder builder = new StringBuilder();
        builder.append("<font color='#bbbbbb'>提示:产品开封后有效期一般不超过12个月，请参照开封时间+12个月或参照包装说明选择过期时间，");
        builder.append("</font>");
        builder.append("<font color='#f16781'>如产品未开封请关闭此状态。");
        builder.append("</font>");
        remindText.setText(Html.fromHtml(builder.toString()));
    }

    /**
     * Uses the view-holder pattern: views are looked up once per inflated row. Listeners, however,
     * are re-attached on every call, so their closures capture the item and position currently
     * shown instead of those of a recycled row.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        AddGoodsHolder holder;
        if (convertView == null) {
            holder = new AddGoodsHolder();
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied; the lint warning is suppressed for this.
            convertView = LayoutInflater.from(context).inflate(R.layout.add_item_view, null);
            holder.nameEdit = (EditText) convertView.findViewById(R.id.add_number_name);
            holder.remindText = (TextView) convertView.findViewById(R.id.isopen_remind);
            holder.openSwitch = (ImageView) convertView.findViewById(R.id.add_isopen);
            holder.timeEdit = (EditText) convertView.findViewById(R.id.add_time_name);
            holder.buyTimeEdit = (EditText) convertView.findViewById(R.id.add_buy_time);
            holder.colorEdit = (EditText) convertView.findViewById(R.id.add_input_color);
            holder.drawButton = (ImageView) convertView.findViewById(R.id.number_drow_view);
            holder.colorDownButton = (ImageView) convertView.findViewById(R.id.add_color_down);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line_view);
            holder.barcodeEdit = (EditText) convertView.findViewById(R.id.add_barcode);
            holder.scanButton = (ImageView) convertView.findViewById(R.id.add_barcode_scan);
            // Runs once per inflated row, not per bind; recycled rows keep the typeface.
            TypefaceUtil.applyTypeface((ViewGroup) convertView.findViewById(R.id.main), (AddCosmeticsActivity)context);
            convertView.setTag(holder);
        } else {
            holder = (AddGoodsHolder)convertView.getTag();
        }

        showExpireTip(holder.remindText);

        final AddGoodsItem item = items.get(position);

        // barcode
        holder.barcodeEdit.setText(item.getBarcode());

        final View root = convertView;
        // Taking focus onto the row root pulls focus away from any EditText, which fires the
        // focus-change listeners below and saves their typed text into the item. Returning false
        // lets the touch continue to normal handling.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                root.setFocusable(true);
                root.setFocusableInTouchMode(true);
                root.requestFocus();
                return false;
            }
        });

        final EditText nameEdit = holder.nameEdit;
        holder.drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, nameEdit);
                showColorPicker(nameEdit, item, position);
            }
        });
        // Typed product numbers reach the item only when the field loses focus; text that is still
        // being edited is not yet in the item.
        holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    item.setProduct_num(nameEdit.getText().toString());
                }
            }
        });
        final EditText colorEdit = holder.colorEdit;
        holder.colorEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    item.setColor(colorEdit.getText().toString());
                }
            }
        });

        // Field contents are reloaded from the item on every bind, so a recycled row never shows
        // text belonging to another position.
        holder.nameEdit.setText(item.getProduct_num());
        holder.colorEdit.setText(item.getColor());
        holder.timeEdit.setText(item.getExpire_time());
        Log.i("devlog","code = "+item.getExpire_time());
        holder.buyTimeEdit.setText(item.getBuy_time());

        final TextView remindText = holder.remindText;
        // Replaces the hint set by showExpireTip with a longer text in the same two colours.
        holder.remindText.setText(Html.fromHtml("<font color='#bbbbbb'>产品开封后有效期一般不超过12个月，请参照开封时间+12个月或参照包装说明选择过期时间，也可选择您认为的心理过期时间，"
                + "</font>"
                + "<font color='#f16781'>如产品未开封请关闭此状态。"
                + "</font>"));
        final EditText timeEdit = holder.timeEdit;
        final ImageView openSwitch = holder.openSwitch;
        // "0" means unopened: the tip is hidden and the switch shows its off image. Any other
        // value counts as opened, and the tip shows only when open_tips is "1". For example,
        // is_open "1" with open_tips "0" gives the switch on and the tip hidden.
        if(item.getIs_open().equals("0")){
            remindText.setVisibility(View.GONE);
            openSwitch.setBackgroundResource(R.drawable.set_false);
        }else {
            if (item.getOpen_tips().equals("1"))
                remindText.setVisibility(View.VISIBLE);
            else
                remindText.setVisibility(View.GONE);
            openSwitch.setBackgroundResource(R.drawable.set_true);
        }

        // Flips "1" to "0", and any other value to "1". notifyDataSetChanged then re-runs getView,
        // which redraws the switch and the tip from the new value.
        holder.openSwitch.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(item.getIs_open().equals("1")){
                    item.setIs_open("0");
                    items.get(position).setIs_open("0");
                }else{
                    item.setIs_open("1");
                    items.get(position).setIs_open("1");
                }
                notifyDataSetChanged();
            }

        });


        final EditText buyTimeEdit = holder.buyTimeEdit;
        // The purchase date dialog starts at the current time in epoch seconds and allows years
        // from three before the current year up to the current year, rejecting future dates. For
        // example, in year Y the range is Y-3 to Y.
        holder.buyTimeEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);
                datePopup = new DateSelectDialog(context, String.valueOf(System.currentTimeMillis()/1000));
                datePopup.setMaxYear(TimeUtil.getCurrentYear());
                datePopup.setMinYear(TimeUtil.getCurrentYear() - 3);
                datePopup.setRejectFuture(true);
                datePopup.setRequireFuture(false);
                datePopup.setDateListener(new DateSelectDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String time) {
                        Log.i("test","time = "+time);
                        // An empty result is ignored, so dismissing the dialog keeps the previous
                        // date.
                        if (!TextUtils.isEmpty(time)) {
                            buyTimeEdit.setText(time);
                            item.setBuy_time(time);
                            items.get(position).setBuy_time(time);
                        }
                    }
                });
                datePopup.show();
            }
        });

        holder.timeEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(context, v);
                // The expiry dialog starts one year ahead and allows the current year up to four
                // years later, requiring a future date.
                datePopup = new DateSelectDialog(context, TimeUtil.toTimestamp(TimeUtil.getNextYearDate()));
                datePopup.setMaxYear(TimeUtil.getCurrentYear() + 4);
                datePopup.setMinYear(TimeUtil.getCurrentYear());
                datePopup.setRejectFuture(false);
                datePopup.setRequireFuture(true);
                datePopup.setDateListener(new DateSelectDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String time) {
                        if (!TextUtils.isEmpty(time)) {
                            timeEdit.setText(time);
                            item.setExpire_time(time);
                            items.get(position).setExpire_time(time);
                        }
                    }
                });
                datePopup.show();
            }
        });

        final EditText barEdit = holder.barcodeEdit;
        // The colour button fills colour and barcode together from the list given to setColors.
        holder.colorDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBarcodePicker(colorEdit, barEdit, item, position);
            }
        });

        holder.scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MipcaActivityCapture.class);
                // CLEAR_TOP reuses an existing capture activity in the task instead of stacking a
                // new one. The position is sent as a string so the scanned code can be matched
                // back to its row.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("position", String.valueOf(position));
                ((Activity)context).startActivityForResult(intent, 1);
            }
        });

        return convertView;
    }

    /**
     * Shows a toast saying the product has no colour data when setColors never supplied any.
     * Otherwise it opens a wrap-content-width wheel over those colours, and a selection writes
     * both the colour name and its barcode into the fields and the item.
     */
    private void showBarcodePicker(final EditText colEdit, final EditText barEdit, final AddGoodsItem item,
                                   final int position) {
        if (colors == null || colors.isEmpty()) {
            Toaster.showToast("该产品暂无颜色数据");
            return;
        }
        WheelPicker wheelPicker = new WheelPicker(context, colors, colEdit, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dipToPx(context, 16.0F));
        wheelPicker.setOnWheelSelectListener(new WheelSelectListener() {
            @Override
            public void onWheelSelected(ColorInfo color, int wheelIndex) {
                colEdit.setText(color.getColor_name());
                barEdit.setText(color.getBar_code());
                item.setColor(color.getColor_name());
                item.setBarcode(color.getBar_code());
                items.get(position).setColor(color.getColor_name());
                items.get(position).setBarcode(color.getBar_code());
            }
        });
        wheelPicker.show();
    }

    /**
     * Returns the live list, including every edit the listeners have written into it.
     */
    public List<AddGoodsItem> getItems() {
        return items;
    }

    /**
     * One instance per inflated row, stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    private class AddGoodsHolder {

        EditText nameEdit;
        ImageView openSwitch;
        TextView remindText;
        EditText timeEdit;
        EditText buyTimeEdit;
        EditText colorEdit;
        EditText barcodeEdit;
        ImageView drawButton;
        View bottomLine;
        ImageView colorDownButton;
        ImageView scanButton;
    }

    /**
     * Hides the soft keyboard for the window that holds the given view, with no extra flags,
     * before a picker or dialog opens.
     */
    private void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
