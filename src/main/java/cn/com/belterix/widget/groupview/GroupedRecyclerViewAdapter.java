package cn.com.belterix.widget.groupview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter over groups: each group shows, in order, an optional header row, its child
 * rows and an optional footer row. The subclass says how many groups and children there are,
 * which groups have a header or footer, the layout of each kind of row and how to bind it; taps
 * on a header, footer or child go to the matching listener with the group (and child) position.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public static final int TYPE_HEADER = 1001;
    public static final int TYPE_FOOTER = 1002;
    public static final int TYPE_CHILD = 1003;

    /** The row kind sits above this shift in an adapter view type, the subclass's type below. */
    private static final int KIND_SHIFT = 24;
    private static final int TYPE_MASK = (1 << KIND_SHIFT) - 1;

    protected Context mContext;

    private OnHeaderClickListener mOnHeaderClickListener;
    private OnFooterClickListener mOnFooterClickListener;
    private OnChildClickListener mOnChildClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    /**
     * View type of a group's header row, passed back to getHeaderLayout.
     */
    public int getHeaderViewType(int groupPosition) {
        return TYPE_HEADER;
    }

    /**
     * View type of a group's footer row, passed back to getFooterLayout.
     */
    public int getFooterViewType(int groupPosition) {
        return TYPE_FOOTER;
    }

    /**
     * View type of a child row, passed back to getChildLayout.
     */
    public int getChildViewType(int groupPosition, int childPosition) {
        return TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            count += countGroupItem(i);
        }
        return count;
    }

    /**
     * Rows of one group: header, children and footer.
     */
    public int countGroupItem(int groupPosition) {
        int count = 0;
        if (hasHeader(groupPosition))
            count++;
        count += getChildrenCount(groupPosition);
        if (hasFooter(groupPosition))
            count++;
        return count;
    }

    /**
     * Kind of the row at an adapter position: TYPE_HEADER, TYPE_FOOTER or TYPE_CHILD, or -1 for a
     * position outside the list.
     */
    public int judgeType(int position) {
        int itemCount = 0;
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (hasHeader(i)) {
                itemCount += 1;
                if (position < itemCount)
                    return TYPE_HEADER;
            }
            itemCount += getChildrenCount(i);
            if (position < itemCount)
                return TYPE_CHILD;
            if (hasFooter(i)) {
                itemCount += 1;
                if (position < itemCount)
                    return TYPE_FOOTER;
            }
        }
        return -1;
    }

    /**
     * Group holding the row at an adapter position, or -1.
     */
    public int getGroupPositionForPosition(int position) {
        int count = 0;
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            count += countGroupItem(i);
            if (position < count)
                return i;
        }
        return -1;
    }

    /**
     * Index among its group's children of the child row at an adapter position, or -1 when the
     * row is no child of that group.
     */
    public int getChildPositionForPosition(int groupPosition, int position) {
        if (groupPosition < 0 || groupPosition >= getGroupCount())
            return -1;
        int itemCount = 0;
        for (int i = 0; i < groupPosition; i++) {
            itemCount += countGroupItem(i);
        }
        if (hasHeader(groupPosition))
            itemCount++;
        int childPosition = position - itemCount;
        return childPosition >= 0 && childPosition < getChildrenCount(groupPosition) ? childPosition : -1;
    }

    @Override
    public int getItemViewType(int position) {
        int type = judgeType(position);
        int groupPosition = getGroupPositionForPosition(position);
        int userType;
        int kind;
        if (type == TYPE_HEADER) {
            kind = 1;
            userType = getHeaderViewType(groupPosition);
        } else if (type == TYPE_FOOTER) {
            kind = 2;
            userType = getFooterViewType(groupPosition);
        } else {
            kind = 3;
            userType = getChildViewType(groupPosition, getChildPositionForPosition(groupPosition, position));
        }
        return (kind << KIND_SHIFT) | (userType & TYPE_MASK);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int kind = viewType >>> KIND_SHIFT;
        int userType = viewType & TYPE_MASK;
        int layoutId;
        if (kind == 1) {
            layoutId = getHeaderLayout(userType);
        } else if (kind == 2) {
            layoutId = getFooterLayout(userType);
        } else {
            layoutId = getChildLayout(userType);
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int type = judgeType(position);
        final int groupPosition = getGroupPositionForPosition(position);
        if (type == TYPE_HEADER) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnHeaderClickListener != null) {
                        int gp = getGroupPositionForPosition(holder.getLayoutPosition());
                        if (gp >= 0)
                            mOnHeaderClickListener.onHeaderClick(GroupedRecyclerViewAdapter.this, holder, gp);
                    }
                }
            });
            onBindHeaderViewHolder(holder, groupPosition);
        } else if (type == TYPE_FOOTER) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnFooterClickListener != null) {
                        int gp = getGroupPositionForPosition(holder.getLayoutPosition());
                        if (gp >= 0)
                            mOnFooterClickListener.onFooterClick(GroupedRecyclerViewAdapter.this, holder, gp);
                    }
                }
            });
            onBindFooterViewHolder(holder, groupPosition);
        } else if (type == TYPE_CHILD) {
            final int childPosition = getChildPositionForPosition(groupPosition, position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnChildClickListener != null) {
                        int layoutPosition = holder.getLayoutPosition();
                        int gp = getGroupPositionForPosition(layoutPosition);
                        int cp = getChildPositionForPosition(gp, layoutPosition);
                        if (gp >= 0 && cp >= 0)
                            mOnChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, gp, cp);
                    }
                }
            });
            onBindChildViewHolder(holder, groupPosition, childPosition);
        }
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        mOnFooterClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnFooterClickListener {
        void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
