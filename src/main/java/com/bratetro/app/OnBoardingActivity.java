/*
 * Runs a four-page onboarding pager with a dot indicator and leaves the screen when the last page
 * is selected. The "aboutApp" intent extra decides where it goes next. "settings" returns to
 * MainActivity. A missing extra counts as "normal", which turns onboarding off in preferences and
 * opens LoginNumberActivity. With any other value the user stays on the last page. The window is
 * marked secure, so its content is kept out of screenshots and non-secure displays.
 */
package com.bratetro.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratetro.app.adapters.AdapterOnBoarding;
import com.bratetro.app.ui.OnBoardingFragment;
import com.bratetro.app.utils.AppPreferences;

import me.relex.circleindicator.CircleIndicator;

/**
 *   This class contains the methods for create the logic of onboarding screen
 */
public class OnBoardingActivity extends FragmentActivity
{
	private Context context;

	@BindView(R.id.pager)
	ViewPager viewPager;

	@BindView(R.id.circleIndicator)
	CircleIndicator circleIndicator;

	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_boarding);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		// Binding must come after setContentView so the pager and indicator exist when they are
		// looked up.
		ButterKnife.bind(this);

		context = getApplicationContext();

		intent = getIntent();
		String statusApp = intent.getStringExtra("aboutApp");

		// A launch without the extra follows the first-run path.
		if (statusApp == null){ statusApp = "normal"; }

		AdapterOnBoarding adapter = new AdapterOnBoarding(getSupportFragmentManager());

		adapter.addFragment(OnBoardingFragment.newInstance(R.drawable.fondo_onboarding_1, 0, statusApp));
		adapter.addFragment(OnBoardingFragment.newInstance(R.drawable.fondo_onboarding_2, 1, statusApp));
		adapter.addFragment(OnBoardingFragment.newInstance(R.drawable.fondo_onboarding3, 2, statusApp));

		// Unlike the three pages above, this page passes a color value rather than a drawable id
		// as its first argument. Its index, 3, is the one the page listener treats as the end.
		adapter.addFragment(OnBoardingFragment.newInstance(getResources().getColor(R.color.colorWhite), 3, statusApp));

		viewPager.setAdapter(adapter);

		// The indicator reads its page count from the adapter, so it is attached only after
		// setAdapter.
		circleIndicator.setViewPager(viewPager);

		// Copied into a final local so the anonymous listener can read it.
		final String finalStatusApp = statusApp;
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position)
			{
				// Selecting page index 3, whether by swipe or programmatically, ends the flow. The
				// two status checks below can never both match, since one string cannot equal both
				// values.
				if (position == 3)
				{
						if (finalStatusApp.equals("settings"))
						{
							Intent intent = new Intent(OnBoardingActivity.this, MainActivity.class);
							// CLEAR_TOP removes any activities above an existing MainActivity in
							// the task, so going back does not stack another copy on top of them.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}

						if (finalStatusApp.equals("normal"))
						{
							AppPreferences preferences = new AppPreferences();
							//Onboarding is not shown again
							preferences.setOnboarding(false);

							Intent intent = new Intent(OnBoardingActivity.this, LoginNumberActivity.class);
							startActivity(intent);
							finish();
						}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
}
