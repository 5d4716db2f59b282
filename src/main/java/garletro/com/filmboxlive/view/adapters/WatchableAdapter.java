/*
 * Backs a horizontal, practically endless row of watchables. It reports size * 10000 items and
 * maps each position back to an item with an offset of one. Holders are kept in map under their
 * current position. focusNext and focusPrevious hand focus to the neighbouring ContentView and
 * start an animated one-item scroll. That scroll sets the animating flag for 250 ms, which blocks
 * further moves. setFocusIndexCheckScroll rotates the data list itself and records the rotation in
 * dataDrift, which getCounterText adds back to the position. The player listener is handed to the
 * focused view.
 */
package garletro.com.filmboxlive.view.adapters;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import common.com.filmboxlive.pojo.Watchable;

import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.common.MainVideoRoot;
import garletro.com.filmboxlive.view.ext.ContentView;

import java.util.ArrayList;
import java.util.HashMap;

public class WatchableAdapter extends RecyclerView.Adapter<WatchableAdapter.MoviesHolder> {


    /**
     * May be replaced by a rotated copy in setFocusIndexCheckScroll.
     */
    public ArrayList<Watchable> watchables;

    public String categoryName = "";

    private RecyclerView recyclerView;

    public Drawable placeHolder;
    /**
     * Position mapped to holder. onBindViewHolder removes a holder's old entry first, so each
     * holder appears under at most one key.
     */
    private HashMap<Integer, MoviesHolder> map;
    private int minMap = 10000000;
    private int maxMap = 0;
    /**
     * Raw adapter position of the focused item.
     */
    private int focusIndex = 1;
    private int oldFocusIndex = 1;
    private int startDifference = 1;

    /**
     * Total rotation applied to watchables, kept modulo size; getCounterText adds it to the
     * position.
     */
    public int dataDrift = 0;

    /**
     * Set by checkScroll and cleared 250 ms later by a posted Runnable.
     */
    private boolean animating = false;
    private int lastScrollValue = 0;

    private MainVideoRoot playerListener;


    public WatchableAdapter(ArrayList<Watchable> watchables, String categoryName, RecyclerView recyclerView) {
        this.watchables = watchables;
        this.map = new HashMap<>();
        this.categoryName = categoryName;
        this.recyclerView = recyclerView;

        // For example, 4 watchables give 20001, which is item 0.
        focusIndex = watchables.size() * 5000 + startDifference;
        oldFocusIndex = focusIndex - 1;
    }

    private int getPosition(int position) {
        return watchables != null && position >= startDifference ? (position - startDifference) % watchables.size() : 0;
    }

