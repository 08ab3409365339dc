/*
 * Runs the chat screen. On create it routes the user to onboarding, to login, or to the chat,
 * based on stored preferences and a server chat check, and then builds the message list, the
 * attachment bottom sheet and a right-side drawer. Messages come in through
 * DataManager.getChatMessages, which feeds setChatList and the print methods, and go out through
 * sendMessage, sendImage and sendVideo. Images are compressed with Compressor and videos with
 * VideoCompressAsyncTask before upload. A LocalBroadcastManager receiver reacts to push codes, and
 * a screenshot ContentObserver lives between onResume and onPause. The backgroundMedia flag, set
 * before leaving for a picker, camera or viewer, keeps the next onPause from resetting the chat.
 */
package com.bratetro.app;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.bratetro.app.api.DataManager;
import com.bratetro.app.api.DataStrategy;
import com.bratetro.app.entities.ChatMessage;
import com.bratetro.app.entities.RequestMessage;
import com.bratetro.app.utils.AppPreferences;
import com.bratetro.app.utils.Fonts;
import com.bratetro.app.utils.Intents;
import com.bratetro.app.utils.MyApplication;
import com.bratetro.app.utils.Utils;
import com.bratetro.app.utils.chat.chatmessageview.models.Message;
import com.bratetro.app.utils.chat.chatmessageview.models.User;
import com.bratetro.app.utils.chat.chatmessageview.views.MessageView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.iceteck.silicompressorr.SiliCompressor;
import com.sclusib.selectorphoto.ImageSelector;

import id.zelory.compressor.Compressor;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The class is also the bubble click listener for the message view, so a tap on a picture or video
 * bubble lands in onClick(Message).
 */
public class MainActivity extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener, Message.OnBubbleClickListener {
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. Each must
     * differ from the others so that a result reaches exactly one branch there.
     */
    private static final int PICK_IMAGE = 100;
    private static final int CAMERA_REQUEST = 1888;
    private static final int VIDEO_CAPTURE = 101;
    private static final int VIDEO_PICKER = 10;
    /**
     * Permission request code passed with PERMISSIONS_STORAGE. It travels on the permission-result
     * channel, not the activity-result one.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested as one batch by verifyStoragePermissions and by the attach button whenever any of
     * the three is missing, so a single denial is enough to prompt again.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * These limits are in KiB, because file lengths are divided by SIZE_TO_KB before the
     * comparison. 20480 KiB is 20 MiB for gallery videos, and 40960 KiB is 40 MiB for recorded
     * videos.
     */
    private static final long SERVER_SIZE = 20480;
    private static final long SERVER_SIZE_CAMERA = 40960;
    /**
     * Integer division truncates. 20,971,519 bytes gives 20479 KiB and passes the SERVER_SIZE
     * test, while 20,971,520 bytes gives exactly 20480 and is rejected.
     */
    private static final int SIZE_TO_KB = 1024;

    /**
     * Set just before leaving for a camera, picker, media viewer or permission prompt. onPause
     * reads it to skip the chat reset for that one pause and then sets it back to false.
     */
    private boolean backgroundMedia = false;
    /**
     * Stays null until openChatActive builds it, which is why onBackPressed checks for null while
     * the splash is still showing.
     */
    BottomSheetBehavior bsb = null;
    private static boolean isThumbnail = false;

