/*
 * Shows license names from one string-array resource and opens the matching web address from a
 * second array when a row is tapped. The adapter draws each name, and the click handler looks up
 * the address by that row's position. Both arrays must therefore be in the same order, and the
 * address array must be at least as long as the name array.
 */
package es.av.quizPlatform.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class LicenseGeneralActivity extends QuizPlatformActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_general_licenses);
    
    ListView lvLicenses = (ListView)findViewById(R.id.lvLicenses);
    
    final String[] licenseList = getResources().
        getStringArray(R.array.license_name_list);
    
    final String[] urlList = getResources().
        getStringArray(R.array.license_url_list);
    
    LicenseListAdapter adapter =
        new LicenseListAdapter(this, licenseList, urlList);
    // The adapter supplies the rows, so it also decides which positions the click listener can
    // receive.
    lvLicenses.setAdapter(adapter);
    
    lvLicenses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into the address array. A shorter address
        // array throws ArrayIndexOutOfBoundsException here.
        Intent browserIntent = 
            new Intent(Intent.ACTION_VIEW, Uri.parse(urlList[position]));
        startActivity(browserIntent);
      }
    });
  }

  class LicenseListAdapter extends ArrayAdapter<String> {
    private Context ctx = null;
    private String[] licenseList = null;
    private String[] urlList = null;
    
    public LicenseListAdapter(Context context, String[] licenseList, String[] urlList) {
      // Passing licenseList to the superclass makes the row count equal the number of names.
      super(context, R.layout.row_license, licenseList);
      this.ctx = context;
      this.licenseList = licenseList;
      this.urlList = urlList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater)
          ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // This ignores convertView, so every call inflates a new row.
      View rowView = inflater.inflate(R.layout.row_license, parent, false);
      
      String licenseToPaint = licenseList[position];
      
      TextView tvLicenseDescription = (TextView)rowView.findViewById(R.id.lblDescription);
      tvLicenseDescription.setText(licenseToPaint);
      
      return rowView;
    }
  }
}
