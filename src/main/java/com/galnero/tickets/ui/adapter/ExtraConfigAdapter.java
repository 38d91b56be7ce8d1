/*
 * Lists extra fee items and lets the user edit each one's price in place. A flag 3 item shows a
 * fixed passenger-pays note. Any other item shows an EditText whose watcher writes the typed text
 * back into that item's price and notifies the InputStatusChangeListener. Each rebind of an
 * editable row replaces its watcher and focus listener with ones bound to the new item, and the
 * owner reads the edited items through getExtraConfigInfoList.
 */
package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.OfferConfigInfo.ExtraConfigInfo;
import com.galnero.tickets.ui.view.OfferCarView.InputStatusChangeListener;

import java.util.List;

public class ExtraConfigAdapter extends BaseAdapter {

  /**
   * Per-row view cache kept in the row's tag, plus the watcher now attached to its EditText so the
   * next bind can detach it.
   */
  static class ExtraHolder {
    TextView tvOtherFee;
    // 填写价格
    EditText etOtherPrice;
    TextView tvOtherPriceLimit;
    View otherFeeSeparator;
    // 填写价格父栏
    View llWritePrice;
    // the price watcher of the item this row shows now
    TextWatcher priceWatcher;
  }

  public ExtraConfigAdapter(Context context, List<ExtraConfigInfo> list) {
    this.context = context;
    this.list = list;
  }

  private Context context;
  private List<ExtraConfigInfo> list;


  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int i) {
    return list.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup) {
    final ExtraConfigInfo extraConfigInfo = (ExtraConfigInfo) getItem(position);
    final ExtraHolder extraHolder;
    if (view == null) {
      view = View.inflate(context, R.layout.item_other_fee, null);
      extraHolder = new ExtraHolder();
      extraHolder.tvOtherFee = (TextView) view.findViewById(R.id.tvOtherFee);
      extraHolder.etOtherPrice = (EditText) view.findViewById(R.id.etOtherPrice);
      extraHolder.tvOtherPriceLimit = (TextView) view.findViewById(R.id.tvOtherPriceLimit);
      extraHolder.otherFeeSeparator = view.findViewById(R.id.otherFeeSeparator);
      extraHolder.llWritePrice = view.findViewById(R.id.llWritePrice);
      view.setTag(extraHolder);
    } else {
      extraHolder = (ExtraHolder) view.getTag();
    }
    extraHolder.tvOtherFee.setText(extraConfigInfo.label);
    // 乘客承担
    if (extraConfigInfo.flag == 3) {
      // Flag 3 rows show only this note; the price editor is hidden.
      extraHolder.tvOtherPriceLimit.setText("乘客承担");
      extraHolder.tvOtherPriceLimit.setVisibility(View.VISIBLE);
      extraHolder.llWritePrice.setVisibility(View.GONE);
    } else {
      extraHolder.tvOtherPriceLimit.setVisibility(View.GONE);
      extraHolder.llWritePrice.setVisibility(View.VISIBLE);
      // The watcher of the row's previous item goes first, so showing this item's price (or "0"
      // while none is entered) writes into no item.
      extraHolder.etOtherPrice.removeTextChangedListener(extraHolder.priceWatcher);
      extraHolder.etOtherPrice.setText(TextUtils.isEmpty(extraConfigInfo.price) ? "0" : extraConfigInfo.price);
      // Labels must differ between rows.
      extraHolder.etOtherPrice.setTag(extraConfigInfo.label);
      extraHolder.priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
          // Compares the field's tag with the label this watcher was made for; a match means the
          // row still shows this item, so a watcher made for label A writes nothing while the
          // field is tagged B.
          if (extraHolder.etOtherPrice.getTag().equals(extraConfigInfo.label)) {
            // Stores the raw text, so a cleared field leaves an empty price and the text is kept
            // exactly as typed.
            extraConfigInfo.price = editable.toString();
            if (statusChangeListener != null) {
              statusChangeListener.onChange();
            }
          }
        }
      };
      extraHolder.etOtherPrice.addTextChangedListener(extraHolder.priceWatcher);
      // setOnFocusChangeListener replaces the previous listener, so each bind leaves one focus
      // handler tied to the current item.
      extraHolder.etOtherPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
          if (extraHolder.etOtherPrice.getTag().equals(extraConfigInfo.label)) {
            String price = extraHolder.etOtherPrice.getText().toString().trim();
            // Leaving an empty field puts "0" back; entering a field holding "0" clears it for
            // typing. Both setText calls run the watcher, so the item's price becomes "0" or ""
            // and the listener is notified.
            if (!hasFocus && TextUtils.isEmpty(price)) {
              extraHolder.etOtherPrice.setText("0");
            }
            if (hasFocus && "0".equals(price)) {
              extraHolder.etOtherPrice.setText("");
            }
          }
        }
      });
    }
    // Hides the separator under the last row only; with 3 items, position 2 meets 2 >= 3 - 1.
    if (position >= getCount() - 1) {
      extraHolder.otherFeeSeparator.setVisibility(View.GONE);
    } else {
      extraHolder.otherFeeSeparator.setVisibility(View.VISIBLE);
    }
    return view;
  }

  /**
   * Replaces the list reference and redraws; later edits go into the new list's items.
   */
  public void refreshData(List<ExtraConfigInfo> list) {
    this.list = list;
    notifyDataSetChanged();
  }

  /**
   * Returns the adapter's own list, whose items carry the prices typed so far.
   */
  public List<ExtraConfigInfo> getExtraConfigInfoList() {
    return list;
  }

  private InputStatusChangeListener statusChangeListener;

  public void setInputStatusChangeListener(InputStatusChangeListener listener) {
    this.statusChangeListener = listener;
  }
}
