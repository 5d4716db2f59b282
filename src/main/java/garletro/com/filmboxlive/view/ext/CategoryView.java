/*
 * A category row that moves through three states: unfocused, focused and selected. Focusing grows
 * the row's height and, for non-login rows, gives the shared player listener this row's video leaf
 * and starts the focused watchable's background video. Selecting swaps the single preview for a
 * horizontal RecyclerView of watchables, driven by a WatchableAdapter that setCategory builds. The
 * static FOCUSED_INDEX and FOCUSED_SELECTED are shared by every instance, so a row bound while
 * another row is selected dims itself. The animating counter goes up when an animation starts and
 * down when it ends, and isAnimating() reads it. setPlayerListener is expected before unfocus,
 * which uses the listener without a null check.
 */
package garletro.com.filmboxlive.view.ext;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import common.com.filmboxlive.Localization;
import common.com.filmboxlive.pojo.Category;
import common.com.filmboxlive.pojo.User;
import common.com.filmboxlive.pojo.Watchable;

import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.common.AnimationDone;
import garletro.com.filmboxlive.common.MainVideoLeaf;
import garletro.com.filmboxlive.common.MainVideoRoot;
import garletro.com.filmboxlive.common.OpenDetailListener;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.adapters.WatchableAdapter;

public class CategoryView extends RelativeLayout {

    /**
     * Shared by all rows: set to this row's index in focus, and -1 until any row has been focused.
     */
    private static int FOCUSED_INDEX = -1;
    /**
     * Shared by all rows: true from a successful select until unselect, so setCategory can dim
     * rows other than the focused one.
     */
    private static boolean FOCUSED_SELECTED = false;

    public Category category;
    /**
     * Moves unfocused to focused to selected and back one step at a time; each transition method
     * returns early unless the row is in the state it starts from.
     */
    public CategoryView.State state = CategoryView.State.unfocused;
    /**
     * Position of the row, set by the caller and compared with FOCUSED_INDEX.
     */
    public int index = 0;
    private RelativeLayout container;
    private RelativeLayout passiveCover;
    private RelativeLayout previewContainer;
    private RelativeLayout leftCloser;
    private RelativeLayout rightCloser;
    private RelativeLayout shadow;
    private RelativeLayout textsContainer;
    private ImageView player;
    private ImageView focuser;
    private TextView categoryName;
    private TextView movieName;
    private TextView numbers;
    private MainVideoRoot playerListener;
    private OpenDetailListener detailListener;
    private WatchableAdapter adapter;
    private RecyclerView moviesView;
    /**
     * Count of running animations plus 100 for each pending transition hold; zero means idle.
     */
    private int animating = 0;

