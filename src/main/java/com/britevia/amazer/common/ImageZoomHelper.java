/*
 * Handles a pinch gesture on the view last passed to the static setTarget. The caller must feed
 * touch events to onTouchEvent. On the first two-pointer event it moves that view out of its
 * parent into a fullscreen translucent dialog, at the same window position, and leaves a
 * placeholder holding a snapshot in its old slot. Later two-pointer events scale the view by the
 * change in finger distance and move it with the fingers' midpoint, while a black background fades
 * in. Any event with another pointer count animates the view back to scale 1 and its start
 * position. restoreView then returns it to its original index and params and closes the dialog,
 * and listeners hear about the start and the end.
 */
package com.britevia.amazer.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.britevia.amazer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Zooms a view with a two-finger pinch inside a fullscreen dialog and animates it back on release.
 */
public class ImageZoomHelper {
	/**
	 * Static, so it is shared by every helper instance; the last setTarget call wins, and nothing
	 * here clears it after a zoom.
	 */
	private static View sharedView;

	/**
	 * The view's index in its parent, so it goes back into the same slot.
	 */
	private int childIndex;
	private View zoomedView = null;
	private ViewGroup parentView;
	private FrameLayout.LayoutParams zoomLayoutParams;
	private ViewGroup.LayoutParams originalLayoutParams;
	/**
	 * Keeps the view's slot and size in the parent while the view sits in the dialog.
	 */
	private View placeholderView;
	/**
	 * Window coordinates at zoom start; these are both the starting margins in the dialog and the
	 * target of the return animation.
	 */
	private int[] viewLocation;
	/**
	 * Finger distance at zoom start; the scale is worked out relative to it.
	 */
	private double initialDistance;
	private int[] initialCenter;
	/**
	 * Pivot in view-local coordinates, taken from the first pointer at zoom start.
	 */
	private int pivotX = 0;
	private int pivotY = 0;
	/**
	 * Stops a second return animation from starting while one is running.
	 */
	private boolean animating = false;
	private View backgroundView;
	private Dialog dialog;

	private List<ZoomListener> listeners = new ArrayList<>();

	public interface ZoomListener {
		void onZoomStart(View view);
		void onZoomEnd(View view);
	}

	public void addZoomListener(ZoomListener listener) {
		listeners.add(listener);
	}

	/**
	 * Weak, so the helper does not keep the Activity alive; once the Activity is collected,
	 * onTouchEvent ignores every event.
	 */
	private WeakReference<Activity> activityRef;

	public ImageZoomHelper(Activity activity) {
		activityRef = new WeakReference<>(activity);
	}

	/**
	 * Margins inside the dialog's FrameLayout position the view; fractional values are truncated.
	 */
	void setZoomOffset(float x, float y) {
		if (zoomedView != null && zoomLayoutParams != null) {
			zoomLayoutParams.leftMargin = (int) (x);
			zoomLayoutParams.topMargin = (int) (y);
			zoomedView.setLayoutParams(zoomLayoutParams);
		}
	}

	/**
	 * Clearing zoomedView last marks that no zoom is active, so the next two-pointer event starts
	 * a new one.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		backgroundView = null;
		clearZoomedView();
	}

	private void restoreView() {
		// Listeners are told before the view is detached, while zoomedView is still set.
		notifyListeners(zoomedView, false);

		if (zoomedView != null) {
			zoomedView.setVisibility(View.VISIBLE);

			zoomedView.setDrawingCacheEnabled(true);
			BitmapDrawable d = new BitmapDrawable(zoomedView.getResources(), Bitmap.createBitmap(zoomedView.getDrawingCache()));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				placeholderView.setBackground(d);
			} else {
				placeholderView.setBackgroundDrawable(d);
			}

			// At this point the parent is the dialog's FrameLayout.
			ViewGroup zoomPlaceholderParent = (ViewGroup) zoomedView.getParent();
			zoomPlaceholderParent.removeView(zoomedView);
			// The placeholder sits at childIndex, so adding the view at that index puts it just
			// before the placeholder; removing the placeholder then leaves the view exactly at
			// childIndex.
			parentView.addView(zoomedView, childIndex, originalLayoutParams);
			parentView.removeView(placeholderView);
			// dismissDialog() clears zoomedView, so keep a reference for the final invalidate
			View restoredView = zoomedView;
			restoredView.setDrawingCacheEnabled(false);

			dismissDialog();
			restoredView.invalidate();
		} else {
			dismissDialog();
		}

		// Cleared only here, which allows the next release to animate.
		animating = false;
	}

	/**
	 * Euclidean distance; note the argument order x1, x2, y1, y2.
	 */
	private double distance(double x1, double x2, double y1, double y2) {
		return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	}

