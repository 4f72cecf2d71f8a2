/*
 * Binds check-up entries to rows of item_add_tjjl: examination date, place, and two formatted
 * value lines. Rows are recycled through a ViewHolder kept as the row's tag. The adapter reads the
 * caller's list by reference; a null list shows no rows. The caller refreshes the grid after
 * editing the list.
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
import com.norvorix.ecg.record.model.TijlResultBean;

import java.util.List;

/**
 * Check-up rows: date, place, blood pressure and fasting glucose. The caller's grid handles the
 * taps.
 */
public class AddTjjlAdapter extends BaseAdapter {
    private List<TijlResultBean.ResultDataBean> beans;
    private Context context;

    public AddTjjlAdapter(Context context, List<TijlResultBean.ResultDataBean> beans) {
        this.beans = beans;
        this.context = context;
    }

    @Override public int getCount() {
        // A null list counts as zero rows.
        return beans == null ? 0 : beans.size();
    }

    @Override public TijlResultBean.ResultDataBean getItem(int position) {
        return beans.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_tjjl, parent, false);
            holder = new ViewHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvDept = (TextView) convertView.findViewById(R.id.tvDept);
            holder.tvBp = (TextView) convertView.findViewById(R.id.tvBp);
            holder.tvFbg = (TextView) convertView.findViewById(R.id.tvFbg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TijlResultBean.ResultDataBean bean = beans.get(position);
        String time = bean.examinationTime;
        // Only the date part is shown. A 19-character yyyy-MM-dd HH:mm:ss value is cut to its
        // first 10 characters; null, empty or short values pass through unchanged.
        holder.tvTime.setText(!TextUtils.isEmpty(time) && time.length() > 10 ? time.substring(0, 10) : time);
        holder.tvDept.setText(bean.examinationDept);
        // sp and dp fill the two format arguments of rec_bp_row, in that order, so the template
        // decides how they are joined.
        holder.tvBp.setText(context.getString(R.string.rec_bp_row, bean.sp, bean.dp));
        // fbg is the single format argument of rec_fbg_row.
        holder.tvFbg.setText(context.getString(R.string.rec_fbg_row, bean.fbg));
        return convertView;
    }

    /**
     * The row's four text views, found once at inflation.
     */
    class ViewHolder {
        private TextView tvTime, tvDept, tvBp, tvFbg;
    }
}
