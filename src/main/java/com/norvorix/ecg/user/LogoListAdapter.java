package com.norvorix.ecg.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.norvorix.ecg.R;

import java.util.ArrayList;

/**
 * Rows of the saved phone/e-mail popup under the login field. The list is the caller's own list
 * (it may be null when nothing was saved); the delete icon removes the entry from it and from the
 * saved lists, so the caller's item-click positions stay in step.
 */
public class LogoListAdapter extends BaseAdapter {

    private ListPopupWindow popupWindow;
    private Context context;
    private ArrayList<String> items;

    public LogoListAdapter(ListPopupWindow popupWindow, Context context, ArrayList<String> items) {
        this.popupWindow = popupWindow;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_logo_list, parent, false);
            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv.setText(items.get(position));
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = items.remove(position);
                // The adapter does not know which saved list the entry came from; each delete is
                // a no-op when the entry is not in its list.
                UserMrg.deletePhone(s);
                UserMrg.deleteEmail(s);
                notifyDataSetChanged();
                if (items.isEmpty()) {
                    popupWindow.dismiss();
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView tv;
        private ImageView ivDelete;
    }
}
