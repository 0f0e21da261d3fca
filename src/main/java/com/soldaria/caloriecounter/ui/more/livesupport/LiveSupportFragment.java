/*
 * Entry screen of live support, listing stored tickets and offering a button to ask a new
 * question. If the current profile has no live-support email, it first opens the registration
 * fragment for a result. When that result returns, the registration screen is popped and, if the
 * OK flag is set, AskQuestionFragment is opened. An ask-question result just pops that screen.
 * backStackRecordName remembers the back-stack name returned for the last screen opened for a
 * result, which is what each pop targets.
 */
package com.soldaria.caloriecounter.ui.more.livesupport;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendeskTicket;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;
import java.util.List;

public class LiveSupportFragment extends TabFragment {

	public static final String TAG = LiveSupportFragment.class.getSimpleName();

	/**
	 * Bundle key under which RegisterLiveSupportFragment reports a saved email as true.
	 */
	public static final String REGISTER_OK_GO_ASK_QUESTION = "ok_ask_question";
	/**
	 * Request keys passed to replaceFragmentForResult and matched in onReceiveResult.
	 */
	public static final int REGISTER_FRAGMENT_RESULT = 1;
	public static final int ASK_NEW_QUESTION_FRAGMENT = 2;

	/**
	 * Holds one name only; each screen opened for a result overwrites it.
	 */
	private String backStackRecordName;

	private Button askButton;
	private ListView ticketsListView;
	private List<VMZendeskTicket> tickets;

	/**
	 * Kept on the fragment instance so that a later onCreateView without an email means
	 * registration came back without saving, and live support is left.
	 */
	private boolean sentForRegister = false;

	private View.OnClickListener askListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			backStackRecordName = replaceFragmentForResult(AskQuestionFragment.class, Bundle.EMPTY,
					ASK_NEW_QUESTION_FRAGMENT);
		}
	};

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			VMZendeskTicket ticket = (VMZendeskTicket) adapterView.getItemAtPosition(position);
			if (ticket != null) {
				Bundle extras = new Bundle();
				extras.putString("com.soldaria.caloriecounter.extra.TICKED_ID", ticket.identifier);
				// Ticket details are opened without a result request.
				replaceFragment(TicketFragment.class, extras, null);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflateView(inflater, R.layout.fragment_live_support, container, false);
		askButton = (Button) root.findViewById(R.id.askButton);
		askButton.setOnClickListener(askListener);
		ticketsListView = (ListView) root.findViewById(R.id.lsTicketsList);
		ticketsListView.setOnItemClickListener(clickListener);

		Profile profile = getHelper().getCurrentProfile();
		// A null or empty email both count as unregistered.
		if (profile.liveSupportEmail == null || profile.liveSupportEmail.length() == 0) {
            if (!sentForRegister) {
                backStackRecordName = replaceFragmentForResult(RegisterLiveSupportFragment.class, Bundle.EMPTY,
                        REGISTER_FRAGMENT_RESULT);
                sentForRegister = true;
            } else {
                // registration was not completed, so leave live support
                setResult(Bundle.EMPTY);
            }
        } else {
            reloadTickets();
        }

		return root;
	}
	
	private void reloadTickets() {
		try {
			// Tickets come from the local DAO; a null list leaves the view without an adapter, and
			// an SQLException is only logged, leaving the list empty.
			tickets = getHelper().getVmZendeskTicketDao().getTickets();
			if (tickets != null) {
				// ArrayAdapter shows each ticket's toString in the R.id.text view of the item
				// layout.
				ticketsListView.setAdapter(new ArrayAdapter<VMZendeskTicket>(getActivity(),
						R.layout.list_item_livesupport_ticket, R.id.text, tickets));
			}
		} catch (SQLException e) {
			Log.e(TAG, "Failed to sync tickets", e);
		}
	}

	@Override
	public void onReceiveResult(int requestKey, Bundle resultData) {
		super.onReceiveResult(requestKey, resultData);
		switch (requestKey) {
		case REGISTER_FRAGMENT_RESULT:
			// A null result is ignored and the registration screen stays in place.
			if (resultData != null) {
				// The inclusive flag removes the named entry itself along with anything above it.
				getActivity().getSupportFragmentManager().popBackStack(backStackRecordName,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				boolean isOk = resultData.getBoolean(REGISTER_OK_GO_ASK_QUESTION, false);
				if (isOk) {
					backStackRecordName = replaceFragmentForResult(AskQuestionFragment.class, Bundle.EMPTY,
							ASK_NEW_QUESTION_FRAGMENT);
				}
			}
			break;

		case ASK_NEW_QUESTION_FRAGMENT:
			// Called whatever the result data, so the ask screen is popped on every result it
			// reports.
			getActivity().getSupportFragmentManager().popBackStack(backStackRecordName,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;

		default:
			super.onReceiveResult(requestKey, resultData);
			break;
		}

	}

}
