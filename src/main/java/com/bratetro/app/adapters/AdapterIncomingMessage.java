/*
 * Lists chat requests in a RecyclerView and picks one of three layouts per row: an incoming
 * request with accept and reject actions, one of the user's requests that came back with status
 * "RE", or one still pending. The rejected and pending rows both offer a delete action.
 * onCreateViewHolder inflates a row, and onBindViewHolder fills it from the RequestMessage at that
 * position and attaches click listeners. Each action calls the matching method on DataManager's
 * data source, then removeAt drops the item from the list shared with the caller. Accepting also
 * marks a chat active in AppPreferences and opens MainActivity.
 */
package com.bratetro.app.adapters;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratetro.app.MainActivity;
import com.bratetro.app.R;
import com.bratetro.app.StartChatActivity;
import com.bratetro.app.api.DataManager;
import com.bratetro.app.entities.RequestMessage;
import com.bratetro.app.utils.AppPreferences;
import com.bratetro.app.utils.Fonts;

import java.util.List;

public class AdapterIncomingMessage extends RecyclerView.Adapter<AdapterIncomingMessage.ViewHolder> {

    /**
     * Supplies drawables, strings, fonts, toasts, the notification service and activity launches;
     * accepting finishes it only when it is a StartChatActivity.
     */
    Context context;
    /**
     * Overwritten on every bind, so it holds only the row bound most recently; onBindViewHolder
     * reads it right after setting it.
     */
    boolean      messageIncoming;

    /**
     * Holds the caller's list itself, not a copy, so removals made by removeAt are visible to the
     * caller as well.
     */
    private List<RequestMessage> messages;


    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_message) ImageView ivMessage;
        @BindView(R.id.tv_requestText) TextView tvRequestText;
        @BindView(R.id.tv_requestPhone) TextView tvRequestPhone;
        @BindView(R.id.tv_acept) TextView tvAcept;
        @BindView(R.id.tv_reject) TextView tvReject;
        @BindView(R.id.linear_acept) LinearLayout linearAcept;
        @BindView(R.id.tv_delete) TextView tvDelete;
        @BindView(R.id.linear_reject) LinearLayout linearReject;
        @BindView(R.id.relative_chatRequest) RelativeLayout relativeChatRequest;
        @BindView(R.id.linearData) LinearLayout linearData;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public AdapterIncomingMessage(Context context, List<RequestMessage> listRequestMessage) {
        this.context = context;
        messages = listRequestMessage;
    }

    @Override
    public AdapterIncomingMessage.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_requestincoming_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdapterIncomingMessage.ViewHolder holder, final int position) {
        // Each of the three branches sets visibility, orientation, icon and both texts, because a
        // recycled holder still shows whatever the previous row left there.
        messageIncoming = messages.get(position).isIncoming();

        changeFonts(holder);

        if (messageIncoming) {
            //Incoming Request
            holder.linearAcept.setVisibility(View.VISIBLE);
            holder.linearReject.setVisibility(View.GONE);
            holder.linearData.setOrientation(LinearLayout.HORIZONTAL);
            holder.ivMessage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.peticion_enviada));
            holder.tvRequestPhone.setText(messages.get(position).getUser());
            holder.tvRequestText.setText(context.getString(R.string.requestfrom));

            // Accepting runs in this order: dismiss the notification, tell the data source, drop
            // the row, record the chat as active, then open MainActivity with
            // FLAG_ACTIVITY_CLEAR_TOP so that any activities above an existing MainActivity are
            // closed.
            holder.tvAcept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismiss used notification
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(30);

                    Toast.makeText(context, "ACEPTADO", Toast.LENGTH_LONG).show();
                    AppPreferences appPreferences = new AppPreferences();
                    // The id is read before removeAt, because removing the item shifts the list
                    // and messages.get(position) would then return the next request or throw.
                    DataManager.getDataSource().requestAccept(messages.get(position).getId());
                    removeAt(position);
                    appPreferences.setChatActive(true);

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                    // The host is closed only when it is a StartChatActivity; any other context
                    // stays beneath MainActivity.
                    if (context instanceof StartChatActivity)
                        ((StartChatActivity)context).finish();
                }
            });

            holder.tvReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Toast.makeText(context, "MENSAJE RECHAZADO", Toast.LENGTH_LONG).show();
                    DataManager.getDataSource().requestReject(messages.get(position).getId());
                    removeAt(position);
                }
            });
        } else {
            // Only the exact string "RE" selects the rejected layout; every other status falls
            // through to the pending layout.
            if (messages.get(position).getStatus().equals("RE")) {
                // Request rejected
                holder.linearReject.setVisibility(View.VISIBLE);
                holder.linearAcept.setVisibility(View.GONE);
                holder.tvRequestText.setText(context.getString(R.string.requestRejected));
                holder.ivMessage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.peticion_recibida));
                // The rejected layout stacks its data vertically, while the incoming and pending
                // layouts lay it out horizontally.
                holder.linearData.setOrientation(LinearLayout.VERTICAL);
                holder.tvRequestPhone.setText(messages.get(position).getUser());
                holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Toast.makeText(context, "PETICION ELEMINADA", Toast.LENGTH_LONG).show();
                        // As with accept, the id is fetched before the item is removed from the
                        // list.
                        DataManager.getDataSource().requestDelete(messages.get(position).getId());
                        removeAt(position);
                    }
                });

            } else {
                //Request sent
                holder.linearData.setOrientation(LinearLayout.HORIZONTAL);
                holder.linearReject.setVisibility(View.VISIBLE);
                holder.linearAcept.setVisibility(View.GONE);
                holder.tvRequestText.setText(context.getString(R.string.requestTo));
                holder.ivMessage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.peticion_recibida));
                holder.tvRequestPhone.setText(messages.get(position).getUser());
                holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Toast.makeText(context, "PETICION ELEMINADA", Toast.LENGTH_LONG).show();
                        DataManager.getDataSource().requestDelete(messages.get(position).getId());
                        removeAt(position);
                    }
                });
            }
        }
    }

    /**
     * Applies Lato to all five text views on every bind and asks Fonts for the typeface once per
     * view.
     */
    private void changeFonts(ViewHolder holder){
        holder.tvRequestText.setTypeface(Fonts.getLato(context));
        holder.tvRequestPhone.setTypeface(Fonts.getLato(context));
        holder.tvAcept.setTypeface(Fonts.getLato(context));
        holder.tvReject.setTypeface(Fonts.getLato(context));
        holder.tvDelete.setTypeface(Fonts.getLato(context));

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Removes the request, lets the RecyclerView animate its row away, then marks the rows from
     * position onward as changed. Rebinding those rows gives their click listeners the shifted
     * positions. For example, with five requests and position 1, the list shrinks to four and
     * notifyItemRangeChanged(1, 4) is issued. position must be in range, or List.remove throws
     * IndexOutOfBoundsException.
     */
    public void removeAt(int position) {
        messages.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, messages.size());
    }
}
