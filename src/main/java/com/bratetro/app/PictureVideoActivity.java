/*
 * Full-screen viewer for one image or one video, chosen by the intent extras "type", "image" and
 * "video". A value that contains a slash is used as is, and for videos it is treated as a local
 * file. Any other value is a name resolved against the server. Videos are then streamed from the
 * API URL plus "chats/videos/" with a Bearer access token, and images are loaded through Glide
 * from Utils.urlImage. Video playback starts only once the player is prepared, behind a
 * cancellable loading dialog that the prepared and error listeners close.
 */
package com.bratetro.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bratetro.app.utils.AppPreferences;
import com.bratetro.app.utils.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

public class PictureVideoActivity extends AppCompatActivity
{
	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.bottomView)
	View bottomView;

	@BindView(R.id.imageContent)
	ImageView imageContent;

	@BindView(R.id.videoContent)
	VideoView videoContent;

	@BindView(R.id.imgExit)
	RelativeLayout imgExit;

	/**
	 * Created by openDialog on both video paths before the listeners are set, so it is non-null
	 * whenever they run.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_video);
		ButterKnife.bind(this);

		imgExit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Stays empty when the intent has no extras, so neither branch below runs. getStringExtra
		// can still return null, which is why there is a separate null check.
		String type = "";

		if (getIntent().getExtras() != null)
		{
			type = getIntent().getStringExtra("type");
		}

		if (type != null)
		{
			if (type.equals("video"))
			{
				if (getIntent().getStringExtra("video") != null)
				{
					String url = getIntent().getStringExtra("video");

					Log.d("URL VIDEO", url);

					videoContent.setVisibility(View.VISIBLE);
					imageContent.setVisibility(View.GONE);

					videoContent.setMediaController(new MediaController(this));

					// Example: "/storage/a.mp4" plays as a local file, while "a.mp4" becomes
					// getApiUrl() followed by "chats/videos/a.mp4".
					if (url.contains("/"))
					{
						videoContent.setVideoURI(Uri.fromFile(new File(url)));

						openDialog();
					}

					else
					{
						// Gives AppPreferences a context before the token and API URL are read
						// from it.
						AppPreferences.setContext(this);

						AppPreferences appPreferences = new AppPreferences();

						String accessToken = appPreferences.getTokenAccess();

						// Capacity 1 because exactly one header is sent.
						HashMap<String, String> headers = new HashMap<>(1);
						headers.put("Authorization", "Bearer " + accessToken);

						openDialog();

						videoContent.setVideoURI(Uri.parse(appPreferences.getApiUrl().concat("chats/videos/").concat(url)));

						// VideoView has no public API for request headers, so they are set via reflection
						try
						{
							Field headersField = VideoView.class.getDeclaredField("mHeaders");
							headersField.setAccessible(true);
							// If the field lookup fails, the exception is only printed and the
							// stream is requested without the Authorization header.
							headersField.set(videoContent, headers);
						}

						catch(Exception e)
						{
							e.printStackTrace();
						}
					}

					// setVideoURI does not start playback; it begins here once the media is
					// prepared, after the loading dialog is closed.
					videoContent.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
					{
						@Override
						public void onPrepared(MediaPlayer mediaPlayer)
						{
							progressDialog.dismiss();
							videoContent.start();
						}
					});

					videoContent.setOnErrorListener(new MediaPlayer.OnErrorListener()
					{
						@Override
						public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
						{
							Log.d("ERROR MEDIAPLAYER", " " + what);

							if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
							{
								infoDialog();
							}
							progressDialog.dismiss();

							// Returning true marks the error as handled, so no completion callback
							// follows. Only MEDIA_ERROR_UNKNOWN shows the dialog; every code closes
							// the loading one.
							return true;
						}
					});
				}
			}

			else if (type.equals("image"))
			{
				if (getIntent().getStringExtra("image") != null)
				{
					String url = getIntent().getStringExtra("image");

					Log.d("URL IMAGE", url);

					// A slash means a full path or URL that Glide loads as is; a bare name is
					// first turned into a URL by Utils.urlImage. DiskCacheStrategy.ALL keeps both
					// the source and the cropped result in the disk cache.
					if (url.contains("/"))
					{
						Glide.with(this).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageContent);
					}

					else
					{
						Glide.with(this).load(Utils.urlImage(url)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageContent);
					}
				}
			}
		}
	}

	/**
	 * Shows an indeterminate, cancelable dialog. Cancelling it dismisses it and calls
	 * onBackPressed, which leaves the viewer rather than waiting for the video.
	 */
	private void openDialog()
	{
		progressDialog = ProgressDialog.show(this, "", "Cargando vídeo...", true, true, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
				onBackPressed();
			}
		});
	}

	/**
	 * Tells the user the video has been removed on the server side; it is shown only for
	 * MEDIA_ERROR_UNKNOWN. From Lollipop on it uses the Material alert theme, and earlier versions
	 * use the default dialog theme.
	 */
	private void infoDialog()
	{
		AlertDialog.Builder builder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
		}

		else
		{
			builder = new AlertDialog.Builder(this);
		}

		builder.setTitle("Vídeo eliminado")
				.setMessage("El vídeo ya ha sido eliminado por la parte del servidor")
				.setPositiveButton("aceptar", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setIcon(android.R.drawable.ic_dialog_info).show();
	}
}
