package com.norlerel.reader.activities.reader;

import static com.norlerel.reader.ServerTestSupport.deleteTree;
import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.idleFor;
import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static com.norlerel.reader.ServerTestSupport.serve;
import static com.norlerel.reader.ServerTestSupport.waitFor;
import static com.norlerel.reader.activities.reader.ReaderActivityTest.png;
import static com.norlerel.reader.activities.reader.ReaderActivityTest.presenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norlerel.reader.R;
import com.norlerel.reader.db.History;
import com.norlerel.reader.model.ChapterPage;
import com.norlerel.reader.model.ModelChapter;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.thread.LooperTaskScheduler;
import com.norlerel.reader.utils.ApiConfig;
import com.norlerel.reader.utils.Md5Utils;
import com.norlerel.reader.utils.StoragePaths;
import com.norlerel.reader.utils.database.ReaderDatabase;
import com.norlerel.reader.utils.network.MangaApi;
import com.norlerel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules the reader's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {
    private Context context;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resetSingleton(ReaderDatabase.class);
        resetSingleton(MangaApi.class);
        server = serve(new StubServer());
    }

    @After
    public void tearDown() {
        // Main-thread work still queued runs before the server stops.
        idle();
        server.stop();
    }

    /** A chapter added after the last keeps the pager's count in step and the end rows at the ends. */
    @Test
    public void appendedChapterKeepsTheListInStep() {
        ReaderPageAdapter pager = new ReaderPageAdapter(context);
        Counter pagerCount = new Counter(pager);
        pager.appendChapterPages(pages(1, 3));
        pager.appendChapterPages(pages(2, 2));
        // Five pages (3 + 2) plus one end row at each end make 7.
        assertEquals(7, pager.getItemCount());
        assertEquals(pager.getItemCount(), pagerCount.count);
        assertEquals(3, pager.getItemViewType(0));
        // Position 0 is an end row, so chapter 1 fills 1 to 3 and chapter 2 fills 4 and 5.
        assertEquals(2, pager.getPage(5).getChapterIndex());
        assertEquals(4, pager.getItemViewType(6));

        // Right to left: the list is reversed, an earlier chapter goes on the right end.
        ReaderChapterAdapter rtl = new ReaderChapterAdapter(context);
        Counter rtlCount = new Counter(rtl);
        rtl.prependPages(pages(2, 3));
        rtl.appendPages(pages(1, 2));
        // Chapter 2 is added first and chapter 1 after, so with the list reversed chapter 1 ends
        // up at the right end.
        assertEquals(7, rtl.getItemCount());
        assertEquals(rtl.getItemCount(), rtlCount.count);
        assertEquals(4, rtl.getItemViewType(0));
        // Reversed, chapter 1 holds 4 and 5, and its first page sits at 5, next to the end row at
        // 6.
        assertEquals(1, rtl.getPage(5).getChapterIndex());
        assertEquals(0, rtl.getPage(5).getPageIndex());
        assertEquals(3, rtl.getItemViewType(6));
    }

    /** Reload on a page that pages came in front of retries that page, in the list and both pagers. */
    @Test
    public void reloadAfterPagesCameInFrontRetriesTheTappedPage() {
        ReaderAdapter list = new ReaderAdapter(context);
        list.appendItems(pages(2, 3));
        View reload = reloadOfRow1(list);
        // Counting starts after layout, so only the prepend and the click are seen.
        Counter listChanges = new Counter(list);
        list.prependItems(pages(1, 3));
        reload.performClick();
        // Row 1 moved to 1 + 3 = 4 when three pages came in front; a change reported at 1 would
        // retry the wrong page.
        assertEquals(4, listChanges.changed);

        ReaderPageAdapter pager = new ReaderPageAdapter(context);
        pager.appendChapterPages(pages(2, 3));
        reload = reloadOfRow1(pager);
        Counter pagerChanges = new Counter(pager);
        pager.prependChapterPages(pages(1, 3));
        reload.performClick();
        assertEquals(4, pagerChanges.changed);

        // Right to left, the next chapter comes in front.
        ReaderChapterAdapter rtl = new ReaderChapterAdapter(context);
        rtl.prependPages(pages(2, 3));
        reload = reloadOfRow1(rtl);
        Counter rtlChanges = new Counter(rtl);
        // Right to left, chapter 3 is the one added in front, not chapter 1.
        rtl.prependPages(pages(3, 3));
        reload.performClick();
        assertEquals(4, rtlChanges.changed);
    }

    /** A page whose download ends after its holder was bound to a stored page leaves that page shown. */
    @Test
    public void aDownloadEndingAfterItsHolderMovedOnLeavesTheNewPage() throws Exception {
        // Clearing storage means page 1 has no stored file and must be downloaded, while page 2 is
        // written below.
        deleteTree(new File(StoragePaths.BASE_DIR));
        ReaderPageAdapter pager = new ReaderPageAdapter(context);
        pager.appendChapterPages(pages(1, 2));
        File stored = cacheFile(pager.getPage(2));
        stored.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(stored)) {
            out.write(png());
        }
        RecyclerView.ViewHolder holder = pager.createViewHolder(new FrameLayout(context), 2);
        // Page 1 is downloaded; before it ends, the holder is bound to page 2 (a 1 x 1 image).
        pager.bindViewHolder(holder, 1);
        pager.bindViewHolder(holder, 2);

        File downloaded = cacheFile(pager.getPage(1));
        waitFor("page 1 downloaded", downloaded::exists);
        // The download's answer is posted to the main thread right after the file is written.
        long end = System.currentTimeMillis() + 2000;
        // This waits, for up to 2 s, until the answer has been posted, so the idle() below runs
        // it.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        idle();
        ImageView image = holder.itemView.findViewById(R.id.img);
        // Only page 2's stored 1 x 1 image has width 1, so the late answer for page 1 must not
        // have replaced it.
        assertEquals(1, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** Opening the chapter last read goes back to the page saved in its history. */
    @Test
    public void reopenedChapterResumesAtTheSavedPage() throws Exception {
        History history = new History();
        history.setMangaId("m1");
        history.setName("Star Runner");
        history.setReadSpeed(1);
        // The saved page index 2 is the one asserted below for chapter 1.
        history.setReadSpeedPosition(2);
        ReaderDatabase.getInstance(context).saveHistory(history);

        // Chapter 1 of three is opened, the chapter saved in the history above.
        final ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent(manga("m1", 3), 1)).setup().get();

        // The chapter loads off the main thread, so the test waits for rows to appear.
        waitFor("chapter shown", () -> presenter(reader).getItemCount() > 0);
        ChapterPage page = presenter(reader).getPageModel(reader.getCurrentPosition());
        assertEquals(1, page.getChapterIndex());
        assertEquals(2, page.getPageIndex());
    }

    /** The reader's ad timer takes a second one-shot task once the first has run. */
    @Test
    public void aOneShotTaskCanFollowOneThatRan() {
        LooperTaskScheduler timer = new LooperTaskScheduler(true);
        List<String> ran = new ArrayList<>();
        timer.post(() -> ran.add("first"), 0);
        idle();
        // Once the first task has run the timer is no longer running, and the second post must
        // still be taken.
        assertFalse(timer.isRunning());
        timer.post(() -> ran.add("second"), 3000);
        // The clock is moved past the 3000 ms delay so the second task runs.
        idleFor(3000);
        assertEquals(Arrays.asList("first", "second"), ran);
    }

    private Intent intent(ModelMangaDetail detail, int chapter) {
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra("manga_detail", detail);
        intent.putExtra("manga_chapter", chapter);
        return intent;
    }

    private static ModelMangaDetail manga(String mangaId, int chapters) {
        ModelMangaDetail detail = new ModelMangaDetail();
        detail.setMangaId(mangaId);
        detail.setName("Star Runner");
        List<ModelChapter> list = new ArrayList<>();
        // Chapters are numbered from 1.
        for (int i = 1; i <= chapters; i++) {
            ModelChapter chapter = new ModelChapter();
            chapter.setIndex(i);
            chapter.setName("Chapter " + i);
            list.add(chapter);
        }
        detail.setChapters(list);
        return detail;
    }

    /** The pages of a chapter of m1, each with its image on the server stand-in. */
    private static List<ChapterPage> pages(int chapter, int count) {
        ChapterPage[] pages = new ChapterPage[count];
        for (int i = 0; i < count; i++) {
            pages[i] = new ChapterPage();
            pages[i].setType(2);
            pages[i].setMangaId("m1");
            // Page indexes start at 0, but the image names on the server start at 1.
            pages[i].setUrl(ApiConfig.baseUrl + "img/page/m1/" + chapter + "/" + (i + 1) + ".png");
            pages[i].setChapterIndex(chapter);
            pages[i].setPageIndex(i);
            pages[i].setTotalPages(count);
        }
        return Arrays.asList(pages);
    }

    /** Where the adapters keep a page's downloaded image. */
    private static File cacheFile(ChapterPage page) {
        // This must match the adapters' layout, CACHE_DIR/mangaId/chapter/md5(url); otherwise the
        // tests write or wait on a file the adapters never use.
        return new File(StoragePaths.CACHE_DIR + File.separator + page.getMangaId() + File.separator
                + page.getChapterIndex() + File.separator + Md5Utils.md5(page.getUrl()));
    }

    /** The reload button of row 1, with the adapter shown in a 480 x 800 list scrolled to that row. */
    private View reloadOfRow1(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Holders exist only after measure and layout, and row 1 must be among the laid-out rows
        // or the lookup below returns null.
        list.scrollToPosition(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_reload);
    }

    /** The item count as RecyclerView learns it from the adapter's notifications, and the last row changed. */
    private static class Counter extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter<?> adapter;
        int count;
        /**
         * -1 means no change has been reported.
         */
        int changed = -1;

        Counter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            count = adapter.getItemCount();
            adapter.registerAdapterDataObserver(this);
        }

        @Override
        public void onChanged() {
            // A full change gives no range, so the count is read back from the adapter.
            count = adapter.getItemCount();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Only the start of the last changed range is kept.
            changed = positionStart;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Insert and remove notifications adjust the count rather than re-reading it, so a
            // wrong notification makes it drift from getItemCount().
            count += itemCount;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            count -= itemCount;
        }
    }
}