	private void clearZoomedView() {
		if (zoomedView != null) {
			zoomedView.invalidate();
			zoomedView = null;
		}
	}

	private void notifyListeners(View target, boolean forward) {
		for (ZoomListener listener : listeners) {
			if (forward) {
				listener.onZoomStart(target);
			} else {
				listener.onZoomEnd(target);
			}
		}
	}

	/**
	 * Sets the view that will be zoomed.
	 *
	 * @param v the view to zoom
	 */
	public static void setTarget(View v) {
		v.setTag(R.id.zoomable, new Object());
		// Only one target is held at a time.
		sharedView = v;
	}

	/**
	 * Linear interpolation: lerp 0 gives the initial values and 1 the final ones. For example, a
	 * scale going from 2 to 1 at lerp 0.5 gives 1.5. Note that initialY comes before initialX.
	 */
	private void applyZoom(float lerp,
	                       float initialY,
	                       float initialX,
	                       int initialLeftMargin,
	                       int initialTopMargin,
	                       float finalScaleX,
	                       float finalScaleY,
	                       int finalLeftMargin,
	                       int finalTopMargin) {

		zoomedView.setScaleX(initialX + (finalScaleX - initialX) * lerp);
		zoomedView.setScaleY(initialY + (finalScaleY - initialY) * lerp);
		setZoomOffset(initialLeftMargin + (finalLeftMargin - initialLeftMargin) * lerp,
				initialTopMargin + (finalTopMargin - initialTopMargin) * lerp);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		Activity activity = activityRef.get();
		if (null == activity) return false;

		Log.e("appdev.touch", "ev.getPointerCount()  = " + ev.getPointerCount());

		// Exactly two pointers drive the zoom; one pointer or three or more go to the return
		// branch.
		switch (ev.getPointerCount()) {
			case 2: {
				if (zoomedView != null) {
					MotionEvent.PointerCoords coords1 = new MotionEvent.PointerCoords();
					ev.getPointerCoords(0, coords1);
					MotionEvent.PointerCoords coords2 = new MotionEvent.PointerCoords();
					ev.getPointerCoords(1, coords2);
					int[] center = new int[]{(int) ((coords2.x + coords1.x) / 2), (int) ((coords2.y + coords1.y) / 2)};
					// Truncated to whole pixels, like initialDistance.
					double distance = (int) distance(coords1.x, coords2.x, coords1.y, coords2.y);

					// A relative change: fingers that started 200 px apart and are now 300 px
					// apart give alpha 0.5 and scale 1.5, while 100 px gives scale 0.5.
					double alpha = (distance - initialDistance) / initialDistance;
					zoomedView.setPivotX(this.pivotX);
					zoomedView.setPivotY(this.pivotY);
					zoomedView.setScaleX((float) (1 + alpha));
					zoomedView.setScaleY((float) (1 + alpha));
					// The view keeps its start location plus however far the finger midpoint has
					// moved since the zoom began.
					setZoomOffset(viewLocation[0] + (center[0] - initialCenter[0]),
							viewLocation[1] + (center[1] - initialCenter[1]));
					// The background darkens with the zoom: scale 1.5 gives alpha 0.0625.
					backgroundView.setAlpha((float)(alpha / 8));
					return true;
				} else {
					// A zoom only starts if setTarget has supplied a view.
					View v = sharedView;

					if (v != null) {
						zoomedView = v;

						// Find the location in the window
						viewLocation = new int[2];
						v.getLocationInWindow(viewLocation);

						// Set dialog
						FrameLayout frameLayout = new FrameLayout(v.getContext());
						backgroundView = new View(v.getContext());
						backgroundView.setBackgroundColor(Color.BLACK);
						// Starts fully transparent; the pinch raises it.
						backgroundView.setAlpha(0.0f);
						frameLayout.addView(backgroundView, new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
						dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialog.addContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						dialog.show();

						// Init params & placeholder
						parentView = (ViewGroup) zoomedView.getParent();
						childIndex = parentView.indexOfChild(zoomedView);
						originalLayoutParams = zoomedView.getLayoutParams();
						// The view keeps its on-screen size inside the dialog; only its scale
						// changes.
						zoomLayoutParams = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
						zoomLayoutParams.leftMargin = viewLocation[0];
						zoomLayoutParams.topMargin = viewLocation[1];
						placeholderView = new View(activity);

						// Operate view
						zoomedView.setDrawingCacheEnabled(true);
						BitmapDrawable d = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(zoomedView.getDrawingCache()));
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							placeholderView.setBackground(d);
						} else {
							placeholderView.setBackgroundDrawable(d);
						}
						// The placeholder is inserted before the view is removed, so the siblings
						// keep their positions.
						parentView.addView(placeholderView, childIndex, originalLayoutParams);
						parentView.removeView(zoomedView);

						// Add original view to dialog
						frameLayout.addView(zoomedView, zoomLayoutParams);

						// Runs after the move and drops the placeholder's snapshot and the drawing
						// cache. The dialog check skips this if the zoom ended before the runnable
						// ran.
						zoomedView.post(new Runnable() {
							@Override
							public void run() {
								if (dialog != null) {
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
										placeholderView.setBackgroundDrawable(null); // deprecated
									} else {
										placeholderView.setBackground(null);
									}

									zoomedView.setDrawingCacheEnabled(false);
								}
							}
						});

						MotionEvent.PointerCoords coords1 = new MotionEvent.PointerCoords();
						ev.getPointerCoords(0, coords1);
						MotionEvent.PointerCoords coords2 = new MotionEvent.PointerCoords();
						ev.getPointerCoords(1, coords2);
						// Baselines for the scale and the midpoint translation of later events.
						initialDistance = (int) distance(coords1.x, coords2.x, coords1.y, coords2.y);
						initialCenter = new int[]{(int) ((coords2.x + coords1.x) / 2), (int) ((coords2.y + coords1.y) / 2)};
						// getRawX and getRawY give the first pointer's screen position;
						// subtracting the view's window location makes it view-local.
						this.pivotX = (int) ev.getRawX() - viewLocation[0];
						this.pivotY = (int) ev.getRawY() - viewLocation[1];

						notifyListeners(zoomedView, true);
						return true;
					}
				}
			}
			// Reached when no zoom is active and no target is set; the event is reported as
			// unhandled.
			break;
			default: {
				// Not exactly two pointers: return to the initial position

				if (zoomedView != null && !animating) {
					animating = true;
					final float initialY = zoomedView.getScaleY();
					final float initialX = zoomedView.getScaleX();
					// The animation starts from wherever the pinch left the view.
					final int initialLeftMargin = zoomLayoutParams.leftMargin;
					final int initialTopMargin = zoomLayoutParams.topMargin;

					final float initialBackProgress = backgroundView.getAlpha();
					final float finalBackProgress = 0;
					final float finalX = 1;
					final float finalY = 1;
					final int finalLeftMargin = viewLocation[0];
					final int finalTopMargin = viewLocation[1];

					final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
					// Uses the platform's short animation duration.
					animator.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));

					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float lerp = animation.getAnimatedFraction();

							// Guarded because restoreView clears zoomedView.
							if (zoomedView != null) {
								applyZoom(lerp,
										initialY, initialX,
										initialLeftMargin, initialTopMargin,
										finalX, finalY,
										finalLeftMargin, finalTopMargin
								);
							}

							if (backgroundView != null) {
								backgroundView.setAlpha(
										initialBackProgress + (finalBackProgress - initialBackProgress) * lerp);
							}
						}
					});

					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationCancel(Animator animation) {
							super.onAnimationCancel(animation);
							finish();
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							finish();
						}

						// Called on end and on cancel; it snaps to the final values so an
						// interrupted animation still ends at scale 1, and restoreView resets the
						// animating flag.
						void finish() {
							// Ensure we hit the end point.
							if (zoomedView != null) {
								applyZoom(1,
										initialY, initialX,
										initialLeftMargin, initialTopMargin,
										finalX, finalY,
										finalLeftMargin, finalTopMargin
								);
							}

							restoreView();
							animator.removeAllListeners();
							animator.removeAllUpdateListeners();
						}
					});
					animator.start();
					return true;
				}
			}
			break;
		}

		// Unhandled events return false, so the caller can pass them on.
		return false;
	}
}
