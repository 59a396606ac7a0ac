/*
 * Lists share targets with a label and an icon, and always appends two fixed entries, "more" then
 * "copy", to the list it is given. Entries without an icon fall back to a built-in image chosen by
 * position.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.model.ShareItem;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends BaseAdapter {

    private Context context;
    private List<ShareItem> items = new ArrayList<>();

    public ShareAdapter(Context context, List<ShareItem> items) {
        this.context = context;
        // The caller's list is kept and extended in place, so after construction it holds the two
        // extra entries as well.
        this.items = items;
        this.items.add(new ShareItem(null, context.getString(R.string.account_share_more), null, 100));
        this.items.add(new ShareItem(null, context.getString(R.string.account_share_copy), null, 100));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getShareItem(i);
    }

    public ShareItem getShareItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ShareViewHolder holder;
        // A non-null recycled view's tag is cast directly; every row this adapter creates carries
        // that holder.
        if (view == null) {
            holder = new ShareViewHolder();
            view = View.inflate(context, R.layout.item_share, null);
            holder.label = (TextView) view.findViewById(R.id.tv_name);
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            view.setTag(holder);
        } else {
            holder = (ShareViewHolder) view.getTag();
        }
        ShareItem item = getShareItem(i);
        holder.label.setText(item.getLabel());
        if (item.getIcon() != null) {
            holder.icon.setImageDrawable(item.getIcon());
        } else {
            // The two trailing entries are "copy" (last) and "more"
            if (i == getCount() - 1) {
                holder.icon.setImageResource(R.mipmap.ic_copy_share);
            } else {
                holder.icon.setImageResource(R.mipmap.ic_more_share);
            }
        }
        return view;
    }

    class ShareViewHolder {
        TextView label;
        ImageView icon;
    }
}
