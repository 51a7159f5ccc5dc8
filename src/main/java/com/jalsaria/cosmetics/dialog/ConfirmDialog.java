/*
 * Shows a confirm prompt with a message and two ripple buttons, cancel and sure, and routes each
 * finished ripple to the click listener the caller registered for that button. The message and
 * listeners are plain fields read later: the message when the content is built, the listeners when
 * a ripple completes.
 */
package com.jalsaria.cosmetics.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.RippleView;

public class ConfirmDialog extends Dialog implements RippleView.OnRippleCompleteListener {

    private View.OnClickListener cancelListener;
    private View.OnClickListener sureListener;
    /**
     * Shown unless setMessage replaces it before the dialog is first shown, since onCreate reads
     * it only once.
     */
    private String message = "数据加载中...";

    private Context context;

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setSureListener(View.OnClickListener sureListener) {
        this.sureListener = sureListener;
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.loading_dialog_themes);
        this.context = context;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_delete);
        // Stretches the window to the full screen width while keeping its height to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), (Activity) context);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        TextView tipsView = (TextView) findViewById(R.id.dialog_tips);
        // A null message leaves whatever text the layout defines.
        if (message != null) {
            tipsView.setText(message);
        }

        RippleView cancleRipple = (RippleView) findViewById(R.id.cancle_ripple);
        RippleView sureRipple = (RippleView) findViewById(R.id.sure_ripple);
        cancleRipple.setOnRippleCompleteListener(this);
        sureRipple.setOnRippleCompleteListener(this);

    }

    @Override
    public void onRippleComplete(RippleView rippleView) {
        // The ripple's id selects the listener, which receives the inner button view rather than
        // the ripple. This method never dismisses the dialog, so a listener that should close it
        // must call dismiss itself.
        switch (rippleView.getId()) {
            case R.id.cancle_ripple:
                if (cancelListener != null) {
                    cancelListener.onClick(findViewById(R.id.delete_cancle));
                }
                break;
            case R.id.sure_ripple:
                if (sureListener != null) {
                    sureListener.onClick(findViewById(R.id.delete_sure));
                }
                break;

            default:
                break;
        }
    }

}
