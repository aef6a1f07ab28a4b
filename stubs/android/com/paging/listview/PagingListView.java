// Stand-in for the unserved paging ListView library (com.paging.listview), written for this
// project from how its code calls it; not the library itself.
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

/**
 * A ListView that asks its Pagingable for more items when it is scrolled to its end while it has
 * more, showing a loading row until onFinishLoading is called.
 */
public class PagingListView extends ListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private boolean isLoading;
    private boolean hasMoreItems;
    private Pagingable pagingableListener;
    private View loadingView;

    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        if (!hasMoreItems) {
            removeFooterView(loadingView);
        } else if (getFooterViewsCount() == 0) {
            addFooterView(loadingView);
        }
    }

    /**
     * Ends the current load. The caller has already put the new items in its adapter, so the items
     * are not used here.
     */
    public void onFinishLoading(boolean hasMoreItems, List items) {
        setHasMoreItems(hasMoreItems);
        isLoading = false;
    }

    @Override
    protected void layoutChildren() {
        int footers = getFooterViewsCount();
        super.layoutChildren();
        // The loading row was dropped or added from onLoadMoreItems inside this pass, where
        // ListView ignores requestLayout: lay the rows out again so none is stale.
        if (getFooterViewsCount() != footers)
            super.layoutChildren();
    }

    private void init() {
        loadingView = new ProgressBar(getContext());
        addFooterView(loadingView);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isLoading && hasMoreItems && pagingableListener != null
                        && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }
}
