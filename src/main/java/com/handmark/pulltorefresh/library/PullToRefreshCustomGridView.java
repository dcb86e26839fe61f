/*
 * Puts a CustomGridView inside the pull-to-refresh base as its refreshable view and fixes the pull
 * direction to vertical. The inner subclass sends setEmptyView calls to the outer wrapper, while
 * setEmptyViewInternal reaches the grid's own setEmptyView. Each overscroll is first handled by
 * the grid and then reported to OverscrollHelper.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.extras.CustomGridView;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh wrapper around the project's CustomGridView (a grid whose scrolling can be
 * switched off), built like PullToRefreshGridView.
 */
public class PullToRefreshCustomGridView extends PullToRefreshAdapterViewBase<CustomGridView> {

	public PullToRefreshCustomGridView(Context context) {
		super(context);
	}

	public PullToRefreshCustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected final CustomGridView createRefreshableView(Context context, AttributeSet attrs) {
		CustomGridView gv = new InternalCustomGridView(context, attrs);
		// Every grid made here gets the same id, R.id.gridview.
		gv.setId(R.id.gridview);
		return gv;
	}

	class InternalCustomGridView extends CustomGridView implements EmptyViewMethodAccessor {

		public InternalCustomGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Calls on the grid are passed to the wrapper instead, so the empty view is set
			// through the pull-to-refresh view.
			PullToRefreshCustomGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			// Runs after the grid's own overscroll, whose result is returned unchanged; note the
			// helper's argument order deltaX, scrollX, deltaY, scrollY.
			OverscrollHelper.overScrollBy(PullToRefreshCustomGridView.this, deltaX, scrollX, deltaY, scrollY,
					isTouchEvent);
			return returnValue;
		}
	}
}
