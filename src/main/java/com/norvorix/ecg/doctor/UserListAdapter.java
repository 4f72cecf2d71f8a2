/*
 * Binds a list of user rows into list_item_ecg_report2 items, each with a name, an avatar, an
 * indicator image and clickable labels. notifyData swaps in a new list reference and redraws.
 * getView recycles item views through a ViewHolder kept in the view tag. Two labels open
 * JieduReportActivity for the row's userUid, setting the static User.access_id1 first, and a third
 * opens UserYljlActivity.
 */
package com.norvorix.ecg.doctor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.report.model.User;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
    /**
     * Keeps the caller's list reference. A null list shows zero rows because getCount checks for
     * it.
     */
    public void notifyData(List<UserListBean.ResultDataBean> beans) {
        this.beans = beans;
        this.notifyDataSetChanged();
    }

    private List<UserListBean.ResultDataBean> beans;
    private Context context;

    public UserListAdapter(Context context, List<UserListBean.ResultDataBean> beans) {
        this.beans = beans;
        this.context = context;
    }

    @Override
    public int getCount() {
        return null == beans ? 0 : beans.size();
    }

    @Override
    public UserListBean.ResultDataBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Because the parent is null, the layout root's own layout parameters are not applied.
            convertView = inflater.inflate(R.layout.list_item_ecg_report2, null);
            viewHolder = new ViewHolder();
            viewHolder.rl = convertView.findViewById(R.id.rl);
            viewHolder.photo = convertView.findViewById(R.id.photo);
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.name1 = convertView.findViewById(R.id.name1);
            viewHolder.name2 = convertView.findViewById(R.id.name2);
            viewHolder.name3 = convertView.findViewById(R.id.name3);
            viewHolder.name4 = convertView.findViewById(R.id.name4);
            viewHolder.iv =convertView.findViewById(R.id.iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final UserListBean.ResultDataBean bean = beans.get(position);
        viewHolder.name.setText(bean.userName);
        // A non-empty userHeadIcon is parsed as a URI for the SimpleDraweeView to load.
        if (!TextUtils.isEmpty(bean.userHeadIcon)) {
            viewHolder.photo.setImageURI(Uri.parse(bean.userHeadIcon));
        } else {
            // default avatar resource when the user has no head icon
            Uri uri = Uri.parse("res://com.norvorix.ecg4gdoctor/" + R.drawable.me_default_head_portrait);
            viewHolder.photo.setImageURI(uri);
        }
        // Only seeStatus "1" hides the indicator, and any other value, including null, shows it.
        // INVISIBLE keeps the indicator's space, so the row layout does not shift.
        if ("1".equals(bean.seeStatus)) {
            viewHolder.iv.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.iv.setVisibility(View.VISIBLE);

        }
        // Listeners are set again on each bind because recycled views keep the previous row's
        // listeners. Each listener captures its own final bean.
        viewHolder.name1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JieduReportActivity.class);
                // This static field is set before the activity starts, so it holds the uid of the
                // most recently clicked user.
                User.access_id1=bean.userUid;
                intent.putExtra("id", bean.userUid);
                intent.putExtra("title", bean.userName);
                context.startActivity(intent);
            }
        });
        viewHolder.name2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JieduReportActivity.class);
                User.access_id1=bean.userUid;
                intent.putExtra("id", bean.userUid);
                intent.putExtra("title", bean.userName);
                context.startActivity(intent);
            }
        });
        viewHolder.name3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id extra is passed here, with no title and no change to
                // User.access_id1.
                Intent intent = new Intent(context, UserYljlActivity.class);
                intent.putExtra("id", bean.userUid);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout rl;
        private ImageView iv;
        private TextView name;
        private TextView name1;
        private TextView name2;
        private TextView name3;
        private TextView name4;
        private SimpleDraweeView photo;
    }

}
