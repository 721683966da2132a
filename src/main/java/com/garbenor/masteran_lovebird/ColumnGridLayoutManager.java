package com.garbenor.masteran_lovebird;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager
{
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);
	
	protected int spanCount;

	public ColumnGridLayoutManager(Context context, int spanCount)
	{
		super(context, spanCount);
	}

	// Recomputes the span count once the RecyclerView has been laid out.
	protected final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
	{
		private RecyclerView recyclerView;
		
		public GlobalLayoutListener(RecyclerView recyclerView)
		{
			this.recyclerView = recyclerView;
		}
		
		@Override
		public final void onGlobalLayout()
		{
			// The listener is removed first so it runs only once. Before API 16 only the older
			// method name exists.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			else
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			
			
			ColumnGridLayoutManager.super.setSpanCount(
					computeSpanCount( spanCount ));
		}
	};
	
	// Picks the span count, from the preferred one up to 8 more, whose column width
	// is closest to the reference width divided by the preferred span count.
	protected final int computeSpanCount(int preferredSpanCount)
	{
		RecyclerView recyclerView = recyclerViewRef.get();
		if (recyclerView == null)
			return preferredSpanCount;
		
		// The width is 0 before the first layout. Keep the preferred count for now and compute
		// again once layout has run.
		if (recyclerView.getWidth() == 0)
		{
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
					new GlobalLayoutListener(recyclerView)
			);
			
			return preferredSpanCount;
		}
		
		Context context = recyclerView.getContext();
		if (DisplayUtils.isLargeScreen(context))
		{
			final int rvWidth = recyclerView.getWidth();
			// preferredSpanCount must be above 0.
			final int prefColumnWidth = DisplayUtils.getScreenWidth(context) / preferredSpanCount;
			
			int bestSpanCount = preferredSpanCount;
			int bestColumnWidthDiff = Integer.MAX_VALUE;
			int columnWidthDiff;
			int prevColumnWidthDiff = Integer.MAX_VALUE;
			
			int i = 0;
			// Try up to 9 counts and stop once the difference starts to grow. Example: preferred
			// 3, screen 1200 gives 400 per column. With a view 1600 wide, 3 columns is 533 (off by
			// 133), 4 is 400 (off by 0), 5 is 320 (off by 80, rising), so the result is 4.
			while (i < 9)
			{
				final int spanCount = preferredSpanCount + i;
				columnWidthDiff = Math.abs(rvWidth / spanCount - prefColumnWidth);
				
				if (columnWidthDiff < bestColumnWidthDiff)
				{
					bestSpanCount = spanCount;
					bestColumnWidthDiff = columnWidthDiff;
				}
				else if (columnWidthDiff > prevColumnWidthDiff)
					break;
				
				prevColumnWidthDiff = columnWidthDiff;
				
				i++;
			}
			
			return bestSpanCount;
		}
		
		return preferredSpanCount;
	}

	@Override
	public void onAttachedToWindow(RecyclerView view)
	{
		super.onAttachedToWindow(view);
		
		// Held weakly, and cleared on detach, so the manager does not keep a detached view alive.
		recyclerViewRef = new WeakReference<RecyclerView>(view);
		
		super.setSpanCount(computeSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler)
	{
		super.onDetachedFromWindow(view, recycler);
		
		recyclerViewRef = new WeakReference<RecyclerView>(null);
	}

	@Override
	public void setSpanCount(int spanCount)
	{
		super.setSpanCount(spanCount);
		
		// The stored count is used as the preferred count the next time the count is computed;
		// computed counts go to super.setSpanCount and leave it as it is.
		this.spanCount = spanCount;
	}
}
