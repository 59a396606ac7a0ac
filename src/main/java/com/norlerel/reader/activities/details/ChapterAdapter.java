/*
 * Supplies a list view with one cell per chapter, each showing the chapter's index number. The
 * caller hands in the chapter list and the highlight index lists, and every change calls
 * notifyDataSetChanged so the view asks getView again for the visible cells. getView picks a
 * filled or bordered background by checking the chapter's index against the highlighted list, and
 * passes taps to the registered listener as the cell position.
 */
package com.norlerel.reader.activities.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.model.ModelChapter;
import com.norlerel.reader.view.ChapterSelectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChapterAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before setChapters; setChapters then replaces this
     * reference with the caller's own list rather than copying it.
     */
    private List<ModelChapter> chapters = new ArrayList<>();

    private int currentYear;
    private List<Integer> highlightedIndexes = new ArrayList<>();
    private List<Integer> markedIndexes = new ArrayList<>();
    private Context context;
    private int currentDayOfYear;

    private ChapterSelectListener chapterClickListener;

    /**
     * Reads today's day of year and the year once, at construction, from the default calendar.
     */
    public ChapterAdapter(Context context) {
        super();
        this.context = context;
        Calendar calendar = Calendar.getInstance();
        currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        currentYear = calendar.get(Calendar.YEAR);
    }

    public void setChapterClickListener(ChapterSelectListener chapterClickListener) {
        this.chapterClickListener = chapterClickListener;
    }

    public void setChapters(List<ModelChapter> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    public List<ModelChapter> getChapters() {
        return chapters;
    }

    /**
     * Copies the given indexes into the adapter's own lists, so later edits to the caller's lists
     * have no effect until this is called again; both arguments must be non-null, since addAll
     * throws on null.
     */
    public void setHighlights(List<Integer> highlights, List<Integer> marked) {
        this.highlightedIndexes.clear();
        this.highlightedIndexes.addAll(highlights);
        this.markedIndexes.clear();
        this.markedIndexes.addAll(marked);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return getChapter(position);
    }

    public ModelChapter getChapter(int position) {
        return this.chapters.get(position);
    }

    /**
     * The position doubles as the id, so an id follows the slot rather than the chapter held in
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChapterViewHolder holder;
        // A fresh cell is inflated and its two child views are cached in a holder stored as the
        // view's tag; recycled cells read that holder back and skip the lookups.
        if (convertView == null) {
            holder = new ChapterViewHolder();
            convertView = View.inflate(context, R.layout.item_details, null);
            holder.chapterBackground = (FrameLayout) convertView.findViewById(R.id.fl_chapter);
            holder.chapterText = (TextView) convertView.findViewById(R.id.tv_chapter);
            convertView.setTag(holder);
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }

        ModelChapter chapter = getChapter(position);
        holder.chapterText.setText(String.valueOf(chapter.getIndex()));

        // Matching uses the chapter's own index, not its position: with chapters indexed 1 to N in
        // order, a highlight list of [3] fills the cell at position 2.
        if (highlightedIndexes.contains(chapter.getIndex())) {
            holder.chapterBackground.setBackgroundResource(R.drawable.item_details_chapters_background);
        } else {
            holder.chapterBackground.setBackgroundResource(R.drawable.item_details_chapters_border);
        }

        // The listener is passed the cell position, not the chapter index; getChapter maps it back
        // to the chapter.
        if (chapterClickListener != null) {
            holder.chapterBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chapterClickListener.onChapterSelected(position);
                }
            });
        }
        return convertView;
    }

    class ChapterViewHolder {
        private FrameLayout chapterBackground;
        private TextView chapterText;
    }
}
