/*
 * Arranges the visible children in an evenly spaced grid of equal cells. onMeasure first measures
 * each non-GONE child with an upper limit, keeps the largest width and height in two fields, then
 * measures every child again at exactly that size. onLayout reads those same fields, so it relies
 * on a measure pass having run first. It tries growing column counts until the horizontal and
 * vertical gaps stop getting closer, and grids that leave empty cells are penalised. It then
 * places the children row by row in child order.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DashboardLayout extends ViewGroup {
	private int maxChildWidth = 0;
	private int maxChildHeight = 0;

	public DashboardLayout(Context context) {
		super(context, null);
	}

	public DashboardLayout( Context context, AttributeSet attrs ) {
		super(context, attrs, 0);
	}

	public DashboardLayout( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		// The fields survive between measure passes, so they are reset here; without this, a child
		// that has since shrunk or gone would still set the cell size.
		this.maxChildWidth = 0;
		this.maxChildHeight = 0;

		// children are measured against the available width in both directions
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = MeasureSpec.getSize(widthMeasureSpec);

		// AT_MOST lets each child choose its own size up to the limit, which gives its natural
		// size for the maximum search below.
		int widthMode = MeasureSpec.AT_MOST;
		int heightMode = MeasureSpec.AT_MOST;

		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				maxWidth,
				widthMode);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				maxHeight,
				heightMode);

		for ( int i = 0; i < getChildCount(); i++ ) {
			View child = getChildAt(i);

			if ( child.getVisibility() != GONE ) {
				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				this.maxChildWidth = Math.max(this.maxChildWidth, child.getMeasuredWidth());
				this.maxChildHeight = Math.max(this.maxChildHeight, child.getMeasuredHeight());
			}
		}

		// The second pass forces every child to exactly the largest width and height, so all cells
		// match. For example, children of 80x60 and 100x40 are both remeasured at 100x60.
		childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				this.maxChildWidth,
				MeasureSpec.EXACTLY);

		childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				this.maxChildHeight,
				MeasureSpec.EXACTLY);

		for ( int i = 0; i < getChildCount(); i++ ) {
			View child = getChildAt(i);

			if ( child.getVisibility() != GONE ) {
				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			}
		}

		// The layout asks for one cell's size, clamped by resolveSize to what the parent's specs
		// allow, not for the whole grid.
		this.setMeasuredDimension(
				resolveSize(this.maxChildWidth, widthMeasureSpec),
				resolveSize(this.maxChildHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b )
	{
		int w = r - l;
		int h = b - t;

		int childCount = getChildCount();
		
		// GONE children are left out of the count and also get no cell below, so they leave no
		// hole in the grid.
		int actualCount = 0;
		for ( int i = 0; i < childCount; i++ ) {
			View child = getChildAt(i);

			if ( child.getVisibility() != GONE ) {
				actualCount++;
			}
		}
		
		// With nothing visible, bestColumns would start at 0 and the cell size division below
		// would divide by zero.
		if ( actualCount == 0 ) {
			return;
		}
		
		int bestSpaceX = 0;
		int bestSpaceY = 0;
		int bestSpaceDiff = Integer.MAX_VALUE;
		int bestColumns = actualCount;
		int bestRows = 1;

		// add columns until horizontal and vertical spacing stop getting closer
		for ( int columns = 1; ; columns++ ){
			// This is the integer ceiling of count / columns. For example, 5 children in 2 columns
			// gives (4 / 2) + 1 = 3 rows.
			int rows = ( actualCount - 1) / columns +1;
			
			// There are columns + 1 gaps, counting both outer edges. For example, w = 300,
			// maxChildWidth = 80 and 3 columns give (300 - 240) / 4 = 15. The result is negative
			// when the children do not fit.
			int spaceX = ( w - maxChildWidth * columns ) / ( columns + 1 );
			int spaceY = ( h - maxChildHeight * rows ) / ( rows + 1 );
			
			int spaceDiff = ( Math.abs( spaceX - spaceY ));
			
			// A grid with empty cells gets ten times the difference, so a full grid wins unless
			// its spacing is much worse. For example, 5 children in 2 columns makes 6 cells.
			if ( rows * columns != actualCount )
			{
				spaceDiff *= 10;
			}
			
			// Once the difference stops shrinking, the loop steps back to the previous column
			// count and recomputes the spacing that count gave.
			if ( spaceDiff >= bestSpaceDiff ) {
				columns--;
				rows = ( actualCount - 1 ) / columns + 1;

				//recalculate based on rows and columns
				spaceX = ( w - maxChildWidth * columns ) / ( columns + 1 );
				spaceY = ( h - maxChildHeight * rows ) / ( rows + 1 );
				bestSpaceX = spaceX;
				bestSpaceY = spaceY;
				bestColumns = columns;
				bestRows = rows;
				break;
			} else {
				bestSpaceDiff = spaceDiff;
				bestSpaceX = spaceX;
				bestSpaceY = spaceY;
				bestColumns = columns;
				bestRows = rows;
			}

			// With a single row, more columns cannot reduce the rows any further, so the search
			// stops. This happens once columns reach the visible count.
			if ( rows == 1 ) {
				break;
			}
		}

		// Negative gaps mean the children do not fit. They are clamped to zero, and the cells
		// below then shrink to share the space.
		bestSpaceX = Math.max(0, bestSpaceX);
		bestSpaceY = Math.max(0, bestSpaceY);

		// Each cell takes the space left after the gaps. For example, (300 - 4 * 15) / 3 = 80.
		// With a gap of zero, each cell gets w / columns.
		int cellWidth = ( w - ( bestColumns + 1 ) * bestSpaceX ) / bestColumns;
		int cellHeight = ( h - ( bestRows + 1 ) * bestSpaceY ) / bestRows;

		int cellX, cellY;
		int visibleCount = 0;
		for ( int i = 0; i < childCount; i++ ) {
			View child = getChildAt(i);

			if ( child.getVisibility() != GONE ) {
				// visibleCount is the child's position among visible children: hPos is its row and
				// vPos its column. For example, position 4 with 3 columns is row 1, column 1.
				int hPos = visibleCount / bestColumns;
				int vPos = visibleCount % bestColumns;

				cellX = ( bestSpaceX + cellWidth ) * vPos + bestSpaceX;
				cellY = ( bestSpaceY + cellHeight ) * hPos + bestSpaceY;
				int cellRight = cellX + cellWidth;
				int cellBottom = cellY + cellHeight;

				// With no gap, the last column and last row are stretched to r and b, so the
				// rounding remainder of the division is not left empty.
				if ( bestSpaceX == 0 && vPos == bestColumns - 1) {
					cellRight = r;
				}

				if ( bestSpaceY == 0 && hPos == bestRows - 1) {
					cellBottom = b;
				}

				child.layout(cellX, cellY, cellRight, cellBottom);
				visibleCount++;
			}
		}
	}
}
