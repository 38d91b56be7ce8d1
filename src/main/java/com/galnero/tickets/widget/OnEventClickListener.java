/*
 * Wraps another click listener so that each click first records an event under a fixed tag and
 * then runs the wrapped listener. The tag and the delegate are set once in the constructor, and
 * before() builds the event record and passes it to the BusinessEventHelper instance.
 */
package com.galnero.tickets.widget;

import android.view.View;

import com.galnero.tickets.entity.BusinessEventInfo;
import com.galnero.tickets.methods.BusinessEventHelper;

/** 事件点击监听对象 */
public class OnEventClickListener implements View.OnClickListener {
    //---------------------------------------------------------------------------------
    //属性
    //---------------------------------------------------------------------------------
    //事件标签
    String eventTag;
    //点击监听
    View.OnClickListener onClickListener;

    //---------------------------------------------------------------------------------
    //构造方法
    //---------------------------------------------------------------------------------
    public OnEventClickListener(String eventTag,View.OnClickListener onClickListener){
        super();
        this.eventTag=eventTag;
        this.onClickListener=onClickListener;
    }


    //---------------------------------------------------------------------------------
    //方法
    //---------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Saving comes first, so the event is recorded even if the delegate then throws.
        before();
        // A null delegate fails here with a NullPointerException, after the event has already been
        // saved.
        onClickListener.onClick(v);
    }

    //操作前
    public void before(){
        //保存事件
        BusinessEventInfo eventInfo = new BusinessEventInfo(eventTag,0);
        // A new record is built on every click, with 0 as its second value.
        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
    }
}
