/*
 * Binds visit entries to rows of item_add_jzjl, one per list element: visit date, institution,
 * department and diagnostic result. A ViewHolder stored as each row's tag lets recycled rows skip
 * the view lookups. The list is held by reference, so changes the caller makes show after it
 * notifies the adapter. A null list shows no rows.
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
 * Visit rows: date, institution, department and diagnosis. The caller's grid handles the taps.
 */
public class AddJzjlAdapter extends BaseAdapter {
    private List<JzjlAddBean> beans;
    private Context context;

    public AddJzjlAdapter(Context context, List<JzjlAddBean> beans) {
        this.beans = beans;
        this.context = context;
    }

    @Override public int getCount() {
        // A null list is treated as empty rather than dereferenced.
        return beans == null ? 0 : beans.size();
    }

    @Override public JzjlAddBean getItem(int position) {
        return beans.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Every field of the holder is set on each call, so a recycled row is fully overwritten with
     * this position's entry.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_jzjl, parent, false);
            holder = new ViewHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvInstitution = (TextView) convertView.findViewById(R.id.tvInstitution);
            holder.tvDepartment = (TextView) convertView.findViewById(R.id.tvDepartment);
            holder.tvResult = (TextView) convertView.findViewById(R.id.tvResult);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JzjlAddBean bean = beans.get(position);
        String time = bean.visitingTime;
        // The visit time is cut to its date. A 19-character yyyy-MM-dd HH:mm:ss value keeps its
        // first 10 characters; a null, empty or short value is shown as it is.
        holder.tvTime.setText(!TextUtils.isEmpty(time) && time.length() > 10 ? time.substring(0, 10) : time);
        holder.tvInstitution.setText(bean.visitingInstitution);
        holder.tvDepartment.setText(bean.department);
        holder.tvResult.setText(bean.diagnosticResult);
        return convertView;
    }

    /**
     * The row's four text views, looked up once when the row is inflated.
     */
    class ViewHolder {
        private TextView tvTime, tvInstitution, tvDepartment, tvResult;
    }
}