    /**
     * Capture target shared by the camera buttons. ImageSelector.cameraSetFile and videoSetFile
     * receive the previous value and return the file to write. The VIDEO_CAPTURE branch falls back
     * to it when the camera returns no data intent.
     */
    File file;
    /**
     * File URI handed to the camera intents. The CAMERA_REQUEST branch reads its path after the
     * photo is taken, so it must be set before that request is launched.
     */
    Uri tempUri;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.chatWindow)
    RelativeLayout chatWindow;
    @BindView(R.id.camera_linear_layout)
    LinearLayout cameraLinearLayout;
    @BindView(R.id.direct_video_layout)
    LinearLayout directVideoLayout;
    @BindView(R.id.video_linear_layout)
    LinearLayout videoLinearLayout;
    @BindView(R.id.splash)
    RelativeLayout splash;
    @BindView(R.id.title_app)
    ImageView titleApp;
    @BindView(R.id.subtitle_app)
    TextView subtitleApp;
    @BindView(R.id.bottomSheetChat)
    LinearLayout bottomSheetChat;
    @BindView(R.id.galeria_linear_layout)
    LinearLayout galeriaLinearLayout;

    /**
     * True for 1000 ms after a first back press. A second press inside that window lets the
     * activity finish.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Read once in onCreate. When true, onboarding opens and no chat setup or token check runs.
     */
    boolean onBoarding;
    /**
     * Read from preferences only in onCreate. onResume needs it true, together with updateProfile,
     * before it queries requests.
     */
    boolean chatActive;

    // ArrayList on BrateTro-Images for Chat:
    private List<ChatMessage> chatList = new ArrayList<>();
    private List<ChatMessage> messagesCache = new ArrayList<>();

    //Controla que no se repitan las imagenes
    List<String> imagesList = new ArrayList<>();
    /**
     * With imagesList, records the image and video values already printed, so a later getMessages
     * call skips media it has already shown. Only image and video entries are filtered this way.
     */
    List<String> videosList = new ArrayList<>();

    private AppPreferences appPreferences;

    @BindView(R.id.relative)
    RelativeLayout relative;

    @BindView(R.id.nav_view)
    NavigationView navigationView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.messagesList)
    MessageView listMessages;

    @BindView(R.id.msg)
    EditText msg;

    @BindView(R.id.attach_file)
    ImageView attachFile;

    @BindView(R.id.send)
    ImageView send;

    @BindView(R.id.settings)
    ImageView settings;

    @BindView(R.id.menu_request)
    LinearLayout menuRequest;
    @BindView(R.id.menu_delete_chat)
    LinearLayout menuDeleteChat;
    @BindView(R.id.menu_about_us)
    LinearLayout menuAboutUs;
    @BindView(R.id.menu_policity)
    LinearLayout menuPolicity;
    @BindView(R.id.menu_about_app)
    LinearLayout menuAboutApp;

    @BindView(R.id.menu_facebook)
    ImageView menuFacebook;

    @BindView(R.id.menu_twitter)
    ImageView menuTwitter;

    @BindView(R.id.tv_menu_request)
    TextView tvMenuRequest;
    @BindView(R.id.tv_menu_delete_chat)
    TextView tvMenuDeleteChat;
    @BindView(R.id.tv_menu_about_us)
    TextView tvMenuAboutUs;
    @BindView(R.id.tv_menu_policity)
    TextView tvMenuPolicity;
    @BindView(R.id.tv_menu_about_app)
    TextView tvMenuAboutApp;

    @BindView(R.id.badgeNumber)
    TextView badgeNumber;
    @BindView(R.id.badgeNumberMenu)
    TextView badgeNumberMenu;
    @BindView(R.id.contentBadge)
    RelativeLayout contentBadge;
    @BindView(R.id.contentBadgeMenu)
    RelativeLayout contentBadgeMenu;
    /**
     * Built up inside each myRequest callback and set back to zero at its end, so each response
     * counts from zero.
     */
    private int requestsNumber;
    /**
     * Created and registered in openChatActive and unregistered in onDestroy.
     */
    private MessagingReceiver mMessageReceiver;
    /**
     * Last push code received. It is overwritten by every broadcast, including those that arrive
     * while the activity is not visible.
     */
    private String codeForeground;
    /**
     * user1 bubbles are drawn on the right for what this device sends. user2 bubbles are drawn on
     * the left for messages loaded from the server.
     */
    final User user1 = new User(1, "Yo", null);
    final User user2 = new User(2, "Otro", null);
    private final byte CONTENT_TYPE_VIDEO = 1;


    /**
     * Rebuilt on every onResume by detectScreenShotService and unregistered in onPause, so one
     * observer exists per visible period.
     */
    private ContentObserver contentObserver;
    /**
     * Looper thread for the observer callbacks. It is started in detectScreenShotService and quit
     * in onPause.
     */
    private HandlerThread contentObserverThread;

    long lastTimeofCall = 0;
    long lastTimeofUpdate = 0;
    long threshold_time = 10 * 1000;

    /**
     * Becomes true only after getChats returns 200. Until then onResume does not fetch requests,
     * so nothing is loaded while the splash is up.
     */
    boolean updateProfile = false;
    /**
     * Set once openChatActive has started the first load and cleared in onPause. The next onResume
     * therefore reloads messages exactly once after each return from the background.
     */
    private boolean getMessagesDone = false;

    /**
     * Asks for all three permissions at once when any one of them is not granted, and does nothing
     * when all are granted. The attach button repeats the same check on each tap instead of
     * relying on this call.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission3 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED
                || permission2 != PackageManager.PERMISSION_GRANTED
                || permission3 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences class gets the application context before the AppPreferences instance
        // below is created and read.
        AppPreferences.setContext(getApplicationContext());
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_navigation_drawer);
        // Binds every @BindView field and the @OnClick send handler. Those views are null before
        // this call, so nothing above it may touch them.
        ButterKnife.bind(this);

        appPreferences = new AppPreferences();
        String token = appPreferences.getTokenAccess();
        Log.d("CLOUD", "Token: " + token);
        onBoarding = appPreferences.getOnBoarding();
        chatActive = appPreferences.getChatActive();
        subtitleApp.setTypeface(Fonts.getLato(this));
        // Onboarding takes precedence. Unlike the login branch, this activity is not finished here
        // and stays behind the new screen.
        if (onBoarding) {
            Intent intent = new Intent(this, OnBoardingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // The splash stays visible until isChatActive receives a 200 from getChats.
            splash.setVisibility(View.VISIBLE);
            // A null or empty access token sends the user to login in a cleared task and finishes
            // this activity.
            if (token != null && !token.equals("")) {
                // Token de firebase
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                Log.e("TOKEN FIREBASE", "onCreate: firebase id " + refreshedToken);
                // Actualiza el token de firebase
                DataManager.getDataSource().updateProfile(refreshedToken, new DataStrategy.InteractDispatcherPostRequest() {
                    @Override
                    public void isSuccessful(int codeProfile) {
                        isChatActive();
                    }

                    @Override
                    public void isError(int code) {
                        isChatActive();
                    }
                });

            } else {
                Intent intent = new Intent(this, LoginNumberActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * A success code of 200 shows the chat. Any other code, or an error, opens StartChatActivity
     * and finishes this one.
     */
    private void isChatActive() {
        DataManager.getDataSource().getChats(new DataStrategy.InteractDispatcherPostRequest() {
            @Override
            public void isSuccessful(int code) {
                if (code == 200) {
                    // Opens the gate that onResume checks before it loads requests.
                    updateProfile = true;
                    splash.setVisibility(View.GONE);
                    chatWindow.setVisibility(View.VISIBLE);
                    // From here on every chat view and listener is live. Before this call, bsb and
                    // mMessageReceiver are still null.
                    openChatActive();
                } else {
                    Intent intent = new Intent(MainActivity.this, StartChatActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void isError(int code) {
                Intent intent = new Intent(MainActivity.this, StartChatActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Runs on each onResume. It starts a dedicated HandlerThread and registers an observer on the
     * external images collection, with callbacks delivered on that thread's looper instead of the
     * main thread.
     */
    public void detectScreenShotService(final Activity activity) {
        contentObserverThread = new HandlerThread("content_observer");
        contentObserverThread.start();
        // The handler only ties the observer's callbacks to the background looper. It adds no
        // behaviour beyond the default.
        final Handler handler = new Handler(contentObserverThread.getLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {


                super.handleMessage(msg);
            }
        };

        contentObserver = new ContentObserver(handler) {

            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();

            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }

            // Called on the observer thread for each change under the external images URI.
            // Descendant URIs are included because registration passes true.
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.d("ONCHANGE", "onChange " + uri.toString());
                // Only single-item URIs pass, such as the collection URI followed by a slash and
                // digits. The bare collection URI and any other suffix are ignored.
                if (uri.toString().matches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/[0-9]+")) {
                    Cursor cursor = null;
                    try {
                        // Reads the new row's display name and file path. The file path decides
                        // below whether the image counts as a screenshot.
                        cursor = getContentResolver().query(
                                uri,
                                new String[]{
                                        MediaStore.Images.Media.DISPLAY_NAME,
                                        MediaStore.Images.Media.DATA
                                },
                                null,
                                null,
                                "_id DESC");

                        // A null or empty cursor, for example when the row is gone by the time of
                        // the query, skips detection entirely.
                        if (cursor != null && cursor.moveToFirst()) {

                            String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            Log.d("ONCHANGE", "screen shot added " + fileName + " " + path);
                            // Solo se notifican las imagenes guardadas en la carpeta de capturas
                            if (path.contains("Screenshots") || path.contains("screenshots")) {
                                // Only the server is told here. The dialog appears only when
                                // MessagingReceiver later receives code 50.
                                DataManager.getDataSource().screenshotTaken();
                            }
                        }
                    } finally {
                        // The cursor is closed in finally so that an exception while reading
                        // columns does not leave it open.
                        if (cursor != null) {

                            cursor.close();
                        }

                    }
                }
                super.onChange(selfChange, uri);
            }

        };

        // A new registration happens on every call. The matching unregister in onPause has to run
        // before the next resume, or observers pile up.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    /**
     * Builds the chat: permissions, attachment sheet, broadcast receiver, drawer toggle, input
     * watcher, bubble listener and drawer menu actions, then starts the first message load. It
     * runs only from the 200 branch of isChatActive.
     */
    private void openChatActive() {
        verifyStoragePermissions(this);

        // The behaviour is taken from bottomSheetChat and kept in bsb, which both
        // bottomSheetControl and onBackPressed read.
        bsb = BottomSheetBehavior.from(bottomSheetChat);
        bottomSheetControl(bsb);
        setSupportActionBar(toolbar);
        //Inicializa el receptor para los mensajes en primer plano
        mMessageReceiver = new MessagingReceiver();
        IntentFilter filter = new IntentFilter("MyData");
        // Only local broadcasts with action "MyData" reach the receiver. System-wide broadcasts
        // never do.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
        //Fuentes
        changeFonts();

        // The toggle is synced but its indicator is turned off, so the toolbar shows no drawer
        // icon. The right-hand drawer opens through openSettings.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        navigationView.setNavigationItemSelectedListener(this);

        msg.setTypeface(Fonts.getLatoLight(this));

        // Cuando el editText esta vacio se muestra el clip, y cuando se escribe
        // se muestra la flecha de enviar
        msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkMessageState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkMessageState();
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });

        listMessages.setMessageMarginTop(30);

        listMessages.setOnKeyboardAppearListener(new MessageView.OnKeyboardAppearListener() {
            @Override
            public void onKeyboardAppeared(boolean requestLayout) {
                // Keeps the newest bubble visible when the keyboard shrinks the list.
                listMessages.scrollToEnd();
            }
        });

        listMessages.setOnBubbleClickListener(this);

        // The flag is set as soon as the request is sent, not when it completes, so an onResume
        // arriving mid-load does not start a second load.
        getMessages();
        getMessagesDone = true;

        // RequestInvitation:
        menuRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request and invitate:
                Intent intent = new Intent(MainActivity.this, InvitationActivity.class);
                startActivity(intent);
                // The drawer is closed after the activity starts, so it is already shut when the
                // user comes back.
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        // DeleteChat:
        menuDeleteChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat is deleted only after the user confirms in the dialog.
                confirmationDialog();
            }
        });

        // AboutUs:
        menuAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AboutUsActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        // PrivacyPolicity:
        menuPolicity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PPolicyActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        // About APP:
        menuAboutApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed here as well, so it is shut on return from the about
                // screen.
                openAboutApp();
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        // Facebook:
        menuFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both social buttons open a fixed web page through Intents.launchWeb and leave
                // the drawer open.
                startActivity(Intents.launchWeb("https://www.facebook.com/"));
            }
        });

        // Twitter:
        menuTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(Intents.launchWeb("https://twitter.com/?lang=es"));
            }
        });
    }

    // Servicio para traerse todos los mensajes del chat.
    private void getMessages() {
        // Only code 200 replaces chatList and prints it. Any other code leaves the current list
        // and the view as they are.
        DataManager.getDataSource().getChatMessages(new DataStrategy.InteractDispatcherMessages() {
            @Override
            // Método para recoger todos los mensajes del chat.
            public void getRequestmessage(int code, List<ChatMessage> chatMessageList) {
                if (code == 200) {
                    // The callback's list object becomes chatList itself.
                    chatList = chatMessageList;
                    setChatList();
                }
            }
        });
    }

    // Comprobar si un mensaje es Imagen,Video o Text y si ya ha sido escrito en el chat.
    private void setChatList() {
        // Walks chatList in order. Text goes to printMessage, image and video entries go to
        // printImage and printVideo with the entry id as the bubble text, and "info" entries or
        // unknown types print nothing.
        for (int i = 0; i < chatList.size(); i++) {

            switch (chatList.get(i).getType()) {
                case "message":
                    printMessage(chatList.get(i).getMessage());
                    break;
                case "image":
                    // Duplicates are detected by the image value, not by id, so two entries that
                    // share an image print only once.
                    if (!imagesList.contains(chatList.get(i).getImage())) {
                        imagesList.add(chatList.get(i).getImage());
                        // The id, not the image value, is what the bubble receives as both text
                        // and picture URL.
                        printImage(String.valueOf(chatList.get(i).getId()));
                    }
                    break;
                case "video":
                    if (!videosList.contains(chatList.get(i).getVideo())) {
                        videosList.add(chatList.get(i).getVideo());
                        printVideo(String.valueOf(chatList.get(i).getId()));
                    }
                    break;
                case "info":
                    break;
            }
        }
    }

    /**
     * Opens PictureVideoActivity with a "type" extra of image or video and the bubble URL under
     * the matching key. Text bubbles open nothing. backgroundMedia is set first so the pause this
     * causes keeps the chat.
     */
    @Override
    public void onClick(Message message) {
        backgroundMedia = true;
        closeKeyboard();
        if (message.getType() == Message.Type.PICTURE) {
            Intent intent = new Intent(this, PictureVideoActivity.class);
            intent.putExtra("type", "image");
            intent.putExtra("image", message.getUrlPicture());
            startActivity(intent);
        } else if (message.getType() == Message.Type.VIDEO) {
            Intent intent = new Intent(this, PictureVideoActivity.class);
            intent.putExtra("type", "video");
            intent.putExtra("video", message.getUrlPicture());
            startActivity(intent);
        }
    }

    /**
     * Hides the keyboard only when some view has focus, because that view provides the window
     * token.
     */
    private void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    private void changeFonts() {
        tvMenuAboutApp.setTypeface(Fonts.getLato(this));
        tvMenuAboutUs.setTypeface(Fonts.getLato(this));
        tvMenuDeleteChat.setTypeface(Fonts.getLato(this));
        tvMenuPolicity.setTypeface(Fonts.getLato(this));
        tvMenuRequest.setTypeface(Fonts.getLato(this));
    }

    /**
     * Whitespace-only input counts as empty, so typing three spaces still shows the attach icon
     * and hides send. onViewClicked applies the same trimmed test.
     */
    private void checkMessageState() {
        if (msg.getText().toString().trim().equals("")) {
            attachFile.setVisibility(View.VISIBLE);
            send.setVisibility(View.GONE);
        } else {
            attachFile.setVisibility(View.GONE);
            send.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a left-hand user2 text bubble with icon and name hidden, then scrolls to it.
     */
    private void printMessage(final String msg) {
        Message message = new Message.Builder()
                .setUser(user2)
                .setRightMessage(false)
                .setMessageText(msg)
                .setType(Message.Type.TEXT)
                .hideIcon(true)
                .setUsernameVisibility(false)
                .build();
        listMessages.setMessage(message);
        listMessages.scrollToEnd();
    }

    /**
     * The same string serves as the bubble text and the picture URL.
     */
    private void printImage(final String msg) {
        Message message = new Message.Builder()
                .setUser(user2)
                .setRightMessage(false)
                .setMessageText(msg)
                .setType(Message.Type.PICTURE)
                .setUrlPicture(msg)
                .hideIcon(true)
                .setUsernameVisibility(false)
                .build();
        listMessages.setMessage(message);
        listMessages.scrollToEnd();
    }

    private void printVideo(final String msg) {
        // Set on each video bubble and again before each video upload.
        isThumbnail = true;
        Message message = new Message.Builder()
                .setUser(user2)
                .setRightMessage(false)
                .setMessageText(msg)
                .setType(Message.Type.VIDEO)
                .setUrlPicture(msg)
                .hideIcon(true)
                .setUsernameVisibility(false)
                .build();
        listMessages.setMessage(message);
        listMessages.scrollToEnd();
    }

    /**
     * Hides the keyboard before opening the right-edge drawer, so the drawer is not covered.
     */
    private void openSettings() {
        closeKeyboard();
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Only the attach button gets its listener here. The four option listeners are set again each
     * time the sheet expands from collapsed. A tap while the sheet is in any other state collapses
     * it.
     */
    private void bottomSheetControl(final BottomSheetBehavior bsb) {
        attachFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Se tienen que pedir todos los permisos:
                Activity activity = MainActivity.this;
                int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                int permission3 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

                // A missing permission prompts instead of opening the sheet. backgroundMedia is
                // set because the permission dialog pauses the activity and the chat should
                // survive that pause.
                if (permission != PackageManager.PERMISSION_GRANTED
                        || permission2 != PackageManager.PERMISSION_GRANTED
                        || permission3 != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(
                            activity,
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
                    backgroundMedia = true;
                } else {
                    // Expansion happens only from the collapsed state. Dragging or settling states
                    // fall to the else branch and are collapsed.
                    if (bsb.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
                        cameraLinearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backgroundMedia = true;
                                // intent para camara
                                file = ImageSelector.cameraSetFile(file);

                                tempUri = Uri.fromFile(file);
                                startActivityForResult(ImageSelector.cameraHQIntent(tempUri), CAMERA_REQUEST);

                                // The sheet collapses right after the capture starts, so it is
                                // closed on return.
                                bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);

                            }
                        });
                        directVideoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backgroundMedia = true;
                                // Intent para camara de video.
                                file = ImageSelector.videoSetFile(file);
                                tempUri = Uri.fromFile(file);
                                // The recording's result arrives as VIDEO_CAPTURE, and that branch
                                // can fall back to the file set here.
                                startActivityForResult(ImageSelector.cameraVideoIntent(tempUri), VIDEO_CAPTURE);

                                bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);

                            }
                        });

                        videoLinearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backgroundMedia = true;
                                // Galeria
                                startActivityForResult(videoIntent(), VIDEO_PICKER);
                                bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);

                            }
                        });


                        galeriaLinearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backgroundMedia = true;
                                // Galeria
                                Intent photoPickerIntent =
                                        // galleryIntent is included on ImageSelector:
                                        ImageSelector.galleryIntent();
                                // The chosen image comes back as PICK_IMAGE and is compressed
                                // before upload.
                                startActivityForResult(photoPickerIntent, PICK_IMAGE);
                                bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);

                            }
                        });
                    } else {
                        bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            }
        });
    }

    // Mostrar badge en menu y en la gaveta para nuevas solicitudes
    private void checkRequests() {

        // Counts requests that are incoming and have status "PE". For example, three such requests
        // plus one outgoing "PE" request give 3 on both badges, and zero hides both badges.
        DataManager.getDataSource().myRequest(new DataStrategy.InteractDispatcherRequest() {

            @Override
            public void getRequestmessage(List<RequestMessage> listRequestMessage) {

                for (int i = 0; i < listRequestMessage.size(); i++) {
                    if ((listRequestMessage.get(i).isIncoming()) && (listRequestMessage.get(i).getStatus().equals("PE")))
                        requestsNumber += 1;
                }
                // The badge views are updated only when contentBadge is not null.
                if (requestsNumber != 0) {
                    if (contentBadge != null) {
                        contentBadge.setVisibility(View.VISIBLE);
                        contentBadgeMenu.setVisibility(View.VISIBLE);

                        badgeNumber.setText(String.valueOf(requestsNumber));
                        badgeNumberMenu.setText(String.valueOf(requestsNumber));
                    }
                } else if (contentBadge != null) {

                    contentBadge.setVisibility(View.GONE);
                    contentBadgeMenu.setVisibility(View.GONE);

                }
                // The counter goes back to zero so that the next response, here or in onResume, is
                // not added on top of this one.
                requestsNumber = 0;
            }

            @Override
            public void isError() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in openChatActive.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }


    // onResume llama al services para comprobar nuevas requests:
    @Override
    protected void onResume() {
        // Every resume registers a fresh screenshot observer, marks the app visible for
        // MessagingReceiver and clears notifications. Once the chat is open, it also refreshes the
        // request badges and reloads messages if onPause cleared getMessagesDone.
        super.onResume();
        detectScreenShotService(this);
        MyApplication.activityResumed();
        Log.d("CLOUD", "Foreground");
        // CancelNotifications:
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(MainActivity.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not only chat ones.
        mNotificationManager.cancelAll();
        // Both flags are needed. updateProfile stays false until getChats has returned 200 in this
        // instance.
        if (chatActive && updateProfile) {
            DataManager.getDataSource().myRequest(new DataStrategy.InteractDispatcherRequest() {
                @Override
                public void getRequestmessage(List<RequestMessage> listRequestMessage) {
                    // Recarga los mensajes si no se han pedido ya
                    if (!getMessagesDone) {
                        getMessages();
                    }
                    // Same counting rule as checkRequests: incoming requests with status "PE"
                    // only.
                    for (int i = 0; i < listRequestMessage.size(); i++) {
                        if ((listRequestMessage.get(i).isIncoming()) && (listRequestMessage.get(i).getStatus().equals("PE")))
                            requestsNumber += 1;
                    }
                    if (requestsNumber != 0) {
                        if (contentBadge != null) {
                            contentBadge.setVisibility(View.VISIBLE);
                            contentBadgeMenu.setVisibility(View.VISIBLE);

                            badgeNumber.setText(String.valueOf(requestsNumber));
                            badgeNumberMenu.setText(String.valueOf(requestsNumber));
                        }
                    } else if (contentBadge != null) {

                        contentBadge.setVisibility(View.GONE);
                        contentBadgeMenu.setVisibility(View.GONE);

                    }
                    // The reset to zero keeps repeated resumes from adding to an old total.
                    requestsNumber = 0;
                }

                @Override
                public void isError() {

                }
            });
        }

    }

    // Crear Firebase Message Receiver
    public class MessagingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry extras. A missing "code" string leaves codeForeground null,
            // and then nothing runs.
            codeForeground = intent.getExtras().getString("code");
            // Codes that arrive while MyApplication reports the activity hidden are stored but not
            // acted on.
            if (MyApplication.isActivityVisible()) {
                Log.d("CLOUDCODE", " " + codeForeground);

                if (codeForeground != null) {
                    switch (codeForeground) {
                        // Code 22 clears the chat-active preference and replaces this screen with
                        // StartChatActivity.
                        case "22":
                            // Chat finalitza
                            appPreferences.setChatActive(false);
                            // Borrar tots els interfaces i carregar el StartChatActivity:
                            Intent intentMain = new Intent(MainActivity.this, StartChatActivity.class);
                            intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentMain);
                            finish();
                            break;
                        // Code 30 goes to the invitation screen as a
                        // "client_notifications_broadcast" when that screen is visible. Otherwise
                        // this activity recounts requests for its own badges.
                        case "30":
                            Log.d("CLASE ", MyApplication.isActivityInvitationVisible() + "");

                            if (MyApplication.isActivityInvitationVisible()) {
                                Intent broadCastIntent = new Intent("client_notifications_broadcast");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(broadCastIntent);
                            } else {
                                // Check Requests:
                                checkRequests();
                            }
                            break;
                        case "50":
                            // SCREENSHOT DETECTED
                            showScreenshotDialog();
                            break;
                        // Codes 100, 101 and 102 all reload messages through getMessages. Any
                        // other code is ignored.
                        case "100":
                            getMessages();
                            break;
                        case "101":
                            getMessages();
                            break;
                        case "102":
                            getMessages();
                            break;
                    }
                }
            }
        }
    }

    // Reinicia el chat al salir, salvo cuando se sale para abrir un medio.
    @Override
    protected void onPause() {
        // Unregisters the screenshot observer and quits its thread. It then resets the chat or,
        // when leaving for media, clears backgroundMedia so only that one pause is spared.
        // getMessagesDone is cleared so the next onResume reloads messages.
        super.onPause();
        MyApplication.activityPaused();
        Log.d("CLOUD", "Background");
        getContentResolver().unregisterContentObserver(contentObserver);
        contentObserverThread.quit();
        // The reset applies only once the message view has been initialised.
        if (listMessages != null && (listMessages.isInit())) {
            if (!backgroundMedia) {
                listMessages.resetChat();
                // Refresh listMessages para el event listener de bubble.
                listMessages.setOnBubbleClickListener(this);
                // The server-side reset follows the local one, so both sides start the next visit
                // empty.
                DataManager.getDataSource().resetChat();
            } else {
                // Si se trata de un video background media es igual a true:
                backgroundMedia = false;
            }
        }
        getMessagesDone = false;
    }

    /**
     * Drawer menu items are accepted with no action. The drawer entries use the click listeners
     * set in openChatActive.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return true;
    }

    /**
     * Shows a dismiss-only dialog with the screenshot title and text from resources.
     */
    private void showScreenshotDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.screenshotTaken));
        builder.setMessage(getString(R.string.infoScreenshot));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    // Enviar el mensaje a traves de REST sendMessage()
    @OnClick(R.id.send)
    public void onViewClicked() {
        if (!msg.getText().toString().trim().equals("")) {
            final String mensaje = msg.getText().toString();
            // sendMessage takes no callback, so the bubble is added whether or not the send
            // succeeds.
            DataManager.getDataSource().sendMessage(mensaje);

            Message messageText = new Message.Builder()
                    .setUser(user1)
                    .setRightMessage(true)
                    .setType(Message.Type.TEXT)
                    .setMessageText(mensaje)
                    .hideIcon(true)
                    .setUsernameVisibility(false)
                    .build();
            listMessages.setMessage(messageText);
            listMessages.scrollToEnd();
            msg.setText("");

        }

    }

    /**
     * Pick intent over the external MediaStore video collection, limited to video MIME types.
     */
    public static Intent videoIntent() {
        Intent intentVideo = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intentVideo.setType("video/*");
        return intentVideo;
    }

    /**
     * Handles four results: a gallery image, a gallery video, a camera photo and a camera video.
     * Images are compressed to at most 1080 px per side at JPEG quality 70 and uploaded at once.
     * Videos are checked for size in KiB and passed to VideoCompressAsyncTask with an output
     * folder. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == RESULT_OK) && (requestCode == PICK_IMAGE)) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Turns the picked content URI into a file path through the DATA column of its first
            // row.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            String type = picturePath.substring(picturePath.lastIndexOf("."));
            File file = new File(picturePath);
            // Compressor
            try {
                // compressToFile writes a new JPEG and returns it, and the upload and the bubble
                // then use this new file.
                file = new Compressor(this)
                        .setMaxWidth(1080)
                        .setMaxHeight(1080)
                        .setQuality(70)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .compressToFile(file);

                Log.d("IMAGE", "" + file.getName());
                RequestBody fbody = RequestBody.create(MediaType.parse("image/*"), file);
                Log.d("IMAGE", "" + file.getPath());
                // Multipart field "image", carrying the compressed file under its own name.
                MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), fbody);
                // sendImage takes no callback, so the bubble below is added whether or not the
                // upload succeeds.
                DataManager.getDataSource().sendImage(body);

                Message messageImagen = new Message.Builder()
                        .setUser(user1)
                        .setRightMessage(true)
                        .setType(Message.Type.PICTURE)
                        .setUrlPicture(file.getPath())
                        .hideIcon(true)
                        .setUsernameVisibility(false)
                        .build();
                listMessages.setMessage(messageImagen);
                listMessages.scrollToEnd();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if ((resultCode == RESULT_OK) && (requestCode == VIDEO_PICKER)) {
            Uri uri = data.getData();
            // A null path, from a null URI or a missing DATA column, ends this branch with no
            // message.
            String path = getVideoPath(uri);
            if (path != null) {
                // Sistema general de gestión de directorios:
                File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/media/videos");
                if (dirFile.mkdirs() || dirFile.isDirectory()) {

                    File videoFile = new File(path);

                    // For example, 15,360,000 bytes gives 15000 KiB, which is under 20480 and gets
                    // compressed. 25,000,000 bytes gives 24414 KiB and shows the size dialog.
                    long sizeKb = videoFile.length() / SIZE_TO_KB;
                    Log.e("VIDEO", "onPostExecute: tamaño video" + sizeKb + " " + dirFile.length());
                    if (sizeKb < SERVER_SIZE) {
                        Toast.makeText(this, "Comprimiendo vídeo...",
                                Toast.LENGTH_LONG).show();
                        // paths[0] is the source video and paths[1] the output folder, as
                        // doInBackground expects.
                        new VideoCompressAsyncTask(this).execute(path, dirFile.getPath());
                    } else {
                        Utils.showDialog(this,"Tamaño no permitido", "El vídeo es demasiado grande y no es aceptado por el servidor (20 MB).");
                    }

                }
            }
        }
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // tempUri points at the file the camera wrote. Its path is read before compression and
            // reused for the bubble.
            String path = tempUri.getPath();
            File file = new File(path);
            // Compressor
            try {
                file = new Compressor(this)
                        .setMaxWidth(1080)
                        .setMaxHeight(1080)
                        .setQuality(70)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .compressToFile(file);

                Log.d("IMAGE", "" + file.getName());
                RequestBody fbody = RequestBody.create(MediaType.parse("image/*"), file);
                Log.d("IMAGE", "" + file.getPath());
                MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), fbody);
                DataManager.getDataSource().sendImage(body);

                // Unlike the gallery branch, this bubble shows the original capture at path, not
                // the compressed file.
                Message messageImagen = new Message.Builder()
                        .setUser(user1)
                        .setRightMessage(true)
                        .setType(Message.Type.PICTURE)
                        .setUrlPicture(path)
                        .hideIcon(true)
                        .setUsernameVisibility(false)
                        .build();
                listMessages.setMessage(messageImagen);
                listMessages.scrollToEnd();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == VIDEO_CAPTURE && resultCode == RESULT_OK) {
            // A non-null data intent supplies the video URI. Without one, the code falls back to
            // the file prepared before recording.
            if (data != null) {
                Uri uri = data.getData();
                String path = getVideoPath(uri);
                if (path != null) {
                    File videoFile = new File(path);
                    Log.e("TAMAÑO", "onActivityResult: " + videoFile.length());
                    // Sistema general de gestión de directorios:
                    File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/media/videos");
                    if (dirFile.mkdirs() || dirFile.isDirectory()) {
                        long sizeKb = videoFile.length() / SIZE_TO_KB;
                        Log.e("VIDEO", "onPostExecute: tamaño video" + sizeKb);
                        // Recordings use the larger 40960 KiB limit. For example, 30,000,000 bytes
                        // is 29296 KiB and gets compressed.
                        if (sizeKb < SERVER_SIZE_CAMERA) {
                            Toast.makeText(this, "Comprimiendo vídeo...",
                                    Toast.LENGTH_LONG).show();
                            new VideoCompressAsyncTask(this).execute(path, dirFile.getPath());
                        } else {
                            Utils.showDialog(this,"Tamaño no permitido", "El vídeo es demasiado grande y no es aceptado por el servidor (20 MB).");
                        }

                    }

                }
            } else {
                // EL usuario ha grabado un video con la camara
                Uri uri = Uri.fromFile(file);
                String path = getVideoPath(uri);
                if (path != null) {
                    File videoFile = new File(path);
                    Log.e("TAMAÑO", "onActivityResult: " + videoFile.length());
                    // Sistema general de gestión de directorios:
                    File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/media/videos");
                    if (dirFile.mkdirs() || dirFile.isDirectory()) {
                        long sizeKb = videoFile.length() / SIZE_TO_KB;
                        Log.e("VIDEO", "onPostExecute: tamaño video" + sizeKb);
                        if (sizeKb < SERVER_SIZE_CAMERA) {
                            Toast.makeText(this, "Comprimiendo vídeo...",
                                    Toast.LENGTH_LONG).show();
                            new VideoCompressAsyncTask(this).execute(path, dirFile.getPath());
                        } else {
                            Utils.showDialog(this,"Tamaño no permitido", "El vídeo es demasiado grande y no es aceptado por el servidor (20 MB).");
                        }

                    }
                }

            }

        }

    }

    /**
     * Returns null for a null URI, for an empty cursor, or when the DATA column is missing. When
     * the resolver returns no cursor at all, it returns the URI's own path instead.
     */
    public String getVideoPath(Uri uri) {
        String path = null;
        if (uri != null) {
            Log.d("URI", "" + uri.getPath());
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                path = uri.getPath();
            } else {
                int id = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                // id is -1 when the provider does not expose the DATA column, and the path then
                // stays null.
                if (cursor.moveToFirst() && id != -1) {
                    path = cursor.getString(id);
                }
                cursor.close();
            }
        }
        return path;
    }

    @Override
    public void onBackPressed() {
        // With no stored access token, the back press is ignored.
        if (appPreferences.getTokenAccess() != null) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {

                // With the sheet collapsed, or not built yet while the splash shows, the first
                // press shows a toast and a second press within 1000 ms exits. An expanded sheet
                // is collapsed instead.
                if (bsb == null || bsb.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (doubleBackToExitPressedOnce) {
                        super.onBackPressed();
                        return;
                    }

                    this.doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "Pulsa dos veces para salir de la aplicacion", Toast.LENGTH_LONG).show();

                    // The reset is posted on the main looper, so the one-second window starts at
                    // this press.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 1000);
                }
                // The collapsed branch above never changes the sheet's state, so at most one of
                // the two branches acts per press.
                if (bsb != null && bsb.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

        }

    }

    private void confirmationDialog() {
        AlertDialog.Builder builder;
        // From Lollipop on, the platform Material alert theme is used. Older versions use the
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Eliminar Chat").setMessage("¿Está seguro de eliminar el chat actual?")
                .setPositiveButton("si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // deleteChat is started without waiting for a result. The activity then
                        // finishes, chat-active is cleared and StartChatActivity opens in a new,
                        // cleared task without animation.
                        deleteCurrentChat();
                        Intent intent = new Intent(MainActivity.this, StartChatActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        new AppPreferences().setChatActive(false);
                        startActivity(intent);

                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the drawer and leaves the chat as it is.
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void deleteCurrentChat() {
        DataManager.getDataSource().deleteChat();
    }

    /**
     * Reuses OnBoardingActivity, passing "settings" under the "aboutApp" extra.
     */
    private void openAboutApp() {
        String statusApp = "settings";
        Intent intent = new Intent(this, OnBoardingActivity.class);
        intent.putExtra("aboutApp", statusApp);
        startActivity(intent);
    }

    /**
     * Compresses a video on a background thread and uploads the result. paths[0] is the source
     * file and paths[1] the output folder. The sent bubble appears only when sendVideo reports
     * success.
     */
    class VideoCompressAsyncTask extends AsyncTask<String, String, String> {

        Context mContext;

        public VideoCompressAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... paths) {
            String filePath = null;
            if (paths != null) {

                try {
                    // On API 22 (LOLLIPOP_MR1) and below, the source file is uploaded without
                    // compression.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        filePath = paths[0];
                    } else {
                        // src + des + width + height + bitrate (bitrate in bps)
                        filePath = SiliCompressor.with(mContext).compressVideo(paths[0], paths[1], 854, 480, 3000000);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            }
            return filePath;

        }

        @Override
        protected void onPostExecute(final String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            // A null result means no upload and no bubble, and the user gets no message.
            if (compressedFilePath != null) {
                File videoFile = new File(compressedFilePath);
                RequestBody fbody = RequestBody.create(MediaType.parse("video/*"), videoFile);
                Log.d("VIDEO", "" + videoFile.getPath());
                // Multipart field "video", carrying the compressed file under its own name.
                MultipartBody.Part body = MultipartBody.Part.createFormData("video", videoFile.getName(), fbody);
                isThumbnail = true;
                DataManager.getDataSource().sendVideo(body, new DataStrategy.InteractDispatcherPostRequest() {
                    @Override
                    public void isSuccessful(int code) {
                        // The right-hand bubble points at the compressed local file, not at a
                        // server URL.
                        Message messageVideo = new Message.Builder()
                                .setUser(user1)
                                .setRightMessage(true)
                                .setType(Message.Type.VIDEO)
                                .setUrlPicture(compressedFilePath)
                                .hideIcon(true)
                                .setUsernameVisibility(false)
                                .build();
                        listMessages.setMessage(messageVideo);
                        listMessages.scrollToEnd();
                        Log.i("Silicompressor", "Path: " + compressedFilePath);
                    }

                    @Override
                    public void isError(int code) {
                        // A failed upload is only logged, so no bubble appears and the user is not
                        // told.
                        Log.e("Silicompressor", "Error subida ");
                    }
                });
            }
        }
    }
}
