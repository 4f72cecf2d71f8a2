/*
 * ListView adapter over report items, shown in the list_item_ecg_report1 row with the fixed
 * rec_report_name title and each item's p_updateTime. notifyData swaps in a whole new list and
 * redraws. getItem hands back the item at a position for the caller's click handling. A ViewHolder
 * stored as the row's tag saves the view lookups on recycled rows.
 */
package com.norvorix.ecg.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.report.model.AllReportBeanV1;

import java.util.List;

/**
 * The patient's report list; same shape and row layout as doctor.ECGReportAdapter, over the
 * patient's report items (name and update time). The caller's list handles the taps.
 */
public class ECGReportAdapter extends BaseAdapter {

    private List<AllReportBeanV1.ItemsBean> beans;
    private Context context;

    public ECGReportAdapter(Context context, List<AllReportBeanV1.ItemsBean> beans) {
        this.beans = beans;
        this.context = context;
    }

    /**
     * Keeps the given list reference rather than a copy. Passing null shows an empty list.
     */
    public void notifyData(List<AllReportBeanV1.ItemsBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Also covers a null list passed to notifyData, which gives zero rows.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public AllReportBeanV1.ItemsBean getItem(int position) {
        // Indexes the current list directly, so a position from the last draw refers to the list
        // set by the latest notifyData.
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_ecg_report1, null);
            holder = new ViewHolder();
            holder.tvReportName = (TextView) convertView.findViewById(R.id.tv_report_name);
            holder.tvReportTime = (TextView) convertView.findViewById(R.id.tv_report_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AllReportBeanV1.ItemsBean bean = beans.get(position);
        // Every row gets the same title resource; only the time text comes from the item.
        holder.tvReportName.setText(R.string.rec_report_name);
        holder.tvReportTime.setText(bean.p_updateTime);
        return convertView;
    }

    /**
     * The two text views of one row, found once when the row is inflated.
     */
    class ViewHolder {
        private TextView tvReportName;
        private TextView tvReportTime;
    }
}