    public CategoryView(Context context) {
        super(context);
        init();
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the layout and looks up child views. The movie list starts GONE and is only made
     * visible when a selection animation ends.
     */
    private void init() {
        inflate(getContext(), R.layout.category_view, this);

        container = (RelativeLayout) findViewById(R.id.rl_category_container);
        previewContainer = (RelativeLayout) findViewById(R.id.rl_category_preview);
        textsContainer = (RelativeLayout) findViewById(R.id.rl_category_texts);
        passiveCover = (RelativeLayout) findViewById(R.id.rl_passiver);
        moviesView = (RecyclerView) findViewById(R.id.rv_movies);
        player = (ImageView) findViewById(R.id.player);
        focuser = (ImageView) findViewById(R.id.iv_focuser);
        categoryName = (TextView) findViewById(R.id.tv_category_name);
        movieName = (TextView) findViewById(R.id.tv_movie_name);
        leftCloser = (RelativeLayout) findViewById(R.id.rl_left);
        rightCloser = (RelativeLayout) findViewById(R.id.rl_right);
        shadow = (RelativeLayout) findViewById(R.id.rl_shadow);
        numbers = (TextView) findViewById(R.id.tv_numbers);

        SlowerLinearLayoutManager lm = new SlowerLinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        moviesView.setLayoutManager(lm);
        moviesView.setVisibility(GONE);

        if (category != null) setCategory(category);
    }

    /**
     * The category is stored even when the views are not inflated yet (player null), so it can
     * still be bound later. Login rows rename category.name in place, to the logout text when the
     * user has an email and to the login/register text otherwise.
     */
    public void setCategory(Category category) {
        if (category == null) return;

        this.category = category;
        if (player == null) return;

        if (category.type == Category.Type.login) {
            Glide.with(getContext()).load(category.promoImage).into(player);
            categoryName.setText(category.name);
            numbers.setVisibility(GONE);

            if (User.getInstance() != null && User.getInstance().email.length() > 0) {
                movieName.setText(User.getInstance().email);
                category.name = Localization.getInstance().logout;
                categoryName.setText(category.name);
            }
            else {
                movieName.setText("");
                if (category.type == Category.Type.login)
                    category.name = Localization.getInstance().loginRegister;
                categoryName.setText(category.name);
            }
        }
        else {
            numbers.setVisibility(VISIBLE);
            // Without watchables no adapter is built, so focusNext, focusPrevious and select do
            // nothing on this row.
            if (category.watchables == null) return;

            // With more than one watchable the category's focus index is shown as is; with one or
            // none it is reduced by one and clamped. Example: one watchable and focus index 1
            // gives 1 - 1 = 0; focus index 0 gives -1, which is clamped to 0.
            int shownIndex;
            if (category.watchables.size() > 1)
                shownIndex = category.getFocusIndex();
            else
                shownIndex = category.getFocusIndex() - 1;
            shownIndex = shownIndex < 0 ? 0 : shownIndex;
            categoryName.setText(category.name);
            if (category.watchables != null && category.watchables.size() > 0) {
                Glide.with(getContext()).load(category.watchables.get(shownIndex).promoImage).into(player);
                movieName.setText(category.watchables.get(shownIndex).title);
                numbers.setVisibility(VISIBLE);
                numbers.setText("" + category.watchables.size());

                // A fresh adapter is built on every call, so an earlier adapter's focus is
                // replaced by shownIndex.
                adapter = new WatchableAdapter(category.watchables, category.name, moviesView);
                adapter.setFocusIndex(shownIndex);
            }
            else numbers.setVisibility(GONE);

            // Another row is selected and this one is not the focused row, so this row is covered
            // as passive.
            if (FOCUSED_INDEX != index && FOCUSED_SELECTED) setPassive(true);
        }
    }

    public boolean isLogin() {
        return category.type == Category.Type.login;
    }

    /**
     * Fades the passive cover fully in or out. It does nothing before the layout is inflated.
     */
    public void setPassive(boolean isPassive) {
        if (passiveCover == null) return;

        if (isPassive)
            passiveCover.animate().alpha(1).start();
        else
            passiveCover.animate().alpha(0).start();
    }

    /**
     * Only a focused row can be unfocused, so a selected row must be unselected first. The row
     * shrinks to the unfocused height, shows its shadow and preview again, and detaches from the
     * player.
     */
    public void unfocus(final AnimationDone onDone) {
        if (state != State.focused) return;

        playHeightAnimation(getResources().getDimensionPixelOffset(R.dimen.unfocused), onDone);
        state = State.unfocused;
        shadow.animate().alpha(1).start();
        player.animate().alpha(1).start();

        playerListener.setMainVideoLeaf(null);
        focuser.animate().alpha(0).start();
        categoryName.setBackgroundColor(getResources().getColor(R.color.white_transparent));
    }

    /**
     * Only an unfocused row can be focused. It records itself as the shared focused index, grows
     * to the focused height and clears the passive cover. Login rows detach from the player; other
     * rows start the focused watchable's video.
     */
    public void focus(final AnimationDone onDone) {
        if (state != State.unfocused) return;

        FOCUSED_INDEX = index;

        playHeightAnimation(getResources().getDimensionPixelOffset(R.dimen.focused), onDone);
        categoryName.setBackgroundColor(getResources().getColor(R.color.white_transparent_focus));
        focuser.animate().alpha(1).start();
        shadow.animate().alpha(0).start();
        passiveCover.animate().alpha(0).start();

        if (category.type == Category.Type.login) {
            playerListener.setMainVideoLeaf(null);
            state = State.focused;
        }
        else {
            // An exception here, such as an out-of-range focus index from List.get, is only
            // printed, and the row still becomes focused.
            try {
                if (playerListener != null && leaf != null && category.watchables != null) {
                    Watchable w = category.watchables.get(category.getFocusIndex());
                    playerListener.setMainVideoLeaf(leaf);
                    playerListener.startVideo(w.masterBg, w.middleBackground);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            state = State.focused;
        }
    }

    /**
     * Only a selected row can be unselected. It hides the list, plays the selection animation in
     * reverse and saves the list's horizontal scroll offset into the category.
     */
    public void unselect() {
        if (state != State.selected) return;

        FOCUSED_SELECTED = false;
        moviesView.setVisibility(View.GONE);
        playSelectionAnimation(false);
        category.scrollOffset = moviesView.computeHorizontalScrollOffset();
        state = State.focused;
    }

    /**
     * A second select on an already selected row opens the detail instead. From focused, it does
     * nothing without an adapter, which is the case for login rows and rows without watchables.
     */
    public void select() {
        if (state == State.selected) openDetail();
        else if (state == State.focused && adapter != null) {
            adapter.setFocusIndex(category.getFocusIndex());
            adapter.setPlayerListener(playerListener);
            moviesView.setAdapter(adapter);
            // Jumps the list to the adapter's scroll focus position before it becomes visible at
            // the end of the animation.
            moviesView.getLayoutManager().scrollToPosition(adapter.getScrollFocusIndex());
            textsContainer.setVisibility(GONE);
            playSelectionAnimation(true);
            passiveCover.setAlpha(0);
            shadow.setAlpha(0);
            state = State.selected;
            FOCUSED_SELECTED = true;
        }
    }

    /**
     * Moves the adapter's focus forward and mirrors the new index into the category, then updates
     * the preview image and title. It runs in any state once an adapter exists.
     */
    public void focusNext() {
        if (adapter != null) {
            adapter.focusNext();
            category.setFocusIndex(adapter.getFocusIndex());
            Glide.with(getContext()).load(adapter.getFocusedUrl()).into(player);
            movieName.setText(category.watchables.get(adapter.getFocusIndex()).title);
        }
    }

    /**
     * Same as focusNext, but moves the adapter's focus backward.
     */
    public void focusPrevious() {
        if (adapter != null) {
            adapter.focusPrevious();
            category.setFocusIndex(adapter.getFocusIndex());
            Glide.with(getContext()).load(adapter.getFocusedUrl()).into(player);
            movieName.setText(category.watchables.get(adapter.getFocusIndex()).title);
        }
    }

    /**
     * Animates this view's height and the container's height together, from the current height to
     * finalHeight, over focus_animation_duration. The animating counter is raised before start and
     * lowered at the end, after onDone is called.
     */
    private void playHeightAnimation(final int finalHeight, final AnimationDone onDone) {
        final ViewGroup.LayoutParams params = getLayoutParams();
        final ViewGroup.LayoutParams containerParams = container.getLayoutParams();
        ValueAnimator heightAnimator = ValueAnimator.ofInt(getHeight(), finalHeight);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.height = (int)valueAnimator.getAnimatedValue();
                containerParams.height = (int)valueAnimator.getAnimatedValue();
                setLayoutParams(params);
                container.setLayoutParams(containerParams);
            }
        });

        heightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (onDone != null)
                    onDone.done();

                animating--;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        heightAnimator.setDuration(getResources().getInteger(R.integer.focus_animation_duration));
        animating++;
        heightAnimator.start();
    }

