/*
 * Loading screen that sets up the configuration and loads questions on a background thread, then
 * moves on to nickname entry or the menu. On failure it shows the exception message and stays on
 * this screen. On success it pauses, starts the next screen and closes itself.
 */
package es.av.quizPlatform.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Util;

public class LoadActivity extends QuizPlatformActivity {

  private TextView statusText = null;
  
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_load);
    
    statusText = (TextView)findViewById(R.id.statusText);
    setBackground(R.id.parentLayout);
    
    // This runs before the task starts, so the reference is already set when init runs on the
    // background thread.
    Configuration.getInstance().setActivityReference(this);
    
    InitialLoadAsyncTask it = new InitialLoadAsyncTask();
    it.setParent(this);
    it.execute();
  }

  public void updateStatus(String status) {
    statusText.setText(status);
  }
  
  private class InitialLoadAsyncTask extends AsyncTask<String, String, Boolean> {
    private LoadActivity parent = null;
    
    public void setParent(LoadActivity parent) {
      this.parent = parent;
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
      Boolean result = true;
      try {
        Configuration.getInstance().init();
        // This runs after configuration init succeeds. If init throws, questions are not loaded.
        QuestionsCtrl.getInstance().load();
      }catch(Exception ex) {
        // publishProgress sends the text to onProgressUpdate on the UI thread, because this method
        // runs off the UI thread and cannot touch views.
        publishProgress("Upsss " + ex.getMessage());
        result = false;
      }
      return result;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
      parent.updateStatus(progress[0]);
    }
    
    @Override
    protected void onPostExecute(final Boolean success) {
      // A failed load does nothing further here, so the error text stays on screen.
      if (success) {
        try {
          // Short pause before leaving the loading screen
          Thread.sleep(500);
        }catch(Exception ex) {
          // Nothing to do
        }
        
        // TextUtils.isEmpty treats null and "" alike. With no nickname and no network, the user
        // goes to the menu.
        if (TextUtils.isEmpty(Configuration.getInstance().getNickName()) &&
            Util.isNetworkConnected(parent.getApplicationContext())) {
          final Intent nickNameActivity = new Intent(LoadActivity.this.getApplicationContext(),
            NickNameActivity.class);
          startActivity(nickNameActivity);
          // finish closes the loading screen after the next one starts.
          finish();
        }else {
          final Intent menuActivity = new Intent(LoadActivity.this.getApplicationContext(),
            MenuActivity.class);
          startActivity(menuActivity);
          finish();
        }
      }
    }
  }

}
