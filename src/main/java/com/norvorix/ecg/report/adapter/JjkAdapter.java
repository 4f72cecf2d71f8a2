/*
 * Binds a list of emergency-contact entries to rows of a list widget. Each row shows a fixed
 * label, the contact's name and the contact's phone, plus a tappable area that opens JjlxrActivity
 * with that contact's details as extras. The backing list can be swapped through notifyData, which
 * triggers a redraw. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.norvorix.ecg.report.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.record.JjkResultData;
import com.norvorix.ecg.record.JjlxrActivity;

import java.util.List;

public class JjkAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports zero rows and the widget draws nothing.
     */
    private List<JjkResultData.ResultDataBean.EmergencyContactsBean> beans;
    private Context context;

    public JjkAdapter(Context context, List<JjkResultData.ResultDataBean.EmergencyContactsBean> beans) {
        this.beans = beans;
        this.context = context;
    }

    /**
     * Stores the given list itself rather than a copy, then asks the widget to re-query the count
     * and every row.
     */
    public void notifyData(List<JjkResultData.ResultDataBean.EmergencyContactsBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public JjkResultData.ResultDataBean.EmergencyContactsBean getItem(int position) {
        return beans.get(position);
    }

    /**
     * The position doubles as the id, so ids do not follow an entry when the list is replaced or
     * reordered.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder = null;
        // Child views are looked up only for freshly inflated rows; a recycled row reuses the
        // holder saved in its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_jjk, null);
            holder = new ViewHolder();
            holder.tvValueXs = (TextView) convertView.findViewById(R.id.tvValueXs);
            holder.tvValueXs1 = (TextView) convertView.findViewById(R.id.tvValueXs1);
            holder.tvValueXs2 = (TextView) convertView.findViewById(R.id.tvValueXs2);
            holder.rledit = (RelativeLayout) convertView.findViewById(R.id.rledit);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JjkResultData.ResultDataBean.EmergencyContactsBean bean = beans.get(position);
        holder.tvValueXs.setText("联系人");
        holder.tvValueXs1.setText(bean.contactName);
        holder.tvValueXs2.setText(bean.contactPhone);
        // A new listener is set on every bind, so a click always carries the bean for the current
        // position, even when the row view was recycled from another position.
        holder.rledit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, JjlxrActivity.class);
                i.putExtra("name", bean.contactName);
                i.putExtra("phone", bean.contactPhone);
                // Concatenating with an empty string turns the id into a string, so the receiving
                // screen must read it as a string extra.
                i.putExtra("id", bean.id + "");
                context.startActivity(i);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView tvValueXs, tvValueXs1, tvValueXs2;
        private RelativeLayout rledit;
    }
}
