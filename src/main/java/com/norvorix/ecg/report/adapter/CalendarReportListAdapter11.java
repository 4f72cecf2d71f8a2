/*
 * Lists report items in the same list_item_ecg_report1 row as CalendarReportListAdapter and reuses
 * that class's Holder. Every row shows the fixed rec_report_name title with the item's
 * p_updateTime. Tapping a row starts HolterReportDetailActivity1 with the item's ho_id as the "id"
 * extra.
 */
package com.norvorix.ecg.report.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.report.HolterReportDetailActivity1;
import com.norvorix.ecg.report.model.AllReportBeanV2;

import java.util.List;

/**
 * The patient's reports on the chosen calendar day. A row opens HolterReportDetailActivity1 with
 * "id" = the report file's id (ho_id; s_id is the service-log id that ReportAct takes).
 */
public class CalendarReportListAdapter11 extends RecyclerView.Adapter<CalendarReportListAdapter.Holder> {

    private List<AllReportBeanV2.ItemsBean> beans;
    private Context context;

    public CalendarReportListAdapter11(List<AllReportBeanV2.ItemsBean> beans, Context context) {
        this.beans = beans;
        this.context = context;
    }

    @Override
    public CalendarReportListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is built through CalendarReportListAdapter.Holder, so both adapters look up
        // tv_report_name and tv_report_time the same way.
        return new CalendarReportListAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.list_item_ecg_report1, parent, false));
    }

    @Override
    public void onBindViewHolder(CalendarReportListAdapter.Holder holder, int position) {
        final AllReportBeanV2.ItemsBean bean = beans.get(position);
        // The title is the same string resource on every row, so rows differ only by their time.
        holder.tvReportName.setText(R.string.rec_report_name);
        holder.tvReportTime.setText(bean.p_updateTime);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HolterReportDetailActivity1.class);
                intent.putExtra("id", bean.ho_id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return beans == null ? 0 : beans.size();
    }
}
