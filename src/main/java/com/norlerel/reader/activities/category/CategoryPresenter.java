package com.norlerel.reader.activities.category;

import com.norlerel.reader.adapter.SourceAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Presenter for the category screen, which loads items by category filter or as latest books.
 */
public interface CategoryPresenter {

    /**
     * 将 Activity 与 Presenter 绑定
     */
    void attach();

    /**
     * 清除 Handler 中待执行的回调
     */
    void detach();

    /**
     * 加载更多
     */
    void loadMore(int filterType);

    /**
     * 刷新
     */
    void refresh();

    /**
     * 按筛选条件加载第一页
     */
    void loadFirstPage(int filterType);

    /**
     * 是否有下一页
     */
    boolean hasMore();

    /**
     * 选择了新的源
     */
    void onSourceSelected(int sourcePos, StickyListHeadersListView lvSource, SourceAdapter sourceAdapter);
}
