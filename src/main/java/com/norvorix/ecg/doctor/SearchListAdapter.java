/*
 * Shows a list of SearchBean terms as rows in the history grid, one TextView per row holding the
 * term's name. A null list counts as empty, and notifyData swaps in a new list and redraws.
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

public class SearchListAdapter extends BaseAdapter {
    private List<SearchBean> beans;
    private Context context;

    public SearchListAdapter(Context context, List<SearchBean> beans) {
        this.beans = beans;
        this.context = context;
    }

    public void notifyData(List<SearchBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public SearchBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A row is inflated only when no recycled view is passed in; the ViewHolder kept in the
        // tag spares the findViewById call when a view is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_ecg_report222, null);
            holder = new ViewHolder();
            holder.name1 = convertView.findViewById(R.id.name1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchBean bean = beans.get(position);
        holder.name1.setText(bean.name);
        return convertView;
    }


    class ViewHolder {
        private TextView name1;
    }
}
