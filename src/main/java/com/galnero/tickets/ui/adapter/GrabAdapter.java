/*
 * Renders each GrabOrderInfo as an order row. getView fills in the places, the status and the
 * passenger count. setContentByStatus then chooses among the grab button with a countdown, the
 * price and the contact block, and setTripByType fills in the departure and return times.
 * Countdowns compare the order's end time with curTime, a server time in milliseconds. When a
 * deadline has just passed, the row shows its final status and a TimeOverEvent is posted to the
 * EventBus through the main looper.
 */
package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.GrabOrderInfo;
import com.galnero.tickets.event.TimeOverEvent;
import com.galnero.tickets.utils.StringUtil;
import com.galnero.tickets.utils.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class GrabAdapter extends MyBaseAdapter<GrabOrderInfo> {

  /**
   * Cache of the row's views, kept in the row's tag so that recycled rows skip findViewById.
   */
  static class OrderViewHolder {
    // 抢单按钮
    TextView tvGrapBtn;
    LinearLayout priceLayout;
    TextView tvPriceUnit;
    TextView tvPrice;
    // 订单状态
    TextView tvOrderStatus;
    // 剩余时间
    TextView tvSurplusTime;
    TextView tvStart;
    // 终点
    TextView tvStop;
    // 起
    TextView tvOnTime;
    // 状态
    TextView tvDateStatus;
    // 终
    TextView tvOffTime;
    TextView tvNumber;
    // 中间隔条
    View viewLine;
    // 联系司机
    View llContactDriver;
    // 联系人
    TextView tvContact;
    // 当班司机
    TextView tvDriver;
  }

  public GrabAdapter(Context mContext, List<GrabOrderInfo> dataList) {
    super(mContext, dataList);
  }

  // 当前服务器时间
  private long curTime = TimeUtil.getServerTime();

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    OrderViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grab_order, parent, false);
      holder = new OrderViewHolder();
      holder.tvGrapBtn = (TextView) convertView.findViewById(R.id.tvGrapBtn);
      holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.priceLayout);
      holder.tvPriceUnit = (TextView) convertView.findViewById(R.id.tvPriceUnit);
      holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
      holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tvOrderStatus);
      holder.tvSurplusTime = (TextView) convertView.findViewById(R.id.tvSurplusTime);
      holder.tvStart = (TextView) convertView.findViewById(R.id.tvStart);
      holder.tvStop = (TextView) convertView.findViewById(R.id.tvStop);
      holder.tvOnTime = (TextView) convertView.findViewById(R.id.tvOnTime);
      holder.tvDateStatus = (TextView) convertView.findViewById(R.id.tvDateStatus);
      holder.tvOffTime = (TextView) convertView.findViewById(R.id.tvOffTime);
      holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
      holder.llContactDriver = convertView.findViewById(R.id.llContactDriver);
      holder.viewLine = convertView.findViewById(R.id.viewLine);
      holder.tvContact = (TextView) convertView.findViewById(R.id.tvContact);
      holder.tvDriver = (TextView) convertView.findViewById(R.id.tvDriver);
      convertView.setTag(holder);
    } else {
      holder = (OrderViewHolder) convertView.getTag();
    }
    final GrabOrderInfo info = dataList.get(position);
    holder.tvStart.setText(info.startPlaceDetail);
    holder.tvStop.setText(info.endPlaceDetail);
    holder.tvOrderStatus.setText(info.statusName);
    holder.tvNumber.setText("人数：" + info.passengerCount);
    // Status decides the button, price, contact block and countdown, and trip type then decides
    // the time lines; the two steps touch separate views.
    setContentByStatus(holder, info);
    setTripByType(holder, info);
    return convertView;
  }

  /**
   * The contact block is filled only when it is shown, so the hide path may pass a null info.
   */
  private void isShowContactDriverLayout(boolean isShow, OrderViewHolder holder, GrabOrderInfo info) {
    if (isShow) {
      holder.llContactDriver.setVisibility(View.VISIBLE);
      setContactDriverLayout(holder, info);
    } else {
      holder.llContactDriver.setVisibility(View.GONE);
    }
  }

  private void showContacDriverLayout(OrderViewHolder holder, GrabOrderInfo info) {
    isShowContactDriverLayout(true, holder, info);
  }

  private void hideContactDriverLayout(OrderViewHolder holder) {
    isShowContactDriverLayout(false, holder, null);
  }

  private void setContactDriverLayout(OrderViewHolder holder, final GrabOrderInfo info) {
    String contact;
    // The contact line needs both name and mobile. A tap opens the dialer with the mobile number
    // filled in through ACTION_DIAL, which does not place the call itself.
    if (!TextUtils.isEmpty(info.contactName) && !TextUtils.isEmpty(info.contactMobile)) {
      contact = info.contactName + "：" + info.contactMobile;
      holder.tvContact.setVisibility(View.VISIBLE);
      holder.tvContact.setText(contact);
      holder.tvContact.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.contactMobile));
          mContext.startActivity(intent);
        }
      });
    } else {
      holder.tvContact.setVisibility(View.GONE);
    }
    String driver;
    holder.tvDriver.setVisibility(View.VISIBLE);
    // The driver line is always shown, reading 未安排 when no driver name is set.
    driver = !TextUtils.isEmpty(info.driverName) ? "当班司机：" + info.driverName : "当班司机：未安排";
    holder.tvDriver.setText(driver);
  }


  // 处理剩余时间
  private void processSurplusTime(OrderViewHolder holder, GrabOrderInfo info) {
    // 服务器的是秒
    long surplusTime = getSurplusTime(info.endOfferTime);
    // 可以抢单
    if (surplusTime > 0) {
      // surplusTime is in milliseconds. getSurplusTime turns the server's end time in seconds into
      // milliseconds and subtracts curTime, so endOfferTime 200 with curTime 75 000 gives 125 000,
      // shown as 02:05.
      holder.tvSurplusTime.setText("抢单剩余时间 " + formatTimeByMillis(surplusTime));
    } else if (surplusTime <= 0 && surplusTime > -1000) {
      // 刚刚到时，通知抢单时间结束
      holder.tvOrderStatus.setText(info.statusName);
      // This branch covers a deadline passed less than one second ago (-999 to 0 ms): the row
      // switches to its status text and price, and the TimeOverEvent goes out. An older deadline
      // takes the last branch, which posts nothing.
      holder.tvSurplusTime.setText(info.statusDesc);
      hideGrabOfferBtn(holder, info);
      // Posted after this layout pass: the subscribers reload, which empties this adapter.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          EventBus.getDefault().post(new TimeOverEvent());
        }
      });
    } else {
      holder.tvOrderStatus.setText(info.statusName);
      holder.tvSurplusTime.setText(info.statusDesc);
      hideGrabOfferBtn(holder, info);
    }
  }

  private void setContentByStatus(OrderViewHolder holder, GrabOrderInfo info) {
    // Status 1 shows the grab button and countdown; 2 and 3 show the price; 4 and 5 show the price
    // with the contact block; 6 to 8 show the price and disable the texts. Any other status only
    // clears the countdown text, leaving the other views as the recycled row last had them.
    switch (info.status) {
      case 1:
        showGrabOfferBtn(holder);
        hideContactDriverLayout(holder);
        setEnabled(true, holder);
        processSurplusTime(holder, info);
        break;
      case 2:
      case 3:
        hideGrabOfferBtn(holder, info);
        hideContactDriverLayout(holder);
        setEnabled(true, holder);
        holder.tvSurplusTime.setText(info.statusDesc);
        break;
      case 4:
      case 5:
        hideGrabOfferBtn(holder, info);
        showContacDriverLayout(holder, info);
        setEnabled(true, holder);
        holder.tvSurplusTime.setText(info.statusDesc);
        break;
      case 6:
      case 7:
      case 8:
        hideGrabOfferBtn(holder, info);
        hideContactDriverLayout(holder);
        setEnabled(false, holder);
        holder.tvSurplusTime.setText(info.statusDesc);
        break;
      default:
        holder.tvSurplusTime.setText("");
        break;
    }
  }

  /**
   * Sets one enabled flag on the status, countdown, price unit and price texts together; only
   * statuses 6 to 8 pass false.
   */
  private void setEnabled(boolean enabled, OrderViewHolder holder) {
    if (enabled) {
      holder.tvOrderStatus.setEnabled(true);
      holder.tvSurplusTime.setEnabled(true);
      holder.tvPriceUnit.setEnabled(true);
      holder.tvPrice.setEnabled(true);
    } else {
      holder.tvOrderStatus.setEnabled(false);
      holder.tvSurplusTime.setEnabled(false);
      holder.tvPriceUnit.setEnabled(false);
      holder.tvPrice.setEnabled(false);
    }
  }

  /**
   * curTime starts at TimeUtil.getServerTime() when the adapter is built and changes only here, so
   * countdowns move only when the caller sets a new time and the rows redraw.
   */
  public void setCurTime(long curTime) {
    this.curTime = curTime;
  }

  /**
   * 根据毫秒转化成分秒
   * 
   * @param millis ( 毫秒 )
   * @return mm:ss 格式的字符串
   */
  private String formatTimeByMillis(long millis) {
    // 一秒有多少毫秒
    Integer ss = 1000;
    // mi is one minute in milliseconds (60 000).
    Integer mi = ss * 60;
    long minute = millis / mi;
    // Gives the whole seconds left after the whole minutes: 125 000 ms gives minute 2 and second
    // 5. Fractions of a second are dropped, so 999 ms shows as 00:00.
    long second = (millis - mi * minute) / ss;
    StringBuffer sb = new StringBuffer();
    // Minutes are not capped at 59 or split into hours: 3 725 000 ms prints as 62:05.
    if (minute > 0) {
      if (minute < 10) {
        sb.append("0" + minute + ":");
      } else {
        sb.append(minute + ":");
      }
    } else {
      sb.append("00" + ":");
    }
    if (second > 0) {
      if (second < 10) {
        sb.append("0" + second);
      } else {
        sb.append(second);
      }
    } else {
      sb.append("00");
    }
    return sb.toString();
  }


  /**
   * 获得剩余的时间
   *
   * @param endOfferTime 服务器传过来的抢单结束时间（秒）
   * @return 剩余毫秒数
   */
  private long getSurplusTime(long endOfferTime) {
    /* 服务器的到Java是秒的，要加3个0 */
    return endOfferTime * 1000 - curTime;
  }

  /**
   *
   * @Description:按照类型显示出行时间：单程只显示出发时间，往返和包天则显示出发与返程时间
   * @param holder
   * @param info
   */
  private void setTripByType(OrderViewHolder holder, GrabOrderInfo info) {
    // An empty result means a missing or unparsable start time, shown as 异常时间.
    String tripTime = getFormatDate(info.startTime);
    holder.tvOnTime.setText(TextUtils.isEmpty(tripTime) ? "出发：异常时间" : "出发：" + tripTime);
    // Type 1 hides the return line, and types 2 and 3 show endTime the same way. Any other type
    // leaves the label and the return line as the recycled row had them.
    switch (info.tripType) {
      case 1:
        holder.tvDateStatus.setText("单程");
        holder.tvOffTime.setVisibility(View.GONE);
        break;
      case 2:
        holder.tvDateStatus.setText("往返");
        holder.tvOffTime.setVisibility(View.VISIBLE);
        tripTime = getFormatDate(info.endTime);
        holder.tvOffTime.setText(TextUtils.isEmpty(tripTime) ? "返程：异常时间" : "返程：" + tripTime);
        break;
      case 3:
        holder.tvDateStatus.setText("包天");
        holder.tvOffTime.setVisibility(View.VISIBLE);
        tripTime = getFormatDate(info.endTime);
        holder.tvOffTime.setText(TextUtils.isEmpty(tripTime) ? "返程：异常时间" : "返程：" + tripTime);
        break;
    }
  }

  /**
   * 显示抢单按钮，不显示价格
   * 
   * @param holder
   */
  private void showGrabOfferBtn(OrderViewHolder holder) {
    // The price argument goes unused when the button is visible.
    isShowGrabOfferBtn(true, holder, "");
  }

  /**
   * 隐藏抢单按钮显示价格
   * 
   * @param holder
   * @param info
   */
  private void hideGrabOfferBtn(OrderViewHolder holder, GrabOrderInfo info) {
    isShowGrabOfferBtn(false, holder, info.amount);
  }

  /**
   * 是否显示抢单按钮，不显示时显示价格
   * 
   * @param isVisible
   * @param holder
   * @param price 价格（显示）
   */
  private void isShowGrabOfferBtn(boolean isVisible, OrderViewHolder holder, String price) {
    if (isVisible) {
      holder.tvGrapBtn.setVisibility(View.VISIBLE);
      holder.priceLayout.setVisibility(View.GONE);
    } else {
      holder.tvGrapBtn.setVisibility(View.GONE);
      // The amount must be a whole-number string. Empty text, "0" or text that does not parse as
      // an integer all end with the price hidden, and any other value goes through
      // StringUtil.getFormatCentPrice.
      if (!TextUtils.isEmpty(price)) {
        int money = 0;
        try {
          money = Integer.parseInt(price);
        } catch (NumberFormatException e) {
          // 无法解析时按0处理，不显示价格
        }
        if (money == 0) {
          holder.priceLayout.setVisibility(View.GONE);
        } else {
          holder.priceLayout.setVisibility(View.VISIBLE);
          holder.tvPrice.setText(StringUtil.getFormatCentPrice(money));
        }
      } else {
        holder.priceLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * 
   * @Description:格式化日期
   * @param dateTime 日期（服务器日期时间格式）
   * @return
   */
  private String getFormatDate(String dateTime) {
    if (!TextUtils.isEmpty(dateTime)) {
      // Returns "" when dateTime is empty or does not parse in TimeUtil.SERVER_DATE_TIME_FORMAT,
      // and otherwise returns the month, day, hour and minute.
      Date date = TimeUtil.converToDate(dateTime, TimeUtil.SERVER_DATE_TIME_FORMAT);
      if (date != null) {
        return TimeUtil.dateFormatToString(date, "MM月dd日 HH:mm");
      }
    }
    return "";
  }
}
