/*
 * Connects MainActivity's view fields to the views in its layout, and disconnects them again. The
 * two-argument constructor looks up each view by id under a given root view and stores it in the
 * matching field of the activity. It throws if a view is missing or has the wrong class. The
 * one-argument form uses the window's decor view as that root. It also puts a debounced click
 * handler on the send view and keeps that view in sendView so unbind can remove the handler.
 * unbind may run only once; after it, every field it bound on the activity is null.
 */
package com.bratetro.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratetro.app.utils.chat.chatmessageview.views.MessageView;

public class MainActivity_ViewBinding implements Unbinder
{
	/**
	 * The activity whose fields are filled. unbind sets this to null, and a second unbind call
	 * uses that to detect it has already run.
	 */
	private MainActivity target;

	/**
	 * The send view as found by id. It is kept apart from target.send so unbind can still remove
	 * its click listener after that field has been cleared.
	 */
	private View sendView;

	@UiThread
	public MainActivity_ViewBinding(MainActivity target)
	{
		// Searches the whole window, so the activity's content view must already be set. Without
		// it, every required lookup below throws.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public MainActivity_ViewBinding(final MainActivity target, View source)
	{
		this.target = target;

		target.listMessages = Utils.findRequiredViewAsType(source, R.id.messagesList, "field 'listMessages'", MessageView.class);
		target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", EditText.class);
		// Looked up once as a plain View because it serves two roles: it fills the send field and
		// it is the click target that calls onViewClicked.
		View view = Utils.findRequiredView(source, R.id.send, "field 'send' and method 'onViewClicked'");
		target.send = Utils.castView(view, R.id.send, "field 'send'", ImageView.class);
		sendView = view;
		// DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap on send
		// calls onViewClicked only once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onViewClicked();
			}
		});
		// The remaining lookups are independent of each other. If an id is missing or a view has
		// the wrong class, the constructor throws, and the fields assigned before that point stay
		// set.
		target.relative = Utils.findRequiredViewAsType(source, R.id.relative, "field 'relative'", RelativeLayout.class);
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.attachFile = Utils.findRequiredViewAsType(source, R.id.attach_file, "field 'attachFile'", ImageView.class);
		target.videoLinearLayout = Utils.findRequiredViewAsType(source, R.id.video_linear_layout, "field 'videoLinearLayout'", LinearLayout.class);
		target.galeriaLinearLayout = Utils.findRequiredViewAsType(source, R.id.galeria_linear_layout, "field 'galeriaLinearLayout'", LinearLayout.class);
		target.bottomSheetChat = Utils.findRequiredViewAsType(source, R.id.bottomSheetChat, "field 'bottomSheetChat'", LinearLayout.class);
		target.settings = Utils.findRequiredViewAsType(source, R.id.settings, "field 'settings'", ImageView.class);
		target.badgeNumber = Utils.findRequiredViewAsType(source, R.id.badgeNumber, "field 'badgeNumber'", TextView.class);
		target.contentBadge = Utils.findRequiredViewAsType(source, R.id.contentBadge, "field 'contentBadge'", RelativeLayout.class);
		target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
		target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
		target.menuRequest = Utils.findRequiredViewAsType(source, R.id.menu_request, "field 'menuRequest'", LinearLayout.class);
		target.badgeNumberMenu = Utils.findRequiredViewAsType(source, R.id.badgeNumberMenu, "field 'badgeNumberMenu'", TextView.class);
		target.contentBadgeMenu = Utils.findRequiredViewAsType(source, R.id.contentBadgeMenu, "field 'contentBadgeMenu'", RelativeLayout.class);
		target.menuDeleteChat = Utils.findRequiredViewAsType(source, R.id.menu_delete_chat, "field 'menuDeleteChat'", LinearLayout.class);
		target.menuAboutUs = Utils.findRequiredViewAsType(source, R.id.menu_about_us, "field 'menuAboutUs'", LinearLayout.class);
		target.menuPolicity = Utils.findRequiredViewAsType(source, R.id.menu_policity, "field 'menuPolicity'", LinearLayout.class);
		target.menuAboutApp = Utils.findRequiredViewAsType(source, R.id.menu_about_app, "field 'menuAboutApp'", LinearLayout.class);
		target.menuFacebook = Utils.findRequiredViewAsType(source, R.id.menu_facebook, "field 'menuFacebook'", ImageView.class);
		target.menuTwitter = Utils.findRequiredViewAsType(source, R.id.menu_twitter, "field 'menuTwitter'", ImageView.class);
		target.tvMenuRequest = Utils.findRequiredViewAsType(source, R.id.tv_menu_request, "field 'tvMenuRequest'", TextView.class);
		target.tvMenuDeleteChat = Utils.findRequiredViewAsType(source, R.id.tv_menu_delete_chat, "field 'tvMenuDeleteChat'", TextView.class);
		target.tvMenuAboutUs = Utils.findRequiredViewAsType(source, R.id.tv_menu_about_us, "field 'tvMenuAboutUs'", TextView.class);
		target.tvMenuPolicity = Utils.findRequiredViewAsType(source, R.id.tv_menu_policity, "field 'tvMenuPolicity'", TextView.class);
		target.tvMenuAboutApp = Utils.findRequiredViewAsType(source, R.id.tv_menu_about_app, "field 'tvMenuAboutApp'", TextView.class);
		target.cameraLinearLayout = Utils.findRequiredViewAsType(source, R.id.camera_linear_layout, "field 'cameraLinearLayout'", LinearLayout.class);
		target.directVideoLayout = Utils.findRequiredViewAsType(source, R.id.direct_video_layout, "field 'directVideoLayout'", LinearLayout.class);
		target.chatWindow = Utils.findRequiredViewAsType(source, R.id.chatWindow, "field 'chatWindow'", RelativeLayout.class);
		target.titleApp = Utils.findRequiredViewAsType(source, R.id.title_app, "field 'titleApp'", ImageView.class);
		target.subtitleApp = Utils.findRequiredViewAsType(source, R.id.subtitle_app, "field 'subtitleApp'", TextView.class);
		target.splash = Utils.findRequiredViewAsType(source, R.id.splash, "field 'splash'", RelativeLayout.class);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		// Copied into a local so the fields can still be cleared after this.target has been set to
		// null.
		MainActivity target = this.target;
		// A second call to unbind fails here because the first call set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling every view field lets the view hierarchy be freed even while the activity object
		// itself is still referenced.
		target.listMessages = null;
		target.msg = null;
		target.send = null;
		target.relative = null;
		target.toolbar = null;
		target.attachFile = null;
		target.videoLinearLayout = null;
		target.galeriaLinearLayout = null;
		target.bottomSheetChat = null;
		target.settings = null;
		target.badgeNumber = null;
		target.contentBadge = null;
		target.navigationView = null;
		target.drawerLayout = null;
		target.menuRequest = null;
		target.badgeNumberMenu = null;
		target.contentBadgeMenu = null;
		target.menuDeleteChat = null;
		target.menuAboutUs = null;
		target.menuPolicity = null;
		target.menuAboutApp = null;
		target.menuFacebook = null;
		target.menuTwitter = null;
		target.tvMenuRequest = null;
		target.tvMenuDeleteChat = null;
		target.tvMenuAboutUs = null;
		target.tvMenuPolicity = null;
		target.tvMenuAboutApp = null;
		target.cameraLinearLayout = null;
		target.directVideoLayout = null;
		target.chatWindow = null;
		target.titleApp = null;
		target.subtitleApp = null;
		target.splash = null;

		// Removes the listener first, because its anonymous class holds the activity, then drops
		// the stored view.
		sendView.setOnClickListener(null);
		sendView = null;
	}
}
