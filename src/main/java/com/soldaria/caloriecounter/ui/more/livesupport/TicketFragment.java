/*
 * Shows one support ticket's conversation from the local database and lets the user reply to it.
 * onCreate reads the ticket id from the arguments and prepares a progress dialog. onCreateView
 * loads the ticket and asks the desk singleton to sync its comments, and the sync listener
 * rebuilds the list from the database once that task finishes. A reply is typed in a dialog and
 * handed to the desk, whose result listener reloads the list on success. Both listeners share the
 * one progress dialog, which onDestroy dismisses and clears.
 */
package com.soldaria.caloriecounter.ui.more.livesupport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendesk;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendeskComment;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendeskTicket;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TicketFragment extends TabFragment {
    public static final String TAG = TicketFragment.class.getSimpleName();

    /**
     * Shared by the sync and reply listeners; set to null in onDestroy so callbacks arriving later
     * skip it.
     */
    private ProgressDialog progressDialog;
    /**
     * Last ticket read from the database; replies are ignored while it is null, and each reload
     * replaces it.
     */
    private VMZendeskTicket ticket;

    /*
     * UI
     */
    private ListView messageList;
    private Button replyButton;
    String ticketId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle carrying the id under this key.
        ticketId = getArguments().getString("com.soldaria.caloriecounter.extra.TICKED_ID");

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public void onDestroy() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflateView(inflater, R.layout.fragment_live_support_ticket, container, false);
        replyButton = (Button) root.findViewById(R.id.replyButton);
        replyButton.setOnClickListener(replyListener);

        messageList = (ListView) root.findViewById(R.id.messageList);

        // Runs on every view creation, and no adapter is set until the sync listener's onFinish
        // calls reloadComments. A closed or solved ticket still reaches onFinish, because the desk
        // runs an empty task for it.
        resyncComments();

        return root;
    }

    /**
     * Re-reads the ticket so the reply button works on fresh data, then gives the list a new
     * adapter over a copy of the stored comments. If the ticket or its comments are null, or the
     * read fails, the list keeps its previous adapter.
     */
    private void reloadComments() {
        try {
            ticket = getHelper().getVmZendeskTicketDao().getTicket(ticketId);
            if(ticket != null && ticket.comments != null){
                messageList.setAdapter(new CommentAdapter(getActivity(), new ArrayList<VMZendeskComment>(ticket.comments)));
            }
        } catch (SQLException e) {
            Log.e(TAG, "Failed to load ticket", e);
        }
    }

    /**
     * Nothing is synced or shown when the ticket id is not found in the database; otherwise the
     * desk receives a one-element list.
     */
    private void resyncComments() {
        try {
            ticket = getHelper().getVmZendeskTicketDao().getTicket(ticketId);
            if(ticket != null){
                List<VMZendeskTicket>tickets = new ArrayList<VMZendeskTicket>();
                tickets.add(ticket);

                VMZendesk.getDesk(getActivity(), getHelper()).updateTickets(tickets,
                        syncListener);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Unable to load comments", e);
        }
    }

    private View.OnClickListener replyListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            if (ticket != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final EditText messageView = (EditText) LayoutInflater.from(TicketFragment.this.getActivity()).inflate(R.layout.component_input_text, null);
                builder.setView(messageView);
                builder.setTitle("Type a message");
                builder.setPositiveButton("Reply", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String text = messageView.getText().toString();
                        // Only an empty string is refused; whitespace-only text is still sent.
                        if(text.length() > 0){
                        // The desk first syncs the ticket's comments and only then posts the
                        // reply, so resultListener can see onBegin twice.
                        VMZendesk.getDesk(TicketFragment.this.getActivity()
                            , getHelper()
                                        ).addCommentWithText(text,
                                ticket,
                                resultListener);
                        } else {
                            Toast.makeText(getActivity(), R.string.lsToastReplyEmpty,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", null);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    /**
     * Drives the reply flow. onBegin checks isShowing because the desk calls it once for the sync
     * and again for the post; onFinish comes before onSuccess or onFail.
     */
    private VMZendesk.VMZendeskResultListener resultListener = new VMZendesk.VMZendeskResultListener() {
        @Override
        public void onBegin() {
            if(progressDialog != null && !progressDialog.isShowing()){
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();
            }
        }

        @Override
        public void onFinish() {
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess() {
          Toast.makeText(getActivity(), R.string.lsToastSuccessReply, Toast.LENGTH_SHORT).show();
            // Only success reloads, so a failed post leaves the list as it was.
            reloadComments();
        }

        @Override
        public void onFail() {
            Toast.makeText(getActivity(), R.string.lsToastFailReply, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Overrides no result callback, so the list is reloaded in onFinish whether the sync succeeded
     * or failed.
     */
    private VMZendesk.VMZendeskResultListener syncListener = new VMZendesk.VMZendeskResultListener() {
        @Override
        public void onBegin() {
            if(progressDialog != null && !progressDialog.isShowing()){
                progressDialog.setMessage(getString(R.string.sync));
                progressDialog.show();
            }
        }

        @Override
        public void onFinish() {
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            reloadComments();
        }
    };

    /**
     * Adapts a fixed list of comments; item ids are their positions.
     */
    private class CommentAdapter extends BaseAdapter {
        private List<VMZendeskComment> items;
        private LayoutInflater inflater;

        public CommentAdapter(Context context, List<VMZendeskComment> objects) {
            items = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public VMZendeskComment getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflated layout's root is cast to TextView below, so it must be one.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_livesupport_question, parent, false);
            }

            TextView view = (TextView) convertView;

            VMZendeskComment comment = getItem(position);
            // Both branches set the background and drawables because a recycled view keeps the
            // previous row's look; own comments get the icon on the left, others on the right.
            if (comment.isMy) {
                convertView.setBackgroundResource(R.drawable.ticket_question_background);
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ticket_question_icon, 0, 0, 0);
            } else {
                convertView.setBackgroundResource(R.drawable.ticket_answer_background);
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ticket_answer_icon, 0);
            }
            view.setText(comment.text);

            return convertView;
        }
    }
}
