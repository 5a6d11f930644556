// Stand-in for androidx RecyclerView: a plain LinearLayout that binds one holder per item whenever
// an adapter is set or notifies a change, or the changed item's holder; holders are reused, as in a real list.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings({"unchecked", "rawtypes"})
public class RecyclerView extends LinearLayout {

    private Adapter adapter;
    private boolean reverse;
    private final List<ViewHolder> holders = new ArrayList<>(); // by position

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.views.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.views.add(this);
        }
        holders.clear();
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof LinearLayoutManager) {
            setOrientation(((LinearLayoutManager) layout).orientation);
            reverse = ((LinearLayoutManager) layout).reverse;
        }
        rebuild();
    }

    public void setHasFixedSize(boolean fixed) {
    }

    // Scrolls this list, and any scrolling parent, so that the item at position shows.
    public void smoothScrollToPosition(int position) {
        View child = getChildAt(reverse ? getChildCount() - 1 - position : position);
        if (child == null) {
            return;
        }
        boolean across = getOrientation() == HORIZONTAL;
        View last = getChildAt(getChildCount() - 1);
        int end = across ? last.getRight() - getWidth() : last.getBottom() - getHeight();
        int to = Math.max(0, Math.min(across ? child.getLeft() : child.getTop(), end));
        scrollTo(across ? to : 0, across ? 0 : to);
        child.requestRectangleOnScreen(new Rect(0, 0, child.getWidth(), child.getHeight()));
    }

    // Items are measured at their own size along the list, as in a scrolling list.
    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        boolean across = getOrientation() == HORIZONTAL;
        super.measureChildWithMargins(child, across ? free : widthSpec, widthUsed, across ? heightSpec : free, heightUsed);
    }

    void rebuild() {
        removeAllViews();
        scrollTo(0, 0);
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            ViewHolder holder = null;
            for (ViewHolder h : old) {
                if (h.viewType == adapter.getItemViewType(i)) {
                    holder = h;
                    break;
                }
            }
            old.remove(holder);
            holders.add(holder = bind(holder, i));
            addView(holder.itemView, reverse ? 0 : getChildCount());
        }
    }

    // Binds the item at position again to the holder that shows it.
    void rebind(int position) {
        if (position < getChildCount()) {
            bind(holders.get(position), position);
        }
    }

    // Binds the item at position to the given holder, or to a new one where there is none.
    private ViewHolder bind(ViewHolder holder, int position) {
        if (holder == null) {
            holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.viewType = adapter.getItemViewType(position);
        }
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> views = new ArrayList<>();
        private final Set<Integer> changed = new TreeSet<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(views)) {
                view.rebuild();
            }
        }

        // Changed items are bound again on the next layout pass, once however many changes came before it.
        public final void notifyItemChanged(int position) {
            if (changed.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    List<Integer> due = new ArrayList<>(changed);
                    changed.clear();
                    for (RecyclerView view : new ArrayList<>(views)) {
                        for (int i : due) {
                            view.rebind(i);
                        }
                    }
                });
            }
            changed.add(position);
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }
}
