/*
 * Shows a grid of images that Picasso loads from a list of URL strings, one cell per URL. Each
 * bind sets the image, a tap handler that opens the full photo, and a delete mark that shows only
 * while a delete listener is set. setOnDeleteListener redraws the grid, so the marks appear or
 * vanish at once. The adapter never changes the list itself; deletion is up to the listener.
 */
package com.norvorix.ecg.report.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.record.ViewPhotoActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Photo grid over picture URLs. A tap opens the photo in ViewPhotoActivity ("url"). The delete
 * mark shows only when a listener is set; the caller removes the entry itself and notifies.
 */
public class AddTjbgAdapter extends BaseAdapter {
    private List<String> urls;
    private Context context;
    /**
     * Null until setOnDeleteListener is called; while it is null every delete mark is hidden, so
     * its click handler cannot be reached.
     */
    private OnDelete onDelete;

    public interface OnDelete {
        void onDelete(int position);
    }

    public AddTjbgAdapter(Context context, List<String> urls) {
        this.urls = urls;
        this.context = context;
    }

    public void setOnDeleteListener(OnDelete onDelete) {
        this.onDelete = onDelete;
        // Redraws so every visible cell picks up the new delete-mark visibility.
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override public String getItem(int position) {
        return urls.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_tjbg, parent, false);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String url = urls.get(position);
        // Loading into the recycled ImageView replaces Picasso's earlier request for that view, so
        // a reused cell ends with this position's image.
        Picasso.get().load(url).into(holder.iv);
        // Set again on each bind so the handler captures this position's URL rather than the one
        // the recycled cell showed before.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewPhotoActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        });
        holder.ivDelete.setVisibility(onDelete == null ? View.GONE : View.VISIBLE);
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter position. After the caller removes that element and notifies,
                // every cell is rebound and its handler captures its new position.
                onDelete.onDelete(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView iv, ivDelete;
    }
}
