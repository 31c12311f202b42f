/*
 * Shows a PDF fetched from the address in the "docpath" extra. onCreate starts a spinner and runs
 * RetrivePDFfromUrl. The task opens an HTTP connection off the main thread and passes a buffered
 * stream, or null, to onPostExecute. onPostExecute stops the spinner and either loads the stream
 * into the PDFView or shows a toast.
 */
package library;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.landario.mycampuz.R;
import com.victor.loading.rotate.RotateLoading;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Pdfviewer_Activity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the extra, which is null if the launching intent has no "docpath".
     */
    String pdfurl="";
    PDFView pdfview;
    RotateLoading rotateLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        rotateLoading=findViewById(R.id.loadings);
        rotateLoading.start();

        Intent i = getIntent();
        pdfurl = i.getStringExtra("docpath");
        pdfview=findViewById(R.id.pdfview);
        // Android forbids network work on the main thread, so the download runs in doInBackground.
        new RetrivePDFfromUrl().execute(pdfurl);


    }



    class RetrivePDFfromUrl extends AsyncTask<String,Void, InputStream>
    {
        @Override
        protected  InputStream doInBackground(String... strings)
        {
            InputStream inputStream=null;
            try
            {
                URL url =new URL(strings[0]);
                Log.d("pdf","viewer");
                HttpURLConnection connection= (HttpURLConnection) url.openConnection();
                // getResponseCode makes the connection; any status other than 200 leaves the
                // stream null, which onPostExecute reports.
                if(connection.getResponseCode()==HttpURLConnection.HTTP_OK)
                {
                    inputStream=new BufferedInputStream(connection.getInputStream());

                }
            }

            catch(IOException e)
            {
                Log.d("pdfviewer","gfgfgf");
                e.printStackTrace();
                // onPostExecute tells of the failure instead of loading the view.
                return null;
            }
            return inputStream;
        }

        //----after execution of doInBackground in onPostExecute method
        @Override
        protected void onPostExecute(InputStream inputStream)
        {
            // Runs on the main thread after doInBackground and stops the spinner for both
            // outcomes.
            rotateLoading.stop();
            // A null stream comes from a non-200 status or an IOException; otherwise the PDF opens
            // on its first page, scrolling vertically.
            if (inputStream == null) {
                Toast.makeText(Pdfviewer_Activity.this, "Something is wrong try again...", Toast.LENGTH_SHORT).show();
                return;
            }
            //After executing on background ,code will stream the file
            pdfview.fromStream(inputStream)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(false)
                    .password(null)
                    .scrollHandle(null)
                    .enableAntialiasing(true)
                    .spacing(0)
                    .load();

        }




    }

}
