/*
 * RecyclerView adapter that lists report entries in list_item_ecg_report1 rows, each showing the
 * entry's name and load time. Each bind also sets a click listener that starts ReportAct with the
 * entry's sId and replyContent as extras. Holder is public and static so that
 * CalendarReportListAdapter11 can reuse the same row views.
 */
package com.norvorix.ecg.report.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.doctor.AllReportBeanV11;
import com.norvorix.ecg.doctor.ReportAct;

import java.util.List;

/**
 * The doctor's reports of one patient on the chosen calendar day. A row opens ReportAct with the
 * report file "sId" and its "replyContent", which ReportFragment and YizhuFragment read when no
 * "id" is given.
 */
public class CalendarReportListAdapter extends RecyclerView.Adapter<CalendarReportListAdapter.Holder> {

    private List<AllReportBeanV11.ResultDataBean.DataBean> beans;
    private Context context;

    /**
     * Takes the list first and the context second, the reverse of the BaseAdapter classes here;
     * the list is kept by reference.
     */
    public CalendarReportListAdapter(List<AllReportBeanV11.ResultDataBean.DataBean> beans, Context context) {
        this.beans = beans;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it; RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.list_item_ecg_report1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so the click listener captures this bound entry; rebinding a recycled holder sets
        // a new listener with the new entry.
        final AllReportBeanV11.ResultDataBean.DataBean bean = beans.get(position);
        holder.tvReportName.setText(bean.electrocardiogramName);
        holder.tvReportTime.setText(bean.electrocardiogramLoadTime);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReportAct.class);
                intent.putExtra("sId", bean.sId);
                intent.putExtra("replyContent", bean.replyContent);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return beans == null ? 0 : beans.size();
    }

    /** Row of list_item_ecg_report1: report name and time. */
    public static class Holder extends RecyclerView.ViewHolder {
        TextView tvReportName, tvReportTime;

        /**
         * Looks up both text views once when the holder is created; binds only set their text.
         */
        public Holder(View itemView) {
            super(itemView);
            tvReportName = (TextView) itemView.findViewById(R.id.tv_report_name);
            tvReportTime = (TextView) itemView.findViewById(R.id.tv_report_time);
        }
    }
}
