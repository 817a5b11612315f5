/*
 * Shows a seven-page portrait tutorial of full-screen slide images in a ViewPager, moved by taps,
 * swipes, or the previous, next and skip buttons. The field currentPage holds the shared position:
 * each button and the tap handler change it and then move the pager, while the page-change
 * listener writes back whatever page a swipe lands on. updateNavButtons shows or hides buttons
 * from that position. Going past the last page, or skipping from it, records through LBUtil that
 * the tutorial was shown and closes the activity with a slide-up transition.
 */
package com.nortafen.listbliss;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortafen.listbliss.util.LBUtil;

import shopping.list.grocery.recipes.coupons.R;

public class TutorialActivity extends LBActivity {

	// number of tutorial pages
	private static int pageCount = 7;
	private ViewPager pager;
	private Button nextButton;
	private Button previousButton;

	private TextView skipButton;
	private TutorialAdapter adapter;
	/**
	 * Zero-based index of the page shown; it briefly reaches pageCount when the next button steps
	 * past the last page.
	 */
	int currentPage = 0;



	private void setupViews() {
		pager = (ViewPager) findViewById(R.id.tutorial);
		currentPage = 0;
		// A confirmed single tap acts like next, except on the last page (index 6 with seven
		// pages), where it goes through handleSkip, which records the tutorial as shown and
		// finishes.
		final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if(currentPage >= getPageCount() - 1) {
					handleSkip(TutorialActivity.this);
				}
				else {
					getPager(TutorialActivity.this).setCurrentItem(++currentPage, true);
				}
				return false;
			}
		});

		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// delegate the touch event to our little gesture detector
				gestureDetector.onTouchEvent(event);
				// Returning false lets the ViewPager still handle the same events, so swipes keep
				// working alongside tap detection.
				return false;
			}
		});
		// setup previous button
		previousButton = (Button) findViewById(R.id.previousPage);
		previousButton.setVisibility(View.GONE);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(true);
				currentPage -= 1;
				updateNavButtons(TutorialActivity.this);
				TutorialActivity.this.getPager(TutorialActivity.this).setCurrentItem(currentPage, true);
				v.setEnabled(true);
			}
		});

		// setup next button
		nextButton = (Button) findViewById(R.id.nextPage);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				currentPage += 1;
				updateNavButtons(TutorialActivity.this);

				// With seven pages, pressing next on page 6 makes currentPage 7, which is past the
				// last index, so the tutorial is marked shown and the activity closes.
				if(currentPage > getPageCount() - 1) {
					// time to finish up
					TutorialActivity.this.finish();
					LBUtil.markTutorialShown(TutorialActivity.this);
					TutorialActivity.this.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
					TutorialActivity.this.finish();
				}
				TutorialActivity.this.getPager(TutorialActivity.this).setCurrentItem(currentPage, true);
				v.setEnabled(true);
			}
		});

		// skip jumps to the last page, or finishes when already there
		skipButton = (TextView) findViewById(R.id.skipTutorial);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleSkip(TutorialActivity.this);
			}
		});
		adapter = new TutorialAdapter();
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentPage, true);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}

			@Override
			public void onPageSelected(int i) {
				// Keeps currentPage in step with swipes, which do not pass through the button
				// handlers.
				currentPage = i;
				updateNavButtons(TutorialActivity.this);
			}
		});
	}

	static ViewPager getPager(TutorialActivity activity) {
		return activity.pager;
	}

	static void updateNavButtons(TutorialActivity activity) {
		activity.updateNavButtons();
	}

	static void handleSkip(TutorialActivity activity) {
		activity.jumpToLastPage();
	}

	private class TutorialAdapter extends PagerAdapter {
		int[] slideImages = {
				R.drawable.slide1_bg,
				R.drawable.slide2_bg,
				R.drawable.slide3_bg,
				R.drawable.slide4_bg,
				R.drawable.slide5_bg,
				R.drawable.slide6_bg,
				R.drawable.slide7_bg
		};

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return TutorialActivity.getPageCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflates a fresh page for each position and picks its slide by index; addView at 0
			// puts it first among the pager's children, and destroyItem removes the same view
			// object.
			LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.tutorial_view, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.tutorialImage);
			imageView.setImageResource(slideImages[position]);
			((ViewPager) container).addView(view, 0);

			return view;
		}

	}

	/**
	 * Only changes visibility: the first page hides previous, the last page hides skip, and middle
	 * pages show all three buttons.
	 */
	private void updateNavButtons() {
		if(currentPage == 0 ) {
			// the first page
			skipButton.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.GONE);
		}
		else if(currentPage == pageCount - 1) {
			// the last page
			nextButton.setVisibility(View.VISIBLE);
			skipButton.setVisibility(View.GONE);
			previousButton.setVisibility(View.VISIBLE);
		}
		else {
			skipButton.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	private void jumpToLastPage() {
		// Reached from skip and from a tap on the last page: on the last page it records the
		// tutorial as shown and finishes; otherwise it sets currentPage to the last index and
		// scrolls there, e.g. from page 2 straight to page 6.
		if(currentPage >= pageCount - 1) {
			// mark this as finished
			LBUtil.markTutorialShown(this);
			this.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
			TutorialActivity.this.finish();
		}
		else {
			currentPage = pageCount - 1;
			nextButton.setVisibility(View.VISIBLE);
			pager.setCurrentItem(currentPage, true);
		}
	}

	static int getPageCount() {
		return pageCount;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before setupViews, since that method looks views up by id; orientation
		// is then fixed to portrait and the window fills the screen.
		this.setPageName("TUTORIAL_PAGE");
		this.setContentView(R.layout.activity_tutorial);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setupViews();

		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
