/*
 * Keeps the full chapter list in its original order and maps list positions onto it, reversed when
 * the sort order is toggled. Selection, download and read state are all keyed by chapter index,
 * not by position, so they survive a change of order. Taps go through toggleChapter and
 * toggleSelectAll, which refresh the list and tell the listener whether every chapter that can be
 * picked is now selected.
 */
package com.norlerel.reader.activities.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.db.Chapter;
import com.norlerel.reader.model.ModelChapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chapters of one manga to pick for download. Chapters already in the downloads can't be picked.
 * The listener may be called on any thread.
 */
public class ChapterAdapter extends BaseAdapter {

    public interface SelectionListener {
        void onSelectionChanged();

        void onAllSelected();

        void onNotAllSelected();
    }

    private Context context;
    private List<ModelChapter> chapters = new ArrayList<>();
    private SelectionListener listener;
    private boolean reversed = false;
    /**
     * Keyed by chapter index; the LinkedHashMap keeps the order in which chapters were picked.
     */
    private Map<Integer, ModelChapter> selectedChapters = new LinkedHashMap<>();
    /**
     * Indexes of chapters already in the downloads. Such chapters can't be selected, and their
     * rows show a state label instead of a check box.
     */
    private Set<Integer> downloadIndexes = new HashSet<>();
    private Set<Integer> readIndexes = new HashSet<>();

    public ChapterAdapter(Context context, List<ModelChapter> chapters, SelectionListener listener) {
        this.context = context;
        if (chapters != null) {
            // The list is copied, so later changes to the caller's list do not reach the adapter.
            this.chapters.addAll(chapters);
        }
        this.listener = listener;
    }

    /** The chapters already in the downloads, in any download state. */
    public void setDownloads(List<Chapter> downloads) {
        // Replaces the whole set; the list is not redrawn here.
        downloadIndexes.clear();
        for (Chapter chapter : downloads) {
            downloadIndexes.add(chapter.getChapterIndex());
        }
    }

    public void setReadIndexes(List<Integer> indexes) {
        readIndexes.clear();
        readIndexes.addAll(indexes);
    }

    public Map<Integer, ModelChapter> getSelectedChapters() {
        return selectedChapters;
    }

    public void toggleSortOrder() {
        reversed = !reversed;
        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        // When everything that can be picked is already picked, the toggle clears all picks.
        // Otherwise it adds every chapter that is not downloaded and keeps those already picked.
        if (isAllSelected()) {
            selectedChapters.clear();
        } else {
            for (ModelChapter chapter : chapters) {
                if (!downloadIndexes.contains(chapter.getIndex())) {
                    selectedChapters.put(chapter.getIndex(), chapter);
                }
            }
        }
        onChanged();
    }

    public void toggleChapter(ModelChapter chapter) {
        // A downloaded chapter is ignored, and no listener is called.
        if (downloadIndexes.contains(chapter.getIndex())) {
            return;
        }
        if (selectedChapters.containsKey(chapter.getIndex())) {
            selectedChapters.remove(chapter.getIndex());
        } else {
            selectedChapters.put(chapter.getIndex(), chapter);
        }
        onChanged();
    }

    private boolean isAllSelected() {
        // Counts picks plus downloads against the total; for example, 10 chapters with 3
        // downloaded are all selected at 7 picks. An empty selection never counts as all, even
        // when every chapter is downloaded.
        return !selectedChapters.isEmpty()
                && selectedChapters.size() + downloadIndexes.size() >= chapters.size();
    }

    private void onChanged() {
        notifyDataSetChanged();
        // Each change first raises onSelectionChanged, then exactly one of onAllSelected or
        // onNotAllSelected.
        listener.onSelectionChanged();
        if (isAllSelected()) {
            listener.onAllSelected();
        } else {
            listener.onNotAllSelected();
        }
    }

    public ModelChapter getChapter(int position) {
        // Maps a position to the list; when reversed, position 0 of 10 chapters is the element at
        // 9.
        return chapters.get(reversed ? chapters.size() - 1 - position : position);
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return getChapter(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change when the order is reversed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_download_chapter, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            holder.state = (TextView) convertView.findViewById(R.id.tv_chapter_state);
            holder.check = (CheckBox) convertView.findViewById(R.id.cb_chapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ModelChapter chapter = getChapter(position);
        holder.name.setText(chapter.getName());
        holder.name.setTextColor(context.getResources().getColor(readIndexes.contains(chapter.getIndex())
                ? R.color.download_text_read : R.color.download_text));
        boolean inDownloads = downloadIndexes.contains(chapter.getIndex());
        holder.state.setVisibility(inDownloads ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(inDownloads ? View.GONE : View.VISIBLE);
        // The check is set on every bind, since a recycled row still carries the previous
        // chapter's check.
        holder.check.setChecked(selectedChapters.containsKey(chapter.getIndex()));
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView state;
        CheckBox check;
    }
}