    /**
     * Drives a value between 0 and 100, and each dimension moves linearly with it by an integer
     * step per unit. Example: a start width of 1000 and an end width of 1600 give a stepWidth of
     * 6, so at value 50 the preview is 1300 wide. Selecting runs 0 to 100; unselecting runs 100 to
     * 0, so the snap block also fires on the first frame.
     */
    private void playSelectionAnimation(final boolean select) {
        final int startWidth = getWidth();
        final int startHeight = getResources().getDimensionPixelOffset(R.dimen.focused);
        final int endWidth = getResources().getDimensionPixelOffset(R.dimen.selected_wider);
        final int endHeight = getResources().getDimensionPixelOffset(R.dimen.selected_height);
        // When selecting, the preview slides to the selected_unfoused offset. When unselecting,
        // the run starts from the adapter's focused item x, so the preview shrinks back from where
        // that item sits.
        final float endX = select ? getResources().getDimension(R.dimen.selected_unfoused) : adapter.getFocusX();
        // The width left to the right of the preview at its end position, which the right closer
        // fills.
        final int rightWidth = (int) (getWidth() - (endWidth + endX));

        // The cast requires this view to be a direct child of a RecyclerView; otherwise it throws
        // ClassCastException.
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getLayoutParams();
        final RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        final RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        final RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftCloser.getLayoutParams();
        final RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightCloser.getLayoutParams();

        int start = select ? 0 : 100;
        int end = select ? 100 : 0;
        final int stepWidth = (endWidth - startWidth) / 100;
        final int stepHeight = (endHeight - startHeight) / 100;
        // Truncating to an int per unit means stepX * 100 can fall short of endX, which the snap
        // at 100 corrects.
        final int stepX = (int) (endX / 100.0F);
        final int stepRight = rightWidth / 100;

        // Both closers are shown in either direction; their widths follow the value, so they reach
        // zero when unselecting finishes.
        rightCloser.setVisibility(View.VISIBLE);
        leftCloser.setVisibility(View.VISIBLE);

        final ValueAnimator selectionAnimator = ValueAnimator.ofInt(start, end).setDuration(getResources().getInteger(R.integer.select_animation_duration));
        selectionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int value = (int)valueAnimator.getAnimatedValue();
                        containerParams.height = startHeight + (stepHeight * value);
                        previewParams.height = startHeight + (stepHeight * value);
                        previewParams.width = startWidth + (stepWidth * value);
                        leftParams.width = stepX * value;
                        rightParams.width = stepRight * value;
                        previewContainer.setX(stepX * value);
                        params.height = containerParams.height;

                        // snap to the exact end values to avoid rounding leftovers of the integer steps
                        if (value >= 100) {
                            previewContainer.setX(endX);
                            previewParams.width = endWidth;
                            previewParams.height = endHeight;
                            containerParams.height = endHeight;
                            params.height = containerParams.height;
                            leftParams.width = (int) endX;
                            rightParams.width = rightWidth;
                        }

                        previewContainer.setLayoutParams(previewParams);
                        container.setLayoutParams(containerParams);
                        setLayoutParams(params);
                        leftCloser.setLayoutParams(leftParams);
                        rightCloser.setLayoutParams(rightParams);
                    }
                });
            }
        });

        selectionAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // When unselecting, the preview is shown at the start so it can shrink back into
                // place. When selecting, it is hidden at the end, and the list appears instead.
                if (!select)
                    previewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!select) {
                    textsContainer.setVisibility(View.VISIBLE);
                    // While a video is playing, the still preview stays hidden so the video shows
                    // through.
                    if (MainListAct.isVideoPlaying())
                        player.animate().alpha(0f).start();
                    else
                        player.animate().alpha(1f).start();
                }
                else {
                    previewContainer.setVisibility(View.GONE);
                    player.animate().alpha(0f).start();
                    moviesView.setVisibility(View.VISIBLE);
                }

                animating--;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animating++;
        selectionAnimator.start();
    }

    public void setDetailListener(OpenDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * Passes the position of the adapter's focused item and the selected size to the detail
     * listener. Nothing happens when no listener is set.
     */
    private void openDetail() {
        int x = (int) adapter.getFocusX();
        int y = (int) adapter.getFocusY();
        int height = getResources().getDimensionPixelOffset(R.dimen.selected_height);
        int width = getResources().getDimensionPixelOffset(R.dimen.selected_wider);
        if (detailListener != null) detailListener.open(x, y, width, height);
    }

    /**
     * Copies the adapter's list and dataDrift back into the category, so later binds and focus use
     * the list as the detail left it. The focus is moved by direction first, and then the preview
     * and title follow the new index. It needs an adapter.
     */
    public void closeDetail(int x, int y, int width, int height, int direction) {
        moviesView.animate().alpha(1).start();
        adapter.setFocusIndexCheckScroll(direction);
        category.watchables = adapter.watchables;
        category.dataDrift = adapter.dataDrift;
        category.setFocusIndex(adapter.getFocusIndex());
        Watchable w = category.watchables.get(adapter.getFocusIndex());
        Glide.with(getContext()).load(w.promoImage).into(player);
        movieName.setText(w.title);
    }

    public void fromSelectedToPassive() {
        // Unselect has to come first, because unfocus returns early unless the state is focused.
        unselect();
        unfocus(null);
        setPassive(true);
        // keeps isAnimating() true until the transition delay has passed
        animating += 100;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animating -= 100;
                // Restores the still preview once the shrink has had time to finish.
                player.animate().alpha(1).start();
            }
        }, getResources().getInteger(R.integer.focus_animation_duration));
    }

    public void fromPassiveToSelected() {
        setPassive(false);
        // Focus, then select: select only acts from focused, and focus only acts from unfocused.
        focus(null);
        select();
        // Same hold as in fromSelectedToPassive, released after the focus duration.
        animating += 100;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animating -= 100;
            }
        }, getResources().getInteger(R.integer.focus_animation_duration));
    }

    /**
     * When selected, the row also counts as animating while its adapter reports animations of its
     * own.
     */
    public boolean isAnimating() {
        if (state == State.selected) return adapter.isAnimating() || animating != 0;
        else return animating != 0;
    }

    public void setPlayerListener(MainVideoRoot playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * Handed to the player listener while this row is focused; when the video starts, it fades out
     * the still preview so the video shows.
     */
    private MainVideoLeaf leaf = new MainVideoLeaf() {
        @Override
        public void videoStarted() {
            player.animate().alpha(0).start();
        }
    };

    public enum State {
        unfocused,
        focused,
        selected,
    }
}
