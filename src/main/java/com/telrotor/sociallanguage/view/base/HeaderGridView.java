package com.telrotor.sociallanguage.view.base;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above the grid cells, each as wide as the whole grid.
 * <p>
 * The adapter given to setAdapter is wrapped: every header takes one full row, that is
 * getNumColumns() positions, before the items. Positions seen by listeners (and by
 * getAdapter().getItem) count those header cells; a header cell has view type
 * ITEM_VIEW_TYPE_HEADER_OR_FOOTER, item null and is not clickable. Headers may be added or
 * removed before or after setAdapter.
 */
public class HeaderGridView extends GridView {

	private final ArrayList<FullWidthHolder> mHeaders = new ArrayList<FullWidthHolder>();
	private HeaderAdapter mHeaderAdapter = null;
	private int mLastColumns = -1;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v) {
		FullWidthHolder holder = new FullWidthHolder(getContext());
		holder.addView(v);
		mHeaders.add(holder);
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Takes the header out of the grid and out of its holder, so it has no parent afterwards.
	 */
	public boolean removeHeaderView(View v) {
		for (int i = 0; i < mHeaders.size(); i++) {
			FullWidthHolder holder = mHeaders.get(i);
			if (holder.getChildAt(0) == v) {
				holder.removeView(v);
				mHeaders.remove(i);
				if (mHeaderAdapter != null) {
					mHeaderAdapter.notifyDataSetChanged();
				}
				return true;
			}
		}
		return false;
	}

	public int getHeaderViewCount() {
		return mHeaders.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mHeaderAdapter != null) {
			mHeaderAdapter.release();
		}
		mHeaderAdapter = adapter != null ? new HeaderAdapter(adapter) : null;
		super.setAdapter(mHeaderAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto_fit columns the count is known only now; the header rows depend on it.
		int columns = columns();
		if (columns != mLastColumns) {
			mLastColumns = columns;
			if (mHeaderAdapter != null && !mHeaders.isEmpty()) {
				post(new Runnable() {
					@Override
					public void run() {
						if (mHeaderAdapter != null) {
							mHeaderAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	private int columns() {
		int columns = getNumColumns();
		return columns > 0 ? columns : 1;
	}

	/**
	 * Holds a header and measures it to the full inner width of the grid instead of one column.
	 */
	private class FullWidthHolder extends FrameLayout {

		FullWidthHolder(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Fills the rest of a header row; as high as the header, never drawn.
	 */
	private static class RowFiller extends View {

		private final View mHeader;

		RowFiller(Context context, View header) {
			super(context);
			mHeader = header;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		private int headerCells() {
			return mHeaders.size() * columns();
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return headerCells() + mAdapter.getCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			int cells = headerCells();
			return position >= cells && mAdapter.isEnabled(position - cells);
		}

		@Override
		public Object getItem(int position) {
			int cells = headerCells();
			return position < cells ? null : mAdapter.getItem(position - cells);
		}

		@Override
		public long getItemId(int position) {
			int cells = headerCells();
			return position < cells ? -1 : mAdapter.getItemId(position - cells);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int cells = headerCells();
			// Header cells are never recycled, so a recycled item view never lands on them.
			return position < cells ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: mAdapter.getItemViewType(position - cells);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cells = headerCells();
			if (position >= cells) {
				return mAdapter.getView(position - cells, convertView, parent);
			}
			int columns = columns();
			FullWidthHolder holder = mHeaders.get(position / columns);
			if (position % columns == 0) {
				return holder;
			}
			return new RowFiller(getContext(), holder);
		}
	}
}
