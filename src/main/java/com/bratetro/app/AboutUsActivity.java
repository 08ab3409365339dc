/*
 * Shows the about-us screen: once the layout is set, its views are bound, the title and content
 * get the Lato typeface, and the exit image closes the screen.
 */
package com.bratetro.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratetro.app.utils.Fonts;

public class AboutUsActivity extends AppCompatActivity
{
	@BindView(R.id.imgExit)
	ImageView imgExit;

	@BindView(R.id.aboutUsTitle)
	TextView aboutUsTitle;

	@BindView(R.id.aboutUsContent)
	TextView aboutUsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		// Binding has to follow setContentView, because the fields are looked up in the inflated
		// layout and would stay null before it.
		ButterKnife.bind(this);

		aboutUsTitle.setTypeface(Fonts.getLato(this));
		aboutUsContent.setTypeface(Fonts.getLato(this));

		imgExit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
