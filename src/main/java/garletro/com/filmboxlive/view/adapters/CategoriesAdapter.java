/*
 * Backs a vertically scrolling, practically endless list of category rows. It reports
 * categories.size() * topLimit items and maps each adapter position back to a category by offset
 * and modulo. Every bound holder is recorded by position in map. The focus, select and navigation
 * methods then drive the CategoryView stored at focusedIndex, so they rely on neighbouring rows
 * having been bound. A vertical move shifts focusedIndex by one and animates a one-row scroll in
 * checkScroll. select() enters a mode where the other rows go passive and left/right keys go to
 * the focused row; unselect() leaves it. Initial focus is applied once, on an attach after the
 * starting row has been bound.
 */
package garletro.com.filmboxlive.view.adapters;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import common.com.filmboxlive.pojo.Category;

import garletro.com.filmboxlive.FunboxApp;
import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.common.MainVideoRoot;
import garletro.com.filmboxlive.common.OpenDetailListener;
import garletro.com.filmboxlive.view.ext.CategoryView;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryHolder> {


    /**
     * Public and read directly; getItemCount repeats it topLimit times, and getPosition divides by
     * its size.
     */
    public ArrayList<Category> categories;

    private RecyclerView rv;

    private OpenDetailListener detailListener;
    /**
     * Adapter position mapped to the holder last bound there. Entries are only added or
     * overwritten, never removed, so the snapshot loops below reach every position bound so far.
     */
    public HashMap<Integer, CategoryHolder> map;

    /**
     * True from the first select() until unselect(). It switches the vertical moves to the
     * passive/selected transitions and enables the horizontal moves.
     */
    public boolean selected = false;

    /**
     * Raw adapter position of the focused row, not a category index; getPosition converts it.
     */
    private int focusedIndex = 0;

    /**
     * Offset subtracted before the modulo. Position 2 maps to category 0, and positions 0 and 1
     * also map to 0.
     */
    private int startDifference = 2;

    /**
     * Cleared in onViewAttachedToWindow once the row at focusedIndex exists and focus has been
     * tried.
     */
    private boolean firstTime = true;

    private int scrollCheckDifference = 2;

    /**
     * Number of times the category list is repeated to fake endless scrolling.
     */
    private int topLimit = 10000;
    /**
     * Last value produced by checkScroll's animator, so each frame scrolls only by the change
     * since the previous frame.
     */
    private int lastScrollValue = 0;

    private MainVideoRoot playerListener;

    /**
     * Reads categories.size() right away, so the list must be non-null here even though
     * getItemCount checks for null.
     */
    public CategoriesAdapter(ArrayList<Category> categories, RecyclerView rv) {
        this.categories = categories;
        this.map = new HashMap<>();
        this.rv = rv;
        // Starts focus in the middle of the repeated list on category 0, e.g. 3 categories give
        // 3 * 10000 / 2 + 2 = 15002.
        focusedIndex = categories.size() * topLimit / 2 + startDifference;
    }


    /**
     * Every row is a fresh CategoryView; there is a single view type.
     */
    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CategoryView v = new CategoryView(parent.getContext());
        return new CategoryHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        // Stored before the view is filled so the focus methods can find the row by its raw
        // position.
        map.put(position, holder);
        // With 3 categories, position 15002 gives (15002 - 2) % 3 = 0, the first category.
        holder.categoryView.setCategory(categories.get(getPosition(position)));
        // The view is given the raw adapter position, not the category index.
        holder.categoryView.index = position;
        if (playerListener != null){
            holder.categoryView.setPlayerListener(playerListener);
        }
        if (detailListener != null){
            // The wrapper reads the detailListener field when open is called, so a later
            // setDetailListener redirects rows that already have a wrapper. Rows bound while the
            // field was null get no listener.
            holder.categoryView.setDetailListener(new OpenDetailListener() {
                @Override
                public void open(int x, int y, int w, int h) {
                    detailListener.open(x,y,w,h);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 categories give 30000 rows.
        return categories == null ? 0 : categories.size() * topLimit;
    }


    @Override
    public void onViewAttachedToWindow(CategoryHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Any row's attach triggers the check, not only the focused row's. It repeats until the
        // row at focusedIndex has been bound.
        if (firstTime) {
            CategoryHolder hold = map.get(focusedIndex);
            if (hold != null) {
                firstTime = false;
                try {
                    // firstTime is already false, so a failure here is only printed and not
                    // retried.
                    hold.categoryView.focus(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        public CategoryView categoryView;

        public CategoryHolder(View itemView) {
            super(itemView);
            this.categoryView = (CategoryView) itemView;
        }
    }

    /**
     * Below startDifference the result is 0. Otherwise, with 3 categories, position 7 gives (7 -
     * 2) % 3 = 2.
     */
    private int getPosition(int position) {
        return categories != null && position >= startDifference ? (position - startDifference) % categories.size() : 0;
    }

    public void setFocusedIndex(int focusIndex) {
        // 5000 is half of topLimit, so this lands mid-range. With 3 categories and focusIndex 1 it
        // gives 15003, which is category 1. Only the index changes; no view is refocused.
        this.focusedIndex = categories.size() * 5000 + focusIndex + startDifference;
    }

    public int getFocusIndex() {
        return getPosition(focusedIndex);
    }

    public boolean isLogin() {
        return categories.get(getPosition(focusedIndex)).type == Category.Type.login;
    }

    public void focusNext() {
        // The key is ignored while the focused row is unbound or still animating.
        if (map.get(focusedIndex) != null && !map.get(focusedIndex).categoryView.isAnimating()) {
            if (selected) {
                //unselect
                map.get(focusedIndex).categoryView.fromSelectedToPassive();
                // Snapshot of every position bound so far, used for the passive toggles on both
                // sides of the move.
                Integer[] keys = map.keySet().toArray(new Integer[0]);

                if (map.get(focusedIndex).categoryView.isLogin()) { //if current one is login; make others transparent
                    for (int i = 0; i < keys.length; i++) {
                        map.get(keys[i]).categoryView.setPassive(true);
                    }
                }
                // The index moves before the scroll starts, so the new row is looked up at once
                // while the animation runs for 200 ms.
                focusedIndex++;
                checkScroll(true, true);
                // The row below must already be in map.
                if (map.get(focusedIndex).categoryView.isLogin()) { //new one is login; make others opaque again
                    for (int i = 0; i < keys.length; i++) {
                        map.get(keys[i]).categoryView.setPassive(false);
                    }
                    map.get(focusedIndex).categoryView.setPassive(false);
                    map.get(focusedIndex).categoryView.focus(null);
                } else {
                    map.get(focusedIndex).categoryView.fromPassiveToSelected();
                }
            } else {
                // Outside selected mode it is a plain focus hand-off between neighbouring rows.
                map.get(focusedIndex).categoryView.unfocus(null);
                focusedIndex++;
                checkScroll(true, false);
                map.get(focusedIndex).categoryView.focus(null);
            }

        }

    }

    /**
     * Mirror of focusNext moving up one row, with a negative scroll in checkScroll.
     */
    public void focusPrevious() {
        if (!map.get(focusedIndex).categoryView.isAnimating())
            if (selected) {
                map.get(focusedIndex).categoryView.fromSelectedToPassive();
                Integer[] keys = map.keySet().toArray(new Integer[0]);
                if (map.get(focusedIndex).categoryView.isLogin()) { //if current one is login; make others transparent
                    for (int i = 0; i < keys.length; i++) {
                        map.get(keys[i]).categoryView.setPassive(true);
                    }
                }
                focusedIndex--;
                checkScroll(false, true);

                if (map.get(focusedIndex).categoryView.isLogin()) { //new one is login; make others opaque again
                    for (int i = 0; i < keys.length; i++) {
                        map.get(keys[i]).categoryView.setPassive(false);
                    }
                    map.get(focusedIndex).categoryView.setPassive(false);
                    map.get(focusedIndex).categoryView.focus(null);

                } else {
                    map.get(focusedIndex).categoryView.fromPassiveToSelected();
                }
            } else {
                map.get(focusedIndex).categoryView.unfocus(null);
                focusedIndex--;
                checkScroll(false, false);
                map.get(focusedIndex).categoryView.focus(null);
            }
    }


    /**
     * The first call enters selected mode. Later calls store the category index in
     * Category.selectedIndex and call select on the focused row again.
     */
    public void select() {
        if (!map.get(focusedIndex).categoryView.isAnimating()) {
            if (selected) {
                CategoryHolder holder = map.get(focusedIndex);
                Category.selectedIndex = getPosition(focusedIndex);
                holder.categoryView.select();
            } else {
                selected = true;
                FunboxApp.track("content list page", rv.getContext());
                Integer[] keys = map.keySet().toArray(new Integer[0]);
                for (int i = 0; i < keys.length; i++) {
                    CategoryHolder holder = map.get(keys[i]);
                    if (holder != null) {
                        // The Integer key is unboxed, so this compares values.
                        if (keys[i] == focusedIndex) {
                            holder.categoryView.select();
                        } else {
                            holder.categoryView.setPassive(true);
                        }
                    }
                }
                // Runs after the loop so the focused row ends up non-passive even if its holder is
                // also stored under another key.
                map.get(focusedIndex).categoryView.setPassive(false);
            }
        }
    }

    /**
     * Leaves selected mode, restores every other bound row and unselects the focused one. It does
     * nothing when not selected or while animating.
     */
    public void unselect() {
        if (!map.get(focusedIndex).categoryView.isAnimating() && selected) {
            selected = false;
            FunboxApp.track("category list page", rv.getContext());

            Integer[] keys = map.keySet().toArray(new Integer[0]);
            for (int i = 0; i < keys.length; i++) {
                CategoryHolder holder = map.get(keys[i]);
                if (holder != null) {
                    if (keys[i] == focusedIndex) {
                        holder.categoryView.unselect();
                    } else {
                        holder.categoryView.setPassive(false);
                    }
                }
            }
        }
    }

    /**
     * Left/right moves reach the focused row only in selected mode.
     */
    public void horizontalFocusNext() {
        if (!map.get(focusedIndex).categoryView.isAnimating() && selected) {
            map.get(focusedIndex).categoryView.focusNext();
        }
    }

    public void horizontalFocusPrevious() {
        if (!map.get(focusedIndex).categoryView.isAnimating() && selected) {
            map.get(focusedIndex).categoryView.focusPrevious();
        }
    }


    /*
    Animates a vertical scroll by one row, down when forwardNotBackward is true, up otherwise.
     */
    private void checkScroll(boolean forwardNotBackward, boolean andUpdate) {
        scrollCheckDifference = 2;
        // Reset so the first frame's delta is measured from 0.
        lastScrollValue = 0;
        // One unfocused row height in pixels, negated for an upward move.
        int scrollY = forwardNotBackward ? rv.getResources().getDimensionPixelOffset(R.dimen.unfocused) :
                -rv.getResources().getDimensionPixelOffset(R.dimen.unfocused);
        final ValueAnimator animator = ValueAnimator.ofInt(0, scrollY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Turns absolute values into per-frame steps. Values 0, 40, 100 scroll by 40 and
                // then 60, totalling scrollY.
                int delta = (int) valueAnimator.getAnimatedValue() - lastScrollValue;
                lastScrollValue = (int) valueAnimator.getAnimatedValue();
                rv.scrollBy(0, delta);
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    public void setDetailListener(OpenDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    public void setPlayerListener(MainVideoRoot listener) {
        this.playerListener = listener;
    }


    /**
     * Forwards to the focused row, which must be bound.
     */
    public void closeDetail(int x, int y, int w, int h, int direction) {
        CategoryHolder holder = map.get(focusedIndex);
        holder.categoryView.closeDetail(x, y, w, h, direction);
    }
}
