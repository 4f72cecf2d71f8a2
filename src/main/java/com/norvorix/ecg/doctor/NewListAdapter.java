/*
 * Adapts a list of NewsBean1 message entries for a ListView, one row per entry showing its
 * messageContent and createTime. notifyData swaps in a new list and redraws the rows. Rows reuse
 * their inflated views through a ViewHolder kept in each view's tag.
 */
package com.norvorix.ecg.doctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorix.ecg.R;

import java.util.List;

public class NewListAdapter extends BaseAdapter {
    private Context context;
    private List<NewsBean1.ResultDataBean.DatasBean> beans;

    public NewListAdapter(Context context, List<NewsBean1.ResultDataBean.DatasBean> beans) {
        this.beans = beans;
        this.context = context;
    }

    /**
     * Keeps the caller's list reference and does not copy it, so later changes to that list appear
     * after the next notify.
     */
    public void notifyData(List<NewsBean1.ResultDataBean.DatasBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be set before any data arrives.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public NewsBean1.ResultDataBean.DatasBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder;
        // A view is inflated only when the ListView has none to recycle; a recycled view carries
        // its holder in its tag, so the findViewById lookups run once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_ecg_report22, null);
            holder = new ViewHolder();
            holder.tvReportName = (TextView) convertView.findViewById(R.id.tv_report_name);
            holder.tvReportTime = (TextView) convertView.findViewById(R.id.tv_report_time);
            holder.tvHeartRateStatus = (TextView) convertView.findViewById(R.id.tv_heart_rate_status);
            holder.tvHeartRateAverage = (TextView) convertView.findViewById(R.id.tv_heart_rate_average);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call because a recycled view still shows the previous
        // entry's text.
        NewsBean1.ResultDataBean.DatasBean bean = beans.get(position);
        holder.tvReportName.setText(bean.messageContent);
        holder.tvReportTime.setText(bean.createTime);
        return convertView;
    }

    class ViewHolder {
        private TextView tvReportName;
        private TextView tvReportTime;
        private TextView tvHeartRateAverage;
        private TextView tvHeartRateStatus;
    }
}
