/*
 * Lists nine web pages stored as raw resources. On a tap, it reads the chosen resource as text and
 * starts WebViewDemoActivity7 with that text in the "url" extra. Each entry keeps its raw resource
 * id as a decimal string in referencia, and openFile parses it back to an int for readRawTextFile.
 * onCreate fills the list, attaches the click listener and adds a banner ad. A print path reads a
 * saved printer address, connects on a worker thread and passes the socket to a second thread that
 * waits, writes four line feeds and closes it; both threads report through two Handlers sharing
 * mensaje and the progress dialog.
 */
package co.com.LordaRo;

import android.annotation.SuppressLint;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class FormPages7 extends Activity {

    public static final String TAG=FormPages7.class.getName();

    /**
     * CONFIG_IMPRESORA is the name of the private preferences file opened by print(), and
     * MAC_IMPRESORA is the key holding the printer's Bluetooth address.
     */
    public static final String CONFIG_IMPRESORA = "PRINTER";
    public static final String MAC_IMPRESORA = "MAC";
    public static final String TIPO_PAPEL = "PAPEL";
    public static final String LABEL_IMPRESORA = "LABEL";

    /**
     * Delay in milliseconds before Imprimiendo writes. Added to the 1500 ms after connect and the
     * 1500 ms before flush, at least 7000 ms pass between connect and flush.
     */
    protected int _splashTime = 4000;
    ProgressDialog progressDialog ;
    AdView adView;

    private BluetoothAdapter bluetoothAdapter;
    private ArrayList<ItemListView> listDevices = null;
    private ListViewImagesAdapter adapter;
    private String message = null;
    Thread splashTread;

    /**
     * Row index set by the click listener right before openFile uses it to choose the entry in
     * listDevices.
     */
    int selectedPosition  = 0;
    int selectedPosition2 = 0;

    /**
     * Shared error text. Worker threads set it before sending the empty message, and handlerError
     * reads it later when it builds the alert.
     */
    String mensaje = "";

    public String printerName = "";

    /**
     * Dismisses the progress dialog on the looper of the thread that created the activity; the
     * null check covers the case where print() was never called.
     */
    private Handler handlerFinish = new Handler() {
        public void handleMessage(Message msg) {
            if (progressDialog != null)
                progressDialog.cancel();
        }
    };

    /**
     * The message content is unused; the alert shows mensaje. The alert cannot be cancelled, so
     * only "Aceptar" closes it, and the progress dialog is cancelled before the alert is shown.
     */
    private Handler handlerError = new Handler() {
        public void handleMessage(Message msg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    FormPages7.this);
            builder.setCancelable(false).setPositiveButton("Aceptar",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                            int i) {
                            dialogInterface.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setMessage(mensaje);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            alert.show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features cannot be requested after content is
        // added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.form_images7);
        // The adapter and list content exist before the listener is attached; the banner goes in
        // last.
        cargarImagenes();
        setListenerListView();
        addView();
    }

    /**		su evento **/
    public void setListenerListView(){
        ListView listViewImagesResources = findViewById(R.id.listViewImagesResources);
        listViewImagesResources.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                // Stored in the field because openFile has no parameter and reads selectedPosition
                // itself.
                selectedPosition = position;

                openFile();
            }
        });
    }

    /**
     * Builds the banner in code, adds it to the lypropaganda container and loads an ad with a
     * default request.
     */
    public void addView(){
        LinearLayout layoutPropaganda = findViewById(R.id.lypropaganda);
        adView = new AdView(this);
        // Replace this ad unit ID with your own ad unit ID.
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);
        //Lugar donde se agrega el banner de propaganda
        layoutPropaganda.addView(adView);
        // Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Gives listDevices to the adapter, then appends nine entries to that list. The first four
     * adds each call notifyDataSetChanged; the last five are added without it and are covered by
     * the single call at the end. All entries share one decoded and scaled icon. Entries 6 to 9
     * carry .php paths in file, but openFile reads only referencia.
     */
    public void cargarImagenes() {

        ListView listViewImagesResources = findViewById(R.id.listViewImagesResources);
        this.listDevices = new ArrayList<ItemListView>();
        this.adapter = new ListViewImagesAdapter(this, listDevices,
                R.drawable.bluetooth, 3040685);
        listViewImagesResources.setAdapter(adapter);


        InputStream iconStream = getResources().openRawResource(R.raw.texthtml);
        Bitmap bitmap = BitmapFactory.decodeStream(iconStream);
        // Closed right after decoding; a close failure is ignored because the bitmap is already
        // built.
        try { iconStream.close(); } catch (Exception ignored) { }
        bitmap    = scaleBitmap(bitmap);

        ItemListView i = new ItemListView();
        i.titulo     = "Web Page Example 1";
        i.subTitulo = "Web Page Example 1\n";
        i.imagen     = bitmap;
        i.icono      = R.raw.texthtml;
        // String.valueOf stores the resource id as digits, and openFile turns it back with
        // Integer.parseInt, so an id n round-trips as "n" and then n.
        i.referencia = String.valueOf(R.raw.webpage1);
        i.file       = "file:///android_asset/webpage1.html";
        this.listDevices.add(i);
        this.adapter.notifyDataSetChanged();

        i            = new ItemListView();
        i.titulo     = "Web Page Example 2";
        i.subTitulo  = "Web Page Example 2\n";
        i.imagen     = bitmap;
        i.icono      = R.raw.texthtml;
        i.referencia = String.valueOf(R.raw.webpage2);
        i.file       = "file:///android_asset/webpage2.html";
        this.listDevices.add(i);
        this.adapter.notifyDataSetChanged();

        i            = new ItemListView();
        i.titulo     = "Web Page Example 3";
        i.subTitulo  = "Web Page Example 3\n";
        i.imagen     = bitmap;
        i.icono      = R.raw.texthtml;
        i.referencia = String.valueOf(R.raw.webpage3);
        i.file       = "file:///android_asset/webpage3.html";
        this.listDevices.add(i);
        this.adapter.notifyDataSetChanged();

        i            = new ItemListView();
        i.titulo     = "Web Page Example 4";
        i.subTitulo  = "Web Page Example 4\n";
        i.imagen     = bitmap;
        i.icono      = R.raw.texthtml;
        i.referencia = String.valueOf(R.raw.webpage4);
        i.file       = "file:///android_asset/webpage4.html";
        this.listDevices.add(i);
        this.adapter.notifyDataSetChanged();

        i            = new ItemListView();
        i.titulo     = "Web Page Example 5";
        i.subTitulo  = "Web Page Example 5\n";
        i.imagen     = bitmap;
        i.icono      = R.raw.texthtml;
        i.referencia = String.valueOf(R.raw.webpage5);
        i.file       = "file:///android_asset/webpage5.html";
        this.listDevices.add(i);


        i            = new ItemListView();
        i.titulo     = "Web Page Example 6";
        i.subTitulo = "Web Page Example 6\n";
        i.imagen     = bitmap;
        i.icono      = R.raw.texthtml;
        i.referencia = String.valueOf(R.raw.webpage6);
        i.file       = "file:///android_asset/webpage6.php";
        this.listDevices.add(i);

        i            = new ItemListView();
        i.titulo     = "Web Page Example 7";
        i.subTitulo  = "Web Page Example 7\n";
        i.imagen     = bitmap;
        i.icono      = R.raw.texthtml;
        i.referencia = String.valueOf(R.raw.webpage7);
        i.file       = "file:///android_asset/webpage7.php";
        this.listDevices.add(i);

        i            = new ItemListView();
        i.titulo     = "Web Page Example 8";
        i.subTitulo  = "Web Page Example 8\n";
        i.imagen     = bitmap;
        i.icono      = R.raw.texthtml;
        i.referencia = String.valueOf(R.raw.webpage8);
        i.file       = "file:///android_asset/webpage8.php";
        this.listDevices.add(i);

        i            = new ItemListView();
        i.titulo     = "Web Page Example 9";
        i.subTitulo  = "Web Page Example 9\n";
        i.imagen     = bitmap;
        i.icono      = R.raw.texthtml;
        i.referencia = String.valueOf(R.raw.webpage9);
        i.file       = "file:///android_asset/webpage9.php";
        this.listDevices.add(i);

        this.adapter.notifyDataSetChanged();

    }

    /**
     * Scales both sides by 64 over the longer side using integer division, keeping the aspect
     * ratio. For example, 96x128 gives maxSide 128 and a result of 48x64, and 30x200 becomes 9x64
     * after truncation. A square uses its height and ends at 64x64.
     */
    private static Bitmap scaleBitmap(Bitmap bitmapOriginal) {
        int width = bitmapOriginal.getWidth();
        int height = bitmapOriginal.getHeight();
        int newWidth = 64;
        // The longer side is scaled down to 64 pixels
        int maxSide;

        if (width > height)
            maxSide = width;
        else
            maxSide = height;

        return Bitmap.createScaledBitmap(bitmapOriginal, width * newWidth / maxSide, height * newWidth / maxSide, true);
    }


    public void printImagee() {
        print();
    }

    /**
     * Shows the progress dialog before the worker starts; the handlers close it. If no address is
     * saved, "----------" reaches getRemoteDevice, which throws IllegalArgumentException, and the
     * worker turns that into the error alert.
     */
    public void print() {
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("connecting...preparing......");
        progressDialog.show();
        SharedPreferences prefs = getSharedPreferences(CONFIG_IMPRESORA, MODE_PRIVATE);
        String macAddress = prefs.getString(MAC_IMPRESORA, "----------");

        printerName = macAddress;
        imprimirPrueba(macAddress);
    }

    private void imprimirPrueba(final String mac){

        printerName = mac;

        Thread thread = new Thread(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                // Declared before the try so the catch can close a socket that was already
                // created.
                BluetoothSocket socket = null;
                try {
                    // This worker thread gets its own Looper, which is quit only when the success
                    // path reaches its end.
                    Looper.prepare();
                    BluetoothDevice device;

                    BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Missing or disabled Bluetooth is thrown as an exception so that one catch
                    // builds the alert text, e.g. "No se pudo Imprimir.\n\nMotivo: Bluetooth no
                    // disponible".
                    if (blueToothAdapter == null) {
                        throw new Exception("Bluetooth no disponible");
                    }

                    if (!blueToothAdapter.isEnabled()){
                        throw new Exception("Bluetooth desactivado");
                    }

                    device = blueToothAdapter.getRemoteDevice(mac);
                    if(device == null){
                        return;
                    }

                    // An unauthenticated RFCOMM socket to a fixed service UUID; connect blocks
                    // until linked, or throws.
                    socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

                    if (socket != null) {
                        socket.connect();
                        Thread.sleep(1500);
                        // The write happens on Imprimiendo's own thread, so this worker does not
                        // wait for it; that thread now owns and closes the socket.
                        Imprimiendo(socket, "\n\n\n\n");
                    } else {
                        // No new text is assigned here, so the alert shows whatever mensaje last
                        // held.
                        handlerError.sendEmptyMessage(0);
                    }

                    Thread.sleep(500);
                    Looper.myLooper().quit();
                } catch (Exception e) {
                    // Appends "\n\nMotivo: " plus the exception message only when one exists. It
                    // closes a created socket, then signals handlerError to show the text.
                    String exMsg = e.getMessage();
                    mensaje = "No se pudo Imprimir.";
                    if (exMsg != null) {
                        mensaje += "\n\nMotivo: "+ exMsg;
                    }
                    if (socket != null) {
                        try { socket.close(); } catch (Exception ignored) { }
                    }
                    handlerError.sendEmptyMessage(0);
                    return;
                }
            }
        });
        thread.start();
    }


    /**
     * Starts a thread that waits _splashTime ms and then, in finally, writes textoImprimir. After
     * a 1500 ms pause it flushes, closes the stream and socket, and signals handlerFinish.
     * Exceptions turn into the error alert instead.
     */
    public void Imprimiendo(final BluetoothSocket socket, final String textoImprimir){
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // wait() must hold this thread object's monitor, hence synchronized
                        // (this). It returns after 4000 ms, or sooner on interrupt or notify.
                        wait(_splashTime);
                    }
                } catch (InterruptedException e) {
                    // An interrupt only ends the delay; printing goes on below
                } finally {

                    // Being in finally, the write runs whether the wait timed out or was
                    // interrupted.
                    try {


                        OutputStream printerOutputStream = socket.getOutputStream();
                        // Encoded with the platform charset, so the four "\n" from imprimirPrueba
                        // become four bytes.
                        printerOutputStream.write(textoImprimir.getBytes());

                        sleep(1500);
                        printerOutputStream.flush();
                        printerOutputStream.close();
                        if (socket != null) {
                            socket.close();
                        }

                        handlerFinish.sendEmptyMessage(0);
                    } catch (Exception ex) {
                        mensaje = "No se pudo Imprimir.";
                        if (ex.getMessage() != null) {
                            mensaje += "\n\nMotivo: " + ex.getMessage();
                        }
                        // After a failure, the socket is closed once more with errors ignored,
                        // since it may already be closed.
                        try { socket.close(); } catch (Exception ignored) { }
                        handlerError.sendEmptyMessage(0);
                    }
                }
            }
        };
        splashTread.start();
    }


    /**
     * The "url" extra carries the page's text read from the raw resource named by referencia, not
     * a file path. When readRawTextFile hits an IOException it returns null, and the extra then
     * holds null.
     */
    public  void openFile(){

        ItemListView item = listDevices.get(selectedPosition);

        Intent intent = new Intent(this, WebViewDemoActivity7.class);
        intent.putExtra("url", readRawTextFile( Integer.parseInt(item.referencia) ));
        startActivity(intent);

    }

    /**
     * Gets the MIME type of the specified file.
     */

    public  static String getMimeType(String url) {
        // Takes the lowercased text from the last '.', so "Page.HTML" gives ".html". A url without
        // a dot makes substring(-1) throw, and so does a null url; both give "". MimeTypeMap then
        // looks up the type, and null comes back for an unknown extension.
        String extension;
        try {
            extension=url.substring(url.lastIndexOf('.'));
            extension = extension.toLowerCase();
        }catch (Exception e){
            extension = "";
        }
        String type = null;
        String extensionMime = MimeTypeMap.getFileExtensionFromUrl(extension);
        if (extensionMime != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extensionMime);
        }
        return type;
    }



    /**
     * Sizes the buffer from available() and fills it with one read call, then decodes the bytes
     * with the platform charset. An IOException makes the method return null.
     */
    public String readRawTextFile(int id) {


        InputStream inputStream = getResources().openRawResource(id);

        try {
            int l=inputStream.available();


            byte[] b=new byte[l];
            inputStream.read(b);
            inputStream.close();
            return new String(b);
        } catch (IOException e) {
            return null;
        }
    }




    public static String enter() {
        return "\r\n";
    }
}
