// Stand-in for the CarouselView library (com.jama.carouselview), written for this app's calls
// only; it is not the library's code.
package com.jama.carouselview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.jama.carouselview.enums.OffsetType;

/**
 * A horizontal RecyclerView that snaps one item into view. Each item inflates the resource and
 * is filled by the CarouselViewListener. This stand-in draws no page indicator.
 */
public class CarouselView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private SnapHelper snapHelper;
    private OffsetType offsetType = OffsetType.CENTER;
    private int spacing;
    private boolean scaleOnScroll;
    private int resource;
    private int size;
    private CarouselViewListener viewListener;
    private CarouselScrollListener scrollListener;
    private Adapter adapter;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                outRect.left = spacing;
                outRect.right = (adapter != null && position == adapter.getItemCount() - 1) ? spacing : 0;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                applyScale();
                if (scrollListener != null) {
                    scrollListener.onScrolled(rv, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                int position = currentPosition();
                if (scrollListener != null && position != RecyclerView.NO_POSITION) {
                    scrollListener.onScrollStateChanged(rv, newState, position);
                }
            }
        });
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCarouselOffset(OffsetType.CENTER);
    }

    public void setCarouselOffset(OffsetType type) {
        offsetType = type;
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
        }
        snapHelper = type == OffsetType.START ? new StartSnapHelper() : new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Accepted for the callers; there is no indicator to hide.
     */
    public void hideIndicator(boolean hide) {
    }

    /**
     * Gap in pixels before each item (and after the last).
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        recyclerView.invalidateItemDecorations();
    }

    public void setScaleOnScroll(boolean scaleOnScroll) {
        this.scaleOnScroll = scaleOnScroll;
    }

    public void setResource(int layoutId) {
        resource = layoutId;
    }

    public void setCarouselViewListener(CarouselViewListener listener) {
        viewListener = listener;
    }

    public void setCarouselScrollListener(CarouselScrollListener listener) {
        scrollListener = listener;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Builds the adapter, or on later calls rebinds all items and goes back to the first item.
     */
    public void show() {
        if (adapter == null) {
            adapter = new Adapter();
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.stopScroll();
            adapter.notifyDataSetChanged();
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                applyScale();
            }
        });
    }

    private int currentPosition() {
        View view = snapHelper.findSnapView(layoutManager);
        return view == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(view);
    }

    /**
     * Shrinks items by up to 15% as they move away from the snap point.
     */
    private void applyScale() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float scale = 1f;
            if (scaleOnScroll && child.getWidth() > 0) {
                float distance = offsetType == OffsetType.START
                        ? layoutManager.getDecoratedLeft(child) - recyclerView.getPaddingLeft()
                        : (child.getLeft() + child.getRight()) / 2f - recyclerView.getWidth() / 2f;
                scale = 1f - 0.15f * Math.min(1f, Math.abs(distance) / child.getWidth());
            }
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (viewListener != null) {
                viewListener.onBindView(holder.itemView, position);
            }
        }

        @Override
        public int getItemCount() {
            return size;
        }
    }

    /**
     * Snaps the item nearest the start edge to it, one item per fling. At the end of the list,
     * where the last item cannot reach the start, the last item counts as the one in view.
     */
    private class StartSnapHelper extends SnapHelper {
        @Override
        public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager lm, View target) {
            return new int[]{lm.getDecoratedLeft(target) - lm.getPaddingLeft(), 0};
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager lm) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int count = llm.getItemCount();
            if (count == 0 || llm.getChildCount() == 0) {
                return null;
            }
            if (!recyclerView.canScrollHorizontally(1) && recyclerView.canScrollHorizontally(-1)) {
                return llm.findViewByPosition(count - 1);
            }
            View closest = null;
            int best = Integer.MAX_VALUE;
            for (int i = 0; i < llm.getChildCount(); i++) {
                View child = llm.getChildAt(i);
                int distance = Math.abs(llm.getDecoratedLeft(child) - llm.getPaddingLeft());
                if (distance < best) {
                    best = distance;
                    closest = child;
                }
            }
            return closest;
        }

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager lm, int velocityX, int velocityY) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int first = llm.findFirstVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION;
            }
            int target = velocityX > 0 ? first + 1 : first;
            return Math.max(0, Math.min(target, llm.getItemCount() - 1));
        }
    }
}
