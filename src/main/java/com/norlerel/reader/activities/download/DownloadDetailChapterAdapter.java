/*
 * Backs the chapter list of the download detail screen. setData copies the rows, and getView calls
 * bind to fill a recycled row with the name, the state text, optional progress and an action
 * button; manage mode swaps that button for a checkbox. Selection lives in selectedItems, keyed by
 * chapter index, and every toggle goes through onSelectionChanged, which tells the data listener
 * whether all rows are picked. The bulk methods rewrite download states in place and redraw, and
 * updateItemView redraws one visible row without a full refresh. removeChapter posts its change to
 * the main looper, while the other mutators run on the calling thread.
 */
package com.norlerel.reader.activities.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.db.Chapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloaded and downloading chapters of one manga, with a start, pause or read button per
 * row, and a manage mode in which rows are picked for deletion. States are the chapter download
 * states: -2 failed, 0 and 4 paused, 1 done, 2 downloading, 3 waiting.
 */
public class DownloadDetailChapterAdapter extends BaseAdapter {

    /**
     * Each onSelectionChanged call here is followed by exactly one of onAllSelected or
     * onNotAllSelected, because only the private onSelectionChanged below invokes them.
     */
    public interface OnDataChangedListener {
        void onSelectionChanged();

        void onAllSelected();

        void onNotAllSelected();
    }

    /**
     * Receives the adapter position of the tapped row as captured when the row was last bound.
     */
    public interface OnChapterActionListener {
        void onStartClick(int position);

        void onPauseClick(int position);

        void onReadClick(int position);
    }

    /**
     * Row model. The adapter reads chapterName, read, finishCount and totalCount directly, since
     * an outer class can see a nested class's private fields.
     */
    public static class ChapterItem {
        private int downloadState;
        private int chapterIndex;
        private String chapterName;
        private String mangaId;
        private boolean read;
        private int finishCount;
        private int totalCount;

        public int getDownloadState() {
            return downloadState;
        }

        public void setDownloadState(int downloadState) {
            this.downloadState = downloadState;
        }

        public int getChapterIndex() {
            return chapterIndex;
        }

        public void setChapterIndex(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }

        public void setMangaId(String mangaId) {
            this.mangaId = mangaId;
        }

        /**
         * A null Boolean counts as unread instead of failing on unboxing.
         */
        public void setRead(Boolean read) {
            this.read = read != null && read;
        }

        public void setFinishCount(int finishCount) {
            this.finishCount = finishCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }
    }

    private Context context;
    private OnDataChangedListener dataListener;
    private OnChapterActionListener actionListener;
    private List<ChapterItem> items = new ArrayList<>();
    /**
     * Keyed by chapter index, not position, so removing a row does not invalidate the other
     * selections. LinkedHashMap keeps the order in which items were picked.
     */
    private Map<Integer, ChapterItem> selectedItems = new LinkedHashMap<>();
    private boolean manageMode = false;
    /**
     * Bound to the main looper so that removeChapter's list change runs there.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * dataListener must not be null: onSelectionChanged calls it without a check.
     */
    public DownloadDetailChapterAdapter(Context context, OnDataChangedListener dataListener) {
        this.context = context;
        this.dataListener = dataListener;
    }

