/*
 * Supplies rows to a list view from ReportJieDuBean DataBean entries. Each row shows a fixed
 * report title and the entry's remainingTime as a countdown-style HH:MM:SS value. notifyData swaps
 * in a new list and asks the view to redraw. Rows are recycled: a new row is inflated only when no
 * convertView is passed in, and its child views are cached in a ViewHolder stored as the row's
 * tag, so later reuse skips the lookups. Item ids are plain positions.
 */
package com.norvorix.ecg.doctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvorix.ecg.R;

import java.util.List;

public class ECGReportAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports 0 rows. getItem and getView index it directly,
     * so the view only calls them for positions below the count.
     */
    private List<ReportJieDuBean.ResultDataBean.DataBean> beans;
    private Context context;

    public ECGReportAdapter(Context context, List<ReportJieDuBean.ResultDataBean.DataBean> beans) {
        this.beans = beans;
        this.context = context;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up on
     * the next redraw.
     */
    public void notifyData(List<ReportJieDuBean.ResultDataBean.DataBean> beans){
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(beans == null)
            return 0;
        return beans.size();
    }

    @Override
    public ReportJieDuBean.ResultDataBean.DataBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow rows rather than entries and change when the list
        // is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater lf = LayoutInflater.from(context);
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, then tagged with its holder so a recycled row can skip
            // findViewById.
            convertView = lf.inflate(R.layout.list_item_ecg_report1, null);
            holder = new ViewHolder();
            holder.tvReportName = (TextView) convertView.findViewById(R.id.tv_report_name);
            holder.tvReportTime = (TextView) convertView.findViewById(R.id.tv_report_time);
            holder.tvHeartRateStatus = (TextView) convertView.findViewById(R.id.tv_heart_rate_status);
            holder.tvHeartRateAverage = (TextView) convertView.findViewById(R.id.tv_heart_rate_average);
            holder.iv = (ImageView) convertView.findViewById(R.id.cyc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ReportJieDuBean.ResultDataBean.DataBean bean = beans.get(position);
        holder.tvReportName.setText("常规心电图报告");
        try {
            // Treated as seconds, so 3725 gives 01:02:05. Hours are not wrapped at 24, so 90000
            // gives 25:00:00. Zero, negative, missing or non-numeric values show "---".
            Long remainingTime = Long.parseLong(bean.remainingTime);
            if (remainingTime > 0) {
                // The hour term is total seconds divided by 3600, the minute term is total minutes
                // modulo 60 and the seconds term is the total modulo 60.
                String str = String.format("%02d", remainingTime / 60 / 60) + ":" + String.format("%02d", remainingTime / 60 %60) + ":" + String.format("%02d", remainingTime % 60);
                holder.tvReportTime.setText("剩余时间：" + str);
            } else {
                holder.tvReportTime.setText("剩余时间：---");
            }
        }catch (Exception e){
            e.printStackTrace();
            holder.tvReportTime.setText("剩余时间：---");
        }
        return convertView;
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter; it only caches the row's child
     * views.
     */
    class ViewHolder{
        private TextView tvReportName;
        private TextView tvReportTime;
        private TextView tvHeartRateStatus;
        private TextView tvHeartRateAverage;
        private ImageView iv;
    }
}
