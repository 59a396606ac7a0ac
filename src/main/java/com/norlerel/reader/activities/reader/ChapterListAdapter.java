/*
 * Shows chapter names in a RecyclerView and highlights the row whose chapter index equals
 * selectedIndex. A tap stores that chapter's index, reports it to the listener and redraws every
 * row, so the highlight follows the selection.
 */
package com.norlerel.reader.activities.reader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlerel.reader.R;
import com.norlerel.reader.model.ModelChapter;
import com.norlerel.reader.view.ChapterSelectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChapterListAdapter extends RecyclerView.Adapter {
    /**
     * setChapters replaces this list wholesale and keeps the caller's list object, so
     * reverseChapters reorders that same list.
     */
    private List<ModelChapter> chapters = new ArrayList<ModelChapter>();
    private Context context;
    /**
     * Holds a chapter index as returned by getIndex, not a list position, so it stays valid after
     * reversal; it starts at -1, so no row is highlighted until a selection is made unless some
     * chapter reports index -1.
     */
    private int     selectedIndex;
    private ChapterSelectListener listener;

    public ChapterListAdapter(Context context) {
        this.context = context;
        this.selectedIndex = -1;
    }

    public void setChapters(List<ModelChapter> list) {
        this.chapters = list;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setListener(ChapterSelectListener listener) {
        this.listener = listener;
    }

    public void reverseChapters() {
        Collections.reverse(chapters);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps selectedIndex back to a list position. For example, after reversing ten chapters
     * indexed 0 to 9, a selectedIndex of 2 is found at position 7. Returns 0 when the list is
     * empty or nothing matches.
     */
    public int findSelectedPosition() {
        if (chapters != null && chapters.size() > 0) {
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i).getIndex() == selectedIndex) {
                    return i;
                }
            }
        }
        return 0;
    }

    public ModelChapter getChapter(int position) {
        return chapters.get(position);
    }

    public ChapterHolder createHolder(ViewGroup parent, int viewType) {
        return new ChapterHolder(LayoutInflater.from(context).inflate(R.layout.item_reader_chapter, parent, false));
    }

    public void bindChapter(ChapterHolder holder, final int position) {
        holder.nameView.setText(getChapter(position).getName());

        holder.nameView.setTextColor(
                this.getChapter(position).getIndex() == this.selectedIndex ?
                        this.context.getResources().getColor(R.color.main)
                        : this.context.getResources().getColor(R.color.text_main));

        // The click handler is attached only when a listener exists at bind time, and it uses the
        // position the row was bound at.
        if (listener != null) {
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = getChapter(position).getIndex();
                    listener.onChapterSelected(selectedIndex);
                    // Every row is redrawn, so the old highlight is cleared in the same pass that
                    // draws the new one.
                    notifyDataSetChanged();
                }
            });
        }
    }

    class ChapterHolder extends RecyclerView.ViewHolder {
        TextView  nameView;

        public ChapterHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById( R.id.tv_reader_chapter);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter is untyped, so the holder is cast back; createHolder only produces
        // ChapterHolder instances.
        bindChapter( (ChapterHolder) holder, position);
    }

}
