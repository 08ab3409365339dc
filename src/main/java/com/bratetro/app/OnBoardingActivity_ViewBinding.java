/*
 * Assigns OnBoardingActivity's pager and indicator fields from its layout and clears them in
 * unbind. The one-argument constructor searches the window's decor view. The two-argument one
 * searches any given root and throws if either view is missing or has the wrong class.
 */
package com.bratetro.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.relex.circleindicator.CircleIndicator;

public class OnBoardingActivity_ViewBinding implements Unbinder
{
	private OnBoardingActivity target;

	@UiThread
	public OnBoardingActivity_ViewBinding(OnBoardingActivity target)
	{
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public OnBoardingActivity_ViewBinding(OnBoardingActivity target, View source)
	{
		this.target = target;

		target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
		target.circleIndicator = Utils.findRequiredViewAsType(source, R.id.circleIndicator, "field 'circleIndicator'", CircleIndicator.class);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		OnBoardingActivity target = this.target;
		// Calling unbind twice throws, because the first call set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.viewPager = null;
		target.circleIndicator = null;
	}
}
