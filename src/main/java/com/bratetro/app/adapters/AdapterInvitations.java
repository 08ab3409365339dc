/*
 * Lists chat invitations in a RecyclerView, showing the accept and reject controls only for
 * incoming requests. onCreateViewHolder inflates a row, and onBindViewHolder fills it and attaches
 * listeners. Accepting or rejecting sends the request id to DataManager's data source, then
 * removeAt drops the item from the list shared with the caller. Rejecting also reports back
 * through the InvitationActivity.OnRejected callback, and accepting opens MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.bratetro.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratetro.app.InvitationActivity;
import com.bratetro.app.MainActivity;
import com.bratetro.app.R;
import com.bratetro.app.api.DataManager;
import com.bratetro.app.entities.RequestMessage;
import com.bratetro.app.utils.Fonts;

import java.util.List;

public class AdapterInvitations extends RecyclerView.Adapter<AdapterInvitations.ViewHolder> {

    Context context;
    boolean      messageIncoming;

    private List<RequestMessage> messages;
    /**
     * Called after a reject has already removed the row.
     */
    private InvitationActivity.OnRejected onRejected;


    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_requestPhone) TextView tvRequestPhone;
        @BindView(R.id.tv_acept) TextView tvAcept;
        @BindView(R.id.tv_reject) TextView tvReject;
        @BindView(R.id.linear_acept) LinearLayout linearAcept;
        @BindView(R.id.relative_chatRequest) RelativeLayout relativeChatRequest;
        @BindView(R.id.separator) View separator;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public AdapterInvitations(Context context, List<RequestMessage> listRequestMessage, InvitationActivity.OnRejected onRejected) {
        this.context = context;
        messages = listRequestMessage;
        this.onRejected = onRejected;
    }

    @Override
    public AdapterInvitations.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_invitation_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdapterInvitations.ViewHolder holder, final int position) {
        // Requests that are not incoming stay in the list and count in getItemCount; only
        // relativeChatRequest is hidden, so their rows remain with that part gone.
        messageIncoming = messages.get(position).isIncoming();
        if (messageIncoming) {
            // Visibility is set in both branches because a recycled holder may come from a row
            // that hid this part.
            holder.relativeChatRequest.setVisibility(View.VISIBLE);
            holder.tvRequestPhone.setTypeface(Fonts.getLato(context));
            holder.tvAcept.setTypeface(Fonts.getLatoLight(context));
            holder.tvReject.setTypeface(Fonts.getLatoLight(context));

            //Incoming Request
            holder.tvRequestPhone.setText(messages.get(position).getUser());

            holder.tvAcept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Toast.makeText(context, "ACEPTADO", Toast.LENGTH_LONG).show();
                    // The id is read before removeAt, since removal shifts later items down one
                    // index.
                    DataManager.getDataSource().requestAccept(messages.get(position).getId());
                    removeAt(position);

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            });

            holder.tvReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Toast.makeText(context, "MENSAJE RECHAZADO", Toast.LENGTH_LONG).show();
                    DataManager.getDataSource().requestReject(messages.get(position).getId());
                    removeAt(position);
                    // Runs after removeAt, so the shared list no longer holds this request when
                    // the callback fires.
                    onRejected.onRejected();
                }
            });

        } else {
            holder.relativeChatRequest.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Works like the incoming adapter's removeAt, but ends with notifyDataSetChanged, which marks
     * every row as changed, not only those from position onward. position must be a valid index,
     * or List.remove throws.
     */
    public void removeAt(int position) {
        messages.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, messages.size());
        notifyDataSetChanged();
    }
}
