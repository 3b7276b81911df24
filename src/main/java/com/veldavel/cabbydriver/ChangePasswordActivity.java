/*
 * Screen for resetting a password with a phone number and a one-time code. The get-OTP button
 * sends the 10-digit phone number to the API. The update button checks code, phone, password and
 * confirmation before it sends all three. Both requests end in Retrofit callbacks that close the
 * shared progress dialog and report success, or the server's message, in a dialog or toast. A
 * successful update shows a dialog whose OK closes the screen.
 */
package com.veldavel.cabbydriver;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldavel.cabbydriver.common.LogEntry;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {
    /**
     * Static, so it is shared across instances: showProgress creates or reuses it, dismissProgress
     * closes it and onDestroy drops it.
     */
    static volatile ProgressDialog progressDialog;
    /**
     * Text resolved by the latest showProgress call before it is applied to the dialog.
     */
    static volatile String progressMessage;
    private EditText phoneInput;

    /**
     * Flags empty fields as the user types: each edit first clears the layout's error, then
     * afterTextChanged sets empty_field again if the text ended up empty. Example: deleting the
     * last digit of the phone clears the error, then shows the empty error.
     */
    private class EmptyFieldWatcher implements TextWatcher {
        private final TextInputLayout layout;

        public EmptyFieldWatcher(TextInputLayout layout) {
            this.layout = layout;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.layout.setErrorEnabled(false);
        }

        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                this.layout.setErrorEnabled(true);
                this.layout.setError(ChangePasswordActivity.this.getString(R.string.empty_field));
            }
        }
    }

    /**
     * Does nothing when no dialog has been created yet; the dialog object stays for later reuse.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a non-cancelable alert with one OK button; when quit is true, OK also finishes the
     * activity, as after a successful update.
     */
    private void showDialog(String title, String message, final boolean quit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (quit) {
                    ChangePasswordActivity.this.finish();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * message is a string resource id. An existing dialog is cancelled and reconfigured rather
     * than rebuilt, so one dialog serves both requests; any exception while showing is logged
     * instead of propagating.
     */
    public synchronized void showProgress(int message, boolean cancelable) {
        try {
            progressMessage = getString(message);
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            } else {
                progressDialog.cancel();
            }
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(progressMessage);
            progressDialog.setProgressStyle(android.R.attr.progressBarStyleHorizontal);
            progressDialog.show();
        } catch (Exception ex) {
            LogEntry.logException(2, getString(R.string.err_show_message), ex);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        this.phoneInput = (EditText) findViewById(R.id.phone);
        final TextInputLayout phoneInputLayout = (TextInputLayout) findViewById(R.id.phone_input_layout);
        // An optional phone extra prefills the field; without it the field starts empty.
        String phone = getIntent().getStringExtra("phone");
        if (phone != null) {
            this.phoneInput.setText(phone);
        }
        ((ImageView) findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChangePasswordActivity.this.finish();
            }
        });
        final EditText otpInput = (EditText) findViewById(R.id.otp);
        final TextInputLayout otpLayout = (TextInputLayout) findViewById(R.id.otp_input_layout);
        final EditText passwordInput = (EditText) findViewById(R.id.password);
        final TextInputLayout passwordLayout = (TextInputLayout) findViewById(R.id.password_input_layout);
        final EditText confirmPasswordInput = (EditText) findViewById(R.id.confirm_password);
        final TextInputLayout confirmPasswordLayout = (TextInputLayout) findViewById(R.id.confim_password_input_layout);
        ((Button) findViewById(R.id.update_password)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((InputMethodManager) ChangePasswordActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ChangePasswordActivity.this.phoneInput.getWindowToken(), 0);
                // Checks run in order and stop at the first failure, so one tap flags at most one
                // field: code present, phone exactly 10 characters, password present, confirmation
                // equal. Example: an empty code with a 9-digit phone flags only the code.
                if (otpInput.getText().length() == 0) {
                    otpLayout.setError(ChangePasswordActivity.this.getString(R.string.empty_field));
                } else if (ChangePasswordActivity.this.phoneInput.length() != 10) {
                    phoneInputLayout.setError(ChangePasswordActivity.this.getString(R.string.invalid_phone));
                } else if (passwordInput.length() == 0) {
                    passwordLayout.setError(ChangePasswordActivity.this.getString(R.string.error_invalid_password));
                } else if (!confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString())) {
                    confirmPasswordLayout.setError(ChangePasswordActivity.this.getString(R.string.password_mismatch));
                } else {
                    // Not cancelable, so the dialog stays up until a callback dismisses it.
                    ChangePasswordActivity.this.showProgress(R.string.wait, false);
                    // Phone, code and password are sent as typed, without trimming.
                    VeldavelApp.AppState.retrofitService.api.updatePassword(ChangePasswordActivity.this.phoneInput.getText().toString(), otpInput.getText().toString(), passwordInput.getText().toString()).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // Dismissed before parsing, so even a parse failure leaves no dialog
                            // behind.
                            ChangePasswordActivity.this.dismissProgress();
                            try {
                                if (response.isSuccessful()) {
                                    ChangePasswordActivity.this.showDialog(ChangePasswordActivity.this.getString(R.string.change_password), ChangePasswordActivity.this.getString(R.string.password_updated), true);
                                    return;
                                }
                                // The error body is parsed as JSON and its message element
                                // appended; since get returns a JsonElement, a string message
                                // keeps its quotes, and a missing one prints as null.
                                ChangePasswordActivity.this.showDialog(ChangePasswordActivity.this.getString(R.string.change_password), ChangePasswordActivity.this.getString(R.string.password_update_failed) + " : " + new JsonParser().parse(response.errorBody().string()).getAsJsonObject().get("message"), false);
                            } catch (Exception ex) {
                                // An unreadable or non-JSON error body is logged, and the
                                // user gets the generic failure toast.
                                LogEntry.logException(0, "change_pass", ex);
                                Toast.makeText(ChangePasswordActivity.this, ChangePasswordActivity.this.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            ChangePasswordActivity.this.dismissProgress();
                            // Transport or conversion failures show the throwable's localized
                            // message, which can itself be null.
                            ChangePasswordActivity.this.showDialog(ChangePasswordActivity.this.getString(R.string.change_password), ChangePasswordActivity.this.getString(R.string.password_update_failed) + " : " + t.getLocalizedMessage(), false);
                        }
                    });
                }
            }
        });
        ((Button) findViewById(R.id.getotp)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the length is checked here, and this check sets a literal message instead
                // of the invalid_phone resource.
                if (ChangePasswordActivity.this.phoneInput.getText().length() != 10) {
                    phoneInputLayout.setError("Enter a valid phone number");
                    return;
                }
                // Cancelable, unlike the update dialog, so the user can close it while the code is
                // being generated.
                ChangePasswordActivity.this.showProgress(R.string.generating_otp, true);
                VeldavelApp.AppState.retrofitService.api.getOtp(ChangePasswordActivity.this.phoneInput.getText().toString()).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            // Dismissed inside the try, so the dialog closes before any parsing
                            // can throw.
                            ChangePasswordActivity.this.dismissProgress();
                            if (response.isSuccessful()) {
                                Toast.makeText(ChangePasswordActivity.this, ChangePasswordActivity.this.getString(R.string.otp_sent), Toast.LENGTH_SHORT).show();
                            } else {
                                // Same JSON error parsing as the update path; a non-JSON body
                                // falls to the catch below.
                                JsonObject json = new JsonParser().parse(response.errorBody().string()).getAsJsonObject();
                                ChangePasswordActivity.this.showDialog(ChangePasswordActivity.this.getString(R.string.change_password), ChangePasswordActivity.this.getString(R.string.otp_failed) + " : " + json.get("message"), false);
                            }
                        } catch (Exception ex) {
                            LogEntry.logException(2, "reset", ex);
                            Toast.makeText(ChangePasswordActivity.this, ChangePasswordActivity.this.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        ChangePasswordActivity.this.dismissProgress();
                        // Transport failures here show a fixed message rather than the throwable's
                        // text.
                        Toast.makeText(ChangePasswordActivity.this, "Failed to reset password", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // Watchers are attached after the prefill above, so the prefilled phone never triggers
        // them.
        this.phoneInput.addTextChangedListener(new EmptyFieldWatcher(phoneInputLayout));
        otpInput.addTextChangedListener(new EmptyFieldWatcher(otpLayout));
        passwordInput.addTextChangedListener(new EmptyFieldWatcher(passwordLayout));
        confirmPasswordInput.addTextChangedListener(new EmptyFieldWatcher(confirmPasswordLayout));
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this activity's window; a recreated screen makes its own.
        dismissProgress();
        // Clearing the static field means the next showProgress builds a fresh dialog, and this
        // destroyed activity is no longer referenced through it.
        progressDialog = null;
        super.onDestroy();
    }
}
