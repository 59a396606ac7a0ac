/*
 * Shows a detail's chapters as a grid, split into tabs of 50 chapters once there are more than 50,
 * with a button that flips the order and a click that opens the reader at the chosen chapter. The
 * setters can be called before the view exists: each stores its value in a field and, once
 * initViews has built the adapters, that value is replayed onto the views. setChapters sorts the
 * list by index, builds the groups and selects the one holding the detail's read position. Tag
 * clicks show a slice of that sorted list, and reapplySortOrder restores a reversed order after
 * new chapters arrive.
 */
package com.norlerel.reader.fragments.details;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.norlerel.reader.R;
import com.norlerel.reader.activities.details.ChapterAdapter;
import com.norlerel.reader.activities.details.TagAdapter;
import com.norlerel.reader.activities.reader.ReaderActivity;
import com.norlerel.reader.fragments.BaseFragment;
import com.norlerel.reader.model.ModelChapter;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.view.ChapterSelectListener;
import com.norlerel.reader.view.FitHeightGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DetailsChaptersFragment extends BaseFragment {
    @BindView(R.id.tv_chapters_info)
    TextView tvChaptersInfo;

    @BindView(R.id.iv_sort)
    ImageView ivSort;

    @BindView(R.id.rv_chapters_tag_container)
    RecyclerView rvChaptersTagContainer;

    @BindView(R.id.gv_chapters_container)
    FitHeightGridView gvChaptersContainer;

    private TagAdapter tagAdapter;

    private ChapterAdapter chapterAdapter;

    private RotateAnimation arrowAnimation;

    /**
     * True after an odd number of sort clicks; initViews resets it to false, and reapplySortOrder
     * reads it to reverse freshly set chapters again.
     */
    private boolean sortReversed;

    private String chaptersInfo;

    /**
     * Kept so initViews can replay chapters set before the view existed, and so tag clicks can
     * slice the full sorted list.
     */
    private List<ModelChapter> chapters;

    private List<Integer> readIndexes;

    private List<Integer> downloadedIndexes;

    private ModelMangaDetail mangaDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details_chapters;
    }

    @Override
    protected void initViews() {
        // Read from the arguments, where setMangaDetail also writes it, so it survives the view
        // being rebuilt.
        mangaDetail = getArguments().getParcelable("ModelMangaDetail");
        tagAdapter = new TagAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvChaptersTagContainer.setLayoutManager(layoutManager);
        rvChaptersTagContainer.setAdapter(tagAdapter);

        chapterAdapter = new ChapterAdapter(getActivity());
        gvChaptersContainer.setAdapter(chapterAdapter);

        // Half a turn about the arrow's centre; fill-after keeps the arrow at 180 degrees once the
        // animation ends.
        arrowAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowAnimation.setFillAfter(true);
        arrowAnimation.setDuration(300);
        sortReversed = false;

        // Replays values that were handed to the setters while the views and adapters were still
        // null.
        if (chaptersInfo != null) {
            setChaptersInfo(chaptersInfo);
        }
        if (chapters != null) {
            setChapters(chapters);
        }
        if (readIndexes != null && downloadedIndexes != null) {
            setChapterMarks(readIndexes, downloadedIndexes);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void afterViewCreated() {
        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the tag order (if there are tags) and the chapters currently
                // shown, then toggles sortReversed so that a later reapplySortOrder knows the
                // state.
                ivSort.startAnimation(arrowAnimation);

                if (tagAdapter != null && tagAdapter.getItemCount() > 0) {
                    tagAdapter.reverseGroups();
                }
                List<ModelChapter> chaptersTemp = chapterAdapter.getChapters();

                Collections.reverse(chaptersTemp);
                chapterAdapter.setChapters(chaptersTemp);

                sortReversed = !sortReversed;
            }
        });

        tagAdapter.setTagClickListener(new ChapterSelectListener() {
            @Override
            public void onChapterSelected(int position) {
                tagAdapter.selectGroup(position);
                // Group bounds are 1-based positions in the sorted list. For the group 51–100 of
                // 120 chapters the slice is subList(50, 100), and an end past the list, such as
                // 150, is clamped to the size.
                int indexStart = tagAdapter.getGroup(position).getStart();
                int indexEnd = tagAdapter.getGroup(position).getEnd();

                // A group whose start is below its end is shown in rising index order; otherwise
                // the bounds are swapped for the slice and the chapters are shown in falling
                // order.
                if (indexEnd > indexStart) {
                    // subList is a view, so sorting it reorders that range of the stored chapters
                    // list in place.
                    List<ModelChapter> sublist = chapters.subList(indexStart - 1, indexEnd >= chapters.size() ? chapters.size() : indexEnd);
                    Collections.sort(sublist, new Comparator<ModelChapter>() {
                        @Override
                        public int compare(ModelChapter o1, ModelChapter o2) {
                            return o1.getIndex() - o2.getIndex();
                        }
                    });
                    chapterAdapter.setChapters(sublist);
                } else {
                    List<ModelChapter> sublist = chapters.subList(indexEnd - 1, indexStart >= chapters.size() ? chapters.size() : indexStart);
                    Collections.sort(sublist, new Comparator<ModelChapter>() {
                        @Override
                        public int compare(ModelChapter o1, ModelChapter o2) {
                            return o2.getIndex() - o1.getIndex();
                        }
                    });
                    chapterAdapter.setChapters(sublist);
                }
            }
        });
        chapterAdapter.setChapterClickListener(new ChapterSelectListener() {
            @Override
            public void onChapterSelected(int position) {
                // A negative chapter index falls back to the detail's read position, and anything
                // below 1 becomes 1. For example, an index of -1 with read position 0 opens
                // chapter 1.
                int index = chapterAdapter.getChapter(position).getIndex();
                if (mangaDetail != null && index < 0) {
                    index = mangaDetail.getReadSpeed();
                }
                if (index < 1) {
                    index = 1;
                }
                Intent intent = new Intent(getActivity(), ReaderActivity.class);

                intent.putExtra("manga_detail", mangaDetail);

                intent.putExtra("manga_chapter", index);

                // Started through the activity with request code 0, so the activity, not this
                // fragment, receives the result.
                getActivity().startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * The detail the chapters belong to, opened by the reader. It is also put in the arguments, so
     * initViews keeps it when the view is created later.
     */
    public void setMangaDetail(ModelMangaDetail mangaDetail) {
        this.mangaDetail = mangaDetail;
        getArguments().putParcelable("ModelMangaDetail", mangaDetail);
    }

    public void setChaptersInfo(String chaptersInfo) {
        // Stored even when the text view is not bound yet, so that initViews can apply it later.
        this.chaptersInfo = chaptersInfo;

        if (tvChaptersInfo != null) {
            tvChaptersInfo.setText(chaptersInfo);
        }
    }

    public void setChapters(List<ModelChapter> chapters) {
        // Stored before the adapter check, so a call made before initViews only keeps the list for
        // initViews to replay.
        this.chapters = chapters;

        if (tagAdapter != null && chapters != null) {
            // Sorts the caller's own list in place by chapter index, rising.
            Collections.sort(chapters, new Comparator<ModelChapter>() {
                @Override
                public int compare(ModelChapter o1, ModelChapter o2) {
                    return o1.getIndex() - o2.getIndex();
                }
            });

            // With fifty or fewer chapters, all of them go into one grid and the tag row is
            // hidden.
            if (chapters.size() > 50) {
                // Start/end pairs of chapter groups of 50
                List<Integer> points = new ArrayList<>();
                int lastIndex = 0;

                // Collects 1-based start/end points. For 120 chapters the loop runs with i = 1, 51
                // and 101, giving 1, 50, 51, 100, 101, and the final end 101 - 1 + 50 = 150 closes
                // the last group.
                for (int i = 1; i <= chapters.size(); i += 50) {
                    if (i == 1) {
                        points.add(i);
                    } else if (i > 1 && i <= chapters.size()) {
                        points.add(i - 1);
                        points.add(i);
                    }
                    lastIndex = i;
                }
                points.add(lastIndex - 1 + 50);

                if (points.size() > 2) {
                    List<TagAdapter.TagItem> tags = new ArrayList<>();

                    // Points come in start/end pairs, so each step takes one start and its end,
                    // giving (1,50), (51,100), (101,150).
                    for (int i = 0; i < points.size(); i += 2) {
                        tags.add(new TagAdapter.TagItem(points.get(i), points.get(i + 1)));
                    }
                    int selected = 0;
                    // Picks the last group whose range holds the detail's read position, or the
                    // first group when none does; a read position of 75 selects (51,100).
                    for (int i = 0; i < tags.size(); i++) {
                        if (mangaDetail.getReadSpeed() >= tags.get(i).getStart() && mangaDetail.getReadSpeed() <= tags.get(i).getEnd()) {
                            selected = i;
                        }
                    }
                    tags.get(selected).setSelected(true);
                    tagAdapter.setGroups(tags);
                    rvChaptersTagContainer.setVisibility(View.VISIBLE);
                    if (chapterAdapter != null) {
                        // Shows only the selected group's chapters, with the end clamped to the
                        // list size as in the tag click handler.
                        chapterAdapter.setChapters(chapters.subList(tags.get(selected).getStart() - 1, tags.get(selected).getEnd() >= chapters.size() ? chapters.size() : tags.get(selected).getEnd()));
                    }
                } else {
                    tagAdapter.getGroups().clear();
                    rvChaptersTagContainer.setVisibility(View.GONE);
                    if (chapterAdapter != null) {
                        chapterAdapter.setChapters(chapters);
                    }
                }
            } else {
                // Drops any groups left from an earlier, longer chapter list.
                tagAdapter.getGroups().clear();
                rvChaptersTagContainer.setVisibility(View.GONE);
                if (chapterAdapter != null) {
                    chapterAdapter.setChapters(chapters);
                }
            }
        }
    }

    /**
     * setChapters always shows chapters in rising order. When sortReversed is true, this reverses
     * the tags and the shown chapters again so they match the arrow.
     */
    public void reapplySortOrder() {
        if (sortReversed) {
            if (tagAdapter != null && tagAdapter.getItemCount() > 0) {
                tagAdapter.reverseGroups();
            }
            List<ModelChapter> chaptersTemp = chapterAdapter.getChapters();

            Collections.reverse(chaptersTemp);
            chapterAdapter.setChapters(chaptersTemp);
        }
    }

    public void setChapterMarks(List<Integer> readIndexes, List<Integer> downloadedIndexes) {
        // Stored so that initViews can apply the marks once the chapter adapter exists; that
        // replay needs both lists to be non-null.
        this.readIndexes = readIndexes;
        this.downloadedIndexes = downloadedIndexes;

        if (chapterAdapter != null) {
            chapterAdapter.setHighlights(readIndexes, downloadedIndexes);
        }
    }

}