    public void setOnChapterActionListener(OnChapterActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** The map is copied; the caller may refill its own. */
    public void setData(LinkedHashMap<Integer, ChapterItem> data) {
        // The rows follow the map's iteration order. The old selection is dropped because it may
        // name chapters no longer present.
        items = new ArrayList<>(data.values());
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public ChapterItem getChapterItem(int position) {
        return items.get(position);
    }

    /**
     * Linear scan. For rows with chapter indexes [5, 7, 9], the value 7 gives position 1 and 8
     * gives -1.
     */
    public int getPositionByChapterIndex(int chapterIndex) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getChapterIndex() == chapterIndex) {
                return i;
            }
        }
        return -1;
    }

    /** Safe to call off the main thread: the row goes away on the main thread. */
    public void removeChapter(final int chapterIndex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The position is looked up when the runnable runs, not when it is posted, so rows
                // removed in between cannot shift it.
                int position = getPositionByChapterIndex(chapterIndex);
                if (position >= 0) {
                    items.remove(position);
                }
                // The selection entry is removed even when no row matched.
                selectedItems.remove(chapterIndex);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the live map, not a copy, so a caller's edits change the selection without any
     * listener callback.
     */
    public Map<Integer, ChapterItem> getSelectedItems() {
        return selectedItems;
    }

    public boolean isManageMode() {
        return manageMode;
    }

    /**
     * Leaving manage mode clears and reports the selection. Entering it keeps whatever is
     * selected.
     */
    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
        if (!manageMode) {
            selectedItems.clear();
            onSelectionChanged();
        }
        // Redraws in both directions, because bind switches the action and checkbox visibility on
        // manageMode.
        notifyDataSetChanged();
    }

    /**
     * Reports the change but does not call notifyDataSetChanged, so the row's checkbox is not
     * redrawn here.
     */
    public void toggleSelected(ChapterItem item) {
        if (selectedItems.containsKey(item.getChapterIndex())) {
            selectedItems.remove(item.getChapterIndex());
        } else {
            selectedItems.put(item.getChapterIndex(), item);
        }
        onSelectionChanged();
    }

    public void toggleSelectAll() {
        // With 3 rows and 3 picked the selection is cleared, and with 2 of 3 picked all are added.
        // With no rows the emptiness check takes the select branch, which adds nothing.
        if (!items.isEmpty() && selectedItems.size() == items.size()) {
            selectedItems.clear();
        } else {
            for (ChapterItem item : items) {
                selectedItems.put(item.getChapterIndex(), item);
            }
        }
        onSelectionChanged();
        notifyDataSetChanged();
    }

    private void onSelectionChanged() {
        dataListener.onSelectionChanged();
        // Compares sizes only, so this relies on selectedItems holding only chapters that are in
        // items. An empty list always reports not all selected.
        if (!items.isEmpty() && selectedItems.size() == items.size()) {
            dataListener.onAllSelected();
        } else {
            dataListener.onNotAllSelected();
        }
    }

    /** Paused, stopped and failed chapters wait to download. */
    public void startAllItems() {
        // Only this adapter's row states change: paused, break and failed rows become waiting, and
        // done, downloading and waiting rows are left as they are.
        for (ChapterItem item : items) {
            int state = item.getDownloadState();
            if (state == Chapter.DOWNLOAD_STATE_PAUSE || state == Chapter.DOWNLOAD_STATE_BREAK || state == Chapter.DOWNLOAD_STATE_FAIL) {
                item.setDownloadState(Chapter.DOWNLOAD_STATE_WAIT);
            }
        }
        notifyDataSetChanged();
    }

    /** Downloading and waiting chapters are stopped. */
    public void pauseAllItems() {
        // Rows are set to BREAK, not PAUSE. resumePausedItems later moves only BREAK rows back to
        // waiting, while rows paused one by one stay paused.
        for (ChapterItem item : items) {
            int state = item.getDownloadState();
            if (state == Chapter.DOWNLOAD_STATE_DOWNLOADING || state == Chapter.DOWNLOAD_STATE_WAIT) {
                item.setDownloadState(Chapter.DOWNLOAD_STATE_BREAK);
            }
        }
        notifyDataSetChanged();
    }

    /** The service's onAllResumed: the chapters stopped for lack of network wait again. */
    public void resumePausedItems() {
        for (ChapterItem item : items) {
            if (item.getDownloadState() == Chapter.DOWNLOAD_STATE_BREAK) {
                item.setDownloadState(Chapter.DOWNLOAD_STATE_WAIT);
            }
        }
        notifyDataSetChanged();
    }

    /** Redraws one row if it is on screen. */
    public void updateItemView(ListView listView, int position, ChapterItem item) {
        // The child index is the adapter position minus the first visible position; for example,
        // position 12 with 10 first visible is child 2. Off-screen rows give null from getChildAt
        // and are skipped, and the tag check skips children that are not this adapter's rows.
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (view != null && view.getTag() instanceof ViewHolder) {
            bind((ViewHolder) view.getTag(), position, item);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getChapterItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after setData or a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row carries its ViewHolder in the tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_download_detail_chapter, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            holder.state = (TextView) convertView.findViewById(R.id.tv_chapter_state);
            holder.action = (TextView) convertView.findViewById(R.id.tv_chapter_action);
            holder.check = (CheckBox) convertView.findViewById(R.id.cb_chapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bind(holder, position, getChapterItem(position));
        return convertView;
    }

    private void bind(ViewHolder holder, final int position, ChapterItem item) {
        holder.name.setText(item.chapterName);
        // Chapters marked read get the read colour, others the default one.
        holder.name.setTextColor(context.getResources().getColor(item.read
                ? R.color.download_text_read : R.color.download_text));

        int stateText;
        int actionText;
        final int action;
        // Maps the state to a label, a button text and an action code: 0 start, 1 pause, 2 read.
        // Any state not listed, including pause and break, takes the default branch and shows
        // paused with a start button.
        switch (item.getDownloadState()) {
            case Chapter.DOWNLOAD_STATE_SUCCESS:
                stateText = R.string.download_state_success;
                actionText = R.string.download_action_read;
                action = 2;
                break;
            case Chapter.DOWNLOAD_STATE_DOWNLOADING:
                stateText = R.string.download_state_downloading;
                actionText = R.string.download_action_pause;
                action = 1;
                break;
            case Chapter.DOWNLOAD_STATE_WAIT:
                stateText = R.string.download_state_waiting;
                actionText = R.string.download_action_pause;
                action = 1;
                break;
            case Chapter.DOWNLOAD_STATE_FAIL:
                stateText = R.string.download_state_failed;
                actionText = R.string.download_action_start;
                action = 0;
                break;
            default:
                stateText = R.string.download_state_pause;
                actionText = R.string.download_action_start;
                action = 0;
                break;
        }
        String state = context.getString(stateText);
        // Progress is added only to unfinished chapters with a known total. Downloading with 3 of
        // 10 passes the state label, 3 and 10 to download_chapter_progress, while a total of 0
        // shows the bare label.
        if (item.getDownloadState() != Chapter.DOWNLOAD_STATE_SUCCESS && item.totalCount > 0) {
            state = context.getString(R.string.download_chapter_progress, state,
                    item.finishCount, item.totalCount);
        }
        holder.state.setText(state);
        holder.action.setText(actionText);
        // A new listener is set on each bind so the captured position and action match the row
        // after recycling. With no actionListener set, a tap does nothing.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null) {
                    return;
                }
                if (action == 0) {
                    actionListener.onStartClick(position);
                } else if (action == 1) {
                    actionListener.onPauseClick(position);
                } else {
                    actionListener.onReadClick(position);
                }
            }
        });

        // Setting both visibility and checked state on every bind stops a recycled row from
        // keeping another chapter's mode or tick.
        holder.action.setVisibility(manageMode ? View.GONE : View.VISIBLE);
        holder.check.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selectedItems.containsKey(item.getChapterIndex()));
    }

    /**
     * Cached child views of one row, stored as the row's tag. updateItemView checks the tag's type
     * to recognise this adapter's rows.
     */
    class ViewHolder {
        TextView name;
        TextView state;
        TextView action;
        CheckBox check;
    }
}
