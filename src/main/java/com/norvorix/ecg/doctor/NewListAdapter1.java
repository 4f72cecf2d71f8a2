/*
 * Feeds a list of ServerBean.ResultDataBean.DataBean records into a ListView. Each row is built
 * from the list_item_calendar_length1 layout and shows the record's day, its title, and its times
 * followed by 次. The caller supplies the list in the constructor and can swap it later through
 * notifyData, which also redraws. Rows are recycled through a ViewHolder kept in each row view's
 * tag.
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

public class NewListAdapter1 extends BaseAdapter {

    private Context context;
    private List<ServerBean.ResultDataBean.DataBean> beans;

    public NewListAdapter1(Context context, List<ServerBean.ResultDataBean.DataBean> beans) {
        this.beans = beans;
        this.context = context;
    }

    /**
     * Replaces the list reference instead of copying the items, so the adapter shows whatever list
     * object the caller passes in.
     */
    public void notifyData( List<ServerBean.ResultDataBean.DataBean> beans){
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public ServerBean.ResultDataBean.DataBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder;
        // Only a new row is inflated and has its three text views looked up; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_calendar_length1, null);
            holder = new ViewHolder();
            holder.tvReportName = convertView.findViewById(R.id.tv_report_name);
            holder.tvReportName1 = convertView.findViewById(R.id.tv_report_name1);
            holder.tvReportName2 = convertView.findViewById(R.id.tv_report_name2);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        ServerBean.ResultDataBean.DataBean itemData = beans.get(position);
        holder.tvReportName2.setText(itemData.times+"次");
        holder.tvReportName1.setText(itemData.title);
        holder.tvReportName.setText(itemData.day);

        return convertView;
    }

    class ViewHolder {
        private TextView tvReportName;
        private TextView tvReportName1;
        private TextView tvReportName2;
    }
}
