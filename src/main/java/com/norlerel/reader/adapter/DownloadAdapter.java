/*
 * Binds downloaded or queued manga, keyed by manga id, to list rows that show cover, name, a state
 * label with icon and donut progress, and a check box in selection mode. Items sit in an
 * insertion-ordered map, so row positions follow the order of the map passed to setItems.
 * Selection is kept in two pieces of state shared by the public setters and each row's check
 * listener: selectedItems, a map by manga id, and selectMode, which tells binding whether to force
 * boxes on or off or to read selectedItems. A registered listener receives the selection map after
 * each check box change.
 */
package com.norlerel.reader.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.reader.R;
import com.norlerel.reader.db.MangaDetailBase;
import com.norlerel.reader.utils.FileUtils;
import com.norlerel.reader.view.progress.DonutProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadAdapter extends BaseAdapter {
    private Context context;
    /**
     * The insertion order of this map fixes row positions. setItems copies entries in rather than
     * keeping the caller's map.
     */
    private LinkedHashMap<String, MangaDetailBase> items = new LinkedHashMap<>();

    boolean selectionMode = false;
    SelectMode selectMode = SelectMode.DEFAULT;

    /**
     * Selected items keyed by manga id. Checking the same manga twice overwrites one entry, so the
     * size compares directly with items.size().
     */
    private Map<String, MangaDetailBase> selectedItems = new HashMap<>();
    private SelectionListener listener;

    public DownloadAdapter(Context context) {
        this.context = context;
    }

    public void setItems(LinkedHashMap<String, MangaDetailBase> items) {
        this.items.clear();
        this.items.putAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public void removeItem(String mangaId) {
        items.remove(mangaId);
    }

    public MangaDetailBase findDetail(String mangaId) {
        if (!items.containsKey(mangaId)) return null;
        return items.get(mangaId);
    }

    public SelectMode getSelectMode() {
        return selectMode;
    }

    /**
     * ALL copies every current item into the selection and NONE empties it, so the map matches
     * what the boxes will show. DEFAULT leaves the selection as it stands.
     */
    public void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;

        if (this.selectMode == SelectMode.ALL) {
            selectedItems.putAll(items);
        } else if (this.selectMode == SelectMode.NONE) {
            selectedItems.clear();
        }

        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Leaving selection mode empties the selection. selectMode keeps its current value.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;

        if (!this.selectionMode) {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getDetail(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Copies the map's values into a new list on each call to index by position, so each lookup
     * walks every item. The position must be within 0..getCount()-1.
     */
    public MangaDetailBase getDetail(int position) {
        return new ArrayList<>(items.values()).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadViewHolder holder;
        MangaDetailBase item = getDetail(position);
        if (convertView == null) {
            holder = new DownloadViewHolder();
            convertView = View.inflate(context, R.layout.item_download_manager, null);
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.ivCover);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_download_state);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_manga);
            holder.maskView = (ImageView) convertView.findViewById(R.id.iv_download_mask);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state);
            holder.progress = (DonutProgress) convertView.findViewById(R.id.dpb_download);

            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }

        holder.cover.setImageURI(Uri.parse(item.getCover()));
        holder.name.setText(item.getName());

        // bindState runs first because it hides the mask for finished items, and bindCheckBox then
        // shows the mask again in selection mode. Reversing the two calls would leave finished
        // rows unmasked while selecting.
        bindState(holder, item);
        bindCheckBox(holder, item);

        return convertView;
    }

    private void bindStorage(DownloadViewHolder holder, MangaDetailBase item) {
        // The first two elements returned by formatSize are joined with no separator before they
        // fill the storage string.
        String[] size = FileUtils.formatSize(item.getStorage());
        holder.stateText.setText(context.getString(R.string.download_manga_storage, size[0] + size[1]));
    }

    /**
     * Keeps the caller's map itself, so later checks and unchecks add to and remove from that same
     * map.
     */
    public void setSelectedItems(Map<String, MangaDetailBase> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Expects a row view produced by getView. In selection mode, toggling its box fires the row's
     * change listener, which updates selectedItems and notifies the listener.
     */
    public void toggleCheckBox(View convertView) {
        if (convertView == null) return;

        DownloadViewHolder holder = (DownloadViewHolder) convertView.getTag();

        holder.checkBox.toggle();
    }

    private void bindCheckBox(DownloadViewHolder holder, final MangaDetailBase item) {
        if (selectionMode) {
            holder.maskView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is attached before the state is set below. So when setChecked changes a
            // recycled box's state, the listener runs for this row's item and can update
            // selectedItems and notify the listener during binding.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedItems.put(item.getMangaId(), item);

                        // Checking the last unselected item switches the mode to ALL, e.g. with 5
                        // items the fifth check does this; any other check leaves NONE for DEFAULT,
                        // so the next bind keeps the row checked.
                        if (selectedItems.size() == items.size()) {
                            selectMode = SelectMode.ALL;
                        } else if (selectMode == SelectMode.NONE) {
                            selectMode = SelectMode.DEFAULT;
                        }
                    } else {
                        // Unchecking any row in ALL mode drops to DEFAULT, so the other rows then
                        // follow selectedItems. In NONE mode the mode is kept.
                        if (selectMode != SelectMode.NONE) {
                            selectMode = SelectMode.DEFAULT;
                        }

                        selectedItems.remove(item.getMangaId());
                    }

                    if (listener != null) {
                        listener.onSelectionChanged(selectedItems);
                    }
                }
            });

            if (selectMode == SelectMode.ALL) {
                holder.checkBox.setChecked(true);
            } else if (selectMode == SelectMode.NONE) {
                holder.checkBox.setChecked(false);
            } else {
                if (selectedItems.containsKey(item.getMangaId())) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        } else {
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * The ring's max is the task detail number and its progress the success number; for example,
     * 30 and 12 fill twelve thirtieths of the ring. Text on the ring shows only while downloading.
     */
    private void bindProgress(DownloadViewHolder holder, MangaDetailBase item, boolean isDownloading) {
        holder.progress.setVisibility(View.VISIBLE);
        holder.maskView.setVisibility(View.VISIBLE);

        if (isDownloading) {
            holder.progress.setShowText(true);
        } else {
            holder.progress.setShowText(false);
        }
        holder.progress.setMax(item.getTaskDetailNumber());
        holder.progress.setProgress(item.getSuccessNumber());
    }

    /**
     * Maps the state code to a label, an icon and progress. Codes -2, 0, 3 and 4 show an icon and
     * the ring without text. Code 2 shows the ring with text and no icon. Code 1 and any unlisted
     * code hide the ring, mask and icon and use the success label.
     */
    private void bindState(DownloadViewHolder holder, MangaDetailBase item) {
        StringBuffer sb = new StringBuffer();
        String state;
        switch (item.getDownloadState()) {
            case -2:
                state = context.getString(R.string.download_state_failed);
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.mipmap.ic_manga_state_failed);
                bindProgress(holder, item, false);
                break;
            case 0:
                state = context.getString(R.string.download_state_pause);
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.mipmap.ic_manga_state_pause);
                bindProgress(holder, item, false);
                break;
            case 1:
                state = context.getString(R.string.download_state_success);
                holder.progress.setVisibility(View.GONE);
                holder.maskView.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.GONE);
                break;
            case 2:
                state = context.getString(R.string.download_state_downloading);
                holder.stateIcon.setVisibility(View.GONE);
                bindProgress(holder, item, true);
                break;
            default:
                state = context.getString(R.string.download_state_success);
                holder.progress.setVisibility(View.GONE);
                holder.maskView.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.GONE);
                break;
            case 3:
                state = context.getString(R.string.download_state_waiting);
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.mipmap.ic_manga_state_waiting);
                bindProgress(holder, item, false);
                break;
            case 4:
                state = context.getString(R.string.download_state_pause);
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(R.mipmap.ic_manga_state_pause);
                bindProgress(holder, item, false);
                break;
        }

        sb.append(state);
        // Only states 1 and -2 append the success count, so a count of 12 yields the state label
        // followed by " (12)".
        if (item.getDownloadState() == 1 || item.getDownloadState() == -2) {
            sb.append(" ");
            sb.append("(");
            sb.append(item.getSuccessNumber());
            sb.append(")");
        }

        // In selection mode every row except a downloading one shows its storage size instead of
        // the state label.
        if (!selectionMode || item.getDownloadState() == 2) {
            holder.stateText.setText(sb.toString());
        } else {
            bindStorage(holder, item);
        }
    }

    class DownloadViewHolder {
        SimpleDraweeView cover;
        TextView name;
        CheckBox checkBox;
        TextView stateText;
        ImageView maskView;
        ImageView stateIcon;
        DonutProgress progress;
    }

    /**
     * Sets how bindCheckBox fills a row's box: ALL checks it, NONE unchecks it, and DEFAULT checks
     * it only if its manga id is in selectedItems.
     */
    public enum SelectMode {
        ALL, NONE, DEFAULT
    }

    public interface SelectionListener {
        void onSelectionChanged(Map<String, MangaDetailBase> selectedItems);
    }
}
