/*
 * Shows a bottom popup that lists exchange pickup addresses. Each row shows a name, address, phone
 * and a weekday-and-time window built by formatExchangeDate. The constructor builds the whole
 * dialog once through initView, so show only displays something when the list passed in was
 * non-empty; otherwise dialog stays null and show does nothing. Tapping a row's map view hands a
 * new AreaBean to openMap, and tapping its phone view copies the number to the clipboard. Two
 * LineCountAlignTask runs per row line each label up with its value text once that text's line
 * count is known.
 */
package com.mz.mall.mine.exchangeorder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.enterprise.productdetail.ExchangeAddrBean;
import com.mz.platform.common.area.AreaBean;
import com.mz.platform.common.area.MapSelectActivity;
import com.mz.platform.dialog.BottomPopupDialog;
import com.mz.platform.util.ClipboardUtil;
import com.mz.platform.util.ResUtil;
import com.mz.platform.widget.AdapterListView;
import com.mz.platform.widget.BaseListAdapter;
import com.mz.platform.widget.ViewHolder;

import java.util.ArrayList;

/**
 * 换购地址弹窗
 */
public class ExchangeAddrDialog {

    /**
     * Read again inside bindView to find the last row; nothing in this class adds to or removes
     * from it.
     */
    private ArrayList<ExchangeAddrBean> addrList;
    private Context context;
    private AdapterListView addrListView;
    private TextView closeView;
    private BottomPopupDialog dialog;
    private BaseListAdapter<ExchangeAddrBean> addrAdapter;

    public ExchangeAddrDialog(Context context, ArrayList<ExchangeAddrBean> addrList) {
        this.context = context;
        this.addrList = addrList;
        initView();
    }

    /**
     * A null or empty list returns before anything is built, leaving dialog null, and the dialog
     * null check keeps the view tree from being inflated twice.
     */
    private void initView() {
        if (addrList == null || addrList.size() <= 0) {
            return;
        }

        if (dialog == null) {
            View dialogView = View.inflate(context, R.layout.en, null);
            closeView = (TextView) dialogView.findViewById(R.id.a6v);
            addrListView = (AdapterListView) dialogView
                    .findViewById(R.id.a6w);

            // dialog is only assigned further down, but this listener can only fire after show, by
            // which point dialog is set.
            closeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            addrAdapter = new BaseListAdapter<ExchangeAddrBean>(context, addrList,
                    R.layout.eo) {

                @Override
                public void bindView(View convertView, ViewHolder vHolder, int position,
                        final ExchangeAddrBean item) {
                    vHolder.setText2(R.id.a6x, item.AddrName);
                    vHolder.setText2(R.id.a70, item.Address);
                    vHolder.setText2(R.id.a72, item.Tel);
                    // Example: ExchangeDate "1,3" with ExchangeTime "9:00-18:00" shows the Monday
                    // and Wednesday labels joined by a comma, then a space, then the time.
                    vHolder.setText2(R.id.a75, formatExchangeDate(item));

                    vHolder.setOnClickListener2(R.id.a6z, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only the location type, coordinates and detail address are copied
                            // into the AreaBean that goes to the map screen.
                            AreaBean area = new AreaBean();
                            area.LocationType = item.LocationType;
                            area.Lat = item.Lat;
                            area.Lng = item.Lng;
                            area.DetailAddress = item.Address;
                            openMap(area);
                        }
                    });

                    vHolder.setOnClickListener2(R.id.a73, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ClipboardUtil.copy(context, item.Tel);
                        }
                    });
                    
                    // The name label follows the address text's line count: it is pinned top-left
                    // when the address wraps and vertically centred when it fits on one line.
                    TextView nameView=(TextView)vHolder.findView(R.id.a6y);
                    TextView addrView=(TextView)vHolder.findView(R.id.a70);
                    LineCountAlignTask alignTask=new LineCountAlignTask(nameView,addrView);
                    alignTask.execute();
                    
                    // Same alignment for the time title against the formatted time text.
                    TextView timeTitleView = (TextView)vHolder.findView(R.id.a74);
                    TextView timeView = (TextView)vHolder.findView(R.id.a75);
                    new LineCountAlignTask(timeTitleView,timeView).execute();
                    
                    // The divider shows only under the last row; with 3 addresses only position 2
                    // shows it.
                    View lineView=vHolder.findView(R.id.a76);
                    if(position==addrList.size()-1){
                        lineView.setVisibility(View.VISIBLE);
                    }else{
                        lineView.setVisibility(View.GONE);
                    }
                }
            };

            addrListView.setAdapter(addrAdapter);
            // Integer arithmetic truncates; for example, a 1920 px screen gives a popup 1280 px
            // tall.
            int height = ResUtil.getScreenHeight() * 2 / 3;
            dialog = new BottomPopupDialog(dialogView, 0, height);
            // With cancelling off, the close view's listener is the dismiss path this class
            // provides.
            dialog.setCancelable(false);
        }
    }

    /**
     * Does nothing when initView returned early on an empty list.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Turns the comma-separated numbers 1 to 7 in ExchangeDate into the weekday labels Monday
     * through Sunday. It joins the labels with commas and puts them, plus one space, in front of
     * ExchangeTime.
     */
    private String formatExchangeDate(ExchangeAddrBean item) {
        String weekDays = "";
        String exchangeDate = "";
        String exchangeTime = "";
        // With a null ExchangeDate the result is just ExchangeTime.
        if (item.ExchangeDate != null) {
            // A parse failure, such as "1, 3" with a space, throws inside the first loop before
            // weekDays is built, so the whole weekday part is dropped and only the time remains.
            try {
                String[] days = item.ExchangeDate.split(",");
                String[] weekDaysArray = new String[days.length];
                for (int i = 0; i < days.length; i++) {
                    int val = Integer.parseInt(days[i]);
                    switch (val) {
                        case 1:
                            weekDaysArray[i] = "周一";
                            break;
                        case 2:
                            weekDaysArray[i] = "周二";
                            break;
                        case 3:
                            weekDaysArray[i] = "周三";
                            break;
                        case 4:
                            weekDaysArray[i] = "周四";
                            break;
                        case 5:
                            weekDaysArray[i] = "周五";
                            break;
                        case 6:
                            weekDaysArray[i] = "周六";
                            break;
                        case 7:
                            weekDaysArray[i] = "周日";
                            break;
                    }
                }

                for (int i = 0; i < weekDaysArray.length; i++) {
                    weekDays += weekDaysArray[i];
                    if (i < weekDaysArray.length - 1) {
                        weekDays += ",";
                    }
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The separating space is added only when at least one weekday label was built.
        if (!TextUtils.isEmpty(weekDays)) {
            exchangeDate = weekDays + " ";
        }

        exchangeTime = exchangeDate + item.ExchangeTime;
        return exchangeTime;
    }

    /**
     * A null area leaves out the map data extra, while the map type and position extras are always
     * sent.
     */
    private void openMap(AreaBean area) {
        Intent mapIntent = new Intent(context, MapSelectActivity.class);
        if (area != null) {
            mapIntent.putExtra("mapDataKey", area);
        }
        mapIntent.putExtra("mapTypeKey", 301);
        mapIntent.putExtra("mapViewPosition", true);
        context.startActivity(mapIntent);
    }
}
