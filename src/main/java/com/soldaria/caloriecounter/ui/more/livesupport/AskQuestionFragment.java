/*
 * Lets the user send a new support question made of a subject and a description through VMZendesk,
 * with an indeterminate progress dialog shown while the request runs. The send listener checks the
 * two fields and starts the request, and the result listener shows and hides the dialog and
 * reports the outcome in a toast. Only success calls setResult with an empty bundle, which returns
 * control to the fragment that opened this one for a result.
 */
package com.soldaria.caloriecounter.ui.more.livesupport;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendesk;
import com.soldaria.caloriecounter.util.ui.TabFragment;

public class AskQuestionFragment extends TabFragment {

    public static final String TAG = AskQuestionFragment.class.getSimpleName();

    private TextView inputSubjectView;
    private TextView inputQuestionView;
    private Button sendButton;
    private ProgressDialog progressDialog;

    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String subject = inputSubjectView.getText().toString();
            String question = inputQuestionView.getText().toString();

            // Both fields must be non-empty; text is not trimmed, so input made only of spaces
            // still counts as filled.
            if (subject.length() > 0 && question.length() > 0) {
                // send to the server
                VMZendesk.getDesk(getActivity(), getHelper())
                        .addTicketWithSubjectAndDescription(subject, question, resultListener);
            } else {
                Toast.makeText(getActivity(), R.string.lsToastFillSubjAndQuestion, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private VMZendesk.VMZendeskResultListener resultListener = new VMZendesk.VMZendeskResultListener() {

        @Override
        public void onBegin() {
            // The null check covers callbacks arriving after onDestroy has cleared the dialog, and
            // the isShowing check avoids showing it twice.
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        public void onFinish() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public void onSuccess() {
            Toast.makeText(getActivity(), R.string.lsToastSuccessNewQuestion, Toast.LENGTH_SHORT).show();
            // Only success reports a result; on failure the fragment stays open with its text
            // kept, so the user can send again.
            setResult(Bundle.EMPTY);
        }

        @Override
        public void onFail() {
            Toast.makeText(getActivity(), R.string.lsToastFailNewQuestion, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One dialog is created per fragment instance and reused for every send.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the fragment goes away, and the field is cleared so that
        // late onBegin or onFinish callbacks skip it through their null checks.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflateView(inflater, R.layout.fragment_live_support_ask_question, container, false);

        // init views
        inputSubjectView = (TextView) root.findViewById(R.id.subjectInput);
        inputQuestionView = (TextView) root.findViewById(R.id.questionInput);
        
        sendButton = (Button) root.findViewById(R.id.sendButton);
        // Sending is possible only after the view is built, since the listener reads the two input
        // fields.
        sendButton.setOnClickListener(sendListener);

        return root;
    }

}
