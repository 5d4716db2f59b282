/*
 * Runs the main TV screen: a vertical list of categories over a looping background video, plus a
 * detail fragment that opens over the list. onCreate wires the views and player listeners, then
 * prepareData fetches categories and initView builds the adapter. The adapter reports focused
 * videos through playerListener and detail requests through OpenDetailListener. checkVideo polls
 * until playback really starts, then hides the still background, and finishCheck shows it again
 * near the end. onKeyDown sends D-pad keys either to the adapter or, while the detail is open, to
 * the fragment and the video swap.
 */
package garletro.com.filmboxlive.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import common.com.filmboxlive.CategoriesListener;
import common.com.filmboxlive.Localization;
import common.com.filmboxlive.Volleyer;
import common.com.filmboxlive.pojo.Category;

import garletro.com.filmboxlive.FunboxApp;
import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.common.MainVideoLeaf;
import garletro.com.filmboxlive.common.MainVideoRoot;
import garletro.com.filmboxlive.common.OpenDetailListener;
import garletro.com.filmboxlive.view.adapters.CategoriesAdapter;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class MainListAct extends AppCompatActivity
{
	/**
	 * Set in onCreate to the latest created activity; every static helper at the bottom goes
	 * through it.
	 */
	private static MainListAct instance;
	/**
	 * Both flags are static, so they are shared by all instances; CHECKING stops startVideo from
	 * starting a second checkVideo polling loop while one runs.
	 */
	private static boolean PLAYING = false;
	private static boolean CHECKING = false;

	/**
	 * openedDetail turns true as soon as openDetail runs, but detailFragmentOnScene turns true
	 * only once the opening animation has added the fragment; both are cleared on back.
	 */
	private boolean openedDetail = false;
	private boolean detailFragmentOnScene = false;

	/**
	 * Captured from the first info callback and null until then; finishCheck's calls on it throw
	 * in that case, and the exception is caught so the check is retried.
	 */
	private MediaPlayer mediaPlayer;
	private DetailFrag detailFrag;
	private RecyclerView rv;
	private CategoriesAdapter adapter;
	private VideoView player;
	private ImageView middleBackground;

	private String url;
	private Category videoCategory;
	private Uri uri;
	private Point screenSize;

	private MainVideoLeaf leaf;

	/**
	 * Holds x, y, width and height of the tile that opened the detail, in that order; closeDetail
	 * hands them back to the adapter.
	 */
	private int[] detailInfo = new int[4];
	/**
	 * Net count of moves inside the detail: right adds one, left subtracts one, so right, right,
	 * left gives 1; it is passed to the adapter on close, then reset to 0.
	 */
	private int direction = 0;

	private RelativeLayout animContainer;
	private RelativeLayout animTop;
	private RelativeLayout animRight;
	private RelativeLayout animBottom;
	private RelativeLayout animLeft;
	private RelativeLayout detailContainer;

	/**
	 * Pixel sizes read from resources in onCreate and used only to size the animation borders.
	 */
	private int unfocusedHeight = 0;
	private int unfocusedTileWidth = 0;
	private int selectedHeight = 0;
	private int focusedTileWidth = 0;

	private int videoIndex = -1;

	/**
	 * Checks once a second, on the UI thread, whether playback is within its last second; e.g.
	 * duration 30000 and position 29100 is past 29000, so the still is shown again and
	 * rescheduling stops.
	 */
	private Runnable finishCheck = new Runnable()
	{
		@Override
		public void run()
		{
			MainListAct.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(!isFinishing()) {
						try
						{
							if (mediaPlayer.getCurrentPosition() > mediaPlayer.getDuration() - 1000)
							{
								middleBackground.setVisibility(View.VISIBLE);
							}
							else
							{
								new Handler().postDelayed(finishCheck, 1000);
							}
						}
						catch (Exception e)
						{
							new Handler().postDelayed(finishCheck, 1000);
						}
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_list);
		// Crash reporting is started before any other setup, so later failures in onCreate are
		// reported.
		Fabric.with(this, new Crashlytics());

		instance = this;

		Display display = getWindowManager().getDefaultDisplay();
		screenSize = new Point();
		display.getSize(screenSize);

		unfocusedHeight = getResources().getDimensionPixelOffset(R.dimen.unfocused);
		unfocusedTileWidth = getResources().getDimensionPixelOffset(R.dimen.selected_unfoused);
		selectedHeight = getResources().getDimensionPixelOffset(R.dimen.selected_height);
		focusedTileWidth = getResources().getDimensionPixelOffset(R.dimen.selected_wider);

		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A missing network only shows a toast; loading still goes ahead, and a failed fetch goes
		// through prepareData's error path.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		if(!isConnected)
		{
			Toast.makeText(this, "no connection", Toast.LENGTH_SHORT).show();
		}

		animContainer = (RelativeLayout) findViewById(R.id.rl_animation_container);
		animTop = (RelativeLayout) findViewById(R.id.rl_animation_top);
		animRight = (RelativeLayout) findViewById(R.id.rl_animation_right);
		animBottom = (RelativeLayout) findViewById(R.id.rl_animation_bottom);
		animLeft = (RelativeLayout) findViewById(R.id.rl_animation_left);
		player = (VideoView) findViewById(R.id.vv_player);
		middleBackground = (ImageView)findViewById(R.id.iv_player);
		detailContainer = (RelativeLayout) findViewById(R.id.rl_detail_container);
		rv = (RecyclerView)findViewById(R.id.rv_category_list);
		rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// Returning true marks the error as handled, so VideoView shows no error dialog and the
		// completion listener is not called.
		player.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
			{
				System.out.println("on video error");
				return true;
			}
		});
		// Returns false so the player's default info handling still runs after the player has been
		// stored.
		player.setOnInfoListener(new MediaPlayer.OnInfoListener()
		{
			@Override
			public boolean onInfo(MediaPlayer media, int what, int extra) {
				System.out.println("on video info");
				mediaPlayer = media;
				return false;
			}
		});
		// The still background covers the video until checkVideo sees real playback.
		middleBackground.setVisibility(View.VISIBLE);
		// Loops the current video by reloading the same uri, then checks again so the still is
		// hidden once more after the restart.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				player.stopPlayback();
				player.setVideoURI(uri);
				player.start();
				checkVideo();
			}
		});

		prepareData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Volleyer state is written before super, and it is read back the same way in
		// onRestoreInstanceState.
		Volleyer.getInstance().onSaveInstances(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Volleyer.getInstance().onRestoreInstance(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause()
	{
		// Playback is stopped whenever the screen is left; onResume calls start on the same view
		// again.
		player.stopPlayback();
		System.out.println("video pause");
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		player.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results with this request code go only to the detail fragment, and are dropped if it was
		// never created; all other codes go to super.
		if(requestCode == 9473)
		{
			if(detailFrag != null)
				detailFrag.onActivityResult(requestCode, resultCode, data);
		}
		else super.onActivityResult(requestCode, resultCode, data);
	}

	private void prepareData()
	{
		// On success the list is built from Category.categories(); the received list itself is not
		// used. On error the app goes back to the landing screen in a cleared task.
		Category.getCategories(FunboxApp.getInstance().countryCode, FunboxApp.getInstance().key, new CategoriesListener()
		{
			@Override
			public void categoriesReady(ArrayList<Category> categories)
			{
				initView();
			}

			@Override
			public void error()
			{
				Intent intent = new Intent(MainListAct.this, LandingAct.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initView()
	{
		// The adapter gets the recycler view as well, and handles focus and selection itself when
		// the key handler calls it.
		adapter = new CategoriesAdapter(Category.categories(), rv);
		adapter.setPlayerListener(playerListener);
		adapter.setDetailListener(new OpenDetailListener()
		{
			@Override
			public void open(int x, int y, int width, int height)
			{
				detailInfo[0] = x;
				detailInfo[1] = y;
				detailInfo[2] = width;
				detailInfo[3] = height;
				openDetail();
			}
		});
		rv.setAdapter(adapter);
		adapter.setFocusedIndex(0);
		// Jumps to position count × 5000, e.g. 4 categories give 20000, a multiple of the count
		// far from the start of the list.
		rv.getLayoutManager().scrollToPosition(Category.categories().size() * 5000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The result tells the system whether the key was consumed; keys not handled below return
		// false and get default handling.
		boolean ret = false;

		// While the detail is open, only this branch runs, even after the fragment has been
		// removed and before openedDetail is reset.
		if(openedDetail && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// Key presses during the opening animation (the fragment is added at its end)
					// and during the fragment's slides are ignored, so the video index and
					// direction stay in step with the slides.
					if(detailFragmentOnScene && !detailFrag.isAnimating())
					{
						// The video swap waits 450 ms while the fragment slides. The index is the
						// focus index minus one, wrapping around: focus 0 in a category of 5 gives
						// 4.
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								videoCategory = Category.categories().get(Category.selectedIndex);

								videoIndex = videoCategory.getFocusIndex();
								videoIndex--;
								videoIndex = (videoIndex < 0) ? videoCategory.watchables.size()-1 : videoIndex;

								uri = Uri.parse(videoCategory.watchables.get(videoIndex).masterBg);
								player.stopPlayback();
								player.setVideoURI(uri);
								player.start();
							}
						}, 450);
						direction--;
						detailFrag.goLeft();
						ret = true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if(detailFragmentOnScene && !detailFrag.isAnimating())
					{
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								videoCategory = Category.categories().get(Category.selectedIndex);
								videoIndex = videoCategory.getFocusIndex();
								videoIndex++;
								// Wraps forward: focus 4 in a category of 5 gives 5, which becomes
								// 0.
								videoIndex = (videoIndex >= videoCategory.watchables.size()) ? 0 : videoIndex;
								uri = Uri.parse(videoCategory.watchables.get(videoIndex).masterBg);
								player.stopPlayback();
								player.setVideoURI(uri);
								player.start();
							}
						}, 450);
						direction++;
						detailFrag.goRight();
						ret = true;
					}
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
				case KeyEvent.KEYCODE_MEDIA_PLAY:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					// Play, pause and select keys are consumed even before the fragment is on
					// scene; only then do they reach checkPaid.
					if(detailFragmentOnScene) detailFrag.checkPaid();
					ret = true;
					break;
				case KeyEvent.KEYCODE_BACK:
					// On back, the fragment is removed at once, and the list is shown again only
					// when the closing animation ends. Ignored during the opening animation, as the
					// fragment is added only at its end.
					if(!detailFragmentOnScene) { ret = true; break; }
					getFragmentManager().beginTransaction().remove(detailFrag).commit();
					detailFragmentOnScene = false;
					closeDetail();
					// Cleared after closeDetail has started, so later keys go to the list branch
					// at once, while the list view itself reappears only when the animation ends.
					openedDetail = false;
					ret = true;
					break;
			}
		}
		else if(event.getAction() == KeyEvent.ACTION_DOWN && adapter != null)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_UP:
					// Up and down move between categories; left and right move inside a category
					// only once the adapter is in its selected state.
					adapter.focusPrevious();
					ret = true;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					adapter.focusNext();
					ret = true;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if(adapter.selected)adapter.horizontalFocusNext();
					ret = true;
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if(adapter.selected) adapter.horizontalFocusPrevious();
					ret = true;
					break;
				case KeyEvent.KEYCODE_BACK:
					// Back first leaves the selected state, and asks to exit the app only when
					// nothing is selected.
					if(adapter.selected)
					{
						adapter.unselect();
						ret = true;
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(MainListAct.this);
						builder.setMessage(Localization.getInstance().exitWarning);
						builder.setPositiveButton(Localization.getInstance().yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								MainListAct.this.finish();
								// After finishing, the whole process is ended, not just this
								// activity.
								System.exit(0);
							}
						});
						builder.setNegativeButton(Localization.getInstance().no, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								dialogInterface.dismiss();
							}
						});
						builder.show();
						ret = true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					// On the login tile, Enter logs out and opens the landing screen with the
					// go_login flag; on any other tile it selects.
					if(adapter.isLogin())
					{
						FunboxApp.getInstance().logout();
						Intent intent = new Intent(this, LandingAct.class);
						intent.putExtra("go_login", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
					else
					{
						adapter.select();
					}
					ret = true;
					break;
			}
		}

		return ret;
	}

	/**
	 * The adapter reports the focused video here. A url equal to the current one is ignored, so
	 * focusing the same video again does not restart it. A new url loads its still with Glide,
	 * restarts the player, and starts polling unless polling is already running.
	 */
	private MainVideoRoot playerListener = new MainVideoRoot()
	{
		@Override
		public void startVideo(String url, String background)
		{
			if(!url.equals(MainListAct.this.url))
			{
				MainListAct.this.url = url;
				Glide.with(MainListAct.this).load(background).into(middleBackground);
				uri = Uri.parse(url);
				player.stopPlayback();
				player.setVideoURI(uri);
				player.start();
				System.out.println("starting video");
				if(!CHECKING) checkVideo();
			}
		}

		@Override
		public void setMainVideoLeaf(MainVideoLeaf leaf)
		{
			MainListAct.this.leaf = leaf;
		}
	};

	/**
	 * Polls every 200 ms until the player reports playing past 10 ms. After that, if a leaf is
	 * set, it tells the leaf, hides the still one second later and starts finishCheck one second
	 * after that. With no leaf set, the still stays visible.
	 */
	private void checkVideo()
	{
		CHECKING = true;

		if(player.isPlaying() && player.getCurrentPosition() > 10)
		{
			PLAYING = true;
			CHECKING = false;
			// Login categories must not show a background video, so playback is stopped as soon as
			// it begins.
			if(Category.categories().get(Category.selectedIndex).type == Category.Type.login) player.stopPlayback();
			else
			{
				if(leaf != null)
				{
					leaf.videoStarted();
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							middleBackground.setVisibility(View.GONE);
							new Handler().postDelayed(finishCheck, 1000);
						}
					}, 1000);
				}
			}
		}
		else
		{
			PLAYING = false;
			// A finished list stops checking, so that the next list checks its own videos.
			if(isFinishing()) { CHECKING = false; return; }
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					checkVideo();
				}
			}, 200);
		}
	}

	/**
	 * Hides the list and animates the borders from 100 down to 0; only when that ends is the
	 * fragment added. If the fragment is already on scene, only the flags and the list visibility
	 * change.
	 */
	private void openDetail()
	{
		openedDetail = true;
		rv.setVisibility(View.GONE);

		if(!detailFragmentOnScene)
		{
			Category c = Category.categories().get(Category.selectedIndex);
			FunboxApp.track("detail page - " + c.watchables.get(c.getFocusIndex()).title, this);

			startDetailAnimation(100, 0, new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animator)
				{

				}

				@Override
				public void onAnimationEnd(Animator animator)
				{
					// One fragment is created and then reused for every later opening.
					if(detailFrag == null) detailFrag = new DetailFrag();
					getFragmentManager().beginTransaction().add(R.id.rl_detail_container, detailFrag).commit();
					detailFragmentOnScene = true;
				}

				@Override
				public void onAnimationCancel(Animator animator)
				{

				}

				@Override
				public void onAnimationRepeat(Animator animator)
				{

				}
			});
		}
	}

	/**
	 * The tile rectangle is copied before animating, so the adapter receives the values stored
	 * when the detail opened.
	 */
	private void closeDetail()
	{
		final int x = detailInfo[0];
		final int y = detailInfo[1];
		final int width = detailInfo[2];
		final int height = detailInfo[3];
		startDetailAnimation(0, 100, new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{

			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				rv.setVisibility(View.VISIBLE);
				adapter.closeDetail(x, y, width, height, MainListAct.this.direction);
				direction = 0;
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{

			}
		});
	}

	/**
	 * Sizes four border views around the tile area, step by step. Each step is its border size
	 * divided by abs(end − start), in integer math, and each frame sets size = step × value. E.g.
	 * topH 250 with divider 100 gives step 2, so the top runs between 0 and 200.
	 */
	private void startDetailAnimation(int start, int end, final Animator.AnimatorListener listener)
	{
		// Top is twice the unfocused row height; the right border is what is left of the screen
		// width after both tile widths, e.g. 1920 − (300 + 500) = 1120.
		final int topH = unfocusedHeight + unfocusedHeight; //top border
		final int bottomH = unfocusedHeight; //bottom border
		final int leftW = unfocusedTileWidth; //left border
		final int rightW = screenSize.x - (unfocusedTileWidth + focusedTileWidth); //right border
		final RelativeLayout.LayoutParams paramsT = (RelativeLayout.LayoutParams) animTop.getLayoutParams();
		final RelativeLayout.LayoutParams paramsR = (RelativeLayout.LayoutParams) animRight.getLayoutParams();
		final RelativeLayout.LayoutParams paramsB = (RelativeLayout.LayoutParams) animBottom.getLayoutParams();
		final RelativeLayout.LayoutParams paramsL = (RelativeLayout.LayoutParams) animLeft.getLayoutParams();

		// Counting down (start > end) begins from full borders and shrinks them; counting up
		// begins from zero and grows them. Both set the sizes before the container is shown.
		if(start > end)
		{
			paramsT.height = topH;
			paramsR.width = rightW;
			paramsB.height = bottomH;
			paramsL.width = leftW;

			animTop.setLayoutParams(paramsT);
			animRight.setLayoutParams(paramsR);
			animBottom.setLayoutParams(paramsB);
			animLeft.setLayoutParams(paramsL);
		}
		else
		{
			paramsT.height = 0;
			paramsR.width = 0;
			paramsB.height = 0;
			paramsL.width = 0;

			animTop.setLayoutParams(paramsT);
			animRight.setLayoutParams(paramsR);
			animBottom.setLayoutParams(paramsB);
			animLeft.setLayoutParams(paramsL);
		}

		animContainer.setVisibility(View.VISIBLE);

		// start and end must differ, because a divider of 0 would throw ArithmeticException in the
		// step divisions; both callers pass 0 and 100.
		int divider = Math.abs(end - start);
		int factor = 1;

		final int stepTop = factor * (topH / divider);
		final int stepRight = factor * (rightW / divider);
		final int stepBottom = factor * (bottomH / divider);
		final int stepLeft = factor * (leftW / divider);

		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
				int v = (Integer)valueAnimator.getAnimatedValue();
				paramsT.height = stepTop * v;
				paramsR.width = stepRight * v;
				paramsB.height = stepBottom * v;
				paramsL.width = stepLeft * v;

				animTop.setLayoutParams(paramsT);
				animRight.setLayoutParams(paramsR);
				animBottom.setLayoutParams(paramsB);
				animLeft.setLayoutParams(paramsL);
			}
		});
		// Hides the container and then forwards only the end event to the caller's listener; the
		// start, cancel and repeat events are not passed on.
		animator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{

			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				animContainer.setVisibility(View.GONE);
				listener.onAnimationEnd(animator);
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{

			}
		});
		animator.start();
	}

	/**
	 * Reads through the static instance, so it needs an activity to have been created.
	 */
	public static boolean isVideoPlaying()
	{
		return instance.player.isPlaying();
	}

	/**
	 * Rewinds and stops the last created activity's player; it does nothing if there is none yet.
	 */
	public static void stopPlayer()
	{
		if(instance != null && instance.player != null)
		{
			instance.player.seekTo(0);
			instance.player.stopPlayback();
		}
	}

	/**
	 * Returns 0 before any instance exists; otherwise returns the default display's widthPixels.
	 */
	public static int screenWidth()
	{
		int w = 0;
		if(instance != null)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			w = metrics.widthPixels;
		}

		return w;
	}
}
