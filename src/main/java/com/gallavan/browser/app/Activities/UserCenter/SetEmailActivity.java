/*
 * Lets a logged-in user view and change the email address that receives reminder mails. onCreate
 * sends a "check" request with an empty email, and a non-empty remind_email in the reply is shown
 * in the field and kept in originalEmail. submit validates the typed address with verifyInput. It
 * rejects an address equal to originalEmail and otherwise sends an "update" request. Both requests
 * use the user's stored email and auth token and are tracked by a progress dialog created in
 * onCreateDialog. A null response is routed to the failure handler.
 */
package com.gallavan.browser.app.Activities.UserCenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Model.SetEmailResult;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.RequestRemindEmailOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.DialogUtil;

public class SetEmailActivity extends GallaVanBrowserNetworkActivity {

    /**
     * Action strings sent in RequestRemindEmailOperation; check reads the current address, update
     * submits a new one.
     */
    private static final String ACTION_CHECK = "check";
    private static final String ACTION_UPDATE = "update";
    /**
     * Dialog ids passed to showDialog/dismissDialog and resolved in onCreateDialog.
     */
    private static final int LOADING_DIALOG = 1;
    private static final int SUBMIT_DIALOG = 2;
    private TextView infoView;
    private EditText emailView;
    /**
     * Address returned by the check request; stays null if none is set or the check failed, which
     * lets any valid address be submitted.
     */
    private String originalEmail;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_email_view);

        findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoView = (TextView) findViewById(R.id.info);
        emailView = (EditText) findViewById(R.id.email);

        // The loading dialog is cancellable and cancelling it finishes the activity, so the user
        // cannot edit before the check returns unless they leave.
        showDialog(LOADING_DIALOG);
        String userName = User.getUser(this).getEmail();
        String auth = User.getUser(this).getAuth();
        // The empty fourth argument is the email; the check request needs none.
        getScheduler().sendOperation(new RequestRemindEmailOperation(userName, auth, ACTION_CHECK, "", new WebOperation.WebOperationCallback() {

            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                dismissDialog(LOADING_DIALOG);

                SetEmailResult result = (SetEmailResult) data.getResponseContent();

                if (result == null) {
                    // A null body is treated the same as a network failure so the dialog is
                    // dismissed and the error toast shown once.
                    operationExecutedFailed(operation, null);
                } else {
                    // When no address is on record the field and info text keep their layout
                    // defaults.
                    if (!TextUtils.isEmpty(result.remind_email)) {
                        infoView.setText(getResources().getString(R.string.set_email_info_2));
                        emailView.setText(result.remind_email);
                        originalEmail = result.remind_email;
                    }
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                dismissDialog(LOADING_DIALOG);
                Toast.makeText(SetEmailActivity.this, getResources().getString(R.string.default_network_error), Toast.LENGTH_SHORT)
                        .show();
            }
        }));

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed so stray spaces around a pasted address neither fail the regex nor defeat the
        // comparison with originalEmail.
        final String requestedEmail = emailView.getEditableText().toString().trim();

        if (verifyInput(requestedEmail)) {
            // Resubmitting the address already on record only shows a toast; no request is sent.
            if (!TextUtils.isEmpty(originalEmail) && originalEmail.equals(requestedEmail)) {
                Toast.makeText(this, "当前邮箱已可接收降价提醒邮件,如需更换,请您输入新的邮箱并提交.", Toast.LENGTH_SHORT).show();
            } else {
                showDialog(SUBMIT_DIALOG);
                String userName = User.getUser(this).getEmail();
                String auth = User.getUser(this).getAuth();
                getScheduler().sendOperation(
                        new RequestRemindEmailOperation(userName, auth, ACTION_UPDATE, requestedEmail, new WebOperation.WebOperationCallback() {

                            @Override
                            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                                dismissDialog(SUBMIT_DIALOG);

                                SetEmailResult result = (SetEmailResult) data.getResponseContent();

                                if (result == null) {
                                    operationExecutedFailed(operation, null);
                                } else {
                                    // Only the code "1" counts as success; any other or empty code
                                    // shows a failure toast and keeps the screen open.
                                    if (!TextUtils.isEmpty(result.code) && result.code.equals("1")) {
                                        // The dialog cannot be cancelled, so the only way out is
                                        // its button, which finishes the activity.
                                        AlertDialog alert = new AlertDialog.Builder(SetEmailActivity.this).setTitle("提交成功")
                                                .setMessage("请您在该邮箱中查看购物党发送的认证邮件,并完成认证.")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                }).setCancelable(false).create();
                                        alert.show();
                                    } else {
                                        Toast.makeText(SetEmailActivity.this, "提交失败.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                                dismissDialog(SUBMIT_DIALOG);
                                Toast.makeText(SetEmailActivity.this, getResources().getString(R.string.default_network_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }));
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: blank, then format, then length over 32
     * characters. So a well-formed 33-character address gets only the too-long message.
     */
    private boolean verifyInput(String email) {
        boolean flag = false;
        if (email.replace(" ", "").equals("")) {
            Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
        } else if (!email.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")) {
            Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
        } else if (email.length() > 32) {
            Toast.makeText(this, "邮箱也太长了吧", Toast.LENGTH_LONG).show();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case LOADING_DIALOG:
                // Cancelling the initial check finishes the activity instead of leaving a
                // half-loaded form.
                dialog = DialogUtil.createProgressDialog(this, getString(R.string.loading), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                break;
            case SUBMIT_DIALOG:
                // A null cancel listener means cancelling only hides the dialog; the update
                // request's callback still dismisses it later.
                dialog = DialogUtil.createProgressDialog(this, getString(R.string.submitting), null);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
}
