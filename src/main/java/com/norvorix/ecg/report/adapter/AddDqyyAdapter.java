/*
 * Binds a list of current-medication entries to rows of item_add_dqyy, one row per list element,
 * in list order. Each inflated row gets a ViewHolder as its tag that keeps its five text views, so
 * a recycled row is refilled without new lookups. The adapter keeps the caller's list by
 * reference, so the caller edits it and calls notifyDataSetChanged itself. A null list counts as
 * zero rows.
 */
package com.norvorix.ecg.report.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.record.model.JzjlAddBean;

import java.util.List;

/**
 * Current-medication rows: drug, frequency, dose, course and the date it was taken. The caller's
 * grid handles the taps.
 */
public class AddDqyyAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied; getItem and getView index into it directly, so adapter
     * positions are the caller's list positions.
     */
    private List<JzjlAddBean.VisitingRecordMedication> beans;
    private Context context;

    public AddDqyyAdapter(Context context, List<JzjlAddBean.VisitingRecordMedication> beans) {
        this.beans = beans;
        this.context = context;
    }

    @Override public int getCount() {
        // A null list yields zero rows, so the grid draws nothing instead of failing on size().
        return beans == null ? 0 : beans.size();
    }

    @Override public JzjlAddBean.VisitingRecordMedication getItem(int position) {
        return beans.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row takes its layout
            // parameters from the grid that holds it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_dqyy, parent, false);
            holder = new ViewHolder();
            holder.tvDrugName = (TextView) convertView.findViewById(R.id.tvDrugName);
            holder.tvDrugNumber = (TextView) convertView.findViewById(R.id.tvDrugNumber);
            holder.tvDrugDose = (TextView) convertView.findViewById(R.id.tvDrugDose);
            holder.tvTreatment = (TextView) convertView.findViewById(R.id.tvTreatment);
            holder.tvMedicineTime = (TextView) convertView.findViewById(R.id.tvMedicineTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JzjlAddBean.VisitingRecordMedication bean = beans.get(position);
        holder.tvDrugName.setText(bean.drugName);
        holder.tvDrugNumber.setText(bean.drugNumber);
        holder.tvDrugDose.setText(bean.drugDose);
        // The course and the course total fill the two format arguments of rec_treatment_row, in
        // that order.
        holder.tvTreatment.setText(context.getString(R.string.rec_treatment_row, bean.treatment, bean.treatmentTotal));
        // Only the date part, as the editor shows it.
        String time = bean.medicineTime;
        // For a yyyy-MM-dd HH:mm:ss value (19 characters) only the first 10 characters, the
        // yyyy-MM-dd part, are shown. A null or empty value, or one of 10 characters or fewer, is
        // shown unchanged.
        holder.tvMedicineTime.setText(!TextUtils.isEmpty(time) && time.length() > 10 ? time.substring(0, 10) : time);
        return convertView;
    }

    /**
     * Cached views of one row, stored as the row's tag when it is inflated and read back when the
     * grid hands the row in again.
     */
    class ViewHolder {
        private TextView tvDrugName, tvDrugNumber, tvDrugDose, tvTreatment, tvMedicineTime;
    }
}
