/*
 * Feeds a list view of tags, each row showing the tag's name and its cover image through a Fresco
 * drawee view. setTags and clear replace the adapter's own list and refresh the view. getView
 * reuses recycled rows through a holder stored in the row's tag.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.db.Tags;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned list. setTags copies the elements in, so later changes to the caller's list do not
     * reach the adapter until setTags is called again.
     */
    private List<Tags> tags = new ArrayList<>();

    //是否进入编辑模式
    private boolean editMode = false;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setTags(List<Tags> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        this.notifyDataSetChanged();
    }

    public void clear() {
        this.tags.clear();
        this.notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public Object getItem(int position) {
        return getTag(position);
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    public Tags getTag(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            holder = new CategoryHolder();
            convertView = View.inflate(context, R.layout.item_category, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        Tags tag = getTag(position);
        holder.name.setText(tag.getName());

        // Uri.parse needs a string, so a missing cover is replaced with a placeholder value. This
        // writes into the Tags object itself, so the same object keeps that value afterwards.
        if(tag.getCover() == null){
            tag.setCover("error");
        }

        holder.cover.setImageURI(Uri.parse(tag.getCover()));

        return convertView;
    }

    class CategoryHolder {
        TextView name;
        SimpleDraweeView cover;
    }
}
