package com.britevia.amazer.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView item decoration - give equal margin around grid item
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge = false;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    public void setIncludeEdge(boolean includeEdge){
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int gridWidth = parent.getWidth();
        int gridHeight = parent.getWidth();

        int size = gridWidth / spanCount;

        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition(); // item position
        if(includeEdge) position--;
        if (position < spanCount && !includeEdge) {//첫 줄 상단은 항상 0
            outRect.top = 0;
        }else{
            outRect.top = spacing;
        }

        if (position % spanCount == 0) {//이 조건이 위에 있어야함
            //좌측 - 중간간격 절반, 가장바깥 쪽은 넓힘
            outRect.left = spacing;
            outRect.right = spacing / 2;
        }else if((position + spanCount + 1) % spanCount == 0){//우측은 중간간격 절반, 가장 바깥쪽은 넓힘
            outRect.left = spacing /2;
            outRect.right = spacing;
        }else{ //나머지 중간간격 절반씩
            outRect.left = spacing /2;
            outRect.right = spacing /2;
        }

        outRect.bottom = 0; // item bottom

        if (position < 0) {//EDGE 0
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
