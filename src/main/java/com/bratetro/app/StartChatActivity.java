/*
 * Shows the screen for starting a chat, unless the server reports an active chat, in which case it
 * opens MainActivity instead. onCreate calls getChats, and only a 200 reply skips the screen;
 * otherwise setStartChat sets up billing, the phone-auth helper, the "MyData" broadcast receiver
 * and the request list. Tapping the add row sends postRequest with the prefix plus the typed
 * number. A 402 reply starts an in-app purchase, which is consumed, sent to androidPayment and, on
 * 200, retries postRequest. Broadcast codes either open MainActivity, relaunch this activity or
 * reload requests, and sign-out wipes stored state and returns to LoginNumberActivity.
 */
package com.bratetro.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratetro.app.adapters.AdapterIncomingMessage;
import com.bratetro.app.api.DataManager;
import com.bratetro.app.api.DataStrategy;
import com.bratetro.app.entities.RequestMessage;
import com.bratetro.app.utils.AppPreferences;
import com.bratetro.app.utils.Fonts;
import com.bratetro.app.utils.MyApplication;
import com.bratetro.app.utils.TinyDB;
import com.bratetro.app.utils.inappbilling.IabHelper;
import com.bratetro.app.utils.inappbilling.IabResult;
import com.bratetro.app.utils.inappbilling.Inventory;
import com.bratetro.app.utils.inappbilling.Purchase;
import com.bratetro.app.utils.smsFIREBASE;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StartChatActivity extends AppCompatActivity {
    Context context;
    Intent intent;
    /**
     * Created in onCreate but registered only inside setStartChat, so it receives broadcasts only
     * after getChats has answered with something other than 200.
     */
    private MessagingReceivers mMessageReceiver;
    private String numberphone;
    /**
     * Assigned in setStartChat; signout calls its signOut, so sign-out depends on setStartChat
     * having run first.
     */
    private smsFIREBASE login;
    AppPreferences appPreferences = new AppPreferences();
    AdapterIncomingMessage adapterIncomingMessage;
    /**
     * Captured from the last myRequest result when the add row is tapped, so postRequest's success
     * handler can rebuild the adapter from it.
     */
    private List<RequestMessage> listRequests;

    @BindView(R.id.et_enterNumber)
    EditText etEnterNumber;
    @BindView(R.id.relative_add)
    RelativeLayout relativeAdd;
    @BindView(R.id.recycler_incoming)
    RecyclerView recyclerIncoming;
    @BindView(R.id.imgExit)
    ImageView imgExit;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.requestTitle)
    TextView requestTitle;
    @BindView(R.id.relative_number)
    RelativeLayout relativeNumber;
    @BindView(R.id.sendRequestTitle)
    TextView sendRequestTitle;
    @BindView(R.id.symbolPrefix)
    TextView symbolPrefix;
    @BindView(R.id.nestedScroll)
    NestedScrollView nestedScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_chat);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        ButterKnife.bind(this);

        context = this;
        mMessageReceiver = new MessagingReceivers();

        // Gives AppPreferences the context its instances use, before any preference is read or
        // written in the callbacks below.
        AppPreferences.setContext(context);

        //checkChatEndPoint
        DataManager.getDataSource().getChats(new DataStrategy.InteractDispatcherPostRequest() {
            @Override
            public void isSuccessful(int code) {
                // Only 200 counts as an active chat; any other success code, like isError, falls
                // through to building the start-chat screen.
                if (code == 200) {
                    appPreferences.setChatActive(true);
                    Intent intentMain = new Intent(StartChatActivity.this, MainActivity.class);
                    // CLEAR_TOP removes activities above an existing MainActivity in the task
                    // instead of stacking a new copy on top of them.
                    intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentMain);
                } else {
                    setStartChat();
                }
            }

            @Override
            public void isError(int code) {
                setStartChat();
            }
        });
    }

    /**
     * Runs only from getChats' callbacks, so billing setup, receiver registration and the request
     * load all wait for the server's chat check.
     */
    private void setStartChat() {

        setupPurchase();

        IntentFilter filter = new IntentFilter("MyData");
        //Keyboard will not appear until user taps the editText
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Anonymous subclass with empty callbacks; this activity uses it only for signOut in
        // signout().
        login = new smsFIREBASE(this,
                PhoneAuthProvider.getInstance(),
                FirebaseAuth.getInstance()) {

            @Override
            public void credentialsFail(FirebaseAuthInvalidCredentialsException e) {

            }

            @Override
            public void verificationSuccess(FirebaseUser user) {

            }

            @Override
            public void verificationFailed(FirebaseException e) {

            }

            @Override
            public void smsQuotaError(FirebaseException e) {

            }
        };

        // Intents sent through LocalBroadcastManager with action "MyData" reach
        // MessagingReceivers.onReceive from here on.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);

        requestTitle.setTypeface(Fonts.getLato(context));
        sendRequestTitle.setTypeface(Fonts.getLato(context));
        etEnterNumber.setTypeface(Fonts.getLatoLight(context));

        // Prefills the number field and moves the cursor after it, so typed digits are appended;
        // typing 600 leaves "34600" in the field.
        etEnterNumber.setText("34");
        etEnterNumber.setSelection(etEnterNumber.getText().length());

        recyclerIncoming.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Auto-measure plus disabled nested scrolling let the list size to its content and scroll
        // with the surrounding NestedScrollView.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerIncoming.setLayoutManager(layoutManager);
        recyclerIncoming.setNestedScrollingEnabled(false);

        // Loads requests and installs the add-row click handler; until that reply arrives, tapping
        // the add row does nothing.
        checkRequests();

        imgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationDialog();
            }
        });
    }

    @Override
    /*
    * Unregister the message receiver, or else it can lead to
    * java.lang.IllegalArgumentException: Receiver not registered
    * */
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        // The null check covers a destroy before setStartChat created the helper, and also makes a
        // second dispose impossible.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // activityResumed and activityPaused feed MyApplication.isActivityVisible, which
        // MessagingReceivers checks before relaunching this screen.
        MyApplication.activityResumed();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted each time the screen comes to the
        // foreground.
        mNotificationManager.cancelAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityPaused();
    }

    /**
     * Shown after a 404 from postRequest; the positive button opens a share chooser with a
     * plain-text invitation.
     */
    private void invitationDialog() {
        AlertDialog.Builder builder;
        // The Material alert theme is applied only on API 21 and later; older devices get the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("El usuario no existe")
                .setMessage("¿Invitar a la app?")
                .setPositiveButton("si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "Sharing APP");
                        i.putExtra(Intent.EXTRA_TEXT, "http://www.google.es/");
                        startActivity(Intent.createChooser(i, "Share APP"));

                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }

    private void confirmationDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Cerrar sesión")
                .setMessage("¿Está seguro de cerrar sesión y eliminar el chat actual?")
                .setPositiveButton("si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        signout();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * finish() only schedules the close, so every following step still runs and the final
     * startActivity opens the login screen.
     */
    private void signout() {
        // The server-side delete is sent before local state is cleared; its result is not awaited.
        deleteCurrentChat();

        Intent intent = new Intent(this, LoginNumberActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        // Clears the access token, signs out of Firebase through login, marks the chat inactive
        // and wipes everything stored in TinyDB.
        appPreferences = new AppPreferences();
        appPreferences.setTokenAccess(null);
        login.signOut();
        appPreferences.setChatActive(false);
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.clear();
        startActivity(intent);
    }

    private void deleteCurrentChat() {
        DataManager.getDataSource().deleteChat();
    }

    /**
     * Fetches the user's requests, sorts them, binds them to the list and only then wires the
     * add-row click that can send a new request.
     */
    private void checkRequests() {
        DataManager.getDataSource().myRequest(new DataStrategy.InteractDispatcherRequest() {
            @Override
            public void getRequestmessage(List<RequestMessage> listRequestMessage) {

                Collections.sort(listRequestMessage, new Comparator<RequestMessage>() {
                    public int compare(RequestMessage o1, RequestMessage o2) {
                        // Reversed arguments put incoming requests first: o1 incoming and o2 not
                        // gives compare(false, true) = -1, so o1 sorts earlier; the sort is
                        // stable, so order inside each group is kept.
                        return Boolean.compare(o2.isIncoming(), o1.isIncoming());
                    }
                });

                adapterIncomingMessage = new AdapterIncomingMessage(context, listRequestMessage);
                recyclerIncoming.setAdapter(adapterIncomingMessage);

                relativeAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank check uses the trimmed text, but the untrimmed text is what gets
                        // appended to the prefix below.
                        if (!etEnterNumber.getText().toString().trim().equals("")) {
                            // The request is addressed to the prefix label's text followed by the
                            // typed number.
                            numberphone = symbolPrefix.getText().toString().concat(etEnterNumber.getText().toString());
                            listRequests = listRequestMessage;
                            postRequest();
                        } else {
                            Toast.makeText(context, context.getString(R.string.blankContent), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }

            @Override
            public void isError() {
            }
        });
    }

    /**
     * Sends a request to numberphone; it is also re-entered from makePayment after a successful
     * payment, reusing the same number.
     */
    private void postRequest() {
        /*checkInvite*/
        DataManager.getDataSource().postRequest(numberphone, new DataStrategy.InteractDispatcherPostRequest() {
            @Override
            public void isSuccessful(int code) {
                // Rebuilds the adapter from the list captured at tap time, then relaunches this
                // activity so the list is fetched again from the server.
                adapterIncomingMessage.notifyDataSetChanged();

                adapterIncomingMessage = new AdapterIncomingMessage(context, listRequests);
                recyclerIncoming.setAdapter(adapterIncomingMessage);


                intent = getIntent();
                finish();
                startActivity(intent);
                // Zero enter and exit animations make the relaunch look like an in-place refresh.
                overridePendingTransition(0, 0);
                Toast.makeText(context, "INVITACIÓN ENVIADA CON EXITO", Toast.LENGTH_LONG).show();
            }

            @Override
            public void isError(int code) {
                // 402 starts the purchase flow, 404 offers an invitation and 400 reports that no
                // further request is allowed; any other code shows nothing.
                if (code == 402) {
                    showInAppPayment();
                } else if (code == 404) {
                    Toast.makeText(context, "USUARIO NO ENCONTRADO", Toast.LENGTH_LONG).show();
                    invitationDialog();
                } else if (code == 400) {
                    Toast.makeText(context, "NO PUEDES REALIZAR OTRA PETICIÓN", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    //INAPPBILLING
    private IabHelper mHelper;

    private static final String TAG = "com.ebookfrenzy.inappbilling";
    private static final String ITEM_SKU = "com.bratetro.buybutton";
    /**
     * Request code passed to launchPurchaseFlow; handleActivityResult in onActivityResult matches
     * the returned result against it.
     */
    private static final int PURCHASE_RESPONSE = 10001;

    /**
     * Starts billing setup asynchronously; the result is only logged, and later billing calls run
     * whether or not setup succeeded.
     */
    private void setupPurchase() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    Log.d("BILLING", "In-app Billing is set up OK");
                } else {
                    Log.d("BILLING", "In-app Billing setup failed: " + result);
                }
            }
        });
    }

    /**
     * Reached on a 402 reply; the purchase listener stops when no purchase is returned or its SKU
     * differs from ITEM_SKU, otherwise makePayment runs.
     */
    private void showInAppPayment() {
        mHelper.launchPurchaseFlow(this, ITEM_SKU, PURCHASE_RESPONSE, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                Log.d("BILLING", "onIabPurchaseFinished: " + result.getMessage());

                if (info == null) {
                    return;
                }
                if (!info.getSku().equals(ITEM_SKU)) {
                    return;
                } else {
                    makePayment();
                }
            }
        }, "mypurchasetoken");
    }


    /**
     * Queries the owned items, consumes the ITEM_SKU purchase so it can be bought again, then
     * sends its signature and original JSON to androidPayment.
     */
    private void makePayment() {
        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isSuccess()) {
                    mHelper.consumeAsync(inv.getPurchase(ITEM_SKU), new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            if (result.isSuccess()) {
                                Log.d("BILLING", "Purchase OK");
                                //dataSource
                                DataManager.getDataSource().androidPayment(purchase.getSignature(), purchase.getOriginalJson(), new DataStrategy.InteractDispatcherPayment() {
                                    @Override
                                    public void isSuccessful(int code) {
                                        Log.d("CODE", "isSuccessful: " + code);
                                        // A 200 from the payment endpoint retries the request that
                                        // was refused with 402; other codes are only logged.
                                        if (code == 200) {
                                            postRequest();
                                        }
                                    }
                                });
                            } else {
                                Log.d("BILLING", "Purchase failed: " + result);
                            }
                        }
                    });
                } else {
                    Log.d("BILLING", "In-app Billing failed: " + result);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when it handled the purchase flow's result; any other
        // result goes to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //HANDLE BROADCAST RECEIVERS
    public class MessagingReceivers extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle b = intent.getExtras();
            String code = b.getString("code");
            Log.d("CLOUDCODETOP", " " + code);

            if (code != null)
                switch (code) {
                    // Mirrors getChats' 200 path: marks the chat active and opens MainActivity.
                    case "20":
                        AppPreferences appPreferences = new AppPreferences();
                        appPreferences.setChatActive(true);
                        Intent intentMain = new Intent(StartChatActivity.this, MainActivity.class);
                        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentMain);
                        break;
                    // "21" and "31" relaunch this activity only while it is visible; otherwise
                    // they do nothing.
                    case "21":
                        if (MyApplication.isActivityVisible()) {
                            // Relaunching with this activity's own intent and CLEAR_TOP, without
                            // animation, refreshes the screen and runs the server chat check
                            // again.
                            Intent intentCode = getIntent();
                            intentCode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentCode);
                            overridePendingTransition(0, 0);
                        }
                        break;
                    // Unlike "21" and "31", a hidden screen is not skipped: the request list is
                    // reloaded in place instead of relaunching.
                    case "30":
                        if (MyApplication.isActivityVisible()) {
                            Intent intentCode = getIntent();
                            intentCode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentCode);
                            overridePendingTransition(0, 0);
                        } else {
                            checkRequests();
                        }

                        break;
                    case "31":
                        if (MyApplication.isActivityVisible()) {
                            Intent intentCode = getIntent();
                            intentCode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentCode);
                            overridePendingTransition(0, 0);
                        }
                        break;
                }
        }
    }


}
