/*
 * Fills AboutUsActivity's three view fields from a view tree and nulls them again in unbind. The
 * binding holds its target until unbind, which may run only once.
 */
package com.bratetro.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the exit button, title and content views of the about-us screen.
 */
public class AboutUsActivity_ViewBinding implements Unbinder
{
	private AboutUsActivity target;

	@UiThread
	public AboutUsActivity_ViewBinding(AboutUsActivity target)
	{
		// With no explicit root, views are searched in the activity window's decor view, so the
		// content view must already be set.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public AboutUsActivity_ViewBinding(AboutUsActivity target, View source)
	{
		this.target = target;

		target.imgExit = Utils.findRequiredViewAsType(source, R.id.imgExit, "field 'imgExit'", ImageView.class);
		target.aboutUsTitle = Utils.findRequiredViewAsType(source, R.id.aboutUsTitle, "field 'aboutUsTitle'", TextView.class);
		target.aboutUsContent = Utils.findRequiredViewAsType(source, R.id.aboutUsContent, "field 'aboutUsContent'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		AboutUsActivity target = this.target;
		// A second unbind fails here, because the first one nulled the target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.imgExit = null;
		target.aboutUsTitle = null;
		target.aboutUsContent = null;
	}
}
