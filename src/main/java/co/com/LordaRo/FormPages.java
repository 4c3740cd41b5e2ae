/*
 * Shows a fixed list of nine web pages that open in an outside viewer when tapped, with a banner
 * ad under the list, and also holds a Bluetooth print path. onCreate sets the layout, fills the
 * list, wires the row clicks and adds the ad. Printing runs print, then imprimirPrueba, then
 * Imprimiendo: print shows a progress dialog and reads a saved MAC address, imprimirPrueba
 * connects a socket on one worker thread, and Imprimiendo writes the text on a second thread after
 * a delay. Both threads report back through handlerFinish or handlerError, which share the mensaje
 * and progressDialog fields.
 */
package co.com.LordaRo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class FormPages extends Activity {

    public static final String TAG = "co.com.LordaRo.FormPages";
    /**
     * Name of the SharedPreferences file that print reads; the three constants below are keys
     * inside it, and only MAC_IMPRESORA is read in this class.
     */
    public static final String CONFIG_IMPRESORA = "PRINTER";
    public static final String LABEL_IMPRESORA = "LABEL";
    public static final String MAC_IMPRESORA = "MAC";
    public static final String TIPO_PAPEL = "PAPEL";
    private String message=null;
    /**
     * Backs the list adapter; openFile reads an entry by the clicked row index, so the order of
     * this list must match the order of the rows.
     */
    private ArrayList<ItemListView> listDevices=null;
    /**
     * selectedPosition is written by the row click listener and read right after by openFile.
     */
    int selectedPosition=0, selectedPosition2=0;
    AdView adView;
    ProgressDialog progressDialog;
    /**
     * Error text written by whichever worker thread fails and read by handlerError when it builds
     * its dialog; each failure resets it to "No se pudo Imprimir." before adding the reason.
     */
    String mensaje = "";
    private ListViewImagesAdapter adapter;
    /**
     * MAC address read on the worker thread by getRemoteDevice; print and imprimirPrueba both set
     * it before the thread starts.
     */
    public String printerName = "";
    /**
     * With the 1500 ms pause after connect and the 1500 ms pause after writing, a successful print
     * takes about 1500 + 4000 + 1500 = 7000 ms from connect to socket close.
     */
    protected int _splashTime = 4000; // delay before printing in ms
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds the writer thread from the latest Imprimiendo call; each call replaces it.
     */
    Thread splashTread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.form_images);
        cargarImagenes();
        setListenerListView();
        // addView looks up its container in the layout, so it has to run after setContentView.
        addView();
    }

    public void setListenerListView(){
        ListView lv=findViewById(R.id.listViewImagesResources);
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is stored in a field rather than passed along because openFile
                // takes no arguments.
                selectedPosition=position;
                openFile();
            }
        };
        lv.setOnItemClickListener(onItemClickListener);

    }

    /**
     * Builds the banner in code and puts it into the lypropaganda container; loadAd only starts
     * the request, so the ad appears later.
     */
    public void addView(){

        adView = new AdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");//get a real AdUnitId from the google AdMob account.
        adView.setAdSize(AdSize.BANNER);
        LinearLayout layout = findViewById(R.id.lypropaganda);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        //-------------------------------------
        adView.loadAd(adRequest);
    }

    public void cargarImagenes(){
        ListView lv = findViewById(R.id.listViewImagesResources);
        listDevices = new ArrayList<ItemListView>();
        // The adapter keeps listDevices itself, so rows added to that list show up once
        // notifyDataSetChanged is called.
        adapter = new ListViewImagesAdapter(this, listDevices, R.drawable.bluetooth, 0x2e65ad);
        lv.setAdapter(adapter);

        // The raw resource is decoded once, and the same scaled bitmap is shared by all nine
        // entries.
        InputStream iconStream = getResources().openRawResource(R.raw.texthtml);
        Bitmap icon = BitmapFactory.decodeStream(iconStream);
        try { iconStream.close(); } catch (Exception ignored) { }
        // scaleBitmap needs a non-null bitmap; decodeStream returns null when the resource can't
        // be decoded.
        icon = scaleBitmap(icon);

        ItemListView itemListView = new ItemListView();
        itemListView.titulo="Web Page Example 1";
        itemListView.subTitulo="Web Page Example 1\n";
        itemListView.imagen=icon;
        itemListView.icono=R.raw.pagehtml;
        itemListView.referencia="";
        itemListView.file="http://demo-pages.example/demos/webpage1.html";
        listDevices.add(itemListView);
        adapter.notifyDataSetChanged();

        itemListView = new ItemListView();
        itemListView.titulo="Web Page Example 2";
        itemListView.subTitulo="Web Page Example 2\n";
        itemListView.imagen=icon;
        itemListView.icono=R.raw.pagehtml;
        itemListView.referencia="";
        itemListView.file="http://demo-pages.example/demos/webpage2.html";
        listDevices.add(itemListView);
        adapter.notifyDataSetChanged();

        itemListView = new ItemListView();
        itemListView.titulo="Web Page Example 3";
        itemListView.subTitulo="Web Page Example 3\n";
        itemListView.imagen=icon;
        itemListView.icono=R.raw.pagehtml;
        itemListView.referencia="";
        itemListView.file="http://demo-pages.example/demos/webpage3.html";
        listDevices.add(itemListView);
        adapter.notifyDataSetChanged();

        itemListView = new ItemListView();
        itemListView.titulo="Web Page Example 4";
        itemListView.subTitulo="Web Page Example 4\n";
        itemListView.imagen=icon;
        itemListView.icono=R.raw.pagehtml;
        itemListView.referencia="";
        itemListView.file="http://demo-pages.example/demos/webpage4.html";
        listDevices.add(itemListView);
        adapter.notifyDataSetChanged();

        itemListView = new ItemListView();
        itemListView.titulo="Web Page Example 5";
        itemListView.subTitulo="Web Page Example 5\n";
        itemListView.imagen=icon;
        itemListView.icono=R.raw.pagehtml;
        itemListView.referencia="";
        itemListView.file="http://demo-pages.example/demos/webpage5.html";
        // Entries five to nine are added without their own refresh; the notifyDataSetChanged at
        // the end of the method shows them all.
        listDevices.add(itemListView);

        itemListView = new ItemListView();
        itemListView.titulo="PHP Web Page Example 6";
        itemListView.subTitulo="PHP Web Page Example 6\n";
        itemListView.imagen=icon;
        itemListView.icono=R.raw.pagehtml;
        itemListView.referencia="";
        itemListView.file="http://demo-pages.example/demos/webpage6.php";
        listDevices.add(itemListView);

        itemListView = new ItemListView();
        itemListView.titulo="PHP Web Page Example 7";
        itemListView.subTitulo="PHP Web Page Example 7\n";
        itemListView.imagen=icon;
        itemListView.icono=R.raw.pagehtml;
        itemListView.referencia="";
        itemListView.file="http://demo-pages.example/demos/webpage7.php";
        listDevices.add(itemListView);

        itemListView = new ItemListView();
        itemListView.titulo="PHP Web Page Example 8";
        itemListView.subTitulo="PHP Web Page Example 8\n";
        itemListView.imagen=icon;
        itemListView.icono=R.raw.pagehtml;
        itemListView.referencia="";
        itemListView.file="http://demo-pages.example/demos/webpage8.php";
        listDevices.add(itemListView);

        itemListView = new ItemListView();
        itemListView.titulo="PHP Web Page Example 9";
        itemListView.subTitulo="PHP Web Page Example 9\n";
        itemListView.imagen=icon;
        itemListView.icono=R.raw.pagehtml;
        itemListView.referencia="";
        itemListView.file="http://demo-pages.example/demos/webpage9.php";
        listDevices.add(itemListView);

        adapter.notifyDataSetChanged();

    }

    /**
     * Scales so that the longer side becomes 64 pixels and the aspect ratio is kept. A 200x100
     * bitmap gives 64x32, and a 150x100 bitmap gives 64x42, because 6400/150 is cut down to 42 by
     * integer division.
     */
    private static Bitmap scaleBitmap(Bitmap bitmapToScale) {
        int maxSide;

        if (bitmapToScale.getWidth() > bitmapToScale.getHeight()) {
            maxSide = bitmapToScale.getWidth();
        } else {
            maxSide = bitmapToScale.getHeight();
        }

        return Bitmap.createScaledBitmap(bitmapToScale, bitmapToScale.getWidth() * 64 / maxSide, bitmapToScale.getHeight() * 64 / maxSide, true);
    }

    public void printImagee(){
        print();
    }

    /**
     * The progress dialog is shown before the worker thread starts, so that handlerFinish and
     * handlerError always have a dialog to cancel.
     */
    public void print(){

        progressDialog=new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("connecting...preparing......");

        progressDialog.show();
        //---------------------------------------------------------------------------
        SharedPreferences sharedPreferences = getSharedPreferences(CONFIG_IMPRESORA,MODE_PRIVATE);
        // The MAC falls back to "----------" when no printer has been saved in the PRINTER
        // preferences.
        String mac = sharedPreferences.getString(MAC_IMPRESORA,"----------");

        printerName=mac;
        imprimirPrueba(mac);

    }

    private void imprimirPrueba(String mac) {

        printerName=mac;

        // The Bluetooth connect call blocks, so all of the connection work runs on this new thread
        // and never on the UI thread.
        Thread t = new Thread(new Runnable()
        {
            public void run() {
                BluetoothSocket mSocket = null;
                try {
                    // Looper.prepare gives this new thread a message loop; it can only be called
                    // once per thread, which holds here because each print makes a fresh thread.
                    Looper.prepare();
                    BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (blueToothAdapter == null) {
                        // Both of these exceptions end up in the catch below, which turns the
                        // message into the reason shown to the user, for example "No se pudo
                        // Imprimir.\n\nMotivo: Bluetooth desactivado".
                        throw new Exception("Bluetooth no disponible");
                    }
                    //---------------------------------------------------------------------------
                    if (!blueToothAdapter.isEnabled()) {
                        throw new Exception("Bluetooth desactivado");
                    }
                    //---------------------------------------------------------------------------
                    BluetoothDevice mDevice = blueToothAdapter.getRemoteDevice(printerName);
                    //---------------------------------------------------------------------------
                    if (mDevice == null) {//No se pudo conectar
                        return;
                    }
                    //---------------------------------------------------------------------------
                    mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

                    //---------------------------------------------------------------------------
                    if (mSocket != null) {
                        // connect blocks until the link is up or throws an IOException, which then
                        // goes to the catch block.
                        mSocket.connect();
                        //---------------------------------------------------------------------------
                        //Give some time to connect
                        Thread.sleep(1500);
                        //---------------------------------------------------------------------------
                        Imprimiendo(mSocket, "\n\n\n\n");
                    } else {
                        //---------------------------------------------------------------------------
                        handlerError.sendEmptyMessage(0);//Send message to handler
                    }
                    //---------------------------------------------------------------------------
                    Thread.sleep(500);
                    //---------------------------------------------------------------------------
                    Looper.myLooper().quit();
                } catch (Exception e) {
                    String errorMessage = e.getMessage();
                    mensaje = "No se pudo Imprimir.";
                    //---------------------------------------------------------------------------
                    if (errorMessage != null) {
                        mensaje += "\n\nMotivo: " + errorMessage;
                    }
                    // The socket is closed only if it was created; a failure before that leaves
                    // mSocket null.
                    if (mSocket != null) {
                        try { mSocket.close(); } catch (Exception ignored) { }
                    }
                    handlerError.sendEmptyMessage(0);
                    //---------------------------------------------------------------------------
                }
            }
        });
        //---------------------------------------------------------------------------
        t.start();

    }

    //---------------------------------------------------------------------------
    public void Imprimiendo(final BluetoothSocket socket, final String textoImprimir){
        //---------------------------------------------------------------------------
        splashTread = new Thread() {
            @Override
            public void run() {
                try{
                    // wait has to be called while holding the thread's own monitor, or it throws
                    // IllegalMonitorStateException; it is used here as a timed pause of
                    // _splashTime.
                    synchronized(this){
                        // Wait given period of time
                        wait(_splashTime);
                    }
                }catch(InterruptedException ignored){
                }finally{
                    // The write runs in finally, so an interrupted wait still goes on and prints
                    // at once.
                    try{

                        OutputStream mmOutStream = socket.getOutputStream();
                        // getBytes uses the platform's default charset, so any character outside
                        // ASCII is encoded by that charset.
                        byte[] buffer = textoImprimir.getBytes();
                        //---------------------------------------------------------------------------
                        mmOutStream.write(buffer);
                        //---------------------------------------------------------------------------
                        sleep(1500);
                        //---------------------------------------------------------------------------
                        mmOutStream.flush();
                        //---------------------------------------------------------------------------
                        mmOutStream.close();
                        //---------------------------------------------------------------------------
                        if (socket != null){ socket.close();}
                        //---------------------------------------------------------------------------
                        handlerFinish.sendEmptyMessage(0);
                    }catch(Exception ex){
                        mensaje = "No se pudo Imprimir.";
                        if (ex.getMessage() != null) {
                            mensaje += "\n\nMotivo: " + ex.getMessage();
                        }
                        // Closing the socket on a failed write keeps it from staying open; an
                        // error during that close is ignored so that the error dialog is still
                        // shown.
                        try { socket.close(); } catch (Exception ignored) { }
                        handlerError.sendEmptyMessage(0);
                    }
                }
            }
        };
        //---------------------------------------------------------------------------
        splashTread.start();
    }

    /**
     * Reached only after a successful write and close; all it does is dismiss the progress dialog.
     */
    private Handler handlerFinish= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(progressDialog!=null){progressDialog.cancel();}
        }
    };

    /**
     * Shows a dialog with mensaje that can't be dismissed except by its button, and cancels the
     * progress dialog first; mensaje is read when the message is handled, so it shows the last
     * text a thread wrote.
     */
    private Handler handlerError= new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(FormPages.this);
            builder.setCancelable(false)
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id){
                            dialog.cancel();
                        }
                    });

            final AlertDialog alert = builder.create();
            alert.setMessage(mensaje);
            //-----------------------------------
            if(progressDialog!=null){
                progressDialog.cancel();
            }
            //-----------------------------------
            alert.show();
        }
    };

    /**
     * Builds a VIEW intent for the URL of the selected entry and lets the system choose the app;
     * startActivity throws ActivityNotFoundException if no app can handle it.
     */
    public void openFile(){
        String file=listDevices.get(selectedPosition).file;
        Intent intent= new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(file));

        startActivity(intent);

    }

    /**
     * Takes the text from the last dot onward and lowercases it, so "page.PHP" becomes ".php"
     * before the MimeTypeMap lookup. A null URL, or one with no dot (substring(-1) throws), is
     * caught, leaves the extension empty and usually makes the method return null.
     */
    public static String getMimeType(String url) {
        String extension="";
        try{
            extension=url.substring(url.lastIndexOf('.'));
            extension=extension.toLowerCase();
        }catch(Exception e){

        }
        String type = null;
        String extensionMime = MimeTypeMap.getFileExtensionFromUrl(extension);
        if (extensionMime != null) {
            type =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionMime);
        }
        return type;
    }

    /**
     * Returns a carriage return followed by a line feed, as a line break for text.
     */
    public static String enter(){
        return "\r\n";
    }



}
