/*
 * Lets the user open or email a PDF whose file name is kept in the app's preferences. The file is
 * looked up in the public Downloads directory. Each button handler rebuilds the file path from the
 * stored name and hands it to another app through an implicit intent. If no stored name exists,
 * the handlers do nothing; if no app can take the intent, they show a short toast.
 */
package es.garbero.android.meparking;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import java.io.File;

public class PdfActivity extends ActionBarActivity {

	FragmentPdf frgPdf = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pdf);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Looks up the fragment declared in layout_pdf, so it works only after setContentView has
		// run.
		frgPdf = (FragmentPdf) getSupportFragmentManager().findFragmentById(R.id.FrgPdf);
    }
    /**
     * Takes a View argument so it can serve as a click handler; it returns without action when no
     * file name is stored.
     */
    public void buttonViewPdf(View v){
    	shPrefs prefs = new shPrefs(this);
    	String f = prefs.getPdfName();
    	if (f != null){
			String  path, ExternalStorageDirectoryPath;
			// The stored name is taken relative to the public Downloads directory, for example
			// Download/ plus the name.
			ExternalStorageDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
			path = ExternalStorageDirectoryPath + File.separator + f;
			File targetFile = new File(path);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(targetFile), "application/pdf");
			// setFlags replaces any existing flags, and addFlags then adds NEW_TASK on top of
			// CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.pdf_err_noapptoview, Toast.LENGTH_SHORT).show();
			}
		}
    }
    /**
     * Builds a send intent with the same Downloads path as an attachment, and lets the user pick
     * the mail app from a chooser.
     */
    public void buttonEmailPdf(View v){
    	shPrefs prefs = new shPrefs(this);
    	String f = prefs.getPdfName();
		if (f != null){
			String emailTo = "recipient@mail.example";
		    Intent emailIntent = new Intent(Intent.ACTION_SEND);
		    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "meParking Bono");
		    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailTo});
		    String  path, ExternalStorageDirectoryPath;
			ExternalStorageDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
			path = ExternalStorageDirectoryPath+File.separator+f;
			Uri uri = Uri.fromFile(new File(path));
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);		    	
			emailIntent.setType("application/pdf");
		    try {
		        // The chooser lists every app that accepts a PDF send; the toast covers the case
		        // where none is installed.
		        startActivity(Intent.createChooser(emailIntent, "Send email using:"));
		    } catch (ActivityNotFoundException ex) {
		        Toast.makeText(this, R.string.pdf_err_noapptomail, Toast.LENGTH_SHORT).show();
		    }		
		
		}
    }
}