    @Override
    public MoviesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContentView v = new ContentView(parent.getContext());
        return new MoviesHolder(v);
    }


    @Override
    public void onBindViewHolder(MoviesHolder holder, int position) {
        // Values().remove drops one entry holding this holder, which clears the position it was
        // bound to before recycling.
        map.values().remove(holder);
        Watchable watchable = watchables.get(getPosition(position));
        map.put(position, holder);
        holder.contentView.setWatchable(watchable, categoryName, getCounterText(dataDrift + position));
        // Focus is reapplied on every bind, so it survives recycling and notifyDataSetChanged.
        if (position == focusIndex) {
            holder.contentView.focus();
            if (playerListener != null) {
                holder.contentView.setPlayerListener(playerListener);
            }

        } else {
            holder.contentView.unfocus();
        }
    }

    @Override
    public int getItemCount() {
        return watchables == null ? 0 : watchables.size() * 10000;
    }

    public void focusNext() {
        // With 4 items the last position is 39999, so focus cannot move past it.
        if (focusIndex != watchables.size() * 10000 - startDifference && !animating) {
            MoviesHolder focus = map.get(focusIndex);
            focusIndex++;
            MoviesHolder next = map.get(focusIndex);
            // The next item must already be bound; it gets the player listener before focus.
            focus.contentView.unfocus();
            if (playerListener != null) {
                next.contentView.setPlayerListener(playerListener);
            }
            next.contentView.focus();

            checkScroll(focusIndex - 1, focusIndex);
        }
    }

    public void focusPrevious() {
        // Stops at position 0.
        if (focusIndex != 0 && !animating) {
            MoviesHolder focus = map.get(focusIndex);
            focusIndex--;
            MoviesHolder previous = map.get(focusIndex);
            focus.contentView.unfocus();
            previous.contentView.focus();
            if (playerListener != null) {
                previous.contentView.setPlayerListener(playerListener);
            }
            checkScroll(focusIndex + 1, focusIndex);
        }
    }

    public int getFocusIndex() {
        return getPosition(focusIndex);
    }

    /**
     * Like getFocusIndex but without the modulo: 20001 gives 20000.
     */
    public int getScrollFocusIndex() {
        return focusIndex - startDifference;
    }

    /**
     * Moves to the middle of the range like the constructor. Visual focus and scroll are
     * untouched; only a bound holder gets the listener.
     */
    public void setFocusIndex(int focusIndex) {
        this.focusIndex = watchables.size() * 5000 + focusIndex + startDifference;
        MoviesHolder holder = map.get(this.focusIndex);
        if (holder != null) {
            holder.contentView.setPlayerListener(playerListener);
        }
    }

    /**
     * An unanimated jump. With item width w, going from 10 to 12 scrolls 2w plus 0.53w in the
     * direction of travel. The compound assignment truncates the result to int. Both holders must
     * be bound.
     */
    public void setFocusIndexValueCheckScroll(int index) {
        int oldIndex = focusIndex;
        focusIndex = index;
        if (oldIndex != focusIndex) {
            int oldOffset = recyclerView.getResources().getDimensionPixelOffset(R.dimen.selected_unfoused) * oldIndex;
            int newOffset = recyclerView.getResources().getDimensionPixelOffset(R.dimen.selected_unfoused) * focusIndex;
            int scrollX = newOffset - oldOffset;

            if (focusIndex > oldIndex) {
                scrollX += recyclerView.getResources().getDimensionPixelOffset(R.dimen.selected_unfoused) * 0.53;
            } else {
                scrollX -= recyclerView.getResources().getDimensionPixelOffset(R.dimen.selected_unfoused) * 0.53;
            }

            recyclerView.scrollBy(scrollX, 0);

            MoviesHolder focus = map.get(oldIndex);
            MoviesHolder selected = map.get(focusIndex);

            focus.contentView.unfocusImmediate();
            selected.contentView.focusImmediate();

        }
    }


    public void setFocusIndexCheckScroll(int index) {
        int old = focusIndex;
        // old equals focusIndex, so this holds whenever index is non-zero.
        if (old != focusIndex + index) {
            index = index % watchables.size();
            // Java keeps the sign in %, so a negative index leaves dataDrift negative. For
            // example, (0 - 1) % 4 is -1.
            dataDrift = (dataDrift + index) % watchables.size();

            // rotate the list by index so the data shifts instead of the view
            ArrayList<Watchable> reserve = new ArrayList<>();
            for (int i = 0; i < watchables.size(); i++) {
                // With 4 items and index 1, the list becomes [w1, w2, w3, w0]. Adding size keeps
                // the subscript non-negative for negative index.
                reserve.add(watchables.get((i + index + watchables.size()) % watchables.size()));
            }

            watchables = reserve;
            // focusIndex stays put, so the same position now shows the rotated item.
            notifyDataSetChanged();
        }
    }

    public String getFocusedUrl() {
        return watchables.get(getPosition(focusIndex)).promoImage;
    }


    /**
     * Falls back to one item width when the focused row is unbound.
     */
    public float getFocusX() {
        return map.get(focusIndex) == null ? recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.selected_unfoused) :
                map.get(focusIndex).contentView.getX();
    }

    public float getFocusY() {
        return map.get(focusIndex) == null ? 0 :
                map.get(focusIndex).contentView.getY();
    }


    private void checkScroll(int oldIndex, int newIndex) {
        // The flag outlasts the 200 ms animation by 50 ms. Handler() binds to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        }, 250);
        int oldOffset = recyclerView.getResources().getDimensionPixelOffset(R.dimen.selected_unfoused) * oldIndex;
        int newOffset = recyclerView.getResources().getDimensionPixelOffset(R.dimen.selected_unfoused) * newIndex;
        int scrollX = newOffset - oldOffset;

        // Same delta-per-frame pattern as CategoriesAdapter.checkScroll, here along x.
        lastScrollValue = 0;
        ValueAnimator animator = ValueAnimator.ofInt(0, scrollX);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int delta = (int) valueAnimator.getAnimatedValue() - lastScrollValue;
                lastScrollValue = (int) valueAnimator.getAnimatedValue();
                recyclerView.scrollBy(delta, 0);
            }
        });
        animator.setDuration(200);
        animator.start();


        animating = true;
    }

    public class MoviesHolder extends RecyclerView.ViewHolder {
        public ContentView contentView;

        public MoviesHolder(View itemView) {
            super(itemView);
            this.contentView = (ContentView) itemView;
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setPlayerListener(MainVideoRoot listener) {
        this.playerListener = listener;
        MoviesHolder holder = map.get(focusIndex);
        if (holder != null) {
            holder.contentView.setPlayerListener(playerListener);
        }
    }

    /**
     * With 4 items, position 20001 and dataDrift 1, getPosition(20002) is 1, giving "2/4".
     */
    private String getCounterText(int pos) {
        return (getPosition(pos) + 1) + "/" + watchables.size();
    }
}
