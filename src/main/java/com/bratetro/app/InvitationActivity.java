/*
 * Lists the user's requests fetched from the data source, with incoming requests shown first and a
 * placeholder text when there is nothing to show. update() runs once in onCreate and again on each
 * local "client_notifications_broadcast" received between onStart and onStop. Each update sorts
 * the list, builds a new adapter and calls checkIncoming, which the adapter's OnRejected callback
 * also reruns. Resuming cancels notification 30, and resume and pause are reported to
 * MyApplication.
 */
package com.bratetro.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratetro.app.adapters.AdapterInvitations;
import com.bratetro.app.api.DataManager;
import com.bratetro.app.api.DataStrategy;
import com.bratetro.app.entities.RequestMessage;
import com.bratetro.app.utils.Fonts;
import com.bratetro.app.utils.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InvitationActivity extends AppCompatActivity {
    @BindView(R.id.recycler_incomingSetting)
    RecyclerView recyclerIncomingSetting;

    Context context;
    @BindView(R.id.imgExit)
    ImageView imgExit;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Replaced with a new adapter on every update() that returns a non-empty list.
     */
    AdapterInvitations adapterInvitations;

    BroadcastReceiver mMessageReceiver;

    @BindView(R.id.invitationTitle)
    TextView invitationTitle;

    /**
     * Reused buffer of incoming entries only; it is refilled by checkIncoming and is never handed
     * to the adapter.
     */
    List<RequestMessage> incomingRequest;

    @BindView(R.id.noRequests)
    TextView noRequests;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        // FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Must follow setContentView, because the bound views are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);
        context = this;
        incomingRequest = new ArrayList<>();

        recyclerIncomingSetting.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerIncomingSetting.setLayoutManager(layoutManager);

        invitationTitle.setTypeface(Fonts.getLato(context));

        imgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // First load; later loads come from the broadcast receiver registered in onStart.
        update();
    }

    /**
     * Collects the incoming entries of the given list in incomingRequest. If there are none, the
     * placeholder replaces the list.
     */
    private void checkIncoming(List<RequestMessage> listRequestMessage) {
        // Clearing first keeps repeated calls, such as one per rejection, from adding the same
        // entries twice.
        incomingRequest.clear();
        for (int i = 0; i < listRequestMessage.size(); i++) {
            if (listRequestMessage.get(i).isIncoming()) {
                incomingRequest.add(listRequestMessage.get(i));
            }
        }

        // This branch only shows the placeholder and never hides it; update() hides it again when
        // a non-empty list arrives. A list holding only outgoing entries also ends with the
        // placeholder shown and the list gone.
        if (incomingRequest.size() == 0) {
            showNoRequests();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is built on every start and unregistered on stop, so any broadcast with
        // this action triggers one fresh update() while the screen is started.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("client_notifications_broadcast"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so no update() runs while the activity is
        // stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.activityInvitationResumed();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with id 30 once this screen is visible.
        notificationManager.cancel(30);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityInvitationPaused();
    }

    private void showNoRequests() {
        noRequests.setVisibility(View.VISIBLE);
        noRequests.setText(getString(R.string.noRequest));
        noRequests.setTypeface(Fonts.getLato(context));
        // GONE rather than INVISIBLE, so the placeholder takes the list's place in the layout.
        recyclerIncomingSetting.setVisibility(View.GONE);
    }

    public void update() {
        DataManager.getDataSource().myRequest(new DataStrategy.InteractDispatcherRequest() {
            @Override
            public void getRequestmessage(final List<RequestMessage> listRequestMessage) {
                // On an empty list the adapter is left unchanged and only the placeholder is
                // shown.
                if (listRequestMessage.size() != 0) {
                    noRequests.setVisibility(View.GONE);
                    recyclerIncomingSetting.setVisibility(View.VISIBLE);
                    // Incoming requests first
                    Collections.sort(listRequestMessage, new Comparator<RequestMessage>() {
                        @Override
                        public int compare(RequestMessage o1, RequestMessage o2) {
                            // Because true compares greater than false, swapping the arguments
                            // puts incoming entries first. Collections.sort is stable, so
                            // [outgoing A, incoming B, outgoing C] becomes [B, A, C].
                            return Boolean.compare(o2.isIncoming(), o1.isIncoming());
                        }
                    });

                    adapterInvitations = new AdapterInvitations(context, listRequestMessage, new OnRejected() {
                        @Override
                        public void onRejected() {
                            // Rechecks the same list instance the adapter was given, so its
                            // contents at rejection time decide whether the placeholder appears.
                            checkIncoming(listRequestMessage);
                        }
                    });
                    recyclerIncomingSetting.setAdapter(adapterInvitations);

                    checkIncoming(listRequestMessage);
                } else {
                    showNoRequests();
                }
            }

            @Override
            public void isError() {

            }
        });
    }

    /**
     * Callback passed to AdapterInvitations; here it reruns checkIncoming on the shown list.
     */
    public interface OnRejected {
        void onRejected();
    }
}
