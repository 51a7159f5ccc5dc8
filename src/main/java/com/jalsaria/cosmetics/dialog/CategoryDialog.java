/*
 * Shows a dialog with two grids of sub-categories: the first category's sub_category list fills
 * the base grid and the second's fills the day grid, each through its own CategoryAdapter. When
 * both grids are filled, the selection listener set beforehand is handed to both adapters while
 * the content is built. A tap on the ripple button dismisses the dialog once its ripple animation
 * completes.
 */
package com.jalsaria.cosmetics.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.adapter.CategoryAdapter;
import com.jalsaria.cosmetics.entity.CusmeticsSquareInfo;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.RippleView;
import com.jalsaria.cosmetics.view.SquareItemSelectListener;
import com.jalsaria.cosmetics.view.UnScrollGridView;

import java.util.List;

public class CategoryDialog extends Dialog implements RippleView.OnRippleCompleteListener {

    private Context context;

    private CategoryAdapter baseAdapter;
    private CategoryAdapter dayAdapter;
    private UnScrollGridView baseGridView;
    private UnScrollGridView dayGridView;

    private SquareItemSelectListener categoryListener;
    private List<CusmeticsSquareInfo> categories;

    /**
     * Must be called before the dialog is first shown, because onCreate copies the listener into
     * the adapters only then; a later call does not reach them.
     */
    public void setCategoryListener(SquareItemSelectListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    public CategoryDialog(Context context, List<CusmeticsSquareInfo> categories) {
        super(context, R.style.loading_dialog_themes);
        this.context = context;
        this.categories = categories;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_category);

        // The context is cast to Activity, so the dialog must be built with an Activity context.
        TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), (Activity) context);

        ((RippleView) findViewById(R.id.category_ripple)).setOnRippleCompleteListener(this);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        baseGridView = (UnScrollGridView) findViewById(R.id.base_gridview);
        dayGridView = (UnScrollGridView) findViewById(R.id.day_gridview);
        // Each grid is filled only when its category exists: with one category the day grid gets
        // no adapter, and with null or empty input neither grid does.
        if (categories != null && categories.size() > 0) {
            baseAdapter = new CategoryAdapter(context, categories.get(0).getSub_category());
            baseGridView.setAdapter(baseAdapter);
        }
        if (categories != null && categories.size() > 1) {
            dayAdapter = new CategoryAdapter(context, categories.get(1).getSub_category());
            dayGridView.setAdapter(dayAdapter);
        }
        // Listeners are attached only when both adapters exist, so with fewer than two categories
        // taps on grid items reach no listener.
        if (baseAdapter != null && dayAdapter != null) {
            baseAdapter.setOnCategoryClickListener(categoryListener);
            dayAdapter.setOnCategoryClickListener(categoryListener);
        }
    }

    @Override
    public void onRippleComplete(RippleView rippleView) {
        this.dismiss();
    }

}
