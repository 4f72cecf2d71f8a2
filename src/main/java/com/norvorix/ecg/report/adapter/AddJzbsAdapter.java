/*
 * Binds family-history entries to rows of item_add_jzbs, showing each entry's relationship and
 * disease. Rows are recycled through a ViewHolder kept as the view's tag. The list is read by
 * reference, so the caller edits it and notifies the adapter; a null list gives zero rows.
 */
package com.norvorix.ecg.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.report.model.JzbsBean;

import java.util.List;

/**
 * Family-history rows: relationship and disease. The caller's grid handles the taps.
 */
public class AddJzbsAdapter extends BaseAdapter {
    private List<JzbsBean> beans;
    private Context context;

    public AddJzbsAdapter(Context context, List<JzbsBean> beans) {
        this.beans = beans;
        this.context = context;
    }

    @Override public int getCount() {
        // A null list gives zero rows instead of a failure.
        return beans == null ? 0 : beans.size();
    }

    @Override public JzbsBean getItem(int position) {
        return beans.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Both fields are written on every bind, so a recycled row never keeps the text of the entry
     * it showed before.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_jzbs, parent, false);
            holder = new ViewHolder();
            holder.tvRelationship = (TextView) convertView.findViewById(R.id.tvRelationship);
            holder.tvDiaease = (TextView) convertView.findViewById(R.id.tvDiaease);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JzbsBean bean = beans.get(position);
        holder.tvRelationship.setText(bean.relationship);
        holder.tvDiaease.setText(bean.diaease);
        return convertView;
    }

    /**
     * The row's two text views, found once at inflation and reused on every later bind of that
     * row.
     */
    class ViewHolder {
        private TextView tvRelationship, tvDiaease;
    }
}
