/*
 * Shows a four-slot numeric code entry with an on-screen digit keypad inflated from a layout. Each
 * key press goes through onClick: a digit goes to setText, which fills the leftmost empty slot and
 * then reports the joined code and a "full" flag to the registered OnCheckTicketClickListener. The
 * delete key goes to delText, which empties the rightmost filled slot without notifying anyone.
 * getText concatenates the slots and clearText empties them all. A one-shot layout listener makes
 * the slots square after the first layout pass.
 */
package com.galnero.tickets.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnero.tickets.R;

public class CheckTicketView extends FrameLayout implements View.OnClickListener {
    private View rootView;
    /**
     * Receives every digit press from setText, which calls it without a null check, so it must be
     * set before the keypad is used.
     */
    private OnCheckTicketClickListener listener;
    /*密码部分*/
    private TextView tv1, tv2, tv3, tv4;
    /*数字键盘部分*/
    private View ivNumber0, ivNumber1, ivNumber2, ivNumber3, ivNumber4, ivNumber5, ivNumber6, ivNumber7, ivNumber8, ivNumber9;
    private View ivDel;
    /**
     * Kept from the constructor so initView can inflate the keypad layout with it.
     */
    private Context context;

    public void setOnCheckTicketClickListener(OnCheckTicketClickListener listener) {
        this.listener = listener;

    }

    public CheckTicketView(Context context) {
        super(context);
        this.context = context;
        // Both constructors end here, so code and XML creation build the same child views and
        // click wiring.
        initView();
    }

    public CheckTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout is inflated without a parent and then attached with addView, which makes the
        // keypad a child of this FrameLayout.
        rootView = View.inflate(context, R.layout.common_password_view2, null);
        addView(rootView);


        tv1 = (TextView) rootView.findViewById(R.id.tv1);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);
        tv3 = (TextView) rootView.findViewById(R.id.tv3);
        tv4 = (TextView) rootView.findViewById(R.id.tv4);

        ivNumber0 = rootView.findViewById(R.id.ivNumber0);
        ivNumber1 = rootView.findViewById(R.id.ivNumber1);
        ivNumber2 = rootView.findViewById(R.id.ivNumber2);
        ivNumber3 = rootView.findViewById(R.id.ivNumber3);
        ivNumber4 = rootView.findViewById(R.id.ivNumber4);
        ivNumber5 = rootView.findViewById(R.id.ivNumber5);
        ivNumber6 = rootView.findViewById(R.id.ivNumber6);
        ivNumber7 = rootView.findViewById(R.id.ivNumber7);
        ivNumber8 = rootView.findViewById(R.id.ivNumber8);
        ivNumber9 = rootView.findViewById(R.id.ivNumber9);
        ivDel = rootView.findViewById(R.id.ivDel);

        /*设置宽度和高度一样*/
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once; the setWidth/setHeight calls
                // below request another layout, which would otherwise fire this callback again and
                // again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }//特别说明：以后在修改UI的时候要把注册的监听去掉，这里两个remove方法因为版本不同兼容处理一下
                // Only tv1 is measured, and its smaller side becomes the edge of all four slots;
                // for example, a 120x90 px tv1 makes every slot 90x90.
                int baseWith = Math.min(tv1.getWidth(), tv1.getHeight());
                tv1.setHeight(baseWith);
                tv1.setWidth(baseWith);

                tv2.setHeight(baseWith);
                tv2.setWidth(baseWith);

                tv3.setHeight(baseWith);
                tv3.setWidth(baseWith);

                tv4.setHeight(baseWith);
                tv4.setWidth(baseWith);

            }
        });


        // All eleven keys share this view's onClick, which tells them apart by view id.
        ivNumber0.setOnClickListener(this);
        ivNumber1.setOnClickListener(this);
        ivNumber2.setOnClickListener(this);
        ivNumber3.setOnClickListener(this);
        ivNumber4.setOnClickListener(this);
        ivNumber5.setOnClickListener(this);
        ivNumber6.setOnClickListener(this);
        ivNumber7.setOnClickListener(this);
        ivNumber8.setOnClickListener(this);
        ivNumber9.setOnClickListener(this);
        ivDel.setOnClickListener(this);

    }

    public interface OnCheckTicketClickListener {
        /**
         * ticketNo is the current concatenated code, which may be shorter than four digits;
         * isEnterTicket is true once the fourth slot has been filled.
         */
        void onClick(String ticketNo, boolean isEnterTicket);
    }


    @Override
    public void onClick(View v) {
        // Each digit key maps to its own digit string; ids not listed fall to default and are
        // ignored.
        switch (v.getId()) {


            case R.id.ivNumber1:
                setText("1");
                break;
            case R.id.ivNumber2:
                setText("2");
                break;
            case R.id.ivNumber3:
                setText("3");
                break;
            case R.id.ivNumber4:
                setText("4");
                break;
            case R.id.ivNumber5:
                setText("5");
                break;
            case R.id.ivNumber6:
                setText("6");
                break;
            case R.id.ivNumber7:
                setText("7");
                break;
            case R.id.ivNumber8:
                setText("8");
                break;
            case R.id.ivNumber9:
                setText("9");
                break;
            case R.id.ivNumber0:
                setText("0");
                break;
            case R.id.ivDel:
                delText();
                break;
            default:
                break;
        }
    }

    private void setText(String text) {
        // Example: with slots "1","2","","" a press of 5 fills tv3 and reports ("125", false);
        // filling tv4 reports ("1254", true).
        boolean isSelectMax = false;
        if (TextUtils.isEmpty(tv1.getText().toString())) {
            tv1.setText(text);
        } else if (TextUtils.isEmpty(tv2.getText().toString())) {
            tv2.setText(text);
        } else if (TextUtils.isEmpty(tv3.getText().toString())) {
            tv3.setText(text);
        } else if (TextUtils.isEmpty(tv4.getText().toString())) {
            tv4.setText(text);
            isSelectMax = true;
        } else {
            // Once all four slots hold digits, further presses change nothing but still report the
            // unchanged code with true.
            isSelectMax = true;//最后一个输入之后表示之前已经输入4个了
        }
        // Runs for every digit press, whether or not a slot was filled.
        listener.onClick(getText(), isSelectMax);
    }

    public String getText() {
        // Empty slots contribute empty strings, so partial input yields a shorter code, for
        // example "12" after two presses.
        return tv1.getText().toString() + tv2.getText().toString() + tv3.getText().toString() + tv4.getText().toString();

    }

    private void delText() {
        // Deletion goes from the right, so it mirrors the left-to-right filling in setText; with
        // every slot empty nothing happens.
        if (!TextUtils.isEmpty(tv4.getText().toString())) {
            tv4.setText("");
        } else if (!TextUtils.isEmpty(tv3.getText().toString())) {
            tv3.setText("");
        } else if (!TextUtils.isEmpty(tv2.getText().toString())) {
            tv2.setText("");
        } else if (!TextUtils.isEmpty(tv1.getText().toString())) {
            tv1.setText("");
        }
    }

    public void clearText() {
        // Resets all slots at once and, unlike setText, does not call the listener.
        tv1.setText("");
        tv2.setText("");
        tv3.setText("");
        tv4.setText("");
    }


}
