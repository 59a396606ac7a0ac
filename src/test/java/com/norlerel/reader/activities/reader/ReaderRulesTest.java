package com.norlerel.reader.activities.reader;

import static com.norlerel.reader.ServerTestSupport.idle;
import static com.norlerel.reader.ServerTestSupport.idleFor;
import static com.norlerel.reader.ServerTestSupport.resetSingleton;
import static com.norlerel.reader.ServerTestSupport.serve;
import static com.norlerel.reader.ServerTestSupport.waitFor;
import static com.norlerel.reader.activities.reader.ReaderActivityTest.presenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.norlerel.reader.db.History;
import com.norlerel.reader.model.ChapterPage;
import com.norlerel.reader.model.ModelChapter;
import com.norlerel.reader.model.ModelMangaDetail;
import com.norlerel.reader.thread.LooperTaskScheduler;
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
        assertEquals(7, pager.getItemCount());
        assertEquals(pager.getItemCount(), pagerCount.count);
        assertEquals(3, pager.getItemViewType(0));
        assertEquals(2, pager.getPage(5).getChapterIndex());
        assertEquals(4, pager.getItemViewType(6));

        // Right to left: the list is reversed, an earlier chapter goes on the right end.
        ReaderChapterAdapter rtl = new ReaderChapterAdapter(context);
        Counter rtlCount = new Counter(rtl);
        rtl.prependPages(pages(2, 3));
        rtl.appendPages(pages(1, 2));
        assertEquals(7, rtl.getItemCount());
        assertEquals(rtl.getItemCount(), rtlCount.count);
        assertEquals(4, rtl.getItemViewType(0));
        assertEquals(1, rtl.getPage(5).getChapterIndex());
        assertEquals(0, rtl.getPage(5).getPageIndex());
        assertEquals(3, rtl.getItemViewType(6));
    }

    /** Opening the chapter last read goes back to the page saved in its history. */
    @Test
    public void reopenedChapterResumesAtTheSavedPage() throws Exception {
        History history = new History();
        history.setMangaId("m1");
        history.setName("Star Runner");
        history.setReadSpeed(1);
        history.setReadSpeedPosition(2);
        ReaderDatabase.getInstance(context).saveHistory(history);

        final ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent(manga("m1", 3), 1)).setup().get();

        waitFor("chapter shown", () -> presenter(reader).getCurrentPage() > 0);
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
        assertFalse(timer.isRunning());
        timer.post(() -> ran.add("second"), 3000);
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
        for (int i = 1; i <= chapters; i++) {
            ModelChapter chapter = new ModelChapter();
            chapter.setIndex(i);
            chapter.setName("Chapter " + i);
            list.add(chapter);
        }
        detail.setChapters(list);
        return detail;
    }

    private static List<ChapterPage> pages(int chapter, int count) {
        ChapterPage[] pages = new ChapterPage[count];
        for (int i = 0; i < count; i++) {
            pages[i] = new ChapterPage();
            pages[i].setType(2);
            pages[i].setChapterIndex(chapter);
            pages[i].setPageIndex(i);
            pages[i].setTotalPages(count);
        }
        return Arrays.asList(pages);
    }

    /** The item count as RecyclerView learns it from the adapter's notifications. */
    private static class Counter extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter<?> adapter;
        int count;

        Counter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            count = adapter.getItemCount();
            adapter.registerAdapterDataObserver(this);
        }

        @Override
        public void onChanged() {
            count = adapter.getItemCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            count += itemCount;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            count -= itemCount;
        }
    }
}
