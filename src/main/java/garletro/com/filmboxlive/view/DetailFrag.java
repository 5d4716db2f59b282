/*
 * Shows one movie of the category at Category.selectedIndex and follows that category's focus
 * index. goLeft and goRight slide to a neighbouring movie, and isAnimating lets the caller tell
 * whether a slide is still running. checkPaid decides what Enter leads to. The category is read
 * once when the view is created and kept, so the focus index a slide moves is that category
 * object's own. checkPaid asks the server for the user's info on the focused movie with the
 * current session. From the reply it starts PlayAct, the landing with the payment screen, or the
 * warning screen.
 */
package garletro.com.filmboxlive.view;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import common.com.filmboxlive.ApiReqManager;
import common.com.filmboxlive.Localization;
import common.com.filmboxlive.Volleyer;
import common.com.filmboxlive.pojo.Category;
import common.com.filmboxlive.pojo.User;
import common.com.filmboxlive.pojo.Watchable;

import garletro.com.filmboxlive.R;

import org.json.JSONObject;

/**
 * Detail of the focused movie of the selected category. Left and right slide to the previous and
 * next movie; the category's focus index follows once a slide ends, which is after MainListAct
 * switches the video (450 ms after the key).
 */
public class DetailFrag extends Fragment {

    /**
     * Length of a whole slide; each half, out and in, takes 300 ms.
     */
    private static final int SLIDE_TIME = 600;

    private View content;
    private ImageView image;
    private TextView title;
    private TextView description;
    private TextView director;
    private TextView cast;

    private Category category;
    private boolean animating = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        content = view.findViewById(R.id.rl_detail_content);
        image = (ImageView) view.findViewById(R.id.iv_detail_image);
        title = (TextView) view.findViewById(R.id.tv_detail_title);
        description = (TextView) view.findViewById(R.id.tv_detail_description);
        director = (TextView) view.findViewById(R.id.tv_detail_director);
        cast = (TextView) view.findViewById(R.id.tv_detail_cast);

        // Read only at view creation, so a later change to selectedIndex does not reach a view
        // that already exists.
        category = Category.categories().get(Category.selectedIndex);
        // Cleared so that a fragment whose view is created again accepts slides from the start.
        animating = false;
        show(category.watchables.get(category.getFocusIndex()));
    }

    private void show(Watchable movie) {
        title.setText(movie.title);
        description.setText(movie.description);
        director.setText(Localization.getInstance().director + " " + movie.director);
        cast.setText(Localization.getInstance().cast + " " + movie.cast);
        // Glide is bound to this fragment, so the image load follows the fragment's lifecycle.
        Glide.with(this).load(movie.promoImage).into(image);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void goLeft() {
        slide(-1);
    }

    public void goRight() {
        slide(1);
    }

    /**
     * Slides the shown movie out, shows the one step movies away (wrapping at both ends) and
     * slides it in from the other side. Once the fragment is removed (Back during the slide),
     * nothing is shown, but the focus index still moves at the end.
     */
    private void slide(final int step) {
        // Set at once and cleared only when the in-slide ends, so isAnimating stays true through
        // both halves.
        animating = true;
        final int size = category.watchables.size();
        // Adding size keeps the sum non-negative before the modulo. With 7 movies at focus 0, a
        // step of -1 gives (0 - 1 + 7) % 7 = 6, the last movie. At focus 6, a step of 1 gives 13 %
        // 7 = 0.
        final int next = (category.getFocusIndex() + step + size) % size;
        // The width is taken when the slide starts. The outgoing content leaves by a full width to
        // the side opposite the step, and the incoming content enters from the step's side; a step
        // of 1 leaves to the left and enters from the right.
        final float width = content.getWidth();
        content.animate().translationX(-step * width).alpha(0).setDuration(SLIDE_TIME / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The texts and image change between the halves, while alpha is 0. The change is
                // skipped once the fragment is no longer added, but the in-slide still runs.
                if (isAdded()) show(category.watchables.get(next));
                content.setTranslationX(step * width);
                content.animate().translationX(0).alpha(1).setDuration(SLIDE_TIME / 2).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The focus index moves only after the in-slide ends, so checkPaid called
                        // during a slide still uses the movie shown before it.
                        category.setFocusIndex(next);
                        animating = false;
                    }
                }).start();
            }
        }).start();
    }

    /**
     * Plays the movie when the signed-in user has access to it; otherwise opens the login or the
     * card payment screen.
     */
    public void checkPaid() {
        final Watchable movie = category.watchables.get(category.getFocusIndex());
        // With no user there is no session to ask with, so the login chooser opens instead.
        if (User.getInstance() == null) {
            openLanding(LandingAct.GO_LOGIN);
            return;
        }

        String url = ApiReqManager.getUserInfoUrl(movie.id, User.getInstance().sessionID);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject reply = response.optJSONObject(ApiReqManager.JSON_KEY_RESPONSE);
                // The reply may arrive after the fragment is detached, and then nothing is opened.
                if (getActivity() == null) return;
                // Anything other than a response object whose status equals STATUS_SUCCESS counts
                // as an error, including a missing response object.
                if (reply == null || !reply.optString(ApiReqManager.JSON_KEY_STATUS).equals(ApiReqManager.STATUS_SUCCESS)) {
                    showError();
                } else if (reply.optJSONObject(ApiReqManager.JSON_KEY_RESULT).optBoolean(ApiReqManager.JSON_KEY_IS_PAID)) {
                    // The movie goes to PlayAct as a parcelable extra, and the activity starts it,
                    // so the result reaches the activity and not this fragment.
                    Intent play = new Intent(getActivity(), PlayAct.class);
                    play.putExtra("parcaleble", movie);
                    getActivity().startActivityForResult(play, 9473);
                } else {
                    // A successful reply whose is-paid flag is not true leads to the card payment
                    // screen, which LandingAct shows on its own.
                    openLanding(LandingAct.GO_PAYMENT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) showError();
            }
        });
        Volleyer.getInstance().addToRequestQueue(request, ApiReqManager.WS_TAG_GET_USER_INFO);
    }

    private void openLanding(String extra) {
        Intent intent = new Intent(getActivity(), LandingAct.class);
        // The given LandingAct key is put as a boolean flag set to true.
        intent.putExtra(extra, true);
        startActivity(intent);
    }

    private void showError() {
        Intent intent = new Intent(getActivity(), WarningAct.class);
        intent.putExtra(WarningAct.WARNING_TEXT, Localization.getInstance().generalError);
        startActivity(intent);
    }
}
