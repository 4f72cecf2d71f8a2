/*
 * Binds each row of the shared result list to a recycled row view showing the user's name,
 * verification time, product name and head icon. The list is replaced wholesale through
 * notifyData, which also triggers a redraw.
 */
package com.norvorix.ecg.doctor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class JieduListAdapter extends BaseAdapter {
	private List<ServerDetialBean.ResultDataBean> beans;
	private Context context;

	public JieduListAdapter(Context context, List<ServerDetialBean.ResultDataBean> datas) {
		this.beans = datas;
		this.context = context;
	}

	/**
	 * Takes the caller's list object as the new data and redraws. The owner must call this after
	 * reassigning its own list field, or the adapter keeps drawing the old one.
	 */
	public void notifyData(List<ServerDetialBean.ResultDataBean> datas) {
		this.beans = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView can be attached before any data
		// arrives.
		return beans == null ? 0 : beans.size();
	}

	@Override
	public ServerDetialBean.ResultDataBean getItem(int i) {
		return beans.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id; ids are not stable across refreshes.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates and looks up child views only for a new row. Recycled rows reuse the holder
		// stored in the tag, which skips repeated findViewById calls.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.list_item_ecg_report2222, null);
			viewHolder = new ViewHolder();
			viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			viewHolder.photo = (SimpleDraweeView) convertView.findViewById(R.id.photo);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.name1 = (TextView) convertView.findViewById(R.id.name1);
			viewHolder.name2 = (TextView) convertView.findViewById(R.id.name2);
			viewHolder.name3 = (TextView) convertView.findViewById(R.id.name3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ServerDetialBean.ResultDataBean bean = beans.get(i);
		viewHolder.name.setText(bean.userName);

		viewHolder.name1.setText(bean.verificationTime);
		viewHolder.name2.setText(bean.productName);
		if (!TextUtils.isEmpty(bean.headIcon)){
			viewHolder.photo.setImageURI(Uri.parse(bean.headIcon));
		}else {
			Uri uri = Uri.parse("res://com.norvorix.ecg4gdoctor/" + R.drawable.me_default_head_portrait);
			viewHolder.photo.setImageURI(uri);
		}
		return convertView;
	}

	class ViewHolder {
		private SimpleDraweeView photo;
		private TextView name;
		private TextView name1;
		private TextView name2;
		private TextView name3;
		private RelativeLayout rl;
	}
}
