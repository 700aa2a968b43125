/*
 * Asks the player for a nickname, checks its length locally and registers it with the remote
 * server through ServerDroidSecureCtrl on a background AsyncTask while a progress dialog is shown.
 * On success the nickname is saved to private shared preferences and to Configuration, and the
 * user moves on to MenuActivity; on failure the error appears on the nickname field. onLater skips
 * registration and goes straight to the menu.
 */
package es.av.quizPlatform.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import es.av.quizPlatform.ctrl.ServerDroidSecureCtrl;
import es.av.quizPlatform.util.Configuration;

public class NickNameActivity extends QuizPlatformActivity {

    /**
     * Non-null while the loading dialog is up; onNow creates it, and the task's onPostExecute
     * dismisses it and sets it back to null.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        setBackground(R.id.layoutParent);

        // Change the welcome message with the name of the game
        TextView gameNameText = (TextView) findViewById(R.id.welcomeText);

        // The layout's welcome text serves as a format pattern whose placeholder receives the
        // app_name string, looked up by name in the game reference activity's resources.
        int idGameName = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("app_name", "string",
                Configuration.getInstance().getActivityReferenceGame().getPackageName());
        String gameName = Configuration.getInstance().getActivityReferenceGame().getString(idGameName);
        gameNameText.setText(String.format(gameNameText.getText().toString(), gameName));
    }

    public void onNow(View view) {
        EditText nickNameEditText = (EditText) findViewById(R.id.nickname);
        String nickName = nickNameEditText.getText().toString();
        // Checks run in the order empty, too short, too long; both length failures share one
        // message, and only a nickname of NICKNAME_MIN_LENGTH to NICKNAME_MAX_LENGTH characters is
        // sent.
        if (TextUtils.isEmpty(nickName)) {
            nickNameEditText.setError(getString(R.string.error_empty_nickname));
        } else  if (nickName.length() < Configuration.NICKNAME_MIN_LENGTH) {
            nickNameEditText.setError(getString(R.string.error_length_nickname));
        } else if (nickName.length() > Configuration.NICKNAME_MAX_LENGTH) {
            nickNameEditText.setError(getString(R.string.error_length_nickname));
        } else {
            // The dialog is only created when none is showing, so further taps while a
            // registration runs do not stack dialogs.
            if (progressDialog == null) {
                //show a progress dialog
                progressDialog = ProgressDialog.show( this, "", "Loading..." , true);
                progressDialog.show();
            }

            RegisterNickNameTask registerTask = new RegisterNickNameTask();
            // The task needs the parent activity to look up error strings and shared preferences.
            registerTask.setParent(this);
            registerTask.execute(nickName);
        }
    }

    // Launches a background task to register the user using the provided nickName
    private class RegisterNickNameTask extends AsyncTask<String, String, Boolean> {

        private String nickName = null;
        private String errorText = null;
        private Activity parent = null;

        public void setParent(Activity parent) {
            this.parent = parent;
        }

        // On background we register the nickname on the remote server
        protected Boolean doInBackground(String... params) {
            Boolean registered;
            try {
                // Runs off the UI thread. A server result of 0 means registered; any other code n
                // is shown as the string resource error_nickname_code_n, e.g. 3 gives
                // error_nickname_code_3.
                nickName = params[0];
                Integer result = ServerDroidSecureCtrl.getInstance().registerNickName(Configuration.getInstance().getGameName(),
                        Configuration.getInstance().getUid(), nickName);
                if (result == 0) {
                    registered = true;
                } else {
                    // If no such resource exists getIdentifier returns 0, getString then throws
                    // Resources.NotFoundException, and the catch below turns its message into the
                    // error text.
                    int id = parent.getResources().getIdentifier("error_nickname_code_" + result, "string",
                            parent.getPackageName());
                    errorText = getString(id);
                    registered = false;
                }
            } catch (Exception e) {
                // Any exception from the server call or the lookup ends as an unsuccessful result
                // carrying the exception message.
                errorText = e.getMessage();
                registered = false;
            }

            return registered;

        }

        // Check the result of the registering task and act accordingly
        protected void onPostExecute(Boolean success) {
            // onPostExecute runs on the UI thread; any exception from dismiss is ignored so the
            // result is still handled, and the field is reset so the next attempt shows a fresh
            // dialog.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Ignored
                }
            }
            progressDialog = null;

            if (success) {
                // commit writes synchronously, so the nickname is stored before the activity
                // finishes; Configuration is updated as well.
                SharedPreferences sharedP = parent.getSharedPreferences(Configuration.SHARED_PRIVATE_CONFIGURATION,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedP.edit();
                editor.putString(Configuration.CATALOG_NICKNAME,nickName);
                editor.commit();

                Configuration.getInstance().setNickName(nickName);

                Intent menuActivity = new Intent(getApplicationContext(),MenuActivity.class);
                startActivity(menuActivity);
                // finish removes this screen, so going back from the menu does not return to the
                // nickname prompt.
                finish();
            } else {
                setError(errorText);
            }
        }
    }

    protected void setError(String errorText) {
        EditText nickNameEditText = (EditText) findViewById(R.id.nickname);
        // Shows the message as the error on the nickname field, the same place the local checks
        // use.
        nickNameEditText.setError(errorText);
    }

    public void onLater(View view) {
        // Leaves without registering, so no nickname is saved.
        Intent menuActivity = new Intent(getApplicationContext(), MenuActivity.class);
        startActivity(menuActivity);
        finish();
    }
}
